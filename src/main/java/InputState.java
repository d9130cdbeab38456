// Keys held on the game screen, and the animation ticks that the loop sets.
public final class InputState {
    public static boolean slowTick;
    public static boolean frameTick;
    public static boolean frameHidden;
    // The direction (1 left, 2 right, 4 up, 8 down) of the last direction key still held.
    public static int direction;

    public static void reset(GameCanvas canvas) {
        direction = 0;
    }

    private static int toDirection(int key) {
        switch (key) {
            case -1:
                return 4;
            case -2:
                return 8;
            case -3:
                return 1;
            case -4:
                return 2;
            default:
                return 0;
        }
    }

    public static void keyPressed(int key) {
        int pressed = toDirection(key);
        if (pressed != 0) {
            direction = pressed;
        }
    }

    public static void keyReleased(int key) {
        if (toDirection(key) == direction) {
            direction = 0;
        }
    }
}
