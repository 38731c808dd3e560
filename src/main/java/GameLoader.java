import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// GameLoader
//  - Loader that pre-loads expensive assets (images, sprites, framesets).
//  - This class is constructed with a reference to the `GameCanvas`, and `run()`
//    performs graphics loads and builds helper objects like `FrameSet` and `Sprite`.
final class GameLoader implements Runnable {

  private final GameCanvas canvas; // reference to the game canvas so we can store loaded assets

  // Constructor: store canvas reference
  GameLoader(GameCanvas canvas) {
    this.canvas = canvas;
  }

  // run(): performs the actual loading
  //  - It creates Image objects and builds `Sprite`/`FrameSet` helpers used by rendering
  public final void run() {
    try {
      // winText is the "already loaded" flag. Later runs skip this whole block but still run
      // the post-load steps below.
      if (this.canvas.winText == null) {
        // Background tiles / HUD images
        byte index;
        this.canvas.background = Image.createImage("/res/gamebg0.jpg");
        // note: height recorded for layout calculations elsewhere
        this.canvas.backgroundOffset = this.canvas.background.getHeight();
        GameCanvas.hudBar = Image.createImage("/res/topPanel.png");
        // Once this load succeeds the guard above is set. A failure further down is then not
        // retried on a later run.
        this.canvas.winText = Image.createImage("/res/touchToStart.png");
        this.canvas.loseText = Image.createImage("/res/touchToContinue.png");

        // Keeps an existing button. It sits 64 px from the right edge and 21 px from the bottom.
        if (this.canvas.fireButton == null)
          this.canvas.fireButton = new Button(GameCanvas.screenWidth - 64, GameCanvas.screenHeight - 21, "/res/homeIcon0.png", "/res/homeIcon1.png");

        // Small UI dot and sprite buckets
        this.canvas.trailImage = Image.createImage("/res/dot.png");
        // 36 frames = 10 (0..9) + 18 (10..27) + 8 (28..35).
        this.canvas.fishFrames = new Sprite[36]; // one Sprite per animation frame index
        // One row per fishFrames frame with 2 variants each; the loops below index both arrays
        // with the same frame number.
        this.canvas.swimFrames = new Sprite[this.canvas.fishFrames.length][2];
        this.canvas.idleFrames = new Sprite[12];

        // Load normal fish animation frames (individual files)
        for (index = 0; index < this.canvas.idleFrames.length; index++) {
          // Loads /res/animation/normalFish0..11.png, separate from /res/normalFish0.png and
          // /res/normalFish1.png rotated below.
          this.canvas.idleFrames[index] = new Sprite(Image.createImage("/res/animation/normalFish" + index + ".png"));
        }

        // Base fish sprites & flying images (rotated into the direction frames)
        Image fishImage0 = Image.createImage("/res/normalFish0.png");
        Image fishImage1 = Image.createImage("/res/normalFish1.png");
        Image[] flyingImages0 = new Image[this.canvas.swimFrames[0].length];
        Image[] flyingImages1 = new Image[this.canvas.swimFrames[0].length];

        // Load flying frames (two variants)
        for (index = 0; index < flyingImages0.length; index++) {
          // Loads flyingFish0_0, 0_1 and flyingFish1_0, 1_1; the count comes from the second
          // dimension, 2.
          flyingImages0[index] = Image.createImage("/res/flyingFish0_" + index + ".png");
          flyingImages1[index] = Image.createImage("/res/flyingFish1_" + index + ".png");
        }

        // Frames 0..9: the first images rotated by index * 10 degrees
        for (index = 0; index <= 9; index++) {
          // The angle advances 10 per frame; frames 0..9 use 0..90 degrees of the first image.
          this.canvas.fishFrames[index] = new Sprite(GameCanvas.rotateImage(fishImage0, index * 10));
          for (byte index2 = 0; index2 < this.canvas.swimFrames[index].length; index2++)
            this.canvas.swimFrames[index][index2] = new Sprite(GameCanvas.rotateImage(flyingImages0[index2], index * 10));
        }

        // Frames 10..27: the second images rotated
        for (index = 10; index <= 27; index++) {
          // Angles restart at 0 for the second image. Example: frame 15 uses 50 degrees.
          this.canvas.fishFrames[index] = new Sprite(GameCanvas.rotateImage(fishImage1, (index - 10) * 10));
          for (byte index2 = 0; index2 < this.canvas.swimFrames[index].length; index2++)
            this.canvas.swimFrames[index][index2] = new Sprite(GameCanvas.rotateImage(flyingImages1[index2], (index - 10) * 10));
        }

        // Frames 28..35: the first images rotated from 270 degrees on
        for (index = 28; index <= 35; index++) {
          // Continues in the first image at 270. Example: frame 35 uses 340 degrees.
          this.canvas.fishFrames[index] = new Sprite(GameCanvas.rotateImage(fishImage0, 270 + (index - 28) * 10));
          for (byte index2 = 0; index2 < this.canvas.swimFrames[index].length; index2++)
            this.canvas.swimFrames[index][index2] = new Sprite(GameCanvas.rotateImage(flyingImages0[index2], 270 + (index - 28) * 10));
        }

        // Load tank images (multiple sets)
        if (GameCanvas.tankParts == null) {
          GameCanvas.tankParts = new Image[2];
          GameCanvas.tankParts[0] = Image.createImage("/res/tank0_0.png");
          GameCanvas.tankParts[1] = Image.createImage("/res/tank0_1.png");
          GameCanvas.waterTile = Image.createImage("/res/tank2.png");
        }
        if (GameCanvas.hazardImages == null) {
          GameCanvas.hazardImages = new Image[2][2];
          GameCanvas.hazardImages[0][0] = Image.createImage("/res/tank1_0.png");
          GameCanvas.hazardImages[0][1] = Image.createImage("/res/tank1_1.png");
          GameCanvas.hazardImages[1][0] = Image.createImage("/res/tank2_0.png");
          GameCanvas.hazardImages[1][1] = Image.createImage("/res/tank2_1.png");
        }

        // Hit/collision mask sprites
        this.canvas.fishSprite = new Sprite(Image.createImage(15, 15));
        this.canvas.catchSprite = new Sprite(Image.createImage(30, 30));
        this.canvas.rockImages = new Image[2];
        this.canvas.rockImages[0] = Image.createImage("/res/net0.png");
        this.canvas.rockImages[1] = Image.createImage("/res/net1.png");
        this.canvas.reedImage = Image.createImage("/res/wheel.png");
        this.canvas.lifeIcons = new Image[2];
        this.canvas.lifeIcons[0] = Image.createImage("/res/lifeIcon0.png");
        this.canvas.lifeIcons[1] = Image.createImage("/res/lifeIcon1.png");
        GameCanvas.plantImages = new Image[2];
        GameCanvas.plantImages[0] = Image.createImage("/res/star0.png");
        GameCanvas.plantImages[1] = Image.createImage("/res/star1.png");
        this.canvas.scoreBanner = Image.createImage("/res/scoreIcon.png");
        this.canvas.livesBanner = Image.createImage("/res/lifeGone.png");
        this.canvas.livesLabel = Image.createImage("/res/lifeMore.png");
        this.canvas.reefLowImage = Image.createImage("/res/topWall.png");
        this.canvas.reefHighImage = Image.createImage("/res/bottomWall.png");

        // Scene images
  this.canvas.coinImage = Image.createImage("/res/food.png");
  this.canvas.potImage = Image.createImage("/res/finalPot.png");
  this.canvas.exitImage = Image.createImage("/res/washbashine.png");
  this.canvas.bannerImage = Image.createImage("/res/window.png");
  this.canvas.dropImage = Image.createImage("/res/springCrab.png");

  // Big fish sprites and catch animations
        this.canvas.sprayFrames = new Sprite[12];
        for (index = 0; index < this.canvas.sprayFrames.length; index++)
          this.canvas.sprayFrames[index] = new Sprite(Image.createImage("/res/bigfish/" + index + ".png"));

        this.canvas.sprayHitFrames = new Sprite[5];
        for (index = 0; index < this.canvas.sprayHitFrames.length; index++)
          this.canvas.sprayHitFrames[index] = new Sprite(Image.createImage("/res/catche/" + index + ".png"));

        // Water and balloon framesets
        this.canvas.bubbleIndicator = new FrameSet();
        this.canvas.bubbleIndicator.frames = new Image[] {
          Image.createImage("/res/water/0.png"),
          Image.createImage("/res/water/1.png"),
          Image.createImage("/res/water/2.png"),
          Image.createImage("/res/water/3.png"),
          Image.createImage("/res/water/4.png"),
          Image.createImage("/res/water/5.png"),
          Image.createImage("/res/water/6.png"),
          Image.createImage("/res/water/7.png")
        };
        // Each offset array must have at least one entry per frame (8 here), because FrameSet
        // indexes them by frame number without a length check.
        this.canvas.bubbleIndicator.offsetXs = new int[] {
          29, 27, 23, 9, 10, 6, 6, 3
        };
        this.canvas.bubbleIndicator.offsetYs = new int[] {
          17, 16, 14, 8, 8, 6, 2, 0
        };

        this.canvas.bubbleSet = new FrameSet();
        this.canvas.bubbleSet.frames = new Image[] {
          Image.createImage("/res/balloon0.png"),
          Image.createImage("/res/balloon1.png"),
          Image.createImage("/res/balloon2.png"),
          Image.createImage("/res/balloon3.png"),
          Image.createImage("/res/balloon4.png")
        };
        this.canvas.bubbleSet.offsetXs = new int[] {
          38, 35, 18, 32, 12
        };
        this.canvas.bubbleSet.offsetYs = new int[] {
          5, 3, 1, 6, 0
        };
        // Reset on every full load.
        this.canvas.bubbleTakenTimer = 0;
        this.canvas.jellyfishSet = new FrameSet();
        this.canvas.jellyfishSet.frames = new Image[] {
          Image.createImage("/res/toyFish0.png"),
          Image.createImage("/res/toyFish1.png"),
          Image.createImage("/res/toyFish2.png"),
          Image.createImage("/res/toyFish3.png"),
          Image.createImage("/res/toyFish4.png"),
          Image.createImage("/res/toyFish5.png"),
          Image.createImage("/res/toyFish6.png"),
          Image.createImage("/res/toyFish7.png"),
          Image.createImage("/res/toyFish8.png"),
          Image.createImage("/res/toyFish9.png")
        };
        this.canvas.jellyfishSet.offsetXs = new int[] {
          0, 9, 18, 28, 34, 43, 51, 54, 60, 62
        };
        this.canvas.jellyfishSet.offsetYs = new int[] {
          1, 1, 1, 1, 1, 1, 1, 1, 1, 1
        };

        // Fish animation frame sets used for player fish and others
        this.canvas.creatureAnims = new FrameSet[6];
        this.canvas.creatureAnims[0] = new FrameSet();
        this.canvas.creatureAnims[0].frames = new Image[] {
          Image.createImage("/res/normal/0.png"),
          Image.createImage("/res/normal/1.png"),
          Image.createImage("/res/normal/2.png"),
          Image.createImage("/res/normal/3.png")
        };
        // All-zero offsets, so these frames draw exactly at the anchor.
        this.canvas.creatureAnims[0].offsetXs = new int[4];
        this.canvas.creatureAnims[0].offsetYs = new int[4];
        this.canvas.creatureAnims[1] = new FrameSet();
        this.canvas.creatureAnims[1].frames = new Image[] {
          Image.createImage("/res/left/0.png"),
          Image.createImage("/res/left/1.png"),
          Image.createImage("/res/left/2.png"),
          Image.createImage("/res/left/3.png"),
          Image.createImage("/res/left/4.png"),
          Image.createImage("/res/left/5.png"),
          Image.createImage("/res/left/6.png"),
          Image.createImage("/res/left/7.png")
        };
        this.canvas.creatureAnims[1].offsetXs = new int[] {
          15, 2, 0, 9, 24, 24, 24, 24
        };
        this.canvas.creatureAnims[1].offsetYs = new int[] {
          1, 0, 1, 0, 0, 0, 0, 0
        };
        this.canvas.creatureAnims[2] = new FrameSet();
        this.canvas.creatureAnims[2].frames = new Image[] {
          Image.createImage("/res/right/0.png"),
          Image.createImage("/res/right/1.png"),
          Image.createImage("/res/right/2.png"),
          Image.createImage("/res/right/3.png"),
          Image.createImage("/res/right/4.png"),
          Image.createImage("/res/right/5.png"),
          Image.createImage("/res/right/6.png"),
          Image.createImage("/res/right/7.png")
        };
        this.canvas.creatureAnims[2].offsetXs = new int[] {
          4, 4, 4, 4, 0, 0, 0, 0
        };
        this.canvas.creatureAnims[2].offsetYs = new int[] {
          1, 0, 1, 0, 0, 0, 0, 0
        };
        this.canvas.creatureAnims[3] = new FrameSet();
        this.canvas.creatureAnims[3].frames = new Image[] {
          Image.createImage("/res/up/0.png"),
          Image.createImage("/res/up/1.png"),
          Image.createImage("/res/up/2.png"),
          Image.createImage("/res/up/3.png"),
          Image.createImage("/res/up/4.png"),
          Image.createImage("/res/up/5.png"),
          Image.createImage("/res/up/6.png"),
          Image.createImage("/res/up/7.png")
        };
        this.canvas.creatureAnims[3].offsetXs = new int[] {
          0, 0, 1, 0, 0, 0, 0, 0
        };
        this.canvas.creatureAnims[3].offsetYs = new int[] {
          6, 0, 0, 17, 18, 18, 18, 18
        };
        this.canvas.creatureAnims[4] = new FrameSet();
        this.canvas.creatureAnims[4].frames = new Image[] {
          Image.createImage("/res/relax/0.png"),
          Image.createImage("/res/relax/1.png"),
          Image.createImage("/res/relax/2.png"),
          Image.createImage("/res/relax/3.png"),
          Image.createImage("/res/relax/4.png"),
          Image.createImage("/res/relax/5.png"),
          Image.createImage("/res/relax/6.png"),
          Image.createImage("/res/relax/7.png"),
          Image.createImage("/res/relax/8.png"),
          Image.createImage("/res/relax/9.png")
        };
        this.canvas.creatureAnims[4].offsetXs = new int[] {
          5, 2, 2, 0, 2, 0, 2, 2, 2, 3
        };
        this.canvas.creatureAnims[4].offsetYs = new int[] {
          2, 31, 34, 36, 34, 36, 34, 34, 34, 17
        };
        this.canvas.creatureAnims[5] = new FrameSet();
        this.canvas.creatureAnims[5].frames = new Image[] {
          Image.createImage("/res/fly/0.png"),
          Image.createImage("/res/fly/1.png"),
          Image.createImage("/res/fly/2.png"),
          Image.createImage("/res/fly/3.png"),
          Image.createImage("/res/fly/4.png"),
          Image.createImage("/res/fly/5.png"),
          Image.createImage("/res/fly/6.png"),
          Image.createImage("/res/fly/7.png")
        };
        this.canvas.creatureAnims[5].offsetXs = new int[] {
          0, 36, 40, 51, 62, 70, 69, 84
        };
        this.canvas.creatureAnims[5].offsetYs = new int[] {
          41, 32, 0, 32, 7, 5, 20, 7
        };

        // Rotating pads (decor)
        Image[] padImages = new Image[20];
        for (index = 0; index < padImages.length; index++)
          padImages[index] = Image.createImage("/res/rotatingPad" + index + ".png");
        this.canvas.seaweedSet = new FrameSet();
        // 20 frames in two passes of 10, with nearly repeating offsets.
        this.canvas.seaweedSet.frames = padImages;
        this.canvas.seaweedSet.offsetXs = new int[] {
          0, 3, 11, 22, 36, 41, 29, 17, 7, 1,
          0, 3, 10, 21, 35, 40, 26, 15, 6, 1
        };
        this.canvas.seaweedSet.offsetYs = new int[] {
          41, 30, 16, 7, 1, 1, 4, 12, 23, 37,
          41, 29, 17, 7, 1, 0, 3, 10, 21, 35
        };

        // canvas.obstacle must already exist. If it is null this throws into the catch, after
        // every asset has already loaded.
        this.canvas.obstacle.isOnScreen();
      }
    } catch (Exception error) {
      // Top-level catch: print exception to console/serial and continue
      error.printStackTrace();
      // Errors are only logged. The post-load steps below still run with whatever assets were set
      // before the failure, and they index fishFrames.
      System.out.println("wwwwwwwwwwwwwwwwwww");
    }

    // Post-load initialization: build a new level, or keep the current one for Continue
    if (this.canvas.menu.proceed) {
      this.canvas.resetLevel();
    } else {
      // Position the player fish sprite for immediate drawing
      this.canvas.fishFrames[this.canvas.fishFrame].setPosition(this.canvas.fishX, this.canvas.fishY);
      // Indexes must fit the arrays built above: fishFrame 0..35, swimFrameIndex 0..1. The
      // swim sprite is not moved while the fish is respawning in phase 3.
      if (!(this.canvas.respawning && this.canvas.playPhase == 3))
        this.canvas.swimFrames[this.canvas.fishFrame][this.canvas.swimFrameIndex]
            .setPosition(this.canvas.fishX, this.canvas.fishY);
    }

    // Loading finished: refresh the view and reset state
    this.canvas.repaint();
    // These resets run after every run, even when loading was skipped, so frameCounter restarts and
    // state returns to 5, the level-start screen.
    this.canvas.transitioning = false;
    this.canvas.frameCounter = 0;
    this.canvas.state = 5;
  }
}
