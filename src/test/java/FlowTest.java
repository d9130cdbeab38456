/*
 * Methods run in name order, test1 to test5, each relying on the state the previous one left: the
 * first starts the emulator and waits for the language menu, then key presses choose a language,
 * answer the sound dialog and walk the player onto a piece. stopLoop ends the MIDlet's loop
 * afterwards, so the suite classes that follow drive the screens themselves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// What a user does, in order, through the MIDlet's own loop.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest {
    @AfterClass
    public static void stopLoop() throws Exception {
        Emulator.stopped();
    }

    /**
     * Each press is followed by its release, so no direction stays held in InputState.
     */
    private static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
    }

    @Test
    public void test1LogosAndTitleLeadToTheLanguageMenu() throws Exception {
        Emulator.start();
        SplashScreen splash = (SplashScreen) GameCanvas.instance.screen;
        Emulator.waitFor(() -> splash.state == 10 && Menu.depth == 1, 30000);
        assertNotNull(Assets.font);
    }

    @Test
    public void test2ALanguageChosenWithTheKeysIsSavedAndTheTextsSwitch() throws Exception {
        // Down then fire moves from the first language to index 1 and confirms it, which the
        // asserts below check as saved and French.
        press(-2);
        press(-5);
        Emulator.waitFor(() -> Menu.dialogText != null, 3000);
        assertEquals(1, tBurgerTimeMidlet.midlet.loadSettings()[23]);
        assertEquals("Langue", Strings.texts[14]);
        assertEquals("fr", tBurgerTimeMidlet.midlet.message.locale);
    }

    @Test
    public void test3AnsweringYesStoresSoundOnAndStartsTheGame() throws Exception {
        // -6 is the left soft key, which Menu answers as yes, choice 1.
        press(-6);
        Emulator.waitFor(() -> GameCanvas.instance.screen instanceof Playfield, 3000);
        assertTrue(GameCore.soundOn);
        assertEquals(1, tBurgerTimeMidlet.midlet.loadSettings()[21]);
    }

    @Test
    public void test4TheGameScreenShowsTheStageAndTheBars() throws Exception {
        Image image = Image.createImage(128, 160);
        GameCore.screen.paint(image.getGraphics());
        int[] row = new int[128];
        // The floor band of row 1 (plain stage: rows start at 9) and the top bar's label.
        image.getRGB(row, 0, 128, 0, 9 + 12 + 10, 128, 1);
        assertEquals(0xffdc7828, row[20]);
        image.getRGB(row, 0, 128, 0, 4, 128, 1);
        // Any white pixel in columns 3 to 39 of row 4 shows that the label was drawn.
        assertTrue(java.util.Arrays.stream(row, 3, 40).anyMatch(p -> p == 0xffffffff));
    }

    @Test
    public void test5WalkingOntoAPieceDropsItOntoThePlate() throws Exception {
        // The key stays held across loop ticks until the player's score reaches 50; getScore(0)
        // then shows that the best score followed it.
        GameCanvas.instance.keyPressed(-4);
        Emulator.waitFor(() -> GameCore.world.player.score == 50, 5000);
        GameCanvas.instance.keyReleased(-4);
        assertEquals(50, GameCore.getScore(0));
    }
}
