/*
 * Checks how TileRenderer moves the player and dropped pieces on plain stage 0, and how Playfield
 * moves on to the next stage. Positions are fixed point: cell times 256 plus an offset, so column
 * 8's centre is 8 * 256 + 128. The helpers build walkers at such positions and install them as the
 * world's actors. A piece is knocked into state 1 and stepped through moveActor until it leaves
 * that state. Every test loads a stage and writes to the shared static GameCore.world, so actors
 * must be installed after the stage is loaded.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// Plain stage 0: floors in rows 1, 4 and 7, ladders in columns 0, 5 and 10, plates in row 8
// under lanes 2 and 7.
public class MovementTest {
    /**
     * The player's y offset within a row; the walk and climb assertions expect y to come back to
     * exactly row * 256 plus this value.
     */
    private static final int ROW_LINE = -42;

    @BeforeClass
    public static void stopLoop() throws Exception {
        Emulator.stopped();
    }

    /**
     * Only x and y are set, so every other field keeps the constructor's value, including the
     * direction that the test loops pass back into moveWalker.
     */
    private static Walker walker(int x, int y) {
        Walker walker = new Walker();
        walker.x = x;
        walker.y = y;
        return walker;
    }

    // A resting piece in a lane, on a row's floor, as Playfield places it.
    private static Walker piece(int lane, int row) {
        // lane << 8 is lane * 256, the left edge of the lane's column; lane 2 on row 1 gives x 512
        // and y 424.
        Walker piece = walker(lane << 8, row * 256 + 168);
        piece.lane = lane;
        // fallRow is handed to moveActor on every step, and the landing test expects it to move
        // from 1 to 4.
        piece.fallRow = row;
        return piece;
    }

    /**
     * The actor array and its count are replaced together, so collision checks during a fall see
     * only these pieces.
     */
    private static void pieces(Walker... pieces) {
        GameCore.world.actors = pieces;
        GameCore.world.actorCount = pieces.length;
    }

    // Knocks the piece down and moves it until it stops.
    private static void fall(TileRenderer renderer, Walker piece) {
        piece.hit();
        // The loop stops once the piece leaves state 1, or after 100 steps, so a piece that never
        // stops cannot hang the test.
        for (int i = 0; i < 100 && piece.getState() == 1; ++i) {
            renderer.moveActor(piece, piece.fallRow, 8, 64);
        }
    }

    @Test
    public void thePlayerWalksAlongAFloorAndStopsWhereItCloses() {
        TileRenderer renderer = Emulator.stage(false, 0);
        // From column 8's centre, twenty steps must leave the player held at column 10's centre, x
        // 2688, with y unchanged.
        Walker player = walker(8 * 256 + 128, 7 * 256 + ROW_LINE);
        for (int i = 0; i < 20; ++i) {
            renderer.moveWalker(player, player.direction, 2, 48);
        }
        assertEquals(10 * 256 + 128, player.x);
        assertEquals(7 * 256 + ROW_LINE, player.y);
    }

    @Test
    public void thePlayerClimbsOnlyAnOpenLadderOnceCentred() {
        TileRenderer renderer = Emulator.stage(false, 0);
        Walker player = walker(3 * 256 + 128, 7 * 256 + ROW_LINE);
        // Column 3 has no ladder, so asking for direction 0 there must leave y unchanged.
        renderer.moveWalker(player, 0, 4, 48);
        assertEquals(7 * 256 + ROW_LINE, player.y);

        // x is 28 short of column 5's centre; the first call only snaps it to 1408 without
        // climbing.
        player.x = 5 * 256 + 100;
        renderer.moveWalker(player, 0, 4, 48);
        assertEquals(5 * 256 + 128, player.x);
        assertEquals(7 * 256 + ROW_LINE, player.y);
        // Forty steps then carry y from row 7's line, 1750, up to row 1's line, 214.
        for (int i = 0; i < 40; ++i) {
            renderer.moveWalker(player, player.direction, 4, 48);
        }
        assertEquals(1 * 256 + ROW_LINE, player.y);
    }

    @Test
    public void aDroppedPieceLandsOnTheNextFloorAndScores50() {
        TileRenderer renderer = Emulator.stage(false, 0);
        Walker piece = piece(2, 1);
        pieces(piece);
        fall(renderer, piece);
        assertEquals(0, piece.getState());
        // Dropped from row 1, the piece rests on row 4's floor, 4 * 256 + 168 = 1192.
        assertEquals(4 * 256 + 168, piece.y);
        assertEquals(4, piece.fallRow);
        assertEquals(50, GameCore.world.player.score);
    }

    @Test
    public void aFallingPieceKnocksDownARestingOne() {
        TileRenderer renderer = Emulator.stage(false, 0);
        Walker upper = piece(2, 1);
        Walker lower = piece(2, 4);
        Walker otherLane = piece(7, 4);
        // upper and lower share lane 2; otherLane sits in lane 7 on the same row and must stay at
        // rest.
        pieces(upper, lower, otherLane);
        fall(renderer, upper);
        assertEquals(1, lower.getState());
        assertEquals(0, otherLane.getState());
        assertEquals(4 * 256 + 168, upper.y);
    }

    @Test
    public void piecesOnThePlateStayThereAndStack() {
        TileRenderer renderer = Emulator.stage(false, 0);
        Walker first = piece(2, 7);
        Walker second = piece(2, 7);
        // first is installed alone, so it falls onto an empty plate and ends in state 4.
        pieces(first);
        fall(renderer, first);
        assertEquals(4, first.getState());
        assertEquals(8 * 256 + 0x6b, first.y);

        // Both are installed for second's fall, so second must stop 0x55 above first while first
        // stays where it was.
        pieces(first, second);
        fall(renderer, second);
        assertEquals(4, second.getState());
        assertEquals(first.y - 0x55, second.y);
        assertEquals(8 * 256 + 0x6b, first.y);
    }

    @Test
    public void theLastPieceOnThePlateLoadsTheNextStage() {
        GameCore.themed = false;
        Playfield playfield = new Playfield();
        playfield.start(GameCanvas.instance, 1);
        World world = GameCore.world;
        for (int i = 0; i < world.actorCount; ++i) {
            // With every actor halted, a single onTick(80) must load the next stage: levelIndex 1,
            // wave 2, and actor 0 back in state 0.
            world.actors[i].halt();
        }
        playfield.onTick(80);
        assertEquals(1, world.levelIndex);
        assertEquals(2, world.wave);
        assertEquals(0, world.actors[0].getState());
    }
}
