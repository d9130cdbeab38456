/*
 * Draws an 11-column by 10-row cell grid for the current stage into a 128x160 off-screen image,
 * and answers the cell and map queries that movement code uses. loadStage loads the stage's images
 * from ImageCache, picks the stage's cell map from LevelData, sets rowBase, creates the buffer on
 * first use and draws every row. drawTiles redraws rows from a given row down; in themed mode it
 * first calls drawLayers, which stacks background, tray strips and webs and then calls drawFrame.
 * animate runs each stage's effects, and the HUD methods paint numbers and labels over the buffer
 * or a caller's Graphics. Each cell short holds a tile number in its low 4 bits and flag bits
 * above them; isSolid, getCellFlags, moveActor and moveWalker read these, while the accessors
 * decode the packed words stored after the grid.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileRenderer implements LevelData
{

    /**
     * Static, so every instance shares it; loadStage sets it to 18 in themed mode and 9 in plain
     * mode, and drawTiles and drawLayers both offset rows by it.
     */
    public static int rowBase; // Y pixel of row[0]

    /**
     * Stage index as given to loadStage, clamped so it is never negative; themed code reduces it
     * mod 8.
     */
    private int                stage;
    /**
     * Stage map chosen by loadStage: entries 0..109 are the grid rows (row * 11 + column), and the
     * entries from 110 on hold bounds, pieces, path and spawn data that the accessors read.
     */
    private short[]            cells;

    /**
     * Created once at 128x160 and reused for every later stage; each draw method paints into it
     * through buffer.getGraphics().
     */
    public Image               buffer;
    private Image              floorImage;          // cell tile strip
    // themed-mode images (only loaded if GameCore.themed)
    private Image bgImage;                          // "env_bg"
    private Image frameTopImage;                    // "frametop"
    private Image frameMidImage;                    // "framemid" - left/right border
    private Image frameBotImage;                    // "framebot"
    public Image trayImage;                         // "env_trays96_N"
    private Image trays32Image;              // "env_trays32"
    private Image trays16Image;              // "env_trays16"
    private Image websImage;             // "env_webs"
    public static Assets font;

    /**
     * Holds two kinds of value: in themed stage 6 it is the trays32 frame, cycling 6..8, and in
     * stage 7 it indexes props 0..2. loadStage starts it at 6.
     */
    private int  animFrame;
    /**
     * Starts at -1 and is stepped by animate for stages 1, 3 and 5.
     */
    private int  sparkPhase;
    /**
     * Counts frame ticks in stage 6 so that animFrame advances on every third tick.
     */
    private int  frameCounter;
    /**
     * The trays16 frame drawn last by the stage 2 flicker, so that the same frame is not redrawn
     * twice in a row.
     */
    private int  lastFlickerFrame;
        /**
         * Y of the status text and level number; drawFrame sets it to 133, and it stays 0 until
         * drawFrame has run.
         */
        private int  hudY;
    /**
     * When set and highlightMask is non-zero, drawTiles tints every cell whose flag bits share a
     * bit with the mask.
     */
    public boolean      highlighting;
    public int          highlightMask;
        public boolean      showGridLines;  // debug: draw cell borders

    /**
     * Copies the shared font into the static field; drawTopBar, drawStatusBar and drawNumber all
     * read font, so this must run before them.
     */
    public static final void init()
    {
        font = Assets.font;
    }

    /**
     * Hands every image back to the cache. The fields keep their references afterwards, so
     * loadStage has to run again before the next draw.
     */
    public final void releaseImages()
    {
        ImageCache.instance.release(floorImage);
        ImageCache.instance.release(bgImage);
        ImageCache.instance.release(frameTopImage);
        ImageCache.instance.release(frameMidImage);
        ImageCache.instance.release(frameBotImage);
        ImageCache.instance.release(trayImage);
        ImageCache.instance.release(trays32Image);
        ImageCache.instance.release(trays16Image);
        ImageCache.instance.release(websImage);
    }

    public final void loadStage(final int stage)
    {
        floorImage = ImageCache.instance.load("env_floor");

        if (GameCore.themed)
        {
            // themed path: load env tiles and frame images
            bgImage       = ImageCache.instance.load("env_bg");
            frameTopImage = ImageCache.instance.load("frametop");
            frameMidImage = ImageCache.instance.load("framemid");
            frameBotImage = ImageCache.instance.load("framebot");
            GameCore.screen.image = null; // drop reference before loading the stage images
            // Tray image number is the theme's column 2 plus one, so a theme with 0 there loads
            // "env_trays96_1"; a negative stage counts as stage 0.
            final String trayName = "env_trays96_" + (LevelData.themes[(stage >= 0 ? stage : 0) % 8][2] + 1);
            trayImage     = ImageCache.instance.load(trayName);
            trays32Image  = ImageCache.instance.load("env_trays32");
            trays16Image  = ImageCache.instance.load("env_trays16");
            websImage     = ImageCache.instance.load("env_webs");
            // Resets the animation state so every themed stage starts the same way. An animFrame
            // of 6 is outside 0..2, which makes stage 7 begin at prop 0.
            animFrame     = 6;
            frameCounter  = 0;
            sparkPhase    = -1;
            lastFlickerFrame = 0;
            // 12-pixel top frame plus 6 pixels of margin.
            rowBase       = 12 + 6;
        }
        else
        {
            // plain path: grid starts below the 9px top bar
            rowBase = 9;
        }

        this.stage = (stage >= 0) ? stage : 0;
        // Themed mode has 8 maps and plain mode has 6, so stage 9 uses map 1 in either mode.
        cells = GameCore.themed ? LevelData.themedMaps[this.stage % 8] : LevelData.plainMaps[this.stage % 6];

        if (buffer == null)
            buffer = Image.createImage(128, 160);

        // Row 0 means a full redraw, which clears the buffer first.
        drawTiles(0);
    }

    /**
     * Advances the stage's effect for one tick. Stages 0, 4 and 6 have nothing to do here; stage
     * 6's tray animation runs inside drawLayers instead.
     */
    public final void animate()
    {
        if (GameCore.themed)
        {
            // themed path
            switch (stage % 8)
            {
            case 0:
            case 4:
            case 6:
                break; // no animation

            case 1:
            case 3:
            case 5:
                // Only while props[0].timer is negative. The phase steps by 4 and wraps back by 9,
                // so starting from -1 it runs 3, 7, 2, 6, 1, 5, 9, 4, 8 and then repeats, which
                // gives column values 1..9 after the first step.
                if (InputState.slowTick && GameCore.world.props[0].timer < 0)
                {
                    sparkPhase += 4;
                    if (sparkPhase >= 10) sparkPhase -= 9;
                    // Shifting left by 8 turns a cell column into the 8.8 fixed-point units that
                    // moveTo takes; stage 3 uses a fixed y of 1536 (row 6).
                    final int x = sparkPhase << 8;
                    final int y = stage % 8 == 3 ? 1536 : -128;
                    GameCore.world.props[0].moveTo(x, y);
                }
                break;

            case 2:
                // Paints straight into the buffer: it picks frame 3 or 4 at random and redraws the
                // 8-pixel band at y 12 only when the frame differs from the last one and a second
                // random bit is 0.
                if (InputState.frameTick)
                {
                    final Graphics g = buffer.getGraphics();
                    final int flickerFrame = 3 + (GameCore.nextRandom() & 1);
                    if (flickerFrame != lastFlickerFrame && (GameCore.nextRandom() & 1) == 0)
                    {
                        lastFlickerFrame = flickerFrame;
                        g.setClip(0, 12, 128, 8);
                        final int ww = 128 - trays16Image.getWidth();
                        // Moving the strip up by frame * 8 puts that frame's 8-pixel row into the
                        // clip; the strip is centred horizontally with half the width difference.
                        g.drawImage(trays16Image, ww == 0 ? 0 : ww / 2, 12 - flickerFrame * 8, 20);
                    }
                }
                break;

            case 7:
                if (!InputState.slowTick) break;
                // Waits until the current prop reports state 1, then moves to the next index,
                // wrapping 2 back to 0, and sets that prop's state to 2. After loadStage,
                // animFrame 6 becomes 7, which is out of range, so prop 0 is started first.
                if (animFrame > 2 || animFrame < 0 || GameCore.world.props[animFrame].state == 1)
                {
                    animFrame++;
                    if (animFrame > 2 || animFrame < 0)
                        animFrame = 0;
                    GameCore.world.props[animFrame].state = 2;
                }
                break;
            }
        }
        // plain path: no animation
    }

    /**
     * Redraws rows startRow..9. Only a call with startRow 0 clears the buffer: in plain mode here,
     * and in themed mode inside drawLayers, which also paints the layers under the tiles.
     */
    public final void drawTiles(final int startRow)
    {

        final Graphics g = buffer.getGraphics();

        int floorRow = 0;

        if (GameCore.themed)
        {
            final int s = stage % 8;
            floorRow = LevelData.themes[s][1];
            drawLayers(s, startRow);
        }
        else if (startRow == 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
        }

        // Columns start at x -2, so the 11 cells of 12 pixels span -2..129 and overhang the
        // 128-pixel buffer by 2 pixels on each side.
        int y = rowBase + startRow * 12;
        for (int j = startRow; j < 10; j++)
        {
            int x = -2;
            for (int i = 0; i < 11; i++)
            {
                // Tile 0 is empty and draws nothing.
                final int cell = cells[j * 11 + i] & 0xf;

                // Tile 11 is double width: its clip starts 6 pixels further left and is 24 pixels
                // wide, so it spills 6 pixels into each neighbour.
                if (cell != 0xb)
                    g.setClip(x, y, 12, 12);
                else
                    g.setClip(x - 6, y, 24, 12);

                // tint cells whose flags match the highlight mask
                if (highlighting && highlightMask != 0 && (cells[j * 11 + i] >> 4 & highlightMask) != 0)
                {
                    g.setColor(128, 0, 0);
                    g.fillRect(x, y, 12, 12);
                }

                // cell tile taken from the floor strip; tile 11 is double width
                if (cell > 0)
                {
                    // Tiles sit side by side in the floor strip, tile n at x 12*(n-1), and each
                    // theme uses row floorRow of the strip. Tile 3 at x 22 draws the strip at x
                    // -2, so strip pixels 24..35 fall in the clip. Tile 11 draws at x-126 with a
                    // clip starting at x-6, which shows strip pixels 120..143.
                    final int drawY = GameCore.themed ? (y - 12 * floorRow) : y;
                    final int drawX = (cell != 0xb) ? (x - 12 * (cell - 1)) : (x - 12 * (cell - 1) - 6);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g.drawImage(floorImage, drawX, drawY, 20);
                }

                // debug grid lines
                if (showGridLines)
                {
                    g.setColor(0, 255, 0);
                    g.drawRect(x, y, 12, 12);
                }

                x += 12;
            }
            y += 12;
        }
    }

    // themed tile layers: bg, trays96, trays32, trays16, webs, tray rows
    public final void drawLayers(final int s, final int startRow)
    {
        final Graphics g = buffer.getGraphics();
        final int scW = buffer.getWidth();
        final int scroll = LevelData.themes[s][0]; // background column offset

        if (startRow == 0)
        {
            // Clear buffer
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
        }

        // --- ROW 0: background tiles, trays ---
        if (startRow == 0)
        {
            // Background tiled in 8px columns
            final int bgOff = (scroll * 8);
            for (int x = 0; x < scW; x += 8)
            {
                g.setClip(x, 12, 8, 144);
                g.drawImage(bgImage, x - bgOff, 12, 20);
            }

            // Top tray overlay
            final short topFrame = LevelData.themes[s][4];
            // A negative value in theme column 4 means the stage has no top band.
            if (topFrame >= 0)
            {
                g.setClip(0, 12, 128, 8);
                final int w = 128 - trays16Image.getWidth();
                g.drawImage(trays16Image, w == 0 ? 0 : w / 2, 12 - topFrame * 8, 20);
            }
        }

        // --- trays96: centered ---
        if (LevelData.themes[s][2] >= 0)
        {
            // Band y 82..129; only the top 48 rows of the image show.
            g.setClip(0, 82, 128, 48);
            final int tw = 128 - trayImage.getWidth();
            g.drawImage(trayImage, tw == 0 ? 0 : tw / 2, 82, 20);
        }

        // --- trays32: stage 6 cycles frames 6..8, others use the stage's frame ---
        final int f;
        // In stage 6, only on frame ticks: every third tick advances animFrame 6, 7, 8, 6 and so
        // on. When frameTick is not set, stage 6 falls through and uses column 3 like the other
        // stages.
        if (s == 6 && InputState.frameTick)
        {
            if (++frameCounter >= 3)
            {
                frameCounter = 0;
                animFrame++;
                if (animFrame > 8)
                    animFrame = 6;
            }
            f = animFrame;
        }
        else
        {
            f = LevelData.themes[s][3];
        }
        if (f >= 0)
        {
            // Band y 114..129 shows frame f of the 16-pixel strip; f = 2 draws the strip at y 82,
            // so its rows 32..47 fill the band.
            g.setClip(0, 114, 128, 16);
            final int tw = 128 - trays32Image.getWidth();
            g.drawImage(trays32Image, tw == 0 ? 0 : tw / 2, 114 - f * 16, 20);
        }

        // --- webs ---
        if (s == 4)
        {
            // Two 56x32 webs, top-left and bottom-right. The second draws the image at y 66 with a
            // clip from y 98, so it shows the image's rows 32..63.
            g.setClip(0, 12, 56, 32);
            g.drawImage(websImage, 0, 12, 20);
            g.setClip(72, 98, 56, 32);
            g.drawImage(websImage, 72, 66, 20);
        }
        else if (s == 7)
        {
            // Stage 7 draws nothing here; it places props 0..2 at x 563, 1126 and 1689 with y
            // -128, in the same units that animate passes to moveTo.
            int wx = 563;
            for (int i = 0; i < 3; i++)
            {
                GameCore.world.props[i].placeAt(wx, -128);
                wx += 563;
            }
        }

        // --- tray rows listed in the stage data ---
        final short ic = LevelData.themes[s][5];
        if (ic > 0)
        {
            final short itemType = LevelData.themes[s][6];
            int entryIdx = 7;
            for (int k = 0; k < ic; k++, entryIdx++)
            {
                final short row = LevelData.themes[s][entryIdx];
                if (row >= startRow)
                {
                    final int iy = rowBase + row * 12;
                    g.setClip(0, iy, 128, 16);
                    final int iw = 128 - trays32Image.getWidth();
                    g.drawImage(trays32Image, iw == 0 ? 0 : iw / 2, iy - itemType * 16, 20);
                    // strip below the row (types 0 and 5 only)
                    if (itemType == 0 || itemType == 5)
                    {
                        // Alternate entries take neighbouring trays16 frames: with type 0, entry
                        // index 7 gives frame 2 and index 8 gives frame 1; with type 5 they give
                        // frames 7 and 6. The 8-pixel strip is clipped just under the 16-pixel
                        // tray.
                        final int tiles = itemType + 1 + (entryIdx & 1);
                        final int py = iy + 15 - tiles * 8;
                        final int pw = 128 - trays16Image.getWidth();
                        g.setClip(0, iy + 15, 128, 8);
                        g.drawImage(trays16Image, pw == 0 ? 0 : pw / 2, py, 20);
                    }
                }
            }
        }

        // --- frame: drawn unless hidden ---
        if (!InputState.frameHidden)
        {
            drawFrame(g, true);
        }
    }

    /**
     * Side strips cover y 0..127 in 8-pixel steps. The top image is then drawn at 0 and the bottom
     * at 126, both unclipped over the whole buffer, and hudY is set for drawStatusBar.
     */
    public final void drawFrame(final Graphics g, final boolean drawSides)
    {
        if (drawSides)
        {
            // Side borders: middle section, drawn in 8px strips
            for (int my = 0; my < 126; my += 8)
            {
                g.setClip(0, my, 128, 8);
                g.drawImage(frameMidImage, 0, my, 20);
            }
        }
        // Top/bottom: not chunked
        g.setClip(0, 0, 128, 160);
        g.drawImage(frameTopImage, 0, 0, 20);
        g.drawImage(frameBotImage, 0, 126, 20);
        hudY = 133;
    }

    /**
     * A null g means the buffer. Themed mode draws nothing here; plain mode blacks out the 9-pixel
     * bar above rowBase 9 and writes the label that gameType selects, then two more texts.
     */
    public final void drawTopBar(Graphics g)
    {
        if (g == null) g = buffer.getGraphics();
        if (!GameCore.themed)
        {
            g.setColor(0);
            g.fillRect(0, 0, 128, 9);
            if(GameCore.gameType == 0){
                font.drawString(Strings.texts[83], 3, 1, g);
            }else{
                font.drawString(Strings.texts[79], 3, 1, g);
            }
            font.drawString(Strings.texts[18], 51, -10, g);
            font.drawString(Strings.texts[4], 73, 1, g);
        }
    }

    /**
     * With a null g it draws into the buffer over black; with a caller's Graphics in themed mode,
     * frameTopImage fills behind each number. In themed mode: score right-aligned at x 44, wave
     * minus one (never below 0) at x 127, player score at x 101, all at y 3, and text s at hudY.
     */
    public final void drawStatusBar(Graphics g, final String s)
    {
        int value = GameCore.getScore(0);
        Graphics target = g;
        if (g == null) target = buffer.getGraphics();
        // the frame top serves as background only when drawing to a caller's Graphics
        final Image hudSheet = GameCore.themed ? (g == null ? null : frameTopImage) : null;
        drawNumber(target, hudSheet, 0, 1, value, GameCore.themed ? 44 : 65, GameCore.themed ? 3 : 1);
        if (GameCore.themed)
        {
            final int wave = GameCore.world.wave - 1;
            drawNumber(target, hudSheet, 0, 1, wave < 0 ? 0 : wave, 127, 3);
            font.drawString(s, 34, hudY, target);
        }
        else
        {
            // Plain mode shows the timer in place of the wave and puts the scores at x 65 and x
            // 126.
            drawNumber(target, hudSheet, 0, 1, GameCore.timer, 64, -10);
        }

        drawNumber(target, hudSheet, 0, 1, GameCore.world.player.score, GameCore.themed ? 101 : 126, GameCore.themed ? 3 : 1);

        // The level is shown one-based, over the frame bottom where drawFrame puts it (y 126).
        if (GameCore.themed)
        {
            // The translation puts the origin at the bottom frame's top, so drawNumber's draw of
            // frameBotImage at 0 lines up with where drawFrame put it. A y of hudY-126 (7) lands
            // on screen at 133. The shift is undone afterwards, but the clip that drawNumber set
            // stays.
            target.translate(0, 126);
            drawNumber(target, frameBotImage, 0, 1, GameCore.world.levelIndex + 1, 122, hudY - 126);
            target.translate(0, -126);
        }
    }

    // Draws num right-aligned at x; the background comes from row tileIdx of tileSheet,
    // or is filled black when tileSheet is null.
    public static final void drawNumber(Graphics g, final Image tileSheet, final int tileIdx, final int numCols, final int num, final int x, final int y)
    {
        final String ns = Integer.toString(num);
        final int nw = font.stringWidth(ns);
        if(tileSheet!=null)
        {
            g.setClip(x - nw, y, nw, font.height);
            g.drawImage(tileSheet, 0, -(tileSheet.getHeight() / numCols * tileIdx), 20);
        }
        else
        {
            g.setColor(0,0,0);
            g.fillRect(x - nw, y, nw, font.height);
        }
        font.drawString(ns, x - nw, y, g);
    }

    // --- LevelData accessors ---

    public final int getPieceCount(final int s)
    {
        // Word 112 is the piece count n; pieces follow at 113..112+n.
        if (GameCore.themed) return LevelData.themedMaps[s % 8][112];
        return LevelData.plainMaps[s % 6][112];
    }

    public final int getLayerTile(final int s, final int i)
    {
        // Bits 8..15 of a piece word.
        if (GameCore.themed) return (LevelData.themedMaps[s % 8][112 + i + 1] & 0xff00) >> 8;
        return (LevelData.plainMaps[s % 6][112 + i + 1] & 0xff00) >> 8;
    }

    public final int getCellX(final int s, final int i)
    {
        final int packed = GameCore.themed ? LevelData.themedMaps[s % 8][112 + i + 1] : LevelData.plainMaps[s % 6][112 + i + 1];
        // Bits 4..7 give the column, converted to 8.8 units less 42: packed 0x0352 gives 5*256-42
        // = 1238.
        return (((packed >> 4) & 0xf) * 256) - 42;
    }

    public final int getCellY(final int s, final int i)
    {
        final int packed = GameCore.themed ? LevelData.themedMaps[s % 8][112 + i + 1] : LevelData.plainMaps[s % 6][112 + i + 1];
        // Bits 0..3 give the row, plus 168: for 0x0352 that is 2*256+168 = 680.
        return ((packed & 0xf) * 256) + 168;
    }

    public final int getMinX(final int s)
    {
        final int packed = GameCore.themed ? LevelData.themedMaps[s % 8][110] : LevelData.plainMaps[s % 6][110];
        // Word 110 packs the X bounds: bits from 4 up give the minimum column and the low nibble
        // the maximum, so 0x29 gives 512 and 9*256-42 = 2262.
        return (packed >> 4) * 256;
    }

    public final int getMaxX(final int s)
    {
        final int packed = GameCore.themed ? LevelData.themedMaps[s % 8][110] : LevelData.plainMaps[s % 6][110];
        return (packed & 0xf) * 256 - 42;
    }

    public final int getMinY(final int s)
    {
        final int packed = GameCore.themed ? LevelData.themedMaps[s % 8][111] : LevelData.plainMaps[s % 6][111];
        // Word 111 packs the Y bounds in the same way as word 110.
        return (packed >> 4) * 256;
    }

    public final int getMaxY(final int s)
    {
        final int packed = GameCore.themed ? LevelData.themedMaps[s % 8][111] : LevelData.plainMaps[s % 6][111];
        return (packed & 0xf) * 256 - 42;
    }

    public final int getPathPoint(final int s, final int i)
    {
        if (GameCore.themed)
        {
            final int k = s % 8;
            // After the n pieces comes a path length m at 113+n, then m points; any index at or
            // past m returns 999.
            if (i >= LevelData.themedMaps[k][112 + LevelData.themedMaps[k][112] + 1]) return 999;
            return LevelData.themedMaps[k][112 + LevelData.themedMaps[k][112] + 2 + i];
        }
        else
        {
            final int k = s % 6;
            if (i >= LevelData.plainMaps[k][112 + LevelData.plainMaps[k][112] + 1]) return 999;
            return LevelData.plainMaps[k][112 + LevelData.plainMaps[k][112] + 2 + i];
        }
    }

    public final int getSpawnPoint(final int s, final int i)
    {
        // Four spawn words follow the path list, so i is wrapped to 0..3. With n = 2 and m = 3,
        // the path lies at 116..118 and the spawns at 119..122.
        final int off = i & 3;
        if (GameCore.themed)
        {
            final int k = s % 8;
            return LevelData.themedMaps[k][112 + LevelData.themedMaps[k][112] + 1 + (LevelData.themedMaps[k][112 + LevelData.themedMaps[k][112] + 1] + 1) + off];
        }
        else
        {
            final int k = s % 6;
            return LevelData.plainMaps[k][112 + LevelData.plainMaps[k][112] + 1 + (LevelData.plainMaps[k][112 + LevelData.plainMaps[k][112] + 1] + 1) + off];
        }
    }

    // Whether the cell blocks movement; with boss set, tiles 1..8 block too.
    public final boolean isSolid(final int column, int row, boolean boss) {
        // Cells outside the grid never block.
        if (row < 0 || row >= 10 || column < 0 || column >= 11) {
            return false;
        }
        int tile = cells[row * 11 + column] & 0xF;

        // Tiles 1 and 5 always block; with boss set, every tile 1..8 blocks.
        if (tile == 1 || tile == 5) {
            return true;
        }
        if (boss && tile > 0 && tile < 9) {
            return true;
        }
        return false;
    }

    // Actor movement: stop at special cells or at other actors in the same lane.
    // Returns the distance moved.
    public final int moveActor(final Actor actor, final int fallRow, final int direction, final int speed)
    {
        // Positions are 8.8 fixed point, so shifting right by 8 gives the cell. The distance
        // starts at speed and may be shortened by a stop.
        int distance = speed;
        final int cellX = actor.getX() >> 8;
        final int cellY = actor.y >> 8;
        final int currentCell = cellY * 11 + cellX;
        boolean turned = false;
        boolean bounced = false;
        int score = 0;

        // Special cells are checked only below fallRow.
        if (cellY > fallRow)
        {
            if ((cells[currentCell] & 0xf) == 0xb)
            {
                // On tile 11 the actor stops where the low byte of y reaches 0x6b (107). At that
                // point it halts and scores 50.
                distance = 0xeb - ((actor.y & 0xff) + 0x80);
                if (distance == 0)
                {
                    actor.halt();
                    score = 0x32;
                    turned = true;
                }
            }
            else if ((cells[currentCell] & 0xf) != 0)
            {
                final int shapeFlags = cells[currentCell] >> 4;
                if ((shapeFlags & 0x01) != 0 || (shapeFlags & 0x02) != 0)
                {
                    // On a tile whose flag bit 0 or 1 is set, the distance is how far the low byte
                    // is from 168. At 168 exactly the actor bounces and scores 50.
                    distance = Math.abs(168 - (actor.y & 0xff));
                    if (distance == 0)
                    {
                        actor.bounce();
                        score = 0x32;
                        bounced = true;
                    }
                }
            }
        }

        // Only other actors in the same lane count, and each actor in the list must be a Walker or
        // the cast throws. A hit ends the loop through the turned test.
        for (int i = 0; !turned && i < GameCore.world.actorCount; i++)
        {
            final Actor other = GameCore.world.actors[i];
            if (actor == other || ((Walker)actor).lane != ((Walker)other).lane)
            {
                continue;
            }

            if (other.getState() == 0)
            {
                // A state-0 actor ahead within the step plus 0x55 (85) is hit.
                if (actor.y < other.y && (actor.y + distance + 0x55) > other.y)
                {
                    score = 0x32;
                    other.hit();
                    turned = true;
                }
            }
            else if (other.getState() == 4 && actor.y < other.y && (actor.y + distance + 0x55) > other.y)
            {
                // A state-4 actor ahead cuts the step so this actor stops 85 behind it: at y 1000
                // with the other at 1100 and distance 40, 1125 is past 1100, so the distance
                // becomes 15.
                distance = other.y - (actor.y + 0x55);
                actor.halt();
                score = 0x32;
                turned = true;
                break;
            }
        }

        // Adds 0 when nothing was met. finishMove runs only after a halt, hit or bounce, and the
        // distance returned is the shortened one.
        GameCore.world.addScore(score);
        actor.move(direction, speed, distance);
        if (turned || bounced)
        {
            actor.finishMove(turned);
        }
        return distance;
    }

    // Walker movement along the cell walls; returns the distance moved.
    public final int moveWalker(final Walker walker, int lastDir, final int dir, final int speed)
    {
        final int posX = walker.getX();
        final int lowX = posX & 0xff;
        final int posY = walker.getTopY();
        // Probes one cell below walker.y. Directions are the bits 1, 2, 4 and 8, matched against
        // the cell's flag bits.
        final int probeY = walker.y + 0x100;
        int probeLow = probeY & 0xff;
        final int tileX = posX >> 8;
        final int tileY = probeY >> 8;
        final int currentWalls = cells[tileY * 11 + tileX] >> 4;
        int moveDist = 0x100;
        int stepDir = dir;

        // Bits 4 and 8 move toward offset 0xd6 of the row. Bits 1 and 2 move along the row,
        // keeping the full 0x100 step when the cell has that bit and stopping at the column centre
        // 0x80 when it does not.
        if (dir != 1 && dir != 2)
        {
            if (dir == 4 || dir == 8)
            {
                if ((currentWalls & dir) != 0)
                {
                    // When the cell has the bit, an off-centre walker is first steered sideways to
                    // the centre: lowX 0x90 gives direction 1 and a distance of 16.
                    if (lowX == 0x80)
                    {
                        stepDir = dir;
                    }
                    else if (Math.abs(lowX - 0x80) > 0x80)
                    {
                        moveDist = 0;
                    }
                    else
                    {
                        if (lowX > 0x80)
                        {
                            stepDir = 1;
                        }
                        else
                        {
                            stepDir = 2;
                        }
                        moveDist = Math.abs(lowX - 0x80);
                    }
                }
                else
                {
                    if (stepDir == 4)
                    {
                        moveDist = probeLow - 0xd6;
                    }
                    else if (stepDir == 8)
                    {
                        moveDist = 0xd6 - probeLow;
                    }
                }
            }
        }
        else if (probeLow == 0xd6)
        {
            if ((currentWalls & dir) == 0)
            {
                moveDist = Math.abs(0x80 - lowX);
            }
        }
        else if (lastDir == 4)
        {
            boolean continuesUp = false;
            // Keeps going in lastDir while the probe is below the 0xd6 line of a cell that has the
            // bit. Otherwise it looks at the cell holding the walker's top, where
            // (upperY+1)*0x100-0x2a equals upperY*0x100+0xd6, that cell's line.
            if ((((cells[tileY * 11 + tileX] >> 4) & dir) != 0) && probeLow > 0xd6)
            {
                continuesUp = true;
                stepDir = lastDir;
                moveDist = probeLow - 0xd6;
            }

            if (!continuesUp)
            {
                final int upperY = posY >> 8;
                if (upperY < tileY)
                {
                    if (((cells[upperY * 11 + tileX] >> 4) & dir) != 0)
                    {
                        stepDir = lastDir;
                        moveDist = probeY - ((upperY + 1) * 0x100 - 0x2a);
                    }
                    else
                    {
                        moveDist = 0;
                    }
                }
                else
                {
                    moveDist = 0;
                }
            }
        }
        else if (lastDir == 8)
        {
            // Coming from direction 8: if the cell has the bit, it continues down to this cell's
            // line; otherwise it goes back up with direction 4 to the upper cell's line, or stops.
            if ((((cells[tileY * 11 + tileX] >> 4) & dir) != 0))
            {
                stepDir = lastDir;
                moveDist = (tileY + 1) * 0x100 - 0x2a - probeY;
            }
            else
            {
                final int upperY = posY >> 8;
                if (upperY < tileY)
                {
                    if (((cells[upperY * 11 + tileX] >> 4) & dir) != 0)
                    {
                        stepDir = 4;
                        moveDist = probeY - ((upperY + 1) * 0x100 - 0x2a);
                    }
                    else
                    {
                        moveDist = 0;
                    }
                }
                else
                {
                    moveDist = 0;
                }
            }
        }
        else if (((currentWalls & dir) != 0))
        {
            // From any other last direction, a cell with the bit sends the walker in direction 8
            // to the line.
            stepDir = 8;
            moveDist = (tileY + 1) * 0x100 - 0x2a - probeY;
        }
        else
        {
            moveDist = 0;
        }

        // A zero result means no move was made. The cell index is not range-checked, so the walker
        // must be inside the grid.
        if (moveDist != 0)
        {
            walker.move(stepDir, speed, moveDist);
        }
        return moveDist;
    }

    public final int getCellFlags(final int cellX, final int cellY)
    {
        // Outside the grid this reports no flags rather than reading past the row.
        if (cellX < 0 || cellY < 0 || cellX >= 11 || cellY >= 10)
        {
            return 0;
        }

        return cells[cellY * 11 + cellX] >> 4;
    }
}
