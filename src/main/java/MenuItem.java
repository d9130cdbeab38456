/**
 * A menu entry: the text Menu draws centred, and a value passed with the item to
 * Listener.onMenuAction.
 */
public final class MenuItem {
    public String text;
    public int value;

    public static MenuItem create(String text, int value) {
        MenuItem item = new MenuItem();
        item.text = text;
        item.value = value;
        return item;
    }
}
