import java.util.Random;

// The game's shared state: the mode from the descriptor, the running stage and the scores.
public final class GameCore {
    public static boolean themed;
    public static boolean soundOn;
    public static int gameType;
    public static Playfield screen;
    public static World world;
    // Milliseconds spent in the current stage.
    public static int timer;
    // Slot 0 holds the best score reached.
    private static int[] scores = new int[1];
    private static Random random = new Random();

    public static int nextRandom() {
        return random.nextInt();
    }

    public static int getScore(int slot) {
        return scores[slot];
    }

    public static void reachScore(int score) {
        if (score > scores[0]) {
            scores[0] = score;
        }
    }
}
