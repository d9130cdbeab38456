import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosAndTitleLeadToTheLanguageMenu() throws Exception {
        Emulator.start();
        SplashScreen splash = (SplashScreen) GameCanvas.instance.screen;
        Emulator.waitFor(() -> splash.state == 10, 30000);
        assertNotNull(Assets.font);
    }
}
