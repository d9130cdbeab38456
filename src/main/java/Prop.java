// A short animation at a place on the stage: it plays while its timer runs (timer < 0: idle).
public final class Prop {
    private static final int LENGTH = 10;
    public int x;
    public int y;
    public int timer = -1;
    // Set to 2 to play it once; it is set to 1 when that play is done.
    public int state;

    public final void placeAt(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void moveTo(int x, int y) {
        this.placeAt(x, y);
        this.timer = LENGTH;
    }

    // One tick of the loop.
    public final void tick() {
        if (this.timer >= 0) {
            if (--this.timer < 0 && this.state == 2) {
                this.state = 1;
            }
        } else if (this.state == 2) {
            this.timer = LENGTH;
        }
    }
}
