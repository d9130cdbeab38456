// Runs once Director has started the next screen: keys held on the old one are dropped.
public final class Callback implements Runnable {
    public final void run() {
        InputState.reset(GameCanvas.instance);
    }
}
