import javax.microedition.lcdui.Graphics;

// A stack of list menus drawn on the canvas, and the one yes/no dialog.
public final class Menu {
    public static Listener listener;
    public static Assets font;
    public static Assets headerFont;
    public static Assets itemFont;
    public static int textColor;
    public static BaseScreen screen;
    public static boolean enabled;
    public static int position;
    // The index of the last confirmed item, -1 before any.
    public static int selected = -1;
    public static int depth;
    // Per open menu: the low 16 bits are the highlighted item.
    public static int[] selections = new int[4];
    private static String[] titles = new String[4];
    private static short[] ids = new short[4];
    private static MenuItem[][] lists = new MenuItem[4][];
    // Per open menu: the first item shown.
    private static int[] tops = new int[4];
    private static int mode;
    private static String leftLabel;
    private static String rightLabel;
    public static String dialogText;
    private static String dialogTitle;
    private static String dialogLabel;
    private static int dialogId;

    // Mode 1 clears the screen behind the list; other modes draw it over what is there.
    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static void open(String title, short id, MenuItem[] items, boolean flag) {
        titles[depth] = title;
        ids[depth] = id;
        lists[depth] = items;
        selections[depth] = 0;
        tops[depth] = 0;
        ++depth;
        update();
    }

    public static void close() {
        --depth;
    }

    public static void setSoftKeyLabel(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }

    private static int listTop(int position) {
        return position + 4 + headerFont.height + 6;
    }

    // Scrolls the top menu so that its highlighted item is on screen.
    public static void update() {
        if (depth == 0) {
            return;
        }

        int d = depth - 1;
        int index = selections[d] & 65535;
        int rows = (160 - font.height - 2 - listTop(position)) / (itemFont.height + 2);
        if (index < tops[d]) {
            tops[d] = index;
        } else if (index >= tops[d] + rows) {
            tops[d] = index - rows + 1;
        }
    }

    public static void paint(Graphics g, int position) {
        int d = depth - 1;
        g.setClip(0, 0, 128, 160);
        if (mode == 1) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
        }

        headerFont.drawString(titles[d], (128 - headerFont.stringWidth(titles[d])) / 2, position + 4, g);
        int y = listTop(position);
        int bottom = 160 - font.height - 2;

        for (int i = tops[d]; i < lists[d].length && y + itemFont.height <= bottom; ++i) {
            if (i == (selections[d] & 65535)) {
                g.setColor(128, 0, 0);
                g.fillRect(8, y - 1, 112, itemFont.height + 2);
            }

            String text = lists[d][i].text;
            itemFont.drawString(text, (128 - itemFont.stringWidth(text)) / 2, y, g);
            y += itemFont.height + 2;
        }

        drawSoftKeys(g, leftLabel, rightLabel);
    }

    private static void drawSoftKeys(Graphics g, String left, String right) {
        font.color = textColor;
        if (left != null) {
            font.drawString(left, 2, 160 - font.height, g);
        }

        if (right != null) {
            font.drawString(right, 126 - font.stringWidth(right), 160 - font.height, g);
        }
    }

    // The answer reaches listener.onKeyAction(id, choice): 1 for the left soft key or fire, 0 for
    // the right soft key.
    public static void showDialog(String title, String text, String label, int id, boolean flag) {
        dialogTitle = title;
        dialogLabel = label;
        dialogId = id;
        dialogText = text;
    }

    public static void paintDialog(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        headerFont.drawString(dialogTitle, (128 - headerFont.stringWidth(dialogTitle)) / 2, 40, g);
        itemFont.drawString(dialogText, (128 - itemFont.stringWidth(dialogText)) / 2, 70, g);
        drawSoftKeys(g, dialogLabel, Strings.texts[16]);
    }

    public static void keyPressed(int key) {
        if (dialogText != null) {
            if (key == -5 || key == -6 || key == -7) {
                dialogText = null;
                listener.onKeyAction(dialogId, key == -7 ? 0 : 1);
            }

            return;
        }

        if (!enabled || depth == 0) {
            return;
        }

        int d = depth - 1;
        int index = selections[d] & 65535;
        if (key == -1 && index > 0) {
            --index;
        } else if (key == -2 && index < lists[d].length - 1) {
            ++index;
        } else if (key == -5 || key == -6) {
            // The left soft key carries the label that confirms, so it acts as fire.
            selected = index;
            listener.onMenuAction(ids[d], lists[d][index], -5);
            return;
        }

        selections[d] = selections[d] & -65536 | index;
        update();
    }
}
