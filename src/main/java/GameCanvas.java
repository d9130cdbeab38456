/*
 * Keeps itself in a static for the loop and screens, paints the current screen with any dialog on
 * top, and sends key presses to Menu or to InputState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public static GameCanvas instance;
    public BaseScreen screen;

    public GameCanvas() {
        instance = this;
        this.setFullScreenMode(true);
    }

    public final void setListener(BaseScreen screen) {
        this.screen = screen;
    }

    protected final void paint(Graphics graphics) {
        this.screen.paint(graphics);
        if (Menu.dialogText != null) {
            Menu.paintDialog(graphics);
        }
    }

    protected final void keyPressed(int key) {
        if (this.screen.menuActive || Menu.dialogText != null) {
            Menu.keyPressed(key);
        } else {
            InputState.keyPressed(key);
        }
    }

    /**
     * Releases always go to InputState, even while Menu takes the presses, so a direction held
     * before a menu opened is still cleared.
     */
    protected final void keyReleased(int key) {
        InputState.keyReleased(key);
    }
}
