/*
 * The MIDlet entry: startApp reads the descriptor's properties and the saved settings into
 * GameCore and Strings, shows the canvas with the splash screen, and starts a thread for the
 * fixed-rate loop. Each loop pass ticks and repaints whatever screen the canvas holds, so a screen
 * change is just a new canvas listener. Settings persist as one record of 24 ints; each save reads
 * the whole record, changes its entries and writes all 24 back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class tBurgerTimeMidlet extends MIDlet implements Runnable {
    public static tBurgerTimeMidlet midlet;
    public static int languageIndex = -1;
    public static boolean firstLogoEnabled;
    public Message message;
    private boolean running;

    protected final void startApp() {
        // startApp runs again when the phone resumes a paused MIDlet; the game is already up then.
        if (midlet == this) {
            return;
        }

        midlet = this;
        // Logos show unless the property is exactly "false", so a missing property means shown;
        // themed and gametype only turn on with their exact value.
        firstLogoEnabled = !"false".equals(this.getAppProperty("firstlogo"));
        GameCore.themed = "true".equals(this.getAppProperty("themed"));
        GameCore.gameType = "1".equals(this.getAppProperty("gametype")) ? 1 : 0;
        int[] settings = this.loadSettings();
        // Entry 23 holds the saved language, -1 until one is chosen.
        languageIndex = settings[23];
        Strings.selectLanguage(languageIndex < 0 ? 0 : languageIndex);
        // Only 1 turns sound on; 2 (never answered) and 0 both leave it off.
        GameCore.soundOn = settings[21] == 1;
        GameCanvas canvas = new GameCanvas();
        SplashScreen splash = new SplashScreen();
        Display.getDisplay(this).setCurrent(canvas);
        splash.start(canvas, 0);
        // running is set before the thread starts, so the loop's first check passes.
        this.running = true;
        (new Thread(this)).start();
    }

    // The 80 ms loop: slow animations step every 12 ticks, frame animations every 2.
    public final void run() {
        int tick = 0;

        while (this.running) {
            ++tick;
            // With 80 ms ticks, slowTick comes every 960 ms (ticks 12, 24, …) and frameTick every
            // 160 ms (ticks 2, 4, …).
            InputState.slowTick = tick % 12 == 0;
            InputState.frameTick = (tick & 1) == 0;
            // The screen is read afresh each pass, so one installed with setListener during a tick
            // runs from the next pass.
            BaseScreen screen = GameCanvas.instance.screen;
            screen.onTick(80);
            screen.flushRepaint();

            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                // An interrupt ends the loop just as destroyApp does.
                this.running = false;
            }
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        this.running = false;
    }

    // Settings are 24 ints in record 1 of the "settings" store: [21] sound (2 = never answered,
    // 1 on, 0 off), [22] kept with it, [23] the language.
    public final int[] loadSettings() {
        int[] settings = new int[24];
        // These defaults stand when the store is empty: sound unanswered and no language, with
        // every other entry 0.
        settings[21] = 2;
        settings[23] = -1;

        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                // storeSettings adds a record only to an empty store, which gives it id 1, so that
                // is the record read here; a record shorter than 24 ints throws, and the entries
                // read before that keep their new values.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < settings.length; ++i) {
                    settings[i] = in.readInt();
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return settings;
    }

    private void storeSettings(int[] settings) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < settings.length; ++i) {
                out.writeInt(settings[i]);
            }

            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Other saved entries, the language among them, are kept because the whole record is reloaded
     * first.
     */
    public final void saveSettings(int sound, int other) {
        int[] settings = this.loadSettings();
        settings[21] = sound;
        settings[22] = other;
        this.storeSettings(settings);
    }

    public final void saveLanguage(int index) {
        int[] settings = this.loadSettings();
        settings[23] = index;
        this.storeSettings(settings);
    }
}
