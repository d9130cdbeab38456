import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game screen: the stage that TileRenderer draws, the player, the pieces and the bars.
public final class Playfield extends BaseScreen {
    public static Assets font;
    // The sprite sheet, rows of 12 px: the player, the prop, then the pieces by layer tile.
    public Image image;
    private TileRenderer renderer;
    private World world;

    public final boolean start(Canvas canvas, int mode) {
        super.canvas = (GameCanvas) canvas;
        GameCore.screen = this;
        this.world = new World();
        GameCore.world = this.world;
        this.renderer = new TileRenderer();
        this.startStage();
        super.canvas.setListener(this);
        return true;
    }

    // Loads the world's stage and puts the pieces and the player where its data says.
    private void startStage() {
        int level = this.world.levelIndex;
        this.renderer.loadStage(level);
        this.image = ImageCache.instance.load("sprites");
        GameCore.timer = 0;
        int count = this.renderer.getPieceCount(level);
        this.world.actors = new Walker[count];
        this.world.actorCount = count;

        for (int i = 0; i < count; ++i) {
            Walker piece = new Walker();
            piece.x = this.renderer.getCellX(level, i);
            piece.y = this.renderer.getCellY(level, i);
            piece.lane = piece.x >> 8;
            piece.fallRow = piece.y >> 8;
            piece.tile = this.renderer.getLayerTile(level, i);
            this.world.actors[i] = piece;
        }

        // The player stands centred in the spawn cell, on its row line.
        int spawn = this.renderer.getSpawnPoint(level, 0);
        this.world.player.x = (spawn >> 4) * 256 + 128;
        this.world.player.y = (spawn & 15) * 256 - 42;
    }

    public final void onTick(int time) {
        GameCore.timer += time;
        if (GameCore.themed && InputState.frameTick) {
            this.renderer.drawTiles(0);
        }

        this.renderer.animate();
        for (int i = 0; i < 3; ++i) {
            this.world.props[i].tick();
        }

        Walker player = this.world.player;
        if (InputState.direction != 0) {
            this.renderer.moveWalker(player, player.direction, InputState.direction, 48);
        }

        boolean done = true;
        for (int i = 0; i < this.world.actorCount; ++i) {
            Walker piece = this.world.actors[i];
            // A resting piece in the player's row, within a cell of the player, is knocked down.
            if (piece.getState() == 0 && piece.y >> 8 == (player.y + 256) >> 8 && Math.abs(piece.lane - (player.x >> 8)) <= 1) {
                piece.hit();
            }

            if (piece.getState() == 1) {
                this.renderer.moveActor(piece, piece.fallRow, 8, 64);
            }

            done &= piece.getState() == 4;
        }

        if (done) {
            ++this.world.levelIndex;
            ++this.world.wave;
            this.renderer.releaseImages();
            this.startStage();
        }
    }

    // Draws row frameRow of the sprite sheet, width x height, at 8.8 position x, y.
    private void drawSprite(Graphics g, int frameRow, int x, int y, int width, int height) {
        int left = -2 + x * 3 / 64;
        int top = TileRenderer.rowBase + y * 3 / 64;
        g.setClip(left, top, width, height);
        g.drawImage(this.image, left, top - frameRow * 12, 20);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.drawImage(this.renderer.buffer, 0, 0, 20);

        for (int i = 0; i < 3; ++i) {
            Prop prop = this.world.props[i];
            if (prop.timer >= 0) {
                this.drawSprite(g, 1, prop.x, prop.y, 12, 12);
            }
        }

        // A piece is 24 px wide, centred on its lane's cell, and sits on the floor line.
        for (int i = 0; i < this.world.actorCount; ++i) {
            Walker piece = this.world.actors[i];
            this.drawSprite(g, 2 + piece.tile, piece.lane * 256 - 128, piece.y - 96, 24, 6);
        }

        this.drawSprite(g, 0, this.world.player.x - 128, this.world.player.y, 12, 12);
        this.renderer.drawTopBar(g);
        this.renderer.drawStatusBar(g, Strings.texts[17]);
    }

    public final boolean flushRepaint() {
        this.canvas.repaint();
        this.canvas.serviceRepaints();
        return false;
    }
}
