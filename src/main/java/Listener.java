public interface Listener {
    // A menu item was confirmed with key.
    void onMenuAction(short menuId, MenuItem item, int key);

    // Dialog id was answered; choice 1 is yes.
    void onKeyAction(int id, int choice);
}
