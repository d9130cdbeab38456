import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.microemu.app.Common;
import org.microemu.app.Headless;

// Starts the MIDlet once per test run in MicroEmulator, headless and in-process, and waits on it.
final class Emulator {
    static synchronized tBurgerTimeMidlet start() throws Exception {
        if (tBurgerTimeMidlet.midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "src/main/resources/game.jad", "tBurgerTimeMidlet"});
            waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.screen != null, 10000);
        }
        return tBurgerTimeMidlet.midlet;
    }

    // The started MIDlet with its loop stopped, for tests that drive the screens themselves.
    static tBurgerTimeMidlet stopped() throws Exception {
        start().destroyApp(true);
        Thread.sleep(300);
        if (Assets.font == null) {
            Assets.load();
        }
        TileRenderer.init();
        return tBurgerTimeMidlet.midlet;
    }

    // A renderer with stage s loaded, and a fresh world for it.
    static TileRenderer stage(boolean themed, int s) {
        GameCore.themed = themed;
        GameCore.world = new World();
        GameCore.screen = new Playfield();
        TileRenderer renderer = new TileRenderer();
        renderer.loadStage(s);
        return renderer;
    }

    static int pixel(javax.microedition.lcdui.Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0] & 0xffffff;
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    // Sets (or with null removes) a property of the descriptor that the MIDlet reads.
    static void setAppProperty(String key, String value) throws Exception {
        Field instance = Common.class.getDeclaredField("instance");
        Field jad = Common.class.getDeclaredField("jad");
        instance.setAccessible(true);
        jad.setAccessible(true);
        Attributes attributes = ((Manifest) jad.get(instance.get(null))).getMainAttributes();
        if (value == null) {
            attributes.remove(new Attributes.Name(key));
        } else {
            attributes.putValue(key, value);
        }
    }
}
