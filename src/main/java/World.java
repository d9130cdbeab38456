// A stage in play: the player, the pieces (actors), the props and the stage counters.
public final class World {
    public Prop[] props = {new Prop(), new Prop(), new Prop()};
    public Walker[] actors;
    public int actorCount;
    public Walker player = new Walker();
    // The bar shows wave - 1, so the first wave shows 0.
    public int wave = 1;
    public int levelIndex;

    public final void addScore(int points) {
        this.player.score += points;
        GameCore.reachScore(this.player.score);
    }
}
