import java.util.concurrent.Callable;
import java.util.jar.Manifest;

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

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
