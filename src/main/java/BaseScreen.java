import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// A screen that the canvas paints and the loop ticks; Director starts one with start.
public abstract class BaseScreen {
    public static boolean ready;
    public GameCanvas canvas;
    public boolean menuActive;

    public abstract boolean start(Canvas canvas, int mode);

    public abstract void paint(Graphics graphics);

    public abstract void onTick(int time);

    public abstract boolean flushRepaint();
}
