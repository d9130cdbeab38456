/*
 * Runs the startup sequence on a 128x160 screen. A state machine in paint advances on each
 * repaint: it shows the logos, starts a thread that runs Assets.load, shows a title screen, opens
 * a language menu and then a sound dialog. start loads the logo images and calls beginSequence,
 * which sets the two flags that paint needs before it advances. Confirming a language in
 * onMenuAction sets menuStage to 2, which makes paint open the dialog with id 8. onKeyAction
 * handles that dialog's answer and calls startGame. The fade helpers share static blend values, so
 * setBlendColor must run before blendPixel, and captureImage must run before drawTransition.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen implements Listener, Runnable {
    /**
     * Scratch buffer the same size as originalPixels, rewritten with blended pixels on every
     * drawTransition call.
     */
    private int[] tintedPixels;
    /**
     * ARGB pixels read once by captureImage; each frame blends from these, so the frames don't
     * build on each other.
     */
    private int[] originalPixels;
    /**
     * RGB colour that is blended to form the border around the faded image.
     */
    private int tintColor;
    /**
     * RGB target that the image fades toward.
     */
    private int fadeColor;
    private Image image;
    /**
     * Blend state shared by setBlendColor and blendPixel; after setBlendColor, blendAlpha holds
     * 255 minus the alpha and the other three hold each target channel multiplied by the alpha.
     */
    private static int blendAlpha;
    private static int blendRed;
    private static int blendGreen;
    private static int blendBlue;
    public boolean started;
    private boolean prepared = false;
    public Image firstLogo;
    public Image secondLogo;
    /**
     * Advanced by 80 on every active paint and reset on most state changes, so a threshold counts
     * paints: "above 3000" is first reached on the 38th paint.
     */
    public int timer;
    public int state = 1;
    /**
     * Transition step counter that runs from 0 up to 8, where the transition ends.
     */
    public int frame;
    private Image titleImage;
    private Image blinkImage;
    /**
     * Makes sure the sound dialog opens only once, even though paint keeps running.
     */
    public boolean dialogShown = false;
    /**
     * 0 before the language menu is built, 1 while it is shown, 2 after onMenuAction confirms a
     * language.
     */
    public int menuStage = 0;

    public final void onPause() {
    }

    // Locale codes and language names alternate in the string table from index 86.
    private int findLocaleIndex(String locale) {
        // Starts at 6 so that the post-decrement test visits 5 down to 0; index 2, for example,
        // compares texts[90]. A null locale matches nothing, because String.equals(null) is false,
        // so it gives -1.
        int index = 6;

        while (index-- > 0) {
            if (Strings.texts[86 + index * 2].equals(locale)) {
                return index;
            }
        }

        return -1;
    }

    public final void setupMenu() {
        // Detection runs only while no language index is set; later calls just rebuild the menu.
        if (tBurgerTimeMidlet.languageIndex < 0) {
            String language;
            // The "language" app property wins outright; only without it is Force-Locale examined.
            if ((language = tBurgerTimeMidlet.midlet.getAppProperty("language")) == null) {
                String forcedLocale = tBurgerTimeMidlet.midlet.getAppProperty("Force-Locale");
                int index = -1;
                if (forcedLocale != null) {
                    // "auto-xx" tries the first two letters of the device locale first, then the
                    // suffix: "auto-de" gives substring(5) = "de".
                    if (forcedLocale.startsWith("auto-")) {
                        String locale;
                        if ((locale = System.getProperty("microedition.locale")) != null) {
                            index = this.findLocaleIndex(locale.substring(0, 2));
                        }

                        if (index < 0) {
                            index = this.findLocaleIndex(forcedLocale.substring(5));
                        }
                    } else if (forcedLocale.equals("menu")) {
                        index = 0;
                    }
                }

                // When Force-Locale gives no index, the device locale is tried; if that property
                // is absent, locale stays null and the lookup returns -1.
                if (index < 0) {
                    String locale;
                    if ((locale = System.getProperty("microedition.locale")) != null) {
                        locale = locale.substring(0, 2);
                    }

                    index = this.findLocaleIndex(locale);
                }

                tBurgerTimeMidlet.languageIndex = index;
            } else {
                tBurgerTimeMidlet.languageIndex = this.findLocaleIndex(language);
            }

            // Any failed lookup ends at language 0.
            if (tBurgerTimeMidlet.languageIndex < 0) {
                tBurgerTimeMidlet.languageIndex = 0;
            }
        }

        Menu.setMode(1);
        super.menuActive = true;
        MenuItem[] items = new MenuItem[6];

        for (int i = 0; i < 6; ++i) {
            // Each item shows a language name (odd slot) and carries i as its value, which
            // onMenuAction stores as the language index.
            items[i] = MenuItem.create(Strings.texts[86 + i * 2 + 1], i);
        }

        Menu.enabled = true;
        Menu.listener = this;
        // Menu id 15 is the id that onMenuAction matches.
        Menu.open(Strings.texts[14], (short) 15, items, true);
        // Preselect the current language in the newly opened list.
        Menu.selections[Menu.depth - 1] &= -65536;
        Menu.selections[Menu.depth - 1] |= tBurgerTimeMidlet.languageIndex;
        Menu.update();
        Menu.setSoftKeyLabel(Strings.texts[35], null);
    }

    /**
     * Sizes both buffers to width*height and reads the pixels with a scan length equal to the
     * width.
     */
    private void captureImage(int tint, int fade, Image source) {
        this.image = source;
        this.tintedPixels = new int[source.getWidth() * source.getHeight()];
        this.originalPixels = new int[source.getWidth() * source.getHeight()];
        source.getRGB(this.originalPixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        this.tintColor = tint;
        this.fadeColor = fade;
    }

    /**
     * Drops the buffers and the image so they can be collected after a transition.
     */
    private void releaseImages() {
        this.tintedPixels = null;
        this.originalPixels = null;
        this.image = null;
    }

    /**
     * Example: 0x80FF0000 gives alpha 128, blendRed 255*128 = 32640, blendGreen and blendBlue 0,
     * and blendAlpha 127.
     */
    private static void setBlendColor(int color) {
        blendAlpha = color >> 24 & 255;
        blendRed = (color >> 16 & 255) * blendAlpha;
        blendGreen = (color >> 8 & 255) * blendAlpha;
        blendBlue = (color & 255) * blendAlpha;
        blendAlpha = 255 - blendAlpha;
    }

    /**
     * Each channel becomes (c*(255-a) + target*a)/255; with the values above, black's red becomes
     * (0*127+32640)/255 = 128. The result is always fully opaque.
     */
    private static int blendPixel(int pixel) {
        int red = pixel >> 16 & 255;
        int green = pixel >> 8 & 255;
        int blue = pixel & 255;
        if ((red = (red * blendAlpha + blendRed) / 255) > 255) {
            red = 255;
        }

        if ((green = (green * blendAlpha + blendGreen) / 255) > 255) {
            green = 255;
        }

        if ((blue = (blue * blendAlpha + blendBlue) / 255) > 255) {
            blue = 255;
        }

        return -16777216 | red << 16 | green << 8 | blue;
    }

    private void drawTransition(Graphics graphics, int step) {
        // Alpha is (step+1)*255/9, so step 0 gives 28 and step 7 gives 226. When step counts up
        // the image fades toward fadeColor, and when it counts down (7 - frame) the image fades in
        // from it.
        setBlendColor((step + 1) * 255 / 9 << 24 | this.fadeColor);
        // The border is blended with the same values, so the area around the image changes in step
        // with it.
        int borderColor = blendPixel(this.tintColor);
        int height = this.image.getHeight();
        int width = this.image.getWidth();
        // Centres the image on the 128x160 screen; a 100x40 image gives left 14 and top 60, and
        // the four rectangles cover everything outside it.
        int left = (128 - width) / 2;
        int top = (160 - height) / 2;
        graphics.setColor(borderColor);
        graphics.fillRect(0, 0, 128, top);
        graphics.fillRect(0, top + height, 128, 160 - top - height);
        graphics.fillRect(0, top, left, height);
        graphics.fillRect(left + width, top, 128 - left - width, height);
        int index = this.tintedPixels.length;

        // Recomputed from originalPixels each frame; drawRGB gets processAlpha false, so the
        // pixels are drawn opaque.
        while (index-- > 0) {
            this.tintedPixels[index] = blendPixel(this.originalPixels[index]);
        }

        graphics.drawRGB(this.tintedPixels, 0, width, left, top, width, height, false);
    }

    public final void createMessage(int languageIndex) {
        // Passes the locale code (even slot), not the display name.
        String locale = Strings.texts[86 + languageIndex * 2];
        tBurgerTimeMidlet.midlet.message = new Message(tBurgerTimeMidlet.midlet, -6, -7, -5, 2, 1, 4, 1, locale);
    }

    public final void run() {
        // Runs on the thread started in state 11, so loading overlaps the title screen.
        Assets.load();
    }

    // States: 1-4 first logo, 5-8 second logo, 11 start loading, 9 title screen, then the language menu.
    public final void paint(Graphics graphics) {
        // The sequence only advances once both flags are set; beginSequence sets both, and so do
        // the exception paths.
        if (this.started && this.prepared) {
            // Each paint counts as 80, whatever time has actually passed.
            this.timer += 80;
            // With the first logo disabled, the state jumps to 5 before the branches below, so
            // this same paint already draws the black screen.
            if (!tBurgerTimeMidlet.firstLogoEnabled && this.state == 1) {
                this.state = 5;
            }

            if (this.state == 1) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 128, 160);
                this.state = 3;
                this.frame = 0;
            } else if (this.state == 2) {
                if (this.frame == 0) {
                    // The first frame captures the logo so that the later frames can blend from
                    // its pixels.
                    this.captureImage(16777215, 16777215, this.firstLogo);
                }

                this.drawTransition(graphics, 7 - this.frame);
                ++this.frame;
                if (this.frame == 8) {
                    this.state = 3;
                    this.timer = 0;
                }
            } else if (this.state == 3) {
                graphics.setColor(-1);
                graphics.fillRect(0, 0, 128, 160);
                // Anchor 20 is TOP|LEFT; 80 is half the 160-pixel height, so the logo is centred
                // vertically.
                graphics.drawImage(this.firstLogo, (128 - this.firstLogo.getWidth()) / 2, 80 - this.firstLogo.getHeight() / 2, 20);
                if (this.timer > 3000) {
                    this.state = 5;
                    this.timer = 0;
                }
            } else if (this.state == 4) {
                this.drawTransition(graphics, this.frame);
                ++this.frame;
                if (this.frame == 8) {
                    this.state = 5;
                }
            } else if (this.state == 5) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                // The black pause lasts 13 paints (80*13 = 1040 > 1000).
                if (this.timer > 1000) {
                    this.state = 7;
                    this.timer = 0;
                }
            } else if (this.state == 6) {
                if (this.frame == 0) {
                    this.captureImage(0, 0, this.secondLogo);
                }

                this.drawTransition(graphics, 7 - this.frame);
                ++this.frame;
                if (this.frame == 8) {
                    this.state = 7;
                    this.timer = 0;
                    // Releases the second logo's buffers once the fade-in finishes.
                    this.releaseImages();
                }
            } else if (this.state == 7) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(this.secondLogo, (128 - this.secondLogo.getWidth()) / 2, 80 - this.secondLogo.getHeight() / 2, 20);
                if (this.timer > 3000) {
                    this.timer = 0;
                    this.state = 11;
                }
            } else if (this.state == 8) {
                this.drawTransition(graphics, this.frame);
                ++this.frame;
                if (this.frame == 8) {
                    this.state = 11;
                    this.releaseImages();
                    this.timer = 0;
                }
            } else if (this.state == 11) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                // The test first passes on the second paint (160), so one black frame is drawn
                // before the loader thread starts.
                if (this.timer > 80) {
                    (new Thread(this)).start();
                    this.timer = 0;
                    this.state = 9;
                }
            } else if (this.state == 9) {
                // The title images load on the first paint of state 9.
                if (this.titleImage == null) {
                    this.titleImage = ImageCache.instance.load("title");
                    this.blinkImage = ImageCache.instance.load("title2");
                }

                graphics.drawImage(this.titleImage, 0, 0, 20);
                graphics.setColor(0);
                graphics.fillRect(0, 144, 128, 16);
                // The blink image is drawn while timer mod 1000 is above 500 (520 through 960) and
                // hidden otherwise; anchor 24 is TOP|RIGHT.
                if (this.timer % 1000 > 500) {
                    graphics.drawImage(this.blinkImage, 100, 15, 24);
                }

                // Waits for at least 38 paints and for Assets.font to be non-null, then passes the
                // fonts to the menu and playfield and marks BaseScreen ready.
                if (this.timer > 3000 && Assets.font != null) {
                    Menu.headerFont = Assets.smallFont;
                    Menu.itemFont = Assets.smallFont;
                    Playfield.font = Assets.font;
                    TileRenderer.init();
                    Menu.font = Assets.font;
                    this.state = 10;
                    BaseScreen.ready = true;
                }
            } else if (this.menuStage < 2) {
                if (this.menuStage == 0) {
                    this.menuStage = 1;
                    this.setupMenu();
                }

                Menu.paint(graphics, Menu.position);
            } else if (Menu.selected != -1 && !this.dialogShown) {
                this.dialogShown = true;
                Menu.showDialog(Strings.texts[47], Strings.texts[77], Strings.texts[15], 8, true);
            }
        } else {
            // Fills with the same background as the first state that will be drawn.
            graphics.setColor(tBurgerTimeMidlet.firstLogoEnabled ? 16777215 : 0);
            graphics.fillRect(0, 0, 128, 160);
        }

    }

    /**
     * Always returns true; if an exception occurs, both flags are still set, so paint runs the
     * sequence instead of staying on the blank fill.
     */
    public final boolean start(Canvas canvas, int mode) {
        try {
            this.started = false;
            super.canvas = (GameCanvas) canvas;
            this.secondLogo = ImageCache.instance.load("gmode");
            if (tBurgerTimeMidlet.firstLogoEnabled) {
                this.firstLogo = ImageCache.instance.load("namco");
            }

            Menu.font = Assets.font;
            Menu.textColor = 16777215;
            Menu.screen = this;
            super.canvas.setListener(this);
            this.beginSequence();
        } catch (Exception e) {
            this.prepared = true;
            this.started = true;
        }

        return true;
    }

    /**
     * Sets started, resets the input state, then sets prepared and requests a repaint, so the next
     * paint is active.
     */
    public final void beginSequence() {
        try {
            this.started = true;
            InputState.reset(GameCanvas.instance);
            this.prepared = true;
            super.canvas.repaint();
        } catch (Exception e) {
            this.prepared = true;
            this.started = true;
        }

    }

    /**
     * serviceRepaints waits until the pending paint has finished, which forces a synchronous
     * frame.
     */
    public final boolean flushRepaint() {
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
        return false;
    }

    public final void onTick(int time) {
    }

    public final void onKeyAction(int id, int choice) {
        int[] settings;
        // 8 is the id of the dialog opened from paint; choice 1 turns sound on.
        if (id == 8) {
            if (choice == 1) {
                Settings.instance.soundEnabled = true;
            } else {
                Settings.instance.soundEnabled = false;
                GameCore.soundOn = false;
            }

            // Slot 21 holds the stored sound value. If sound is allowed and the slot holds 2,
            // sound is switched on; the slot is then rewritten as 1 or 0 and saved together with
            // slot 22.
            settings = tBurgerTimeMidlet.midlet.loadSettings();
            if (Settings.instance.soundEnabled && settings[21] == 2) {
                GameCore.soundOn = true;
            }

            settings[21] = GameCore.soundOn ? 1 : 0;
            tBurgerTimeMidlet.midlet.saveSettings(settings[21], settings[22]);
            // Falls back to a message for language 0 when none exists yet.
            if (tBurgerTimeMidlet.midlet.message == null) {
                this.createMessage(0);
            }

            this.startGame();
        }
    }

    public final void startGame() {
        // Unloads the logo images and drops the references before garbage collection, then queues
        // id 1 with a new Callback on the Director and processes it.
        ImageCache.instance.unload("gmode");
        if (tBurgerTimeMidlet.firstLogoEnabled) {
            ImageCache.instance.unload("namco");
        }

        this.secondLogo = null;
        this.firstLogo = null;
        Runtime.getRuntime().gc();
        Menu.update();
        Director.instance.queue(1, new Callback());
        Director.instance.process();
    }

    public final void onCommand(Command command) {
    }

    public final void onMenuAction(short menuId, MenuItem item, int key) {
        int value = item.value;
        switch (menuId) {
            case 15:
                // Only key -5 confirms; value is the language index set in setupMenu, and other
                // keys are ignored.
                if (key == -5) {
                    tBurgerTimeMidlet.languageIndex = value;
                    tBurgerTimeMidlet.midlet.saveLanguage(tBurgerTimeMidlet.languageIndex);
                    this.createMessage(value);
                    Strings.selectLanguage(value);
                    // menuStage 2 makes the next paint open the sound dialog.
                    this.menuStage = 2;
                    super.menuActive = false;
                    Menu.close();
                }
        }
    }

    public final void onStop(short reason) {
    }

    public final void onResume() {
    }
}
