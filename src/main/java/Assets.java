/*
 * Two shared instances come from load, a plain and a bold small proportional face, and load must
 * run before any drawing; each keeps its font's height, which the menus use for their row layout.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's fonts: an instance draws its strings in its own colour, clipped to their box.
public final class Assets {
    public static Assets font;
    public static Assets smallFont;
    public int height;
    /**
     * White until a caller changes it; Menu sets it from textColor before it draws the soft key
     * labels.
     */
    public int color = 16777215;
    private Font face;

    private Assets(Font face) {
        this.face = face;
        this.height = face.getHeight();
    }

    public static void load() {
        smallFont = new Assets(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        font = new Assets(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    }

    public final int stringWidth(String s) {
        return this.face.stringWidth(s);
    }

    public final void drawString(String s, int x, int y, Graphics g) {
        // The caller's clip is saved here and restored after drawing, so the narrow box set below
        // does not cut off later paints.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(x, y, this.stringWidth(s), this.height);
        g.setFont(this.face);
        g.setColor(this.color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
