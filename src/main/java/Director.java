// Switches screens: queue names the next one, process starts it. Screen 1 is the game.
public final class Director {
    public static Director instance = new Director();
    private int nextScreen;
    private Callback callback;

    public final void queue(int id, Callback callback) {
        this.nextScreen = id;
        this.callback = callback;
    }

    public final void process() {
        if (this.nextScreen == 1) {
            (new Playfield()).start(GameCanvas.instance, this.nextScreen);
        }

        this.nextScreen = 0;
        this.callback.run();
    }
}
