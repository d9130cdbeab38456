// Something that moves on the stage. Positions are 8.8 fixed point, 256 a cell.
// States: 0 resting, 1 falling, 4 on the plate.
public class Actor {
    public int x;
    public int y;
    // The direction of the last move: 1 left, 2 right, 4 up, 8 down.
    public int direction;
    // The row that the current fall started from.
    public int fallRow;
    private int state;

    public final int getX() {
        return this.x;
    }

    public final int getState() {
        return this.state;
    }

    public final void hit() {
        this.state = 1;
    }

    public final void bounce() {
        this.state = 0;
    }

    public final void halt() {
        this.state = 4;
    }

    // Moves the smaller of speed and distance in dir.
    public final void move(int dir, int speed, int distance) {
        int step = Math.min(speed, distance);
        this.direction = dir;
        if (dir == 1) {
            this.x -= step;
        } else if (dir == 2) {
            this.x += step;
        } else if (dir == 4) {
            this.y -= step;
        } else if (dir == 8) {
            this.y += step;
        }
    }

    // Ends a move that stopped or knocked: a landing on a floor (not turned) makes that row the
    // start of the next fall.
    public final void finishMove(boolean turned) {
        if (!turned) {
            this.fallRow = this.y >> 8;
        }
    }
}
