/*
 * Checks two SplashScreen rules: answering the sound prompt with no, and the order in which the
 * menu language is chosen. resolve sets the descriptor properties and the phone locale and clears
 * tBurgerTimeMidlet.languageIndex. It then builds the menu and reads the highlighted item from the
 * top of Menu's selection stack.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

public class SplashRulesTest {
    @BeforeClass
    public static void stopLoop() throws Exception {
        Emulator.stopped();
    }

    @Test
    public void answeringNoTurnsSoundOffAndStoresIt() throws Exception {
        // Key action 8 answers no, and the off setting must reach Settings, GameCore and entry 21
        // of the stored settings.
        new SplashScreen().onKeyAction(8, 0);
        assertFalse(Settings.instance.soundEnabled);
        assertFalse(GameCore.soundOn);
        assertEquals(0, tBurgerTimeMidlet.midlet.loadSettings()[21]);
    }

    // Resolves the language afresh and returns the item that the menu highlights.
    private static int resolve(String language, String forceLocale, String phoneLocale) throws Exception {
        Emulator.setAppProperty("language", language);
        Emulator.setAppProperty("Force-Locale", forceLocale);
        System.setProperty("microedition.locale", phoneLocale);
        // -1 makes setupMenu resolve the language again instead of keeping the index from the
        // previous call.
        tBurgerTimeMidlet.languageIndex = -1;
        new SplashScreen().setupMenu();
        // The low 16 bits of the top selection entry hold the highlighted item, and close pops the
        // menu so the next call starts from the same depth.
        int highlighted = Menu.selections[Menu.depth - 1] & 65535;
        Menu.close();
        assertEquals(tBurgerTimeMidlet.languageIndex, highlighted);
        return highlighted;
    }

    @Test
    public void theLanguageIsResolvedFromTheDescriptorThenThePhone() throws Exception {
        try {
            // The language property wins over everything. Without it, a known phone locale (es-ES
            // gives 4) beats Force-Locale. An unknown locale falls back to auto-it, giving 3. With
            // neither property, pt-BR gives 5 and an unknown locale gives 0.
            assertEquals(2, resolve("de", "auto-it", "es-ES"));
            assertEquals(4, resolve(null, "auto-it", "es-ES"));
            assertEquals(3, resolve(null, "auto-it", "xx-XX"));
            assertEquals(5, resolve(null, null, "pt-BR"));
            assertEquals(0, resolve(null, null, "xx-XX"));
        } finally {
            // The finally block leaves Force-Locale at auto-en and the phone locale cleared, even
            // when an assertion fails.
            Emulator.setAppProperty("Force-Locale", "auto-en");
            System.clearProperty("microedition.locale");
        }
    }
}
