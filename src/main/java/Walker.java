// The player, or a piece: a piece falls in its lane (its column) and is drawn by its layer tile.
public final class Walker extends Actor {
    public int lane;
    public int tile;
    public int score;

    public final int getTopY() {
        return this.y;
    }
}
