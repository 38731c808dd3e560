import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// MenuScreen
//   - Holds the menu's images, buttons and switches. GameCanvas draws every page
//     and feeds it pointer events; key input arrives through handleInput.
//   - state selects the page: 0 splash, 1 main menu, 3 options, 4 text page,
//     5 more page.
//   - selected is the main menu's highlight: 0 continue, 1 play, 2 help,
//     3 scores, 4 more, 5 quit. Continue is offered only while showContinue.
public final class MenuScreen {

    GameCanvas canvas;
    int width, height;
    int state;
    int selected;
    byte selectedToggle;
    boolean showContinue;
    /**
     * true starts a new level, false keeps the current one (Continue). The loader reads it once
     * the level assets are in.
     */
    boolean proceed;
    boolean soundOn = true;
    /**
     * The options page's second switch. The midlet's vibrate() reads it.
     */
    boolean vibrationOn = true;
    Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Image splashImage, loadingBackground;
    Image menuBackground, bottomImage;
    Image centerImage;
    Image upArrow, downArrow;
    Image logoImage;
    Button continueButton, playButton, helpButton, scoresButton, moreButton, quitButton;
    Button soundOnButton, soundOffButton, musicOnButton, musicOffButton;
    Button backButton;
    Button textArea;
    /**
     * Lines of textArea.label once wrapped at textArea.width in TextUtil.bodyFont.
     */
    int lineCount;

    public MenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
        width = GameCanvas.screenWidth;
        height = GameCanvas.screenHeight;
    }

    // Loads the menu images and places the buttons. The menu starts at the splash; the main menu's
    // background and bottom load when setState(1) shows it.
    public final void init() {
        try {
            splashImage = Image.createImage("/res/menu/splashImage.png");
            loadingBackground = Image.createImage("/res/menu/loadingBackground.png");
            // The loading image is kept for every later level load.
            centerImage = Image.createImage("/res/menu/centerImage.png");
            upArrow = Image.createImage("/res/menu/upArrow.png");
            downArrow = Image.createImage("/res/menu/downArrow.png");
            logoImage = Image.createImage("/res/menu/logoImage.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Main menu buttons, 120x30, one under the other.
        continueButton = new Button(60, 60, "/res/menu/continueButton0.png", "/res/menu/continueButton1.png");
        playButton = new Button(60, 100, "/res/menu/playButton0.png", "/res/menu/playButton1.png");
        helpButton = new Button(60, 140, "/res/menu/helpButton0.png", "/res/menu/helpButton1.png");
        scoresButton = new Button(60, 180, "/res/menu/scoresButton0.png", "/res/menu/scoresButton1.png");
        moreButton = new Button(60, 220, "/res/menu/moreButton0.png", "/res/menu/moreButton1.png");
        quitButton = new Button(60, 260, "/res/menu/quitButton0.png", "/res/menu/quitButton1.png");
        // Each switch has an on and an off button in the same place; paint shows one of them.
        soundOnButton = new Button(60, 120, "/res/menu/soundOnButton0.png", "/res/menu/soundOnButton1.png");
        soundOffButton = new Button(60, 120, "/res/menu/soundOffButton0.png", "/res/menu/soundOffButton1.png");
        musicOnButton = new Button(60, 170, "/res/menu/musicOnButton0.png", "/res/menu/musicOnButton1.png");
        musicOffButton = new Button(60, 170, "/res/menu/musicOffButton0.png", "/res/menu/musicOffButton1.png");
        // Bottom left, clear of the text page's arrows.
        backButton = new Button(4, height - 24, "/res/menu/backButton0.png", "/res/menu/backButton1.png");
        textArea = new Button(width - 30, 200);
        textArea.label = "Aim with 4 and 6, pump the force with 2 or 8 and launch with 5. "
            + "1 and 3 launch at once up to the left or right. "
            + "By touch, drag back from the fish like a slingshot and let go; the dots show the path. "
            + "Land in the tanks, bowls and the pot, and swim on to the exit to win. "
            + "From a bowl the fish only leaps steeply upward. "
            + "Stars give 100 or 200 points, the icon in a bowl 100 or 200, and a bubble 500, "
            + "which may also give a life. "
            + "Food gives back a life, up to six. "
            + "Falling to the bottom, a creature or a big fish costs a life, and so does resting "
            + "on a rock or in the pot until the bar runs out. "
            + "After a loss the fish starts again where it last leapt from. "
            + "The right soft key or the home button goes back to the menu, and Continue picks "
            + "up the game where it was left.";
        textArea.labelX = textArea.x;
        textArea.labelY = textArea.y;
        lineCount = TextUtil.wrap(textArea.label, TextUtil.bodyFont, textArea.width).size();
        // Only a text taller than the area can be dragged.
        textArea.pressed = lineCount * TextUtil.lineHeight > textArea.height;
        state = 0;
    }

    /**
     * Opens page i. The main menu reloads the images paint released while a level loaded, and
     * the text page starts at its top.
     */
    public final void setState(int i) {
        if (i == 1) {
            try {
                if (menuBackground == null) {
                    menuBackground = Image.createImage("/res/menu/menuBackground.png");
                }
                if (bottomImage == null) {
                    bottomImage = Image.createImage("/res/menu/bottomImage.png");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (!showContinue && selected == 0) {
                selected = 1;
            }
        } else if (i == 4) {
            textArea.labelY = textArea.y;
        }
        state = i;
    }

    // Back to the main menu, as play and the result screen return.
    public final void reset() {
        setState(1);
    }

    // Acts on the main menu's selected entry, for a key or a click.
    public final void chooseSelected() {
        switch (selected) {
        case 0:
            proceed = false;
            canvas.startGame();
            break;

        case 1:
            proceed = true;
            canvas.startGame();
            break;

        case 2:
            selectedToggle = 0;
            setState(3);
            break;

        case 3:
            setState(4);
            break;

        case 4:
            setState(5);
            break;

        case 5:
            canvas.midlet.destroyApp(true);
            canvas.midlet.notifyDestroyed();
            break;
        }
    }

    // With sound on, the effects are loaded now so the first one plays without delay.
    public final void applyOptions() {
        if (soundOn) {
            canvas.midlet.preloadSounds();
        }
    }

    /**
     * Key input for the menu pages. Up and down arrive as KEY_NUM2 and KEY_NUM8, fire as KEY_NUM5,
     * and either soft key goes back from a page.
     */
    public final void handleInput(int key) {
        if (key == 0) {
            return;
        }
        boolean back = key == canvas.keyLeft || key == canvas.keyRight;
        switch (state) {
        case 1:
            if (key == Canvas.KEY_NUM2) {
                if (selected > (showContinue ? 0 : 1)) {
                    selected--;
                }
            } else if (key == Canvas.KEY_NUM8) {
                if (selected < 5) {
                    selected++;
                }
            } else if (key == Canvas.KEY_NUM5) {
                chooseSelected();
            }
            break;

        case 3:
            if (key == Canvas.KEY_NUM2) {
                selectedToggle = 0;
            } else if (key == Canvas.KEY_NUM8) {
                selectedToggle = 1;
            } else if (key == Canvas.KEY_NUM5) {
                if (selectedToggle == 0) {
                    soundOn = !soundOn;
                } else {
                    vibrationOn = !vibrationOn;
                }
            } else if (back) {
                applyOptions();
                state = 1;
            }
            break;

        case 4:
            // Scrolls a line at a time within the bounds pointerDragged keeps.
            if (key == Canvas.KEY_NUM2 && textArea.pressed) {
                textArea.labelY = Math.min(textArea.labelY + TextUtil.lineHeight, textArea.y);
            } else if (key == Canvas.KEY_NUM8 && textArea.pressed) {
                textArea.labelY = Math.max(textArea.labelY - TextUtil.lineHeight, textArea.y - ((lineCount * TextUtil.lineHeight) - textArea.height));
            } else if (back) {
                state = 1;
            }
            break;

        case 5:
            if (back) {
                state = 1;
            }
            break;
        }
        canvas.input = 0;
    }
}
