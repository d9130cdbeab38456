/*
 * Checks TileRenderer's stage drawing, prop animation, status bar, grid queries and debug
 * overlays. Most tests load a stage through Emulator.stage and compare single pixels of the
 * renderer's buffer or of scratch images. The After method resets the static GameCore.themed flag,
 * so a themed stage loaded in one test does not carry into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class StageTest {
    @BeforeClass
    public static void stopLoop() throws Exception {
        Emulator.stopped();
    }

    @After
    public void plain() {
        GameCore.themed = false;
    }

    @Test
    public void loadStageDrawsAPlainAndAThemedStage() {
        TileRenderer renderer = Emulator.stage(false, 0);
        // Plain: black, rows from y 9, the floor band of row 1 in strip row 0's colour.
        assertEquals(0, Emulator.pixel(renderer.buffer, 20, 3));
        // Row 1 starts at 9 + 12 = 21, so y 31 lies 10 pixels into it, on the floor band.
        assertEquals(0xdc7828, Emulator.pixel(renderer.buffer, 20, 9 + 12 + 10));
        renderer = Emulator.stage(true, 1);
        // Themed: the frame top, the background, and row 1's band in strip row 1's colour.
        assertEquals(0x78461e, Emulator.pixel(renderer.buffer, 64, 5));
        // On the themed stage rows start at 18, so y 46 falls on background between bands, and y
        // 40 is row 1's band.
        assertEquals(0x0f2823, Emulator.pixel(renderer.buffer, 20, 18 + 24 + 4));
        assertEquals(0x3caa3c, Emulator.pixel(renderer.buffer, 20, 18 + 12 + 10));
    }

    @Test
    public void animateMovesAndPlaysTheProps() {
        TileRenderer renderer = Emulator.stage(true, 1);
        Prop prop = GameCore.world.props[0];
        // With slowTick set, one animate moves prop 0 to 768; eleven ticks and a second animate
        // bring it to 1792.
        InputState.slowTick = true;
        renderer.animate();
        assertEquals(3 << 8, prop.x);
        for (int i = 0; i < 11; ++i) {
            prop.tick();
        }
        renderer.animate();
        assertEquals(7 << 8, prop.x);

        // Stage 7 plays its three props one after another.
        renderer = Emulator.stage(true, 7);
        Prop[] props = GameCore.world.props;
        renderer.animate();
        assertEquals(2, props[0].state);
        // This loop has no bound: it relies on ticking prop 0 until it leaves state 2, after which
        // prop 1 must be playing.
        while (props[0].state == 2) {
            props[0].tick();
            renderer.animate();
        }
        assertEquals(2, props[1].state);
        InputState.slowTick = false;
    }

    @Test
    public void theStatusBarShowsTheScores() {
        TileRenderer renderer = Emulator.stage(false, 0);
        Image before = Image.createImage(128, 160);
        Image after = Image.createImage(128, 160);
        // The bar is drawn into two scratch images, before and after adding 8800. Any differing
        // pixel on y 5 between x 90 and 125 shows the score is drawn there.
        renderer.drawStatusBar(before.getGraphics(), "");
        GameCore.world.addScore(8800);
        renderer.drawStatusBar(after.getGraphics(), "");
        int changed = 0;
        for (int x = 90; x < 126; ++x) {
            changed += Emulator.pixel(before, x, 5) != Emulator.pixel(after, x, 5) ? 1 : 0;
        }
        assertTrue(changed > 0);
        // The check uses at least rather than equals because the score held in the world before
        // addScore is not reset here.
        assertTrue(GameCore.getScore(0) >= 8800);
    }

    @Test
    public void theLevelQueriesKeepToTheGrid() {
        TileRenderer renderer = Emulator.stage(false, 0);
        // Queries outside the grid answer with fixed values: getPathPoint gives 999 and isSolid at
        // column -1 gives false. Cell (1,1) is solid only when the third argument is true, and
        // column 11 has no flags.
        assertEquals(999, renderer.getPathPoint(0, 2));
        assertEquals(renderer.getSpawnPoint(0, 1), renderer.getSpawnPoint(0, 5));
        assertFalse(renderer.isSolid(-1, 0, true));
        assertFalse(renderer.isSolid(1, 1, false));
        assertTrue(renderer.isSolid(1, 1, true));
        assertEquals(0, renderer.getCellFlags(11, 0));
        assertEquals(3, renderer.getCellFlags(1, 1));
    }

    @Test
    public void highlightTintAndGridLinesAppearWhenSet() {
        TileRenderer renderer = Emulator.stage(false, 0);
        // With highlighting on and mask 8, cells carrying flag 8 are tinted. Grid lines outline
        // the other cells, so y 37 (9 + 24 + 4, inside row 2) shows the tint at x 0, an outline at
        // x 10 and no tint at x 14.
        renderer.highlighting = true;
        renderer.highlightMask = 8;
        renderer.showGridLines = true;
        renderer.drawTiles(0);
        // Column 0's ladder cell in row 2 opens downwards; the empty cell beside it is outlined.
        assertEquals(0x800000, Emulator.pixel(renderer.buffer, 0, 9 + 24 + 4));
        assertEquals(0x00ff00, Emulator.pixel(renderer.buffer, 10, 9 + 24 + 4));
        assertNotEquals(0x800000, Emulator.pixel(renderer.buffer, 14, 9 + 24 + 4));
    }
}
