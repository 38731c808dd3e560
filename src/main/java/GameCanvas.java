/*
 * Runs a side-scrolling fish-launching game on a MIDP Canvas. The fish rests in tanks, water
 * hazards, rocks or pot compartments, is aimed by dragging or by keys, and flies along a
 * fixed-point ballistic arc across a level 14000 pixels wide. Key and pointer callbacks only
 * record an input code or drag coordinates. A separate thread in run() consumes them once per
 * frame of at least 40 ms, according to state (menu, play, result, level start) and playPhase,
 * then moves the fish, runs the collision checks in a fixed order, animates the scenery and
 * requests a repaint. paint reads the same fields to draw the world through a translated camera,
 * then a screen-space HUD. resetLevel lays out every object from the tank and hazard positions and
 * needs the level images loaded first, while releaseResources drops those images again, so level
 * drawing and updates must not run between a release and the next load.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The canvas is also the Runnable for its own game loop. Callbacks such as keyPressed and
 * pointerDragged run on the platform's event thread and only store values in plain fields like
 * input, dragStartX, dragX and keyState; run() reads and clears them on the loop thread at the
 * start of each frame.
 */
public final class GameCanvas extends Canvas
    implements Runnable {

    /**
     * Owner MIDlet, called for vibrate() when a life is lost and on the lose screen, and for
     * playSound() with 0 on bounces, 1 on launches, 2 on plant and bubble pickups and 3 on coins.
     */
    GoldFishEscapeMidlet midlet;
    /**
     * Draws the score right-aligned and the remaining lives left-aligned in the HUD; created once
     * in the constructor.
     */
    private DigitRenderer textRenderer;
    MenuScreen menu;
    /**
     * The thread run() is allowed to keep looping on. run() compares this field with its own
     * thread at the top of every pass, so setting it to null or to a new Thread ends the old loop
     * after its current frame.
     */
    private Thread gameThread;
    /**
     * Holds the frame's start time in milliseconds, then is overwritten with the time the frame
     * took, which run() compares against 40.
     */
    private long lastFrameTime;
    /**
     * Fixed at 240x320 in the constructor, not read from the device. paint, keyPressed and the
     * loop compare getWidth() against screenWidth to detect landscape.
     */
    static int screenWidth, screenHeight;
    /**
     * World x of the screen's left edge after clamping and cameraLag. paint translates by -cameraX
     * so level objects can be drawn at world coordinates, and every culling test compares against
     * cameraX + screenWidth.
     */
    static int cameraX;
    /**
     * World y of the screen's top edge. updateCamera clamps it between 0 and groundY -
     * screenHeight, and since resetLevel sets groundY to screenHeight every branch yields 0 once a
     * level is laid out.
     */
    private static int cameraY;
    /**
     * Screen mode: 0 menu, 1 playing, 4 win or lose screen, 5 level start message. setState does
     * the entry work for 0, 4 and 5; resetFish and the loop's state 5 branch write 1 directly.
     */
    int state;
    /**
     * Sub-state while playing: 0 means the fish is resting or being aimed, 3 means it is in
     * flight, and 1 and 2 pan the camera right and then back. Landings and many collisions set it
     * back to 0, which re-enables aiming input.
     */
    int playPhase;
    /**
     * Pending input code, one of the KEY_NUM constants or keyLeft/keyRight, written by the key and
     * pointer callbacks and consumed by run(); 0 means nothing is pending. run() may also write
     * KEY_NUM5 itself to queue a launch for the next frame.
     */
    int input = 0;
    /**
     * Internal codes for the two soft keys. keyPressed maps soft key 6, star and their letter keys
     * to keyLeft, and soft key 7, pound and their letter keys to keyRight; during play keyRight
     * leaves to the menu and keyLeft is discarded.
     */
    int keyLeft = 6, keyRight = 7;
    /**
     * Incremented once per frame while the canvas is shown in portrait. Many paths reset it to 0
     * and then use it as a timer: 25 frames before a respawn, 20 before the result screen, 60 for
     * the splash, 40 for the spray grace period.
     */
    int frameCounter;
    /**
     * Size of the area paint clears each frame, copied from the fixed screen size in the
     * constructor.
     */
    int viewWidth, viewHeight;
    static Random random;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Image background;
    Image winText, loseText;
    static Image hudBar;
    private Image winBackground, loseBackground;
    /**
     * Level length in pixels, 14000 after resetLevel. It bounds fishX and the camera, sets the
     * bubble spacing, and the exit is placed 276 pixels before it.
     */
    private static int worldWidth;
    /**
     * Point updateCamera tries to centre on. Most collision handlers copy the fish position here,
     * while phases 1 and 2 move it on their own to pan the view.
     */
    private int targetX, targetY;
    /**
     * Extra rightward camera shift. It grows by 2 per updateCamera call up to 80 while the view is
     * away from the left edge and shrinks by 2 at the left edge, so the fish sits left of centre
     * with more of the level visible ahead.
     */
    private int cameraLag;
    /**
     * World y of the bottom of the level; resetLevel sets it to screenHeight. Fall checks, reef
     * placement and the background position are measured from it.
     */
    private int groundY;
    /**
     * cameraX rounded down to a multiple of screenWidth. paint draws the background at this x and
     * once more a screen width to the right, so the two copies cover the view; cameraX 1000 gives
     * 960, and the copies span 960 to 1440.
     */
    private int backgroundX;
    /**
     * paint draws the background with its top at groundY minus this value.
     */
    public int backgroundOffset;
    /**
     * Tanks, platformCount of them, built once and re-set by resetLevel. The code treats rightEdge
     * to rightEdge + kind as the water's horizontal span and bottomEdge to bottomEdge + height as
     * its vertical span; posX is where the left wall image sits, slotX and laneY hold plant
     * pickups, and flip picks their image.
     */
    private Obstacle[] platforms;
    Obstacle obstacle = new Obstacle();
    /**
     * Water hazards, hazardCount of them. kind selects a row of hazardImages whose image 0 is
     * drawn behind the fish and also serves as its collision mask, while image 1 is drawn over the
     * fish; iconX and iconY hold a plant pickup, with iconX -1 once collected.
     */
    private Hazard[] hazards;
    /**
     * Number of entries of platforms and hazards in use; loops run to these counts rather than to
     * the array lengths.
     */
    private byte platformCount, hazardCount;
    /**
     * Tank wall images: index 0 is drawn at a tank's posX, index 1 at its rightEdge + kind - 1,
     * and checkTankCollision tests the fish against both.
     */
    static Image[] tankParts;
    static Image waterTile;
    static Image hazardImages[][];
    /**
     * Collision probes that are never drawn. fishSprite is centred on the current fish frame
     * before seaweed, reed, drop, jellyfish, creature, water, pot and spray tests; catchSprite is
     * centred for coins but placed at the fish's top-left for tank walls.
     */
    Sprite fishSprite, catchSprite;
    /**
     * Index into fishFrames and swimFrames, normally angle / 10, so 0 to 35. Frames 0 and 18 are
     * the resting poses facing right and left, and drawFish uses idleFrames for them.
     */
    public int fishFrame;
    /**
     * Top-left of the fish in world pixels. During flight it is recomputed from launchX/launchY
     * every frame, so any handler that moves the fish must also reset the launch point and
     * airTime, or the next frame jumps back onto the old arc.
     */
    public int fishX, fishY;
    /**
     * launchX/launchY are the origin of the current arc; prevX/prevY keep the previous frame's
     * position so updateFlight can work out the heading.
     */
    private int launchX, launchY, prevX, prevY;
    /**
     * Remaining lives, at most 6. When a pending respawn finds 0 here, respawnFish sends the game
     * to the lose screen.
     */
    private byte lives = 6;
    /**
     * Set whenever a life is lost. Input is discarded while it is set, and once more than 25
     * frames have passed the loop calls respawnFish, which clears it.
     */
    boolean respawning;
    /**
     * True for the grace period after a spray hit; updateSpray ignores sprays while it is set, and
     * paint blinks the fish.
     */
    private boolean caughtBySpray;
    /**
     * Checkpoint the fish returns to after losing a life: saved at every launch, at level start,
     * and when a spray catches the fish.
     */
    private int respawnX, respawnY;
    /**
     * fishFrames holds one directional sprite per 10 degrees, swimFrames[f] holds the flight
     * animation for direction f, and idleFrames is the resting animation used for frames 0 and 18.
     */
    Sprite fishFrames[];
    Sprite swimFrames[][];
    Sprite idleFrames[];
    /**
     * Position in swimFrames[fishFrame], advanced each flight frame and wrapped to that
     * direction's length.
     */
    byte swimFrameIndex;
    private byte idleFrameIndex;
    /**
     * Direction in degrees used by the flight formula: 0 moves right, 90 down, 180 left, 270 up,
     * because screen y grows downward. Launches remap angles below 180 to 350 or 185 so the fish
     * leaves upward.
     */
    private int angle;
    /**
     * Launch speed of the current arc; 0 means the fish is not flying. Collisions often set it to
     * 2 to 5 for a short bounce or to 0 to stop, and keys 2 and 8 use it as a 0 to 28 gauge while
     * charging.
     */
    private int force;
    /**
     * Frames since the launch point was last set. It is the t in the flight formula, so resetting
     * it restarts the arc from launchX/launchY.
     */
    private int airTime;
    /**
     * Heading from the previous to the current position, from angleBetween. Water and pot landings
     * only count while it is between 45 and 135, meaning the fish is moving downward.
     */
    private int tempAngle;
    /**
     * trailIndex, trailX, trailY and trailAngle are scratch values for the dotted launch preview
     * in drawFish.
     */
    private int trailIndex;
    private int trailX, trailY;
    /**
     * Force the next launch will use, set by dragging, by keys 1 and 3, or as half the charged
     * gauge from keys 2 and 8. KEY_NUM5 copies it to force, raising it to 6 in some cases and
     * capping it at 14, then clears it.
     */
    private int fishForce;
    private int trailAngle;
    /**
     * Direction of the charging gauge while key 2 or 8 is held: true counts force up, false down;
     * it flips at 28 and at 0.
     */
    private boolean bForceIncrease;
    Image trailImage;
    /**
     * Set when the fish lands or stops; updateFlight does nothing while it is set, and a launch
     * clears it.
     */
    private boolean stopped;
    private byte lastPlatform;
    /**
     * Index of the water hazard the fish sits in, or -1. While it is set, that hazard is skipped
     * by collisions, the fish counts as resting, and launches are limited to 240 to 300 degrees.
     */
    private byte waterIndex;
    /**
     * Index into rockX of the rock the fish rests on, or -1. While it is set, that rock is skipped
     * by checkRockCollision, the stamina meter drains, and launches are limited to 230 to 310
     * degrees.
     */
    private byte platformIndex;
    /**
     * Compartment of the final pot the fish sits in, 0 to 3, or -1. Each value allows only its own
     * range of launch angles, and the stamina meter drains while it is set.
     */
    private byte potIndex;
    /**
     * savedPlatform, savedWater, savedPlatformIdx, savedPot and savedLastHit copy the resting
     * indices at the checkpoint, so respawnFish can put the fish back in the same container.
     */
    private byte savedPlatform;
    private byte savedWater;
    private byte savedPlatformIdx;
    private byte savedPot;
    /**
     * Stamina meter from 100 down to 0. It drains by 1 every 8 frames on a rock or in a pot,
     * refills to 100 on landings and respawns, costs a life when it reaches 0, and paint fills
     * forceMeter / 2 pixels of a 50 pixel bar.
     */
    private byte forceMeter;
    /**
     * Index of the hazard or rock last entered. checkWaterCollision uses it to tell a fish bumping
     * a hazard wall from outside, which bounces off, from one already inside, which stops at the
     * inner wall; it is cleared once the fish rises clear or a call finds no hazard contact.
     */
    private byte lastHitIndex;
    /**
     * Which pot compartment the fish was last placed in, mirroring potIndex, or -1.
     * checkPotCollision treats 0 as the fish being inside the basin when it hits a side, and
     * resets it when a call finds no pot contact.
     */
    private byte potState;
    private byte savedLastHit;
    /**
     * Collectible bubbles: frame 0 is the idle look, and the frames after it play once when a
     * bubble is taken.
     */
    FrameSet bubbleSet;
    private int[] bubbleX;
    private int bubbleY;
    /**
     * Frame of the taken-bubble animation, one counter shared by all bubbles.
     */
    byte bubbleTakenTimer;
    /**
     * Marks a bubble whose pickup animation is playing; when the animation ends the bubble's x
     * becomes -1 and it is no longer drawn or tested.
     */
    private boolean[] bubbleTaken;
    FrameSet jellyfishSet;
    private int[] jellyfishX;
    private int jellyfishY;
    /**
     * Ping-pong frame order for the jellyfish, 0 up to 9 and back to 0 over 20 steps. The loop
     * advances jellyfishFrame through it every third frame, and the current value also sets the
     * bounce angle.
     */
    private byte[] jellyfishAnim = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0
    };
    /**
     * Position in jellyfishAnim, shared by every jellyfish, so they all animate in step.
     */
    private int jellyfishFrame;
    FrameSet seaweedSet;
    private int seaweedX[];
    private int seaweedY;
    /**
     * Current seaweed frame, shared by all seaweed. It also sets the bounce angle of seaweed,
     * reeds and drops as seaweedFrame * 18.
     */
    private int seaweedFrame;
    Image rockImages[];
    private int[] rockX;
    private int[] rockY;
    /**
     * rockType picks the image and the landing box per rock: type 0 has its box at (+75, +10)
     * sized 56 by 15, type 1 at (+7, +40) sized 34 by 10, in checkRockCollision.
     */
    private byte[] rockType;
    Image reedImage;
    private int[] reedX;
    private int[] reedY;
    /**
     * reefLowImage is used for reefs placed above half the screen height and reefHighImage for
     * those below; reefY alone decides which.
     */
    Image reefLowImage, reefHighImage;
    private int[] reefX;
    private int[] reefY;
    /**
     * One FrameSet per creature state 0 to 5; paint adds a state-specific offset when drawing each
     * one.
     */
    FrameSet creatureAnims[];
    Image bannerImage;
    private int[] creatureX;
    private int[] creatureY;
    /**
     * Current frame per creature; states other than 5 go back to state 0, frame 0 when their
     * animation ends.
     */
    private byte[] creatureFrame;
    /**
     * Per-creature state: 0 idle, 1 to 3 set by checkCreatureCollision from where the fish was, 4
     * started at random from idle, 5 a rarer random one-shot that is parked at frame 50 when done,
     * so paint stops drawing it. Only idle creatures can hit the fish.
     */
    private byte[] creatureState;
    Image dropImage;
    private int[] dropX;
    private int[] dropY;
    /**
     * dropDir 0 moves a drop down until its y reaches 0, and 1 moves it up until it is fully above
     * the top at -height; dropSpeed is the step in pixels, 2 to 11, applied every third frame.
     */
    private byte[] dropDir;
    private byte[] dropSpeed;
    Image coinImage;
    /**
     * Coin x positions. A collected coin's x is negated, and negative entries are skipped by
     * drawing and by collision.
     */
    private int[] coinX;
    private int[] coinY;
    static Image[] plantImages;
    private int[] bonusX;
    private int[] bonusY;
    private byte[] bonusVisible;
    Image potImage;
    /**
     * Top-left of the final pot. checkPotCollision measures its four compartments from here with
     * fixed offsets.
     */
    private int potX, potY;
    Image exitImage;
    /**
     * Top-left of the exit image. The win zone is a box 100 wide and 35 high starting at (exitX +
     * 53, exitY + 34).
     */
    private int exitX, exitY;
    Image lifeIcons[];
    Image scoreBanner;
    /**
     * Offset of the fall floor. updateFlight treats the fish as fallen when its bottom reaches
     * groundY - deathLineY, which with -50 is 50 pixels below groundY.
     */
    private int deathLineY;
    /**
     * Pointer position where a drag began, with dragStartX -1 when no drag is active. Only phase 0
     * starts drags, and a release with dragStartX above 0 queues a launch.
     */
    private int dragStartX, dragStartY;
    /**
     * Latest pointer position during a drag; the aim angle points from it back to the drag start.
     */
    private int dragX, dragY;
    /**
     * Score shown in the HUD: (image index + 1) * 100 per plant pickup and 500 per bubble.
     */
    private int score;
    /**
     * Set when the fish reaches the exit. The loop stops updating the level, after 20 frames it
     * switches to state 4, and setState reads this field to pick the win or lose background.
     */
    private boolean won;
    /**
     * True while assets are loading or being released. Input callbacks return early, run()
     * discards input, and paint draws only the first 3 frames of it; setState(5) sets it, as does
     * the try-again path in run().
     */
    boolean transitioning;
    private Button tryAgainButton;
    Button fireButton;
    /**
     * Highlighted result-screen button: 0 is try again, 1 is the fire button, which returns to the
     * menu from this screen.
     */
    private byte buttonSelection;
    FrameSet bubbleIndicator;
    /**
     * Frame of the one-shot bubble animation shown above a landing spot, or -1 when hidden; run()
     * advances it each frame and hides it after the last frame.
     */
    private byte bubbleIndicatorFrame = -1;
    private int bubbleIndicatorX, bubbleIndicatorY;
    Sprite sprayFrames[];
    Sprite sprayHitFrames[];
    /**
     * Patrolling sprays, one per entry. sprayPlatform names the tank each one moves along, between
     * that tank's rightEdge and rightEdge + kind.
     */
    private int[] sprayX;
    private int[] sprayY;
    private byte[] sprayDir;
    private byte[] sprayPlatform;
    private byte sprayFrame;
    private byte sprayHitFrame;
    /**
     * Index of the spray currently close enough to attack, or -1; recomputed by every updateSpray
     * call and used by paint to draw the attack frames.
     */
    private byte sprayHitIndex;
    Image livesBanner, livesLabel;
    /**
     * Countdown set to 60 by the aiming keys, which the loop lowers by 1 per frame in phase 0.
     * While it is non-zero the resting fish is not moved, and a launch with it at 0 outside any
     * container raises fishForce to at least 6.
     */
    private int keyCounter;
    /**
     * Aiming mode: -1 none, 0 charging with keys 2 or 8, 1 after the charge key is released, 2
     * aiming by drag or by keys 1 and 3. drawFish hides the launch preview when it is 2 and a
     * launch is queued.
     */
    private byte keyState;
    /**
     * Sine of whole degrees 0 to 90 scaled by 16384, one entry per degree and ending at 16384 for
     * 90; sin() folds every other angle onto it.
     */
    private static short[] fsin = {
        0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563,
        2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334,
        5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943,
        8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311,
        10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365,
        12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044,
        14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296,
        15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083,
        16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382,
        16384
    };
    /**
     * Opposite over adjacent side for 0 to 45 degrees scaled by 1024, one entry per degree and
     * ending at 1024 for 45; angleBetween searches it with a ratio scaled the same way.
     */
    private static short[] atanTable = {
        0, 18, 36, 54, 72, 90, 108, 126, 144, 162,
        181, 199, 218, 236, 255, 274, 294, 313, 333, 353,
        373, 393, 414, 435, 456, 477, 499, 522, 544, 568,
        591, 615, 640, 665, 691, 717, 744, 772, 800, 829,
        859, 890, 922, 955, 989, 1024
    };

    /**
     * Sets up the fixed 240 by 320 view, the menu and the random source, then starts the game loop
     * thread as the last step. run() may begin before the canvas is displayed, but it only updates
     * once isShown() is true.
     */
    public GameCanvas(GoldFishEscapeMidlet midlet) {

        String s[] = {
          "http://store.ovi.mobi/content/250717",
          "http://store.ovi.mobi/content/260452",
          "http://store.ovi.mobi/content/252616"
        };
        setFullScreenMode(true);

        this.midlet = midlet;
        screenWidth = 240;
        screenHeight = 320;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        if (menu == null) {
            if (textRenderer == null) {
                textRenderer = new DigitRenderer();
            }
            menu = new MenuScreen(this);
        }
        // Shared by the level layout, creature behaviour, drops, coins, bubble lives and the drag
        // force.
        random = new Random();
        menu.init();
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Passes the string taken from v to the platform through platformRequest, but only when it is
     * non-null and not empty. An exception in either step ends the method quietly, and
     * platformRequest's result is only printed.
     */
    public static void openStoreLink() {
        try {
            String m = null;
            Vector v = null;
            try {
                m = (String) v.elementAt(1);
            } catch (Exception _ex) {
            }
            if ((m != null) && (!m.equals(""))) {
                boolean mustExit = GoldFishEscapeMidlet.instance.platformRequest(m);
                System.out.println("platformRequest - the midlet should be close? " + mustExit);
            }
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Entry into a level: shows the start message while GameLoader loads assets on another thread,
     * then positions the camera.
     */
    public final void startGame() {
        setState(5);
        updateCamera();
    }

    /**
     * Returns the fish to the resting, aimable state at its current position: facing right, no
     * drag, playing state, phase 0, and the camera target on the fish. It needs fishFrames loaded.
     */
    private void resetFish() {
        fishFrame = 0;
        dragStartX = -1;
        state = 1;
        playPhase = 0;
        targetX = fishX;
        targetY = fishY;
        fishFrames[fishFrame].setPosition(fishX, fishY);
    }

    // Fixed point sine of an angle in degrees, 16384 stands for 1.
    private static int sin(int i) {
        int  j = 1;
        // Negative angles are wrapped into range, e.g. -90 becomes 270. Angles above 360 are
        // reduced, while 360 itself falls to the last branch and reads fsin[0].
        if (i < 0) {
            i = i % 360;
            i = 360 + i;
        } else if (i > 360) {
            i = i % 360;
        }
        // Each quadrant is folded onto 0 to 90: 150 reads fsin[30] = 8192, 200 gives -fsin[20],
        // and 300 gives -fsin[60].
        if (i < 91) {
            j = fsin[i];
        } else if (i < 181) {
            j = fsin[180 - i];
        } else if (i < 271) {
            j = -fsin[i - 180];
        } else {
            j = -fsin[360 - i];
        }
        return j;
    }

    // Angle in degrees of the line from (i, j) to (k, l), looked up in the arctangent table.
    private static int angleBetween(int i, int j, int k, int l) {
        int i1 = 0;
        // j1 and k1 are the horizontal and vertical distances. The smaller divided by the larger,
        // shifted left by 10, gives a ratio from 0 to 1024 that the table lookup turns into 0 to
        // 45 degrees.
        int j1 = Math.abs(k - i);
        int k1 = Math.abs(l - j);
        if (j1 != 0 && k1 != 0) {
            if (j1 >= k1) {
                i1 = k1 << 10;
                i1 = i1 / j1;
            } else {
                i1 = j1 << 10;
                i1 = i1 / k1;
            }
        }
        int l1 = 0;
        // 0 means a purely horizontal or vertical line and 1024 means equal distances, so neither
        // needs the table; the default case finds the angle by search and returns directly.
        switch (i1) {
        case 0:
            l1 = i1;
            break;
        case 1024:
            l1 = 45;
            break;
        default:

            byte flag;
            // The starting index skips the part of the table below the ratio: atanTable[10] is
            // 181, [19] is 353, [28] is 544 and [37] is 772, so the scan begins near the answer.
            if(i1 < 181)
            flag = 1;
            else
                if(i1 < 353)
                    flag = 10;
                else
                    if(i1 < 544)
                        flag = 19;
                    else
                        if(i1 < 772)
                            flag = 28;
                        else
                            flag = 37;

            byte j2;

            int k2;
            // Stops at the first entry not below the ratio, which rounds up. Distances 100 and 50
            // give 51200 / 100 = 512; the scan starts at 19 and stops at 27, because atanTable[26]
            // = 499 and atanTable[27] = 522.
            for(j2 = flag; i1 > atanTable[j2]; j2++);

            // A steeper line measures its angle from the vertical, so it is taken from 90. A
            // target to the left then mirrors into 90 to 180, and a target above mirrors into 180
            // to 360; the example above, going right and up, returns 360 - 27 = 333.
            if(j1 >= k1)
                k2 = j2;

            else
                k2 = 90 - j2;

            if(k < i)
                k2 = 180 - k2;

            if(l < j)
                k2 = 360 - k2;

            return k2;
        }
        // Mirroring for the table-free cases: a vertical line becomes 90, or 270 when pointing up;
        // a horizontal line pointing left becomes 180; equal distances give 45, 135, 225 or 315.
        if (j1 < k1) {
            l1 = 90 - l1;
        }
        if (k < i) {
            l1 = 180 - l1;
        }
        if (l < j) {
            l1 = 360 - l1;
        }
        return l1;
    }

    /**
     * Returns a new image of the same size rotated by degree about its centre. Each destination
     * pixel is mapped back to a source pixel with 8-bit fixed-point steps, and source positions
     * outside the image are clamped to the nearest edge, so the corners repeat edge pixels instead
     * of becoming transparent.
     */
    public static Image rotateImage(Image image, float degree)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] img = new int[w * h];
        image.getRGB(img, 0, w, 0, 0, w, h);
        int[] dest = new int[w * h];

        double radian = (degree * Math.PI / 180.0);
        float sine = (float)Math.sin(radian);
        float cosine = (float)Math.cos(radian);
        // Sine and cosine scaled by 256, so shifting right by 8 later turns a product back into
        // whole pixels.
        int sinFixed = (int)(256 * sine);
        int cosFixed = (int)(256 * cosine);
        int centerX = w >> 1;
        int centerY = h >> 1;

        // x0 is the row's signed distance from the centre, starting at -centerY; it feeds the
        // row's starting source coordinates below.
        int x0 = -centerY;
        for (int y = 0; y < h ; y++)
        {
            int index = y * w;
            // bx and by are the source coordinates of the row's first pixel, scaled by 256; each
            // step right adds the cosine to bx and subtracts the sine from by.
            int bx = x0 * sinFixed - centerX * cosFixed + (centerX << 8);
            int by = x0 * cosFixed + centerX * sinFixed + (centerY << 8);
            for (int x = 0; x < w ; x++)
            {
                int xx = bx >> 8;
                int yy = by >> 8;

                if (xx < 0)
                {
                    xx = 0;
                }

                if (yy < 0)
                {
                    yy = 0;
                }

                if (xx > w - 1)
                {
                    xx = w - 1;
                }

                if (yy > h - 1)
                {
                    yy = h - 1;
                }

                int position = xx + yy * w;
                dest[index] = img[position];

                index++;
                bx += cosFixed;
                by -= sinFixed;
            }
            x0++;
        }

        // processAlpha true keeps the source's transparent pixels transparent.
        return Image.createRGBImage(dest, w, h, true);
    }

    /**
     * Drops the references to the level's images, sprites and frame sets so the garbage collector
     * can reclaim them, calling System.gc between groups. It reads idleFrames, swimFrames,
     * bubbleSet, jellyfishSet, seaweedSet, creatureAnims and the other arrays without null checks,
     * so it expects a loaded level, and afterwards nothing that draws or updates the level may run
     * until the assets are loaded again.
     */
    private void releaseResources() {
        background = null;
        hudBar = null;
        winText = loseText = null;
        trailImage = null;
        System.gc();
        for (byte b = 0; b < idleFrames.length; b++) {
            idleFrames[b] = null;
        }
        idleFrames = null;
        // The three loops together clear indices 0 to 35 of fishFrames and swimFrames, so both
        // arrays need at least 36 entries.
        for (byte b0 = 0; b0 <= 9; b0++) {
            fishFrames[b0] = null;
            for (byte b00 = 0; b00 < swimFrames[b0].length; b00++) {
                swimFrames[b0][b00] = null;
            }
        }
        for (byte b1 = 10; b1 <= 27; b1++) {
            fishFrames[b1] = null;
            for (byte b01 = 0; b01 < swimFrames[b1].length; b01++) {
                swimFrames[b1][b01] = null;
            }
        }
        for (byte b2 = 28; b2 <= 35; b2++) {
            fishFrames[b2] = null;
            for (byte b02 = 0; b02 < swimFrames[b2].length; b02++) {
                swimFrames[b2][b02] = null;
            }
        }
        fishFrames = null;
        swimFrames = null;
        System.gc();
        // tankParts, waterTile and hazardImages are static, so clearing them here affects every
        // instance of the class.
        if (tankParts != null) {
            tankParts[0] = tankParts[1] = null;
            tankParts = null;
            waterTile = null;
        }
        if (hazardImages != null) {
            hazardImages[0][0] = hazardImages[0][1] = null;
            hazardImages[0] = null;
            hazardImages[1][0] = hazardImages[1][1] = null;
            hazardImages[1] = null;
            hazardImages = null;
        }
        fishSprite = catchSprite = null;
        for (byte b3 = 0; b3 < bubbleSet.frames.length; b3++) {
            bubbleSet.frames[b3] = null;
        }
        bubbleSet.frames = null;
        bubbleSet = null;
        for (byte b4 = 0; b4 < jellyfishSet.frames.length; b4++) {
            jellyfishSet.frames[b4] = null;
        }
        jellyfishSet.frames = null;
        jellyfishSet = null;
        for (byte b5 = 0; b5 < seaweedSet.frames.length; b5++) {
            seaweedSet.frames[b5] = null;
        }
        seaweedSet.frames = null;
        seaweedSet = null;
        rockImages[0] = rockImages[1] = null;
        rockImages = null;
        reedImage = null;
        reefLowImage = reefHighImage = null;
        coinImage = null;
        potImage = null;
        exitImage = null;
        bannerImage = null;
        dropImage = null;
        System.gc();
        // Creature sets 0 to 5 are cleared one by one, one per creature state.
        for (byte b6 = 0; b6 < creatureAnims[0].frames.length; b6++) {
            creatureAnims[0].frames[b6] = null;
        }
        creatureAnims[0].offsetXs = null;
        creatureAnims[0].offsetYs = null;
        creatureAnims[0] = null;
        for (byte b7 = 0; b7 < creatureAnims[1].frames.length; b7++) {
            creatureAnims[1].frames[b7] = null;
        }
        creatureAnims[1].offsetXs = null;
        creatureAnims[1].offsetYs = null;
        creatureAnims[1] = null;
        for (byte b8 = 0; b8 < creatureAnims[2].frames.length; b8++) {
            creatureAnims[2].frames[b8] = null;
        }
        creatureAnims[2].offsetXs = null;
        creatureAnims[2].offsetYs = null;
        creatureAnims[2] = null;
        for (byte b9 = 0; b9 < creatureAnims[3].frames.length; b9++) {
            creatureAnims[3].frames[b9] = null;
        }
        creatureAnims[3].offsetXs = null;
        creatureAnims[3].offsetYs = null;
        creatureAnims[3] = null;
        for (byte b10 = 0; b10 < creatureAnims[4].frames.length; b10++) {
            creatureAnims[4].frames[b10] = null;
        }
        creatureAnims[4].offsetXs = null;
        creatureAnims[4].offsetYs = null;
        creatureAnims[4] = null;
        for (byte b11 = 0; b11 < creatureAnims[5].frames.length; b11++) {
            creatureAnims[5].frames[b11] = null;
        }
        creatureAnims[5].offsetXs = null;
        creatureAnims[5].offsetYs = null;
        creatureAnims[5] = null;
        System.gc();
        lifeIcons[0] = lifeIcons[1] = null;
        lifeIcons = null;
        plantImages[0] = plantImages[1] = null;
        plantImages = null;
        scoreBanner = null;
        for (byte b12 = 0; b12 < bubbleIndicator.frames.length; b12++) {
            bubbleIndicator.frames[b12] = null;
        }
        bubbleIndicator.frames = null;
        bubbleIndicator = null;
        for (byte b13 = 0; b13 < sprayFrames.length; b13++) {
            sprayFrames[b13] = null;
        }
        sprayFrames = null;
        for (byte b14 = 0; b14 < sprayHitFrames.length; b14++) {
            sprayHitFrames[b14] = null;
        }
        sprayHitFrames = null;
        winBackground = loseBackground = null;
        // Result-screen assets are cleared too; setState(4) creates them again after calling this
        // method.
        if (tryAgainButton != null) {
            tryAgainButton.images[0] = tryAgainButton.images[1] = null;
            tryAgainButton = null;
        }
        System.gc();
    }

    /**
     * Moves the fire button to its in-game corner, (screenWidth - 64, screenHeight - 21), and
     * starts GameLoader on its own thread. The loader runs alongside the game loop, which the
     * caller keeps from handling input by setting transitioning first.
     */
    private void launchLoader() {
        if (fireButton != null) {
            fireButton.setPosition((screenWidth - 64), (screenHeight - 20) - 1);
        }
        (new Thread(new GameLoader(this))).start();
    }

    /**
     * Switches screen mode, doing the work each mode needs on entry, and stores the new mode last.
     */
    private void setState(int i) {
        switch (i) {
        case 0:
            menu.reset();
            input = 0;
            break;
        // Entering the result screen: level assets are freed first, then the full-screen
        // background is loaded. A failed image load is ignored and leaves the background null.
        case 4:
            releaseResources();
            frameCounter = 0;
            if (won) {
                if (winBackground == null) {
                    try {
                        winBackground = Image.createImage("/res/winBg.png");
                    }catch (Exception exception) {
                    }
                }
            } else {
                if (loseBackground == null) {
                    try {
                        loseBackground = Image.createImage("/res/loseBg.png");
                    }catch (Exception exception1) {
                    }
                }
                // Only the lose path vibrates.
                midlet.vibrate();
            }
            if (tryAgainButton == null) {
                // Try again is centred: a 141 pixel wide button at x = (240 - 141) / 2 = 49, y
                // 147. The fire button becomes the second choice below it at ((240 - 64) / 2, 183)
                // = (88, 183).
                tryAgainButton = new Button((screenWidth - 141) >> 1, 147, "/res/tryagain0.png", "/res/tryagain1.png");
            }
            if (fireButton != null) {
                fireButton.setPosition((screenWidth - 64) >> 1, 183);
                fireButton.state = 0;
            }
            input = 0;
            break;
        // Level start: transitioning blocks input and most drawing while GameLoader loads the
        // level.
        case 5:
            transitioning = true;
            input = 0;
            frameCounter = 0;
            launchLoader();
            break;
        }
        state = i;
    }

    /**
     * Lays out the whole level and resets the fish, counters and checkpoint. Most positions chain
     * from earlier ones, so moving one tank or hazard shifts everything placed relative to it. It
     * reads sizes from seaweedSet, rockImages, hudBar, reefHighImage and fishFrames, so those must
     * be loaded first; a failure inside the try block is printed and the rest still runs.
     */
    public final void resetLevel() {
        worldWidth = 14000;
        groundY = screenHeight;
        // The resting indices start at -1, meaning the fish is in no container, and the checkpoint
        // copies made at the end of this method take those values.
        lastPlatform = -1;
        waterIndex = -1;
        platformIndex = -1;
        potIndex = -1;
        lastHitIndex = -1;
        potState = -1;
        respawning = false;
        lives = 6;
        score = 0;
        sprayHitIndex = -1;
        caughtBySpray = false;
        swimFrameIndex = 0;
        fishFrame = 0;
        won = false;
        // With groundY 320 the fall floor sits at y 370, below the visible screen.
        deathLineY = -50;
        forceMeter = 100;
        try{
        platformCount = 17;
        // Arrays are allocated only when missing or too short and are then re-set in place, so
        // repeated calls reuse the same objects.
        if(platforms == null || platforms.length < platformCount)
        {
            platforms = new Obstacle[platformCount];
            for(byte byte0 = 0; byte0 < platformCount; byte0++)
                platforms[byte0] = new Obstacle();

        }
        // Each tank after the first starts a gap past the previous tank's rightEdge + kind, 125
        // pixels in most cases and 88, 115 or 105 in a few, and passes the y of an earlier tank,
        // in one case 37 less.
        platforms[0].setUp(100, groundY - 100, 650);
        platforms[1].setUp((platforms[0].rightEdge +  platforms[0].kind) + 125, platforms[0].posY, 650);
        platforms[2].setUp((platforms[1].rightEdge + platforms[1].kind) + 125, platforms[1].posY, 650);
        platforms[3].setUp((platforms[2].rightEdge + platforms[2].kind) + 125, platforms[2].posY, 190);
        platforms[4].setUp((platforms[3].rightEdge + platforms[3].kind) + 125, platforms[3].posY, 190);
        platforms[5].setUp((platforms[4].rightEdge + platforms[4].kind) + 125, platforms[4].posY - 37, 190);
        platforms[6].setUp((platforms[5].rightEdge + platforms[5].kind) + 88, platforms[5].posY, 190);
        platforms[7].setUp((platforms[6].rightEdge + platforms[6].kind) + 125, platforms[4].posY, 190);
        platforms[8].setUp((platforms[7].rightEdge + platforms[7].kind) + 125, platforms[6].posY, 190);
        platforms[9].setUp((platforms[8].rightEdge + platforms[8].kind) + 125, platforms[4].posY, 190);
        platforms[10].setUp((platforms[9].rightEdge + platforms[9].kind) + 115, platforms[9].posY, 190);
        platforms[11].setUp((platforms[10].rightEdge + platforms[10].kind) + 105, platforms[10].posY, 190);
        platforms[12].setUp((platforms[11].rightEdge + platforms[11].kind) + 125, platforms[5].posY, 190);
        platforms[13].setUp((platforms[12].rightEdge + platforms[12].kind) + 125, platforms[11].posY, 190);
        // The last three tanks use absolute x positions instead of chaining.
        platforms[14].setUp(8620, platforms[13].posY, 210);
        platforms[15].setUp(10150, platforms[14].posY, 210);
        platforms[16].setUp(12800, platforms[14].posY, 210);
        // Hazard positions chain the same way, each from an earlier hazard's x plus a gap, with y
        // taken from an earlier hazard. The third argument is 0 for indices 0 to 12 and 14, and 1
        // for the rest.
        hazardCount = 34;
        if(hazards == null || hazards.length < hazardCount)
        {
            hazards = new Hazard[hazardCount];
            for(byte byte1 = 0; byte1 < hazardCount; byte1++)
                hazards[byte1] = new Hazard();
        }
        // With groundY 320 this hazard's y is 260 and the next one's is 153.
        hazards[0].setUp(platforms[5].posX + 210, (groundY - 40) -  20, 0);
        hazards[1].setUp(platforms[9].posX + 221, (groundY - 120) - 47, 0);
        hazards[2].setUp(platforms[13].posX + 272, platforms[13].posY, 0);
        hazards[3].setUp(hazards[2].posX + 145, hazards[2].posY, 0);
        hazards[4].setUp(hazards[3].posX + 145, hazards[3].posY - 40, 0);
        hazards[5].setUp(hazards[4].posX + 145, hazards[3].posY, 0);
        hazards[6].setUp(hazards[5].posX + 145, hazards[4].posY, 0);
        hazards[7].setUp(hazards[6].posX + 145, hazards[5].posY, 0);
        hazards[8].setUp(hazards[7].posX + 188, hazards[7].posY, 0);
        hazards[9].setUp(hazards[8].posX + 188, hazards[8].posY, 0);
        hazards[10].setUp(hazards[9].posX + 210, hazards[6].posY, 0);
        hazards[11].setUp(hazards[10].posX + 205, hazards[10].posY, 0);
        hazards[12].setUp(hazards[11].posX + 210, hazards[9].posY, 0);
        hazards[13].setUp(hazards[12].posX + 202, hazards[12].posY, 1);
        hazards[14].setUp(hazards[13].posX + 198, hazards[12].posY, 0);
        hazards[15].setUp(hazards[14].posX + 222, hazards[13].posY, 1);
        hazards[16].setUp(hazards[15].posX + 222, hazards[13].posY - 40, 1);
        hazards[17].setUp(platforms[14].posX + 295, hazards[15].posY, 1);
        hazards[18].setUp(hazards[17].posX + 405, hazards[16].posY, 1);
        hazards[19].setUp(hazards[18].posX + 230, hazards[17].posY, 1);
        hazards[20].setUp(hazards[19].posX + 290, hazards[19].posY, 1);
        hazards[21].setUp(hazards[20].posX + 190, hazards[20].posY, 1);
        hazards[22].setUp(hazards[21].posX + 480, hazards[21].posY, 1);
        hazards[23].setUp(hazards[22].posX + 246, hazards[22].posY, 1);
        hazards[24].setUp(hazards[23].posX + 160, hazards[23].posY, 1);
        hazards[25].setUp(hazards[24].posX + 135, hazards[24].posY, 1);
        hazards[26].setUp(hazards[25].posX + 393, hazards[25].posY, 1);
        hazards[27].setUp(hazards[26].posX + 165, hazards[26].posY, 1);
        hazards[28].setUp(hazards[27].posX + 160, hazards[27].posY, 1);
        hazards[29].setUp(hazards[28].posX + 200, hazards[28].posY, 1);
        hazards[30].setUp(hazards[29].posX + 342 - 137, hazards[29].posY, 1);
        hazards[31].setUp(hazards[30].posX + 205, hazards[30].posY, 1);
        hazards[32].setUp(hazards[31].posX + 210, hazards[16].posY, 1);
        hazards[33].setUp(platforms[16].posX + 360, hazards[31].posY, 1);
        jellyfishFrame = 0;
        // Decorations and pickups below are placed relative to the tanks and hazards above, so
        // those must be set first.
        if(jellyfishX == null)
            jellyfishX = new int[5];
        jellyfishX[0] = platforms[9].posX + 10;
        jellyfishX[1] = hazards[12].posX - 45;
        jellyfishX[2] = hazards[15].posX + 57;
        jellyfishX[3] = hazards[21].posX - 75;
        jellyfishX[4] = hazards[22].posX - 75;
        // With groundY equal to screenHeight this is 25, and seaweedY below is 65.
        jellyfishY = (groundY - screenHeight - 10) + 35;
        seaweedFrame = 0;
        if(seaweedX == null)
            seaweedX = new int[9];
        seaweedX[0] = platforms[11].posX - 100;
        // Centres this seaweed in tank 13's water span: rightEdge plus half of kind minus the
        // seaweed frame width.
        seaweedX[1] = platforms[13].rightEdge + ((platforms[13].kind - seaweedSet.frames[0].getWidth()) >> 1);
        seaweedX[2] = hazards[7].posX + 75;
        seaweedX[3] = hazards[9].posX + 85;
        seaweedX[4] = hazards[10].posX + 85;
        seaweedX[5] = hazards[13].posX + 75;
        seaweedX[6] = hazards[14].posX + 97;
        seaweedX[7] = hazards[20].posX - 30;
        seaweedX[8] = hazards[23].posX - 50;
        seaweedY = (groundY - screenHeight - 15) + 80;
        if(rockX == null)
        {
            rockX = new int[14];
            rockY = new int[rockX.length];
            rockType = new byte[rockX.length];
        }
        rockType[0] = 0;
        rockX[0] = platforms[11].posX - 55;
        // Type 0 rocks are placed so the image's bottom is 20 pixels below the tank's y (25 for
        // rock 10).
        rockY[0] = (platforms[11].posY - rockImages[rockType[0]].getHeight()) + 20;
        rockType[1] = 1;
        rockX[1] = hazards[9].posX + 138;
        rockY[1] = hazards[9].posY - 10;
        rockType[2] = 1;
        rockX[2] = hazards[10].posX + 138;
        rockY[2] = hazards[9].posY - 10;
        rockType[3] = 1;
        rockX[3] = hazards[11].posX + 134;
        rockY[3] = hazards[9].posY - 10;
        rockType[4] = 1;
        rockX[4] = hazards[15].posX + 127;
        rockY[4] = hazards[15].posY + 5;
        rockType[5] = 1;
        rockX[5] = hazards[17].posX + 130;
        rockY[5] = hazards[17].posY - 15;
        rockType[6] = 1;
        rockX[6] = rockX[5] + 195;
        rockY[6] = rockY[5];
        rockType[7] = 1;
        rockX[7] = hazards[18].posX + 143;
        rockY[7] = hazards[18].posY - 20;
        rockType[8] = 1;
        rockX[8] = hazards[19].posX + 85;
        rockY[8] = hazards[19].posY;
        rockType[9] = 1;
        rockX[9] = rockX[8] + 110;
        rockY[9] = rockY[8];
        rockType[10] = 0;
        rockX[10] = platforms[15].posX - 57;
        rockY[10] = (platforms[15].posY - rockImages[rockType[0]].getHeight()) + 25;
        rockType[11] = 1;
        rockX[11] = hazards[22].posX + 180;
        rockY[11] = hazards[22].posY;
        rockType[12] = 1;
        rockX[12] = hazards[25].posX + 132;
        rockY[12] = hazards[25].posY;
        rockType[13] = 1;
        rockX[13] = rockX[12] + 151;
        rockY[13] = 31;
        if(reedX == null)
        {
            reedX = new int[9];
            reedY = new int[reedX.length];
        }
        reedX[0] = hazards[8].posX + 118;
        reedY[0] = 25;
        reedX[1] = reedX[0];
        reedY[1] = 170;
        reedX[2] = hazards[11].posX + 132;
        reedY[2] = 25;
        reedX[3] = hazards[12].posX + 126;
        reedY[3] = 80;
        reedX[4] = hazards[14].posX + 140;
        reedY[4] = 138;
        reedX[5] = platforms[14].posX;
        reedY[5] = 47;
        reedX[6] = hazards[17].posX + 299;
        reedY[6] = 47;
        reedX[7] = hazards[18].posX + 80;
        reedY[7] = 80;
        reedX[8] = reedX[7] + 100;
        reedY[8] = reedY[7];
        if(bubbleX == null)
        {
            bubbleX = new int[5];
            bubbleTaken = new boolean[bubbleX.length];
        }
        // Five bubbles spaced worldWidth / 5 = 2800 apart from screenWidth / 2, so they start at
        // 120, 2920, 5720, 8520 and 11320. A bubble within 80 pixels of any seaweed moves 80
        // pixels left, once, without being re-checked.
        for(byte byte2 = 0; byte2 < bubbleX.length; byte2++)
        {
            bubbleX[byte2] = (screenWidth >> 1) + byte2 * (worldWidth /  bubbleX.length);
            bubbleTaken[byte2] = false;
            for(byte byte3 = 0; byte3 < seaweedX.length; byte3++)
                if(Math.abs(seaweedX[byte3] - bubbleX[byte2]) < 80)
                {
                    bubbleX[byte2] -= 80;
                    break;
                }

        }

        // Bubbles float 40 pixels below the HUD bar.
        bubbleY = ((groundY - screenHeight) + hudBar.getHeight()) + 40;
        if(reefX == null)
        {
            reefX = new int[12];
            reefY = new int[reefX.length];
        }
        reefX[0] = platforms[14].posX + 120;
        reefY[0] = 0;
        reefX[1] = hazards[17].posX + 210;
        // Reefs at y 0 hang from the top, and those at groundY minus the image height stand on the
        // ground; the collision and drawing code picks the image by whether y is above half the
        // screen.
        reefY[1] = groundY - reefHighImage.getHeight();
        reefX[2] = reefX[1];
        reefY[2] = 0;
        reefX[3] = hazards[18].posX + 123;
        reefY[3] = reefY[1];
        reefX[4] = hazards[19].posX + 54;
        reefY[4] = reefY[0];
        reefX[5] = reefX[4] + 68;
        reefY[5] = reefY[1];
        reefX[6] = reefX[5] + 60;
        reefY[6] = reefY[0];
        reefX[7] = hazards[22].posX + 105;
        reefY[7] = reefY[5];
        reefX[8] = hazards[25].posX + 104;
        reefY[8] = reefY[6];
        reefX[9] = reefX[8] + 100;
        reefY[9] = reefY[5];
        reefX[10] = hazards[28].posX + 125;
        reefY[10] = reefY[5];
        reefX[11] = 20600;
        reefY[11] = reefY[4];
        if(creatureX == null)
        {
            creatureX = new int[13];
            creatureY = new int[creatureX.length];
            creatureFrame = new byte[creatureX.length];
            creatureState = new byte[creatureX.length];
        }
        // Creatures are placed relative to hazards 24 to 33, each lifted 80 pixels, and all start
        // idle on frame 0.
        creatureX[0] = hazards[24].posX - 14;
        creatureY[0] = hazards[24].posY - 95 - 80;
        creatureState[0] = 0;
        creatureFrame[0] = 0;
        creatureX[1] = hazards[27].posX - 36;
        creatureY[1] = hazards[27].posY - 12 - 80;
        creatureState[1] = 0;
        creatureFrame[1] = 0;
        creatureX[2] = hazards[27].posX + 57;
        creatureY[2] = hazards[27].posY - 95 - 80;
        creatureState[2] = 0;
        creatureFrame[2] = 0;
        creatureX[3] = hazards[29].posX + 149;
        creatureY[3] = (hazards[29].posY + 5) - 80;
        creatureState[3] = 0;
        creatureFrame[3] = 0;
        creatureX[4] = hazards[29].posX + 205;
        creatureY[4] = creatureY[3];
        creatureState[4] = 0;
        creatureFrame[4] = 0;
        creatureX[5] = hazards[29].posX + 225;
        creatureY[5] = hazards[29].posY - 78 - 80;
        creatureState[5] = 0;
        creatureFrame[5] = 0;
        creatureX[6] = hazards[31].posX + 114;
        creatureY[6] = (hazards[31].posY + 2) - 80;
        creatureState[6] = 0;
        creatureFrame[6] = 0;
        creatureX[7] = creatureX[6] + 90;
        creatureY[7] = creatureY[6];
        creatureState[7] = 0;
        creatureFrame[7] = 0;
        creatureX[8] = creatureX[6] + 48;
        creatureY[8] = creatureY[6] - 79;
        creatureState[8] = 0;
        creatureFrame[8] = 0;
        creatureX[9] = hazards[33].posX + 127;
        creatureY[9] = (hazards[33].posY + 2) - 80;
        creatureState[9] = 0;
        creatureFrame[9] = 0;
        creatureX[10] = creatureX[9] + 43;
        creatureY[10] = creatureY[9];
        creatureState[10] = 0;
        creatureFrame[10] = 0;
        creatureX[11] = creatureX[9] + 7;
        creatureY[11] = creatureY[9] - 79;
        creatureState[11] = 0;
        creatureFrame[11] = 0;
        creatureX[12] = creatureX[11] + 79;
        creatureY[12] = creatureY[11];
        creatureState[12] = 0;
        creatureFrame[12] = 0;
        if(dropX == null)
        {
            dropX = new int[6];
            dropY = new int[dropX.length];
            dropDir = new byte[dropX.length];
            dropSpeed = new byte[dropX.length];
        }
        // Each drop starts moving up or down at random, with a random speed from 2 to 11 pixels.
        dropX[0] = hazards[28].posX + 30;
        dropY[0] = -105;
        dropDir[0] = (byte)Math.abs(random.nextInt() % 2);
        dropSpeed[0] = (byte)(2 + Math.abs(random.nextInt() % 10));
        dropX[1] = hazards[28].posX + 284;
        dropY[1] = -44;
        dropDir[1] = (byte)Math.abs(random.nextInt() % 2);
        dropSpeed[1] = (byte)(2 + Math.abs(random.nextInt() % 10));
        dropX[2] = hazards[28].posX + 422;
        dropY[2] = 0;
        dropDir[2] = (byte)Math.abs(random.nextInt() % 2);
        dropSpeed[2] = (byte)(2 + Math.abs(random.nextInt() % 10));
        dropX[3] = hazards[30].posX + 128;
        dropY[3] = 0;
        dropDir[3] = (byte)Math.abs(random.nextInt() % 2);
        dropSpeed[3] = (byte)(2 + Math.abs(random.nextInt() % 10));
        dropX[4] = hazards[31].posX + 28;
        dropY[4] = -110;
        dropDir[4] = (byte)Math.abs(random.nextInt() % 2);
        dropSpeed[4] = (byte)(2 + Math.abs(random.nextInt() % 10));
        dropX[5] = platforms[16].posX + 84;
        dropY[5] = 0;
        dropDir[5] = (byte)Math.abs(random.nextInt() % 2);
        dropSpeed[5] = (byte)(2 + Math.abs(random.nextInt() % 10));
        // Ten bonus positions form a peak: the first five climb 22 pixels per step from y 200 at x
        // 2275 to y 112, and the next five descend from 112 back to 200, ending at x 2473.
        bonusX = new int[10];
        bonusY = new int[bonusX.length];
        bonusVisible = new byte[bonusX.length];
        byte byte4 = 0;
        int j1 = 0;
        byte byte5 = 0;
        while(byte4 < 10)
        {
            if(byte5 < 5)
            {
                bonusX[byte4] = 2275 + byte5 * 22;
                bonusY[byte4] = screenHeight - 120 - byte5 * 22;
                j1 = bonusY[byte4];
            } else
            {
                bonusX[byte4] = 2275 + byte5 * 22;
                bonusY[byte4] = j1 + (byte5 - 5) * 22;
            }
            bonusVisible[byte4] = 1;
            byte4++;
            byte5++;
        }
        // Coins are placed only while coinX is null, so later calls keep the earlier positions,
        // including the negated x of coins already collected.
        if(coinX == null)
        {
            coinX = new int[10];
            coinY = new int[coinX.length];
            coinX[0] = hazards[22].posX + 153;
            coinY[0] = 117;
            coinX[1] = coinX[0];
            coinY[1] = 185;
            coinX[2] = hazards[30].posX + 143;
            coinY[2] = 117;
            coinX[3] = coinX[2];
            coinY[3] = 185;
            // Random coins each sit 0 to 9 screen widths plus 0 to 999 pixels after the previous
            // one, the first counted from x 0, at y 25 to 164.
            coinX[4] = screenWidth * Math.abs(random.nextInt() % 10) + Math.abs(random.nextInt() % 1000);
            coinY[4] = 25 + Math.abs(random.nextInt() % ((screenHeight >> 1) - 20));
            coinX[5] = coinX[4] + screenWidth * Math.abs(random.nextInt() % 10) + Math.abs(random.nextInt() % 1000);
            coinY[5] = 25 + Math.abs(random.nextInt() % ((screenHeight >> 1) - 20));
            coinX[6] = coinX[5] + screenWidth * Math.abs(random.nextInt() % 10) + Math.abs(random.nextInt() % 1000);
            coinY[6] = 25 + Math.abs(random.nextInt() % ((screenHeight >> 1) - 20));
            coinX[7] = coinX[6] + screenWidth * Math.abs(random.nextInt() % 10) + Math.abs(random.nextInt() % 1000);
            coinY[7] = 25 + Math.abs(random.nextInt() % ((screenHeight >> 1) - 20));
            coinX[8] = coinX[7] + screenWidth * Math.abs(random.nextInt() % 10) + Math.abs(random.nextInt() % 1000);
            coinY[8] = 25 + Math.abs(random.nextInt() % ((screenHeight >> 1) - 20));
            coinX[9] = coinX[8] + screenWidth * Math.abs(random.nextInt() % 10) + Math.abs(random.nextInt() % 1000);
            coinY[9] = 25 + Math.abs(random.nextInt() % ((screenHeight >> 1) - 20));
        }
        if(sprayX == null)
        {
            sprayX = new int[4];
            sprayY = new int[sprayX.length];
            sprayDir = new byte[sprayY.length];
            sprayPlatform = new byte[sprayY.length];
        }
        // Sprays start at one end of their tank's water span: the first at the right end moving
        // left (dir 1), the others at rightEdge moving right (dir 0).
        sprayX[0] = platforms[1].rightEdge + platforms[1].kind;
        sprayY[0] = platforms[1].bottomEdge - 5;
        sprayDir[0] = 1;
        sprayPlatform[0] = 1;
        sprayX[1] = platforms[2].rightEdge;
        sprayY[1] = platforms[2].bottomEdge - 5;
        sprayDir[1] = 0;
        sprayPlatform[1] = 2;
        sprayX[2] = platforms[11].rightEdge;
        sprayY[2] = platforms[11].bottomEdge - 5;
        sprayDir[2] = 0;
        sprayPlatform[2] = 11;
        sprayX[3] = platforms[13].rightEdge;
        sprayY[3] = platforms[13].bottomEdge - 5;
        sprayDir[3] = 0;
        sprayPlatform[3] = 13;
        // With groundY 320, potY and exitY are both 128, and exitX is 13724.
        potX = hazards[33].posX + 235;
        potY = (groundY - 160) - 32;
        exitX = worldWidth - 276;
        exitY = (groundY - 160) - 32;
        // The fish starts at x 185 on the first tank's water line.
        fishX = 185;
        fishY = platforms[0].bottomEdge;
        launchX = fishX;
        launchY = fishY;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // The checkpoint starts at the initial position with every resting index at -1.
        fishFrames[0].setPosition(fishX, fishY);
        respawnX = fishX;
        respawnY = fishY;
        savedWater = waterIndex;
        savedPlatformIdx = platformIndex;
        savedPot = potIndex;
        savedPlatform = lastPlatform;
        savedLastHit = lastHitIndex;
        resetFish();
        System.gc();
        playPhase = 0;
        updateCamera();
    }

    /**
     * Positions the camera so the target is centred, clamped to the level, then applies the
     * drifting cameraLag. targetX 1000 gives 880 before the lag and up to 960 after it.
     */
    public final void updateCamera() {
        if (targetX < (screenWidth >> 1)) {
            cameraX = 0;
        } else if (targetX > worldWidth - (screenWidth >> 1)) {
            cameraX = worldWidth - screenWidth;
        } else {
            cameraX = targetX - (screenWidth >> 1);
        }
        if (targetY < (screenHeight >> 1)) {
            cameraY = 0;
        } else if (targetY > groundY - (screenHeight >> 1)) {
            cameraY = groundY - screenHeight;
        } else {
            cameraY = targetY - (screenHeight >> 1);
        }
        // The lag is added after the clamp, so near the level's end cameraX can go up to 80 pixels
        // beyond worldWidth - screenWidth.
        if (cameraX > 0) {
            if (cameraLag < (screenWidth >> 1 >> 1) + 20) {
                cameraLag = cameraLag + 2;
            }
        } else if (cameraLag > 0) {
            cameraLag = cameraLag - 2;
        }
        cameraX = cameraX + cameraLag;
        // For example cameraX 1000 gives backgroundX 960.
        backgroundX = cameraX / screenWidth * screenWidth;
    }

    /**
     * Moves the fish one step along its arc: x = launchX + 2 * force * cos(angle) * t and y =
     * launchY + 2 * force * sin(angle) * t + t * t / 2 in 16384-scaled fixed point, where t is
     * airTime. Force 10 at 270 degrees rises 20 pixels after one frame and peaks 200 pixels above
     * the launch point at t = 20.
     */
    private void updateFlight() {
        // Nothing happens while the fish is stopped or has no force, for example while resting.
        if (force > 0 && !stopped) {
            airTime++;
            prevX = fishX;
            prevY = fishY;
            // The cosine is taken as sin(90 - angle). The 10 * t * t / 10 term is t squared,
            // halved by the shift, so gravity adds about half a pixel per frame squared.
            fishX = launchX + ((force << 1) * (sin(90 - angle) * airTime) >> 14);
            fishY = launchY + ((force << 1) * (sin(angle) * airTime) >> 14) + ((10 * airTime * airTime) / 10 >> 1);
            // Tank walls are checked right after moving and before the heading is computed, so a
            // wall bounce resets the arc first.
            checkTankCollision();
            if(state == 1 && playPhase == 3)
            {
                // The sprite frame follows the heading, but leftward launches (90 to 270) only let
                // the frame number fall, and headings between 270 and 360 only let it rise, so the
                // fish turns one way through the arc.
                tempAngle = angleBetween(prevX, prevY, fishX, fishY);
                if(angle >= 90 && angle <= 270)
                {
                    if(tempAngle / 10 < fishFrame)
                        fishFrame = tempAngle / 10;
                } else
                if(tempAngle > 270 && tempAngle < 360)
                {
                    if(tempAngle / 10 > fishFrame)
                        fishFrame = tempAngle / 10;
                } else
                {
                    fishFrame = tempAngle / 10;
                }
            }
            // A fish not resting on a rock whose bottom reaches the fall floor is put on it and
            // stopped, and loses a life if any remain; respawning then makes the loop call
            // respawnFish 25 frames later.
            if(platformIndex == -1 && fishFrames != null && fishFrames[fishFrame] != null && fishY + fishFrames[fishFrame].getHeight() >= groundY - deathLineY)
            {
                // Frames 1 to 8 settle on the right-facing rest frame 0 and all others on the
                // left-facing 18; every landing uses this same rule.
                if(fishFrame > 0 && fishFrame < 9)
                    fishFrame = 0;
                else
                    fishFrame = 18;
                fishY = (groundY - deathLineY) - fishFrames[fishFrame].getHeight();
                force = 0;
                frameCounter = 0;
                stopped = true;
                launchX = fishX;
                launchY = fishY;
                updateCamera();
                playPhase = 0;
                if(lives > 0)
                {
                    lives--;
                    respawning = true;
                    midlet.vibrate();
                }
            }
            // Keeps the fish at least 10 pixels from the level start and no further right than
            // worldWidth.
            if(fishX < 10)
                fishX = 10;
            else
            if(fishX > worldWidth)
                fishX = worldWidth;
            if(fishFrames != null && fishFrames[fishFrame] != null)
                fishFrames[fishFrame].setPosition(fishX, fishY);
            targetX = fishX;
            targetY = fishY;
            if(targetX > worldWidth)
            {
                targetX = worldWidth;
                frameCounter = 0;
            }
            updateCamera();
        }
    }

    /**
     * Lands the fish on tank water and collects tank plants. The water test is a box: the fish
     * overlaps rightEdge to rightEdge + kind horizontally, its top is below bottomEdge, and its
     * middle is above bottomEdge + height. Only the first tank hit is handled.
     */
    private void checkPlatformCollisions() {
        if (fishFrames != null && fishFrames[fishFrame] != null) {
            for (byte b = 0; b < platformCount; b++) {
                if (platforms[b].isOnScreen()) {
                    if (fishX + fishFrames[fishFrame].getWidth() > platforms[b].rightEdge && fishX < platforms[b].rightEdge + platforms[b].kind && fishY > platforms[b].bottomEdge && fishY + (fishFrames[fishFrame].getHeight() >> 1) < platforms[b].bottomEdge + platforms[b].height) {
                        fishY = platforms[b].bottomEdge;
                        // At angle 0 or 180 the fish is moving along the surface, so it keeps
                        // going with 2 less force until the force runs out; any other angle is a
                        // landing that stops it, refills the meter and shows the bubble animation.
                        if (angle == 0 || angle == 180) {
                            System.out.println("collisionWithRectanlgeFishTankWater");
                            launchY = fishY;
                            launchX = fishX;
                            force = force - 2;
                            airTime = 0;
                            if (force <= 0) {
                                force = 0;
                                stopped = true;
                                playPhase = 0;
                            }
                        } else {
                            force = 0;
                            stopped = true;
                            airTime = 0;
                            forceMeter = 100;
                            if (bubbleIndicatorFrame == -1) {
                                bubbleIndicatorX = fishX - (bubbleIndicator.frames[0].getWidth() + bubbleIndicator.offsetXs[0] >> 1);
                                bubbleIndicatorY = (fishY - bubbleIndicator.frames[0].getHeight() + bubbleIndicator.offsetYs[0]) - 33;
                                bubbleIndicatorFrame = 0;
                            }
                            playPhase = 0;
                        }
                        if (fishFrame > 0 && fishFrame < 9) {
                            fishFrame = 0;
                        } else {
                            fishFrame = 18;
                        }
                        fishFrames[fishFrame].setPosition(fishX, fishY);
                        // Tank water is not a hazard, pot or rock, so every resting index is
                        // cleared; with them all -1 the loop's idle branch lets the fish swim
                        // along the surface.
                        waterIndex = -1;
                        platformIndex = -1;
                        potIndex = -1;
                        return;
                    }
                    if (fishFrames != null) {
                        // Plants with slotX -1 are already collected. Each call collects at most
                        // one, worth (flip + 1) * 100 points.
                        for (byte b0 = 0; b0 < platforms[b].slotX.length; b0++) {
                            if (platforms[b].slotX[b0] >= 0) {
                                fishFrames[fishFrame].setPosition(fishX, fishY);
                                if (fishFrames[fishFrame].collidesWith(plantImages[platforms[b].flip], platforms[b].slotX[b0], platforms[b].laneY, true)) {
                                    score += (platforms[b].flip + 1) * 100;
                                    platforms[b].slotX[b0] = -1;
                                    midlet.playSound(2);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Bounces the fish off any visible seaweed it touches, using the pixel masks of the probe and
     * the current seaweed frame. The new angle is seaweedFrame * 18, e.g. frame 3 gives 54
     * degrees, with force 5 from the current position. Returns 0 on a hit and -1 otherwise.
     */
    private byte checkSeaweedCollision() {
        byte b = -1;
        if (fishFrames != null) {
            int i = fishX + (fishFrames[fishFrame].getWidth() - fishSprite.getWidth() >> 1);
            int j = fishY + (fishFrames[fishFrame].getHeight() - fishSprite.getHeight() >> 1);
            fishSprite.setPosition(i, j);
            for (byte b0 = 0; b0 < seaweedX.length; b0++) {
                if (seaweedX[b0] < cameraX + screenWidth && seaweedX[b0] + seaweedSet.frames[0].getWidth() > cameraX) {
                    if (fishSprite.collidesWith(seaweedSet.frames[seaweedFrame], seaweedX[b0], seaweedY, true)) {
                        force = 5;
                        angle = seaweedFrame * 18;
                        launchX = fishX;
                        launchY = fishY;
                        airTime = 0;
                        midlet.playSound(0);
                        return 0;
                    }
                } else if (seaweedX[b0] > cameraX + screenWidth) {
                    return b;
                }
            }
        }
        return b;
    }

    /**
     * Same bounce as checkSeaweedCollision, against each reed at its own y; the angle also comes
     * from seaweedFrame.
     */
    private byte checkReedCollision() {
        byte b = -1;
        if (fishFrames != null) {
            int i = fishX + (fishFrames[fishFrame].getWidth() - fishSprite.getWidth() >> 1);
            int j = fishY + (fishFrames[fishFrame].getHeight() - fishSprite.getHeight() >> 1);
            fishSprite.setPosition(i, j);
            for (byte b0 = 0; b0 < reedX.length; b0++) {
                if (reedX[b0] < cameraX + screenWidth && reedX[b0] + reedImage.getWidth() > cameraX) {
                    if (fishSprite.collidesWith(reedImage, reedX[b0], reedY[b0], true)) {
                        force = 5;
                        angle = seaweedFrame * 18;
                        launchX = fishX;
                        launchY = fishY;
                        airTime = 0;
                        midlet.playSound(0);
                        return 0;
                    }
                } else if (reedX[b0] > cameraX + screenWidth) {
                    return b;
                }
            }
        }
        return b;
    }

    /**
     * Same bounce against the drops, with force 4, tested at each drop's current y.
     */
    private byte checkSpikeCollision() {
        byte b = -1;
        if (fishFrames != null) {
            int i = fishX + (fishFrames[fishFrame].getWidth() - fishSprite.getWidth() >> 1);
            int j = fishY + (fishFrames[fishFrame].getHeight() - fishSprite.getHeight() >> 1);
            fishSprite.setPosition(i, j);
            for (byte b0 = 0; b0 < dropX.length; b0++) {
                if (dropX[b0] < cameraX + screenWidth && dropX[b0] + dropImage.getWidth() > cameraX) {
                    if (fishSprite.collidesWith(dropImage, dropX[b0], dropY[b0], true)) {
                        force = 4;
                        angle = seaweedFrame * 18;
                        launchX = fishX;
                        launchY = fishY;
                        airTime = 0;
                        midlet.playSound(0);
                        return 0;
                    }
                } else if (dropX[b0] > cameraX + screenWidth) {
                    return b;
                }
            }
        }
        return b;
    }

    /**
     * Lands the fish on a rock, but only while the launch angle is between 180 and 360. On contact
     * with a rock's landing box the fish snaps to that rock's rest spot, stops with angle 90, and
     * platformIndex records the rock. Returns 0 on a landing and -1 otherwise.
     */
    private byte checkRockCollision() {

        byte b = -1;
        if (fishFrames != null && angle > 180 && angle < 360) {
            int i = 0, j = 0, k = 0, l = 0;
            for (byte b0 = 0; b0 < rockX.length; b0++) {
                if (rockX[b0] < cameraX + screenWidth && rockX[b0] + rockImages[rockType[b0]].getWidth() > cameraX) {
                    if (rockType[b0] == 0) {
                        i = rockX[b0] + 75;
                        j = rockY[b0] + 10;
                        k = 56;
                        l = 15;
                    } else if (rockType[b0] == 1) {
                        i = rockX[b0] + 7;
                        j = rockY[b0] + 40;
                        k = 34;
                        l = 10;
                    }
                    // The rock the fish rests on is skipped; it is released once the fish's bottom
                    // rises above its box top, after which landing on it counts again.
                    if (platformIndex != b0) {
                        if (fishX + fishFrames[fishFrame].getWidth() > i && fishX < i + k && fishY + fishFrames[fishFrame].getHeight() > j && fishY < j + l) {
                            if (rockType[b0] == 0) {
                                fishX = rockX[b0] + 84;
                                fishY = rockY[b0] + 5;
                            } else if (rockType[b0] == 1) {
                                fishX = rockX[b0] + 17;
                                fishY = rockY[b0] + 60;
                            }
                            launchX = fishX;
                            launchY = fishY;
                            airTime = 0;
                            angle = 90;
                            force = 0;
                            b = 0;
                            platformIndex = b0;
                            lastHitIndex = b0;
                            playPhase = 0;
                            break;
                        }
                        continue;
                    }
                    if (fishY + fishFrames[fishFrame].getHeight() < j) {
                        platformIndex = -1;
                        lastHitIndex = -1;
                    }
                } else if (rockX[b0] > cameraX + screenWidth) {
                    // Stops at the first rock past the screen, relying on rockX being in
                    // increasing order.
                    break;
                }
            }
            // The camera target and frame position are refreshed even when nothing was hit.
            targetX = fishX;
            targetY = fishY;
            fishFrames[fishFrame].setPosition(fishX, fishY);
        }
        return b;
    }

    /**
     * Bounces off visible jellyfish, using the current ping-pong frame and its x offset. The angle
     * is 290 plus ten times the frame value, from 290 up to 380, which sin treats as 20; value 4
     * gives 330, up and to the right. Returns 0 on a hit and -1 otherwise.
     */
    private byte checkJellyfishCollision() {
        byte b = -1;
        if (fishFrames != null) {
            int i = fishX + (fishFrames[fishFrame].getWidth() - fishSprite.getWidth() >> 1);
            int j = fishY + (fishFrames[fishFrame].getHeight() - fishSprite.getHeight() >> 1);
            fishSprite.setPosition(i, j);
            for (byte b0 = 0; b0 < jellyfishX.length; b0++) {
                if (jellyfishX[b0] < cameraX + screenWidth && jellyfishX[b0] + (jellyfishSet.frames[jellyfishAnim[jellyfishFrame]].getWidth() + jellyfishSet.offsetXs[jellyfishAnim[jellyfishFrame]]) > cameraX) {
                    if (fishSprite.collidesWith(jellyfishSet.frames[jellyfishAnim[jellyfishFrame]], jellyfishX[b0] + jellyfishSet.offsetXs[jellyfishAnim[jellyfishFrame]], jellyfishY, true)) {
                        force = 5;
                        if (jellyfishFrame < jellyfishAnim.length) {
                            angle = 290 + jellyfishAnim[jellyfishFrame] * 10;
                        } else {
                            angle = jellyfishAnim[jellyfishFrame] * 10;
                        }
                        launchX = fishX;
                        launchY = fishY;
                        airTime = 0;
                        midlet.playSound(0);
                        return 0;
                    }
                } else if (jellyfishX[b0] > cameraX + screenWidth) {
                    return b;
                }
            }
        }
        return b;
    }

    /**
     * Collects at most one coin per call: a life if below 6, the coin's x negated so it is skipped
     * from then on, and sound 3. The probe is catchSprite centred on the fish, tested pixel by
     * pixel against coinImage.
     */
    private void checkCoinCollision() {
        if (catchSprite != null && fishFrames != null && fishFrame >= 0 && fishFrame < fishFrames.length) {
            int i = fishX + (fishFrames[fishFrame].getWidth() - catchSprite.getWidth() >> 1);
            int j = fishY + (fishFrames[fishFrame].getHeight() - catchSprite.getHeight() >> 1);
            catchSprite.setPosition(i, j);
            for (byte b = 0; b < coinX.length; b++) {
                if (coinX[b] >= 0 && coinX[b] < cameraX + screenWidth && coinX[b] + coinImage.getWidth() > cameraX && catchSprite.collidesWith(coinImage, coinX[b], coinY[b], true)) {
                    if (lives < 6) {
                        lives++;
                    }
                    coinX[b] = -coinX[b];
                    midlet.playSound(3);
                    break;
                }
            }
        }
    }

    /**
     * Tests idle creatures near the screen against the fish probe, using coinImage as the hitbox
     * at (x, y + 5). On contact the fish loses a life if it has one, and the creature's state
     * records where the fish was: 1 left of x + 15, 2 right of it, 3 exactly at it with its bottom
     * above y + 5. The loop ends at the first contact or at the first creature past the screen.
     */
    private void checkCreatureCollision() {
        if (fishSprite != null && fishFrames != null && fishFrame >= 0 && fishFrame < fishFrames.length) {
            int i = fishX + (fishFrames[fishFrame].getWidth() - fishSprite.getWidth() >> 1);
            int j = fishY + (fishFrames[fishFrame].getHeight() - fishSprite.getHeight() >> 1);
            fishSprite.setPosition(i, j);
            for (byte b = 0; b < creatureX.length; b++) {
                if (creatureX[b] >= 0 && creatureState[b] == 0) {
                    if (creatureX[b] < cameraX + screenWidth && creatureX[b] + 115 > cameraX) {
                        if (fishSprite.collidesWith(coinImage, creatureX[b], creatureY[b] + 5, true)) {
                            if (lives > 0) {
                                lives--;
                                respawning = true;
                                midlet.vibrate();
                                frameCounter = 0;
                                if (fishX < creatureX[b] + 15) {
                                    creatureState[b] = 1;
                                    break;
                                }
                                if (fishX > creatureX[b] + 15) {
                                    creatureState[b] = 2;
                                    break;
                                }
                                if (fishY + fishFrames[fishFrame].getHeight() < creatureY[b] + 5) {
                                    creatureState[b] = 3;
                                    break;
                                }
                            }
                            break;
                        }
                    } else if (creatureX[b] > cameraX + screenWidth) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pushes the fish out of a reef and sends it straight down (angle 90), with 2 less force when
     * force is above 3. Only the right half of the reef image counts as solid. Returns 0 on a hit
     * and -1 otherwise.
     */
    private byte checkReefCollision() {
        byte b = -1;
        if (fishFrames != null) {
            for (byte b0 = 0; b0 < reefX.length; b0++) {
                if (reefX[b0] < cameraX + screenWidth && reefX[b0] + reefLowImage.getWidth() > cameraX) {
                    // A reef in the upper half hangs from the top: a fish still above its lowest
                    // 10 pixels is pushed out sideways to the nearer side of the solid half,
                    // otherwise it is put just below the reef.
                    if (reefY[b0] < screenHeight >> 1) {
                        if (fishX + fishFrames[fishFrame].getWidth() > reefX[b0] + (reefLowImage.getWidth() >> 1) && fishX < reefX[b0] + reefLowImage.getWidth() && fishY + fishFrames[fishFrame].getHeight() > reefY[b0] && fishY < reefY[b0] + reefLowImage.getHeight()) {
                            if (fishY < reefY[b0] + reefLowImage.getHeight() - 10) {
                                if (fishX < reefX[b0] + (reefLowImage.getWidth() >> 1)) {
                                    fishX = (reefX[b0] + (reefLowImage.getWidth() >> 1) - fishFrames[fishFrame].getWidth());
                                } else {
                                    fishX = reefX[b0] + reefLowImage.getWidth();
                                }
                            } else {
                                fishY = reefY[b0] + reefLowImage.getHeight();
                            }
                            if (force > 3) {
                                force = force - 2;
                            }
                            angle = 90;
                            launchX = fishX;
                            launchY = fishY;
                            airTime = 0;
                            midlet.playSound(0);
                            return 0;
                        }
                    } else if (fishX + fishFrames[fishFrame].getWidth() > reefX[b0] + (reefHighImage.getWidth() >> 1) && fishX < reefX[b0] + reefHighImage.getWidth() && fishY + fishFrames[fishFrame].getHeight() > reefY[b0] && fishY < reefY[b0] + reefHighImage.getHeight()) {
                        if (force > 3) {
                            force = force - 2;
                        }
                        angle = 90;
                        if (fishY + fishFrames[fishFrame].getHeight() > reefY[b0] + 10) {
                            if (fishX < reefX[b0] + (reefHighImage.getWidth() >> 1)) {
                                fishX = (reefX[b0] + (reefHighImage.getWidth() >> 1) - fishFrames[fishFrame].getWidth());
                            } else {

                                fishX = reefX[b0] + reefHighImage.getWidth();
                            }
                        } else {
                            fishY = reefY[b0] + reefHighImage.getHeight();
                        }
                        launchX = fishX;
                        launchY = fishY;
                        airTime = 0;
                        midlet.playSound(0);
                        return 0;
                    }
                } else if (reefX[b0] > cameraX + screenWidth) {
                    return b;
                }
            }
        }
        return b;
    }

    /**
     * Scores a hazard's plant once, (iconIndex + 1) * 100 points, and hides it by setting iconX to
     * -1.
     */
    private void collectHazard(byte b) {
        if (hazards[b].iconX >= 0) {
            score += (hazards[b].iconIndex + 1) * 100;
            hazards[b].iconX = -1;
            midlet.playSound(2);
        }
    }

    /**
     * Handles contact with water hazards. Returns 2 when the fish lands inside, 0 when it hits a
     * side, and -1 when nothing is touched. Pixel overlap with the hazard's back image detects
     * contact; simple rectangles then decide between landing and side.
     */
    private byte checkWaterCollision() {
        byte b = -1;
        if (fishFrames != null && (fishFrame >= 0 && fishFrame < fishFrames.length)) {
            int i = fishX + (fishFrames[fishFrame].getWidth() - fishSprite.getWidth() >> 1);
            int j = fishY + (fishFrames[fishFrame].getHeight() - fishSprite.getHeight() >> 1);
            fishSprite.setPosition(i, j);
            for (byte b0 = 0; b0 < hazardCount; b0++) {
                if (hazards[b0].isOnScreen()) {
                    // The hazard the fish sits in is skipped until the fish's bottom rises above
                    // the hazard's top, when it and lastHitIndex are cleared.
                    if (waterIndex != b0) {
                        if (fishSprite.collidesWith(hazardImages[hazards[b0].kind][0], hazards[b0].posX, hazards[b0].posY, true)) {
                            System.out.println("tempAngle1:" + tempAngle);

                            // A landing needs the probe's top above topEdge + height, the probe
                            // fully between leftEdge and leftEdge + width, and a downward heading
                            // between 45 and 135 degrees.
                            if (j < hazards[b0].topEdge + hazards[b0].height && i > hazards[b0].leftEdge && i + fishSprite.getWidth() < hazards[b0].leftEdge + hazards[b0].width && tempAngle > 45 && tempAngle < 135) {
                                System.out.println("waterrrrrrrrrrr");
                                // The fish floats 10 pixels below topEdge facing up at 270, ready
                                // for the next launch, with the meter refilled and the plant
                                // collected.
                                fishY = (hazards[b0].topEdge + 10);
                                force = 0;
                                stopped = true;
                                airTime = 0;
                                playPhase = 0;

                                if (fishFrame > 0 && fishFrame < 9) {
                                    fishFrame = 0;
                                } else {
                                    fishFrame = 18;
                                }
                                b = 2;
                                waterIndex = b0;
                                angle = 270;
                                lastHitIndex = b0;
                                forceMeter = 100;
                                if (bubbleIndicatorFrame == -1) {
                                    bubbleIndicatorX = fishX - (bubbleIndicator.frames[0].getWidth() + bubbleIndicator.offsetXs[0] >> 1);
                                    bubbleIndicatorY = (hazards[b0].topEdge - (bubbleIndicator.frames[0].getHeight() + bubbleIndicator.offsetYs[0]));
                                    bubbleIndicatorFrame = 0;
                                }
                                collectHazard(b0);
                                break;
                            }
                            // A side hit: the probe's left is compared with the middle of the
                            // front image to pick the left or right wall. A fish hitting from
                            // outside bounces away with force 2 at 92 degrees, while a fish whose
                            // lastHitIndex is this hazard stops against the inner wall and
                            // collects the plant.
                            if (i < hazards[b0].posX + (hazardImages[hazards[b0].kind][1].getWidth() >> 1)) {
                                System.out.println("leftttttttttttttttttttttttt:" + lastHitIndex);
                                if (lastHitIndex != b0) {
                                    System.out.println("outside");
                                    force = 2;
                                    fishX = (hazards[b0].posX - fishFrames[fishFrame].getWidth());
                                    angle = 92;
                                } else {
                                    System.out.println("inside");
                                    force = 0;
                                    stopped = true;
                                    fishX = hazards[b0].leftEdge;
                                    playPhase = 0;
                                    collectHazard(b0);
                                }
                                airTime = 0;
                                b = 0;
                                break;
                            }
                            System.out.println("righttttttttttttttttttttt");
                            if (lastHitIndex != b0) {
                                System.out.println("outside");
                                force = 2;
                                fishX = hazards[b0].posX + hazardImages[hazards[b0].kind][1].getWidth();
                                angle = 92;
                            } else {
                                System.out.println("inside");
                                force = 0;
                                stopped = true;
                                fishX = ((hazards[b0].leftEdge + hazards[b0].width) - fishFrames[fishFrame].getWidth());
                                playPhase = 0;
                                collectHazard(b0);
                            }
                            airTime = 0;
                            b = 0;
                            break;
                        }
                        continue;
                    }
                    if (fishY + fishFrames[fishFrame].getHeight() < hazards[b0].posY) {
                        waterIndex = -1;
                        lastHitIndex = -1;
                    }
                }
            }
            // After a hit the arc restarts here and y takes one step: for force 2 at 92 degrees
            // that is 2 * 16374 >> 14 = 1 pixel down, and with force 0 nothing moves.
            if (b >= 0) {
                launchX = fishX;
                launchY = fishY;
                fishY = launchY + (force * sin(angle) >> 14);
            } else {
                // A call with no contact clears lastHitIndex, so a later side hit counts as coming
                // from outside.
                lastHitIndex = -1;
            }
            targetX = fishX;
            targetY = fishY;
            fishFrames[fishFrame].setPosition(fishX, fishY);
        }
        return b;
    }

    /**
     * The final pot works like a water hazard with four compartments at fixed offsets from
     * potX/potY: 0 is the top basin, tested against hazard kind 1's back image at (+38, -2), and 1
     * to 3 are boxes further down. Landing in one stops the fish at a set spot and records
     * potIndex and potState. Returns 2 for a landing, 0 for a basin side hit, -1 otherwise.
     */
    private byte checkPotCollision() {
        byte b;
        b = -1;
        if (fishFrames != null && (fishFrame >= 0 && fishFrame < fishFrames.length)) {
            int i = fishX + (fishFrames[fishFrame].getWidth() - fishSprite.getWidth() >> 1);
            int j = fishY + (fishFrames[fishFrame].getHeight() - fishSprite.getHeight() >> 1);
            fishSprite.setPosition(i, j);
            if (potX < cameraX + screenWidth && potX + potImage.getWidth() > cameraX) {
                // Compartment 0 is skipped while the fish sits in it, until the fish's bottom
                // rises above potY.
                if (potIndex != 0) {
                    if (fishSprite.collidesWith(hazardImages[1][0], potX + 38, potY - 2, true)) {
                        System.out.println("tempAngle1:" + tempAngle);
                        // Basin landing box: probe top above potY + 57, probe between potX + 55
                        // and potX + 100, heading 45 to 135 degrees.
                        if (j < potY + 13 + 44 && i > potX + 55 && i + fishSprite.getWidth() < potX + 55 + 45 && tempAngle > 45 && tempAngle < 135) {
                            System.out.println("waterrrrrrrrrrr");
                            fishY = (potY + 13 + 10);
                            force = 0;
                            stopped = true;
                            airTime = 0;
                            playPhase = 0;

                            if (fishFrame > 0 && fishFrame < 9) {
                                fishFrame = 0;
                            } else {
                                fishFrame = 18;
                            }
                            b = 2;
                            potIndex = 0;
                            potState = 0;
                        } else {
                            // Side hits on the basin: a fish with potState 0 is inside and stops
                            // at the inner wall; any other bounces off outside with force 2 at 92
                            // degrees.
                            if (i < potX + 38 + (hazardImages[1][1].getWidth() >> 1)) {
                                System.out.println("collisionWithFinalPots leftttttttttttttttttttttttt");
                                if (potState != 0) {
                                    System.out.println("outside");
                                    force = 2;
                                    fishX = (potX + 38 - fishFrames[fishFrame].getWidth());
                                    angle = 92;
                                } else {
                                    System.out.println("inside");
                                    force = 0;
                                    stopped = true;
                                    fishX = (potX + 55);
                                    playPhase = 0;
                                }
                                airTime = 0;
                                b = 0;
                            } else {
                                System.out.println("collisionWithFinalPots righttttttttttttttttttttt");
                                if (potState != 0) {
                                    System.out.println("outside");
                                    force = 2;
                                    fishX = (potX + 38 + hazardImages[1][1].getWidth());
                                    angle = 92;
                                } else {
                                    System.out.println("inside");
                                    force = 0;
                                    stopped = true;
                                    fishX = (((potX + 55) + 45) - fishFrames[fishFrame].getWidth());
                                    playPhase = 0;
                                }
                                airTime = 0;
                                b = 0;
                            }
                        }
                    }
                } else {
                    if (fishY + fishFrames[fishFrame].getHeight() < potY) {
                        potIndex = -1;
                        potState = -1;
                    }
                }
                // Compartment 1: probe left beyond potX + 110, fish x below potX + 134, probe top
                // between potY + 81 and potY + 131; the fish is placed at (potX + 90, potY + 110).
                if (potIndex != 1) {
                    if (i > potX + 110 && fishX < potX + 134 && j > potY + 81 && j < potY + 131) {
                        fishY = (potY + 110);
                        fishX = (potX + 90);
                        force = 0;
                        stopped = true;

                        airTime = 0;
                        playPhase = 0;

                        if (fishFrame > 0 && fishFrame < 9) {
                            fishFrame = 0;
                        } else {
                            fishFrame = 18;
                        }
                        b = 2;
                        potIndex = 1;
                        potState = 1;
                    }
                } else {
                    if (fishY + fishFrames[fishFrame].getHeight() < potY + 81) {
                        potIndex = -1;
                        potState = -1;
                    }
                }
                // Compartment 2's box runs from potX + 181 to potX + 204 at the same heights; the
                // fish goes to (potX + 185, potY + 100).
                if (potIndex != 2) {
                    if (i > potX + 181 && fishX < potX + 204 && j > potY + 81 && j < potY + 131) {
                        fishY = (potY + 100);
                        fishX = (potX + 185);
                        force = 0;
                        stopped = true;

                        airTime = 0;
                        playPhase = 0;

                        if (fishFrame > 0 && fishFrame < 9) {
                            fishFrame = 0;
                        } else {
                            fishFrame = 18;
                        }
                        b = 2;
                        potIndex = 2;
                        potState = 2;
                    }
                } else {
                    if (fishY + fishFrames[fishFrame].getHeight() < potY + 81) {
                        potIndex = -1;
                        potState = -1;
                    }
                }
                // Compartment 3's box runs from potX + 204 to potX + 243, between potY + 131 and
                // potY + 170; the fish goes to (potX + 203, potY + 150).
                if (potIndex != 3) {
                    if (i > potX + 204 && fishX < potX + 243 && j > potY + 131 && j < potY + 170) {
                        fishY = (potY + 150);
                        fishX = (potX + 203);
                        force = 0;
                        stopped = true;
                        airTime = 0;
                        playPhase = 0;
                        if (fishFrame > 0 && fishFrame < 9) {
                            fishFrame = 0;
                        } else {
                            fishFrame = 18;
                        }
                        b = 2;
                        potIndex = 3;
                        potState = 3;
                    }
                } else {
                    if (fishY + fishFrames[fishFrame].getHeight() < potY + 131) {
                        potIndex = -1;
                        potState = -1;
                    }
                }
                // Same one-step restart as checkWaterCollision; a call with no contact resets
                // potState, so a later basin side hit counts as coming from outside.
                if (b >= 0) {
                    launchX = fishX;
                    launchY = fishY;
                    fishY = launchY + (force * sin(angle) >> 14);
                } else {
                    potState = -1;
                }
                targetX = fishX;
                targetY = fishY;
                fishFrames[fishFrame].setPosition(fishX, fishY);
            }
        }
        return b;
    }

    /**
     * Keeps the fish out of tank walls. catchSprite is placed at the fish's top-left and tested
     * pixel by pixel against the left wall image at posX and the right wall image at rightEdge +
     * kind. Returns 0 for a left wall, 1 for a right wall and -1 for none; a hit restarts the arc
     * from the new position and clears waterIndex.
     */
    private byte checkTankCollision() {
        byte b = -1;
        if (catchSprite != null) {
            catchSprite.setPosition(fishX, fishY);
            for (byte b0 = 0; b0 < platformCount; b0++) {
                if (!platforms[b0].isOnScreen()) {
                    continue;
                }
                if (catchSprite.collidesWith(tankParts[0], platforms[b0].posX, platforms[b0].posY, true)) {
                    System.out.println("tank left part collided");
                    // Moving left into the left wall from inside: the fish is placed against its
                    // inner face. At rest (phase 0) it stops facing right so the idle swim turns
                    // around; in flight it slides down at 88 degrees with force 2.
                    if ((angle >= 90) && (angle <= 270)) {
                        System.out.println("00000000000000000" + fishY);
                        if (fishX > platforms[b0].posX) {
                            System.out.println("111111111111111" + fishY);
                            fishX = platforms[b0].posX + tankParts[0].getWidth();
                            if (playPhase == 0) {
                                angle = 0;
                                force = 0;
                            } else {
                                angle = 88;
                                force = 2;
                            }
                            airTime = 0;
                            b = 0;
                            break;
                        }
                    } else if (((angle >= 0) && (angle <= 90)) || ((angle >= 270) && (angle <= 360))) {
                        System.out.println("2222222222222222222" + fishY);
                        if (fishX < (platforms[b0].posX)) {
                            System.out.println("3333333333333333" + fishY);
                            force = 2;
                            fishX = (platforms[b0].posX - fishFrames[fishFrame].getWidth() - 5);
                            angle = 89;
                            airTime = 0;
                            b = 0;
                            break;
                        }
                    }
                } else if (catchSprite.collidesWith(tankParts[1], platforms[b0].rightEdge + platforms[b0].kind, platforms[b0].posY, true)) {
                    System.out.println("tank right part collided:" + angle);
                    if (((angle >= 0) && (angle <= 95)) || ((angle >= 270) && (angle <= 360))) {
                        System.out.println("22222222222222222" + fishY);
                        if (fishX <= (platforms[b0].rightEdge + platforms[b0].kind + 10)) {
                            System.out.println("3333333333333:" + fishY);
                            force = 0;
                            fishX = (platforms[b0].rightEdge + platforms[b0].kind - fishFrames[fishFrame].getWidth());
                            System.out.println("PLAY_MODE:" + playPhase);
                            if (playPhase == 0) {
                                angle = 180;
                            } else {
                                angle = 92;
                                force = 2;
                            }
                            airTime = 0;
                            b = 1;
                            break;
                        }
                    } else if ((angle >= 85) && (angle <= 270)) {
                        System.out.println("00000000000000" + fishY);
                        if (fishX >= (platforms[b0].rightEdge + platforms[b0].kind + 15)) {
                            System.out.println("111111111111" + fishY);
                            force = 2;
                            fishX = (platforms[b0].rightEdge + platforms[b0].kind + fishFrames[fishFrame].getWidth() + 30);
                            angle = 90;
                            airTime = 0;
                            b = 1;
                            break;
                        }
                    }
                }
            }
        }
        if (b >= 0) {
            launchX = fishX;
            launchY = fishY;
            waterIndex = -1;
        }
        targetX = fishX;
        targetY = fishY;
        // fishFrames may be null here once releaseResources has run, hence the check.
        if (fishFrames != null && fishFrames[fishFrame] != null) {
            fishFrames[fishFrame].setPosition(fishX, fishY);
        }
        return b;
    }

    /**
     * Called by the loop 25 frames after a life is lost. With no lives left it goes to the lose
     * screen, which frees the level assets; otherwise it restores the checkpoint position and
     * resting indices saved at the last launch or spray hit, refills the meter and returns to
     * phase 0. respawning is cleared either way.
     */
    private void respawnFish() {
        if (lives == 0) {
            won = false;
            setState(4);
        } else {
            force = 0;
            airTime = 0;
            launchX = fishX = respawnX;
            launchY = fishY = respawnY;
            waterIndex = savedWater;
            // Back in water the fish faces up, as after a normal landing.
            if (waterIndex >= 0) {
                angle = 270;
            }
            platformIndex = savedPlatformIdx;
            potIndex = savedPot;
            lastPlatform = savedPlatform;
            lastHitIndex = savedLastHit;
            targetX = fishX;
            targetY = fishY;
            fishFrames[fishFrame].setPosition(fishX, fishY);
            forceMeter = 100;
            playPhase = 0;
        }
        respawning = false;
    }

    /**
     * Advances the spray animations, moves each spray along its tank and decides which spray is
     * attacking; a hit costs a life and moves the checkpoint to the fish's x on that tank's water
     * line. It also drains the stamina meter while resting on a rock or in a pot. Called every
     * frame in phases 0 and 3.
     */
    private void updateSpray() {
        if (sprayFrames != null) {
            sprayFrame++;
            if (sprayFrame == sprayFrames.length) {
                sprayFrame = 0;
            }
            if (sprayHitIndex >= 0) {
                sprayHitFrame++;
                if (sprayHitFrame == sprayHitFrames.length) {
                    sprayHitFrame = 0;
                }
            }
            sprayHitIndex = -1;
            for (byte b = 0; b < sprayX.length; b++) {
                if (sprayX[b] >= 0) {
                    // Direction 0 moves right 2 pixels per frame and turns at the water's right
                    // end; direction 1 moves left 3 pixels per frame and turns at rightEdge. A
                    // spray attacks when the fish's centre is ahead of its centre in the direction
                    // of travel and less than 40 pixels away.
                    switch (sprayDir[b]) {
                    case 0:
                        sprayX[b] += 2;
                        if (sprayX[b] + sprayFrames[sprayFrame].getWidth() > platforms[sprayPlatform[b]].rightEdge + platforms[sprayPlatform[b]].kind) {
                            sprayDir[b] = 1;
                        }
                        if (fishX + (fishFrames[fishFrame].getWidth() >> 1) > sprayX[b] + (sprayFrames[sprayFrame].getWidth() >> 1) && Math.abs(fishX + (fishFrames[fishFrame].getWidth() >> 1) - (sprayX[b] + (sprayFrames[sprayFrame].getWidth() >> 1))) < 40) {
                            sprayHitIndex = b;
                        }
                        break;
                    case 1:
                        sprayX[b] -= 3;
                        if (sprayX[b] < platforms[sprayPlatform[b]].rightEdge) {
                            sprayDir[b] = 0;
                        }
                        if (fishX + (fishFrames[fishFrame].getWidth() >> 1) < sprayX[b] + (sprayFrames[sprayFrame].getWidth() >> 1) && Math.abs(fishX + (fishFrames[fishFrame].getWidth() >> 1) - (sprayX[b] + (sprayFrames[sprayFrame].getWidth() >> 1))) < 40) {
                            sprayHitIndex = b;
                        }
                        break;
                    }
                    if (sprayHitIndex == b && !caughtBySpray) {
                        int i = fishX + (fishFrames[fishFrame].getWidth() - fishSprite.getWidth() >> 1);
                        int j = fishY + (fishFrames[fishFrame].getHeight() - fishSprite.getHeight() >> 1);
                        fishSprite.setPosition(i, j);
                        // The pixel test uses the attack frame at the position paint last gave it,
                        // since only paint positions sprayHitFrames.
                        if (fishSprite.collidesWith(sprayHitFrames[sprayHitFrame], true) && lives > 0) {
                            lives--;
                            respawning = true;
                            midlet.vibrate();
                            frameCounter = 0;
                            caughtBySpray = true;
                            // The checkpoint moves here, so the fish respawns on this tank rather
                            // than at its last launch point.
                            fishY = platforms[sprayPlatform[b]].bottomEdge;
                            respawnX = fishX;
                            respawnY = fishY;
                            savedWater = waterIndex;
                            savedPlatformIdx = platformIndex;
                            savedPot = potIndex;
                            savedPlatform = lastPlatform;
                            savedLastHit = lastHitIndex;
                            break;
                        }
                    }
                }
            }
            // caughtBySpray gives 40 frames without further spray hits. paint blinks the fish
            // during them.
            if (caughtBySpray) {
                sprayHitIndex = -1;
                if (frameCounter > 40) {
                    frameCounter = 0;
                    caughtBySpray = false;
                }
            }
            // resting on a rock or in a pot slowly drains the meter
            if (platformIndex >= 0 || potIndex >= 0) {
                // One step every 8 frames, so a full meter lasts about 800 frames, at least 32
                // seconds at the loop's 40 ms minimum frame time.
                if ((frameCounter & 7) == 0) {
                    forceMeter--;
                    if (forceMeter == 0) {
                        frameCounter = 0;
                        lives--;
                        respawning = true;
                        midlet.vibrate();
                    }
                }
            }
        }
    }

    /**
     * The game loop: each pass handles pending input for the current state, advances the
     * simulation, requests a repaint and sleeps. It updates only while the canvas is shown in
     * portrait, and it ends when gameThread no longer refers to the running thread.
     */
    public final void run() {
        Thread thread = Thread.currentThread();
        do {
            if (gameThread != thread) {
                break;
            }
            lastFrameTime = System.currentTimeMillis();
            try {
                // In landscape or while hidden the loop only repaints and sleeps, and the frame
                // counter stands still.
                if (getWidth() == screenWidth && isShown()) {
                    frameCounter++;
                    // Input is handled only when not transitioning; otherwise it is thrown away,
                    // so a key pressed during loading is not acted on later.
                    if (!transitioning && getWidth() == screenWidth) {
                        switch (state) {
                        case 0:
                            menu.handleInput(input);
                            break;
                        case 1:
                            // While a respawn is pending, input is discarded.
                            if (respawning) {
                                input = 0;
                                break;
                            }
                            if (input == keyLeft) {
                                input = 0;
                                break;
                            }
                            // The right soft key in any play phase leaves to the menu with
                            // Continue selected, freeing the level assets on the way.
                            if (input == keyRight) {
                                switch (playPhase) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    transitioning = true;
                                    releaseResources();
                                    menu.showContinue = true;
                                    menu.selected = 0;
                                    menu.reset();
                                    setState(0);
                                    transitioning = false;
                                    break;
                                }
                                input = 0;
                                break;
                            }
                            // Keys 1 and 3 aim straight at 260 or 280 degrees with force 5 and
                            // queue KEY_NUM5, so the launch happens on the next frame.
                            if (input == KEY_NUM1) {
                                switch (playPhase) {
                                case 0:
                                    angle = 260;
                                    fishFrame = angle / 10;
                                    fishForce = 5;
                                    keyState = 2;
                                    input = KEY_NUM5;
                                    fishFrames[fishFrame].setPosition(fishX, fishY);
                                    keyCounter = 60;
                                    break;
                                }
                                break;
                            }
                            if (input == KEY_NUM3) {
                                switch (playPhase) {
                                case 0:
                                    angle = 280;
                                    fishFrame = angle / 10;
                                    fishForce = 5;
                                    keyState = 2;
                                    input = KEY_NUM5;
                                    fishFrames[fishFrame].setPosition(fishX, fishY);
                                    keyCounter = 60;
                                    break;
                                }
                                break;
                            }
                            // Key 4 turns the aim one degree toward 180 and key 6 one degree
                            // toward 360. The first press after the fish has been idle with no
                            // force jumps to 250 or 290 and sets force 10, half of which becomes
                            // fishForce.
                            if (input == KEY_NUM4) {
                                switch (playPhase) {
                                case 0:
                                    angle--;
                                    if (angle < 90) {
                                        angle = 360;
                                    }
                                    // Any angle that falls into the lower half ends up at 180 or
                                    // 360, so key aiming stays in the upper half.
                                    if (angle < 180) {
                                        angle = 180;
                                    }
                                    keyState = -1;
                                    if (force == 0 && keyCounter == 0) {
                                        angle = 250;
                                        force = 10;
                                        fishForce = force >> 1;
                                    }
                                    fishFrame = angle / 10;
                                    System.out.println("fishFrameNo:" + fishFrame);
                                    // There are 36 direction frames, so 360 degrees uses frame 0.
                                    if (fishFrame == 36) {
                                        fishFrame = 0;
                                    }
                                    fishFrames[fishFrame].setPosition(fishX, fishY);
                                    keyCounter = 60;
                                    break;
                                }
                                break;
                            }
                            if (input == KEY_NUM6) {
                                switch (playPhase) {
                                case 0:
                                    angle++;
                                    if (angle > 360) {
                                        angle = 360;
                                    }
                                    if (angle < 90) {
                                        angle = 360;
                                    } else if (angle < 180) {
                                        angle = 180;
                                    }
                                    keyState = -1;
                                    System.out.println("fishForce:" + force);
                                    System.out.println("keyCounter:" + keyCounter);
                                    if (force == 0 && keyCounter == 0) {
                                        angle = 290;
                                        force = 10;
                                        fishForce = force >> 1;
                                        System.out.println("KEY_NUM6:KEY_NUM6KEY_NUM6KEY_NUM6");
                                    }
                                    fishFrame = angle / 10;
                                    if (fishFrame == 36) {
                                        fishFrame = 0;
                                    }
                                    fishFrames[fishFrame].setPosition(fishX, fishY);
                                    keyCounter = 60;
                                    break;
                                }
                                break;
                            }
                            // Keys 2 and 8 start charging, counting up or down; the loop moves
                            // force while keyState is 0, and keyReleased ends it.
                            if (input == KEY_NUM2) {
                                switch (playPhase) {
                                case 0:
                                    keyState = 0;
                                    keyCounter = 60;
                                    bForceIncrease = true;
                                    break;

                                default:
                                    input = 0;
                                    break;
                                }
                                break;
                            }
                            if (input == KEY_NUM8) {
                                System.out.println("KEY_NUM8 KEY_NUM8 KEY_NUM8");
                                switch (playPhase) {
                                case 0:
                                    keyState = 0;
                                    keyCounter = 60;
                                    bForceIncrease = false;
                                    break;

                                default:
                                    input = 0;
                                    break;
                                }
                                break;
                            }
                            // KEY_NUM5 launches from phase 0 and, in the camera-pan phases 1 and
                            // 2, returns to the resting fish.
                            if (input == KEY_NUM5) {
                                switch (playPhase) {
                                case 0:
                                    // inside a pot only some launch angles are allowed
                                    if (potIndex >= 0) {
                                        // Pot compartment limits: 1 allows 265 to 309 degrees, 2
                                        // allows 190 to 275, and 0 and 3 allow 191 to 299; any
                                        // other angle cancels the launch and clears the aim.
                                        if (potIndex != 0 && potIndex != 3) {
                                            if (potIndex == 1) {
                                                if (angle < 265 || angle >= 310) {
                                                    keyState = -1;
                                                    keyCounter = 0;
                                                    input = 0;
                                                    force = 0;
                                                    input = 0;
                                                    dragStartX = -1;
                                                    break;
                                                }
                                            } else if (potIndex == 2 && (angle < 190 || angle > 275)) {
                                                keyState = -1;
                                                keyCounter = 0;
                                                input = 0;
                                                force = 0;
                                                input = 0;
                                                dragStartX = -1;
                                                break;
                                            }
                                        } else if (angle <= 190 || angle >= 300) {
                                            keyState = -1;
                                            keyCounter = 0;
                                            input = 0;
                                            force = 0;
                                            input = 0;
                                            dragStartX = -1;
                                            break;
                                        }
                                    }
                                    // Leaving water needs at least force 6, and so does a launch
                                    // from outside any container when no aiming key was used
                                    // recently.
                                    if (waterIndex >= 0) {
                                        if (fishForce < 6) {
                                            fishForce = 6;
                                        }
                                    } else if (keyCounter == 0 && waterIndex == -1 && platformIndex == -1 && potIndex == -1 && fishForce < 6) {
                                        fishForce = 6;
                                    }
                                    // The queued force becomes the arc's force, capped at 14.
                                    force = fishForce;
                                    System.out.println("fishForce111:" + force);
                                    if (force > 0) {
                                        fishForce = 0;
                                        if (force > 14) {
                                            force = 14;
                                        }
                                        airTime = 0;
                                        dragStartX = -1;
                                        stopped = false;
                                        launchX = fishX;
                                        launchY = fishY;
                                        midlet.playSound(1);
                                        // Angles in the lower half are replaced so the fish leaves
                                        // upward: 0 to 90 becomes 350 and 91 to 179 becomes 185.
                                        if (angle >= 0 && angle <= 90) {
                                            angle = 350;
                                        } else if (angle > 90 && angle < 180) {
                                            angle = 185;
                                        }
                                        // The launch point becomes the checkpoint, together with
                                        // the indices of the container the fish is leaving.
                                        respawnX = fishX;
                                        respawnY = fishY;
                                        savedPlatform = lastPlatform;
                                        savedWater = waterIndex;
                                        savedPlatformIdx = platformIndex;
                                        savedPot = potIndex;
                                        savedLastHit = lastHitIndex;
                                        System.out.println("before dontCheckWithCircleTank:" + waterIndex);
                                        System.out.println("fishAngle1:" + angle);
                                        // From a water hazard only 240 to 300 degrees are allowed,
                                        // and from a rock 230 to 310; outside those ranges the
                                        // force is dropped and the fish stays put facing up.
                                        if (waterIndex >= 0) {
                                            switch (hazards[waterIndex].kind) {
                                            case 0:
                                                if (angle < 240 || angle > 300) {
                                                    force = 0;
                                                    angle = 270;
                                                }
                                                break;

                                            case 1:
                                                if (angle < 240 || angle > 300) {
                                                    force = 0;
                                                    angle = 270;
                                                }
                                                break;
                                            }
                                        }
                                        if (platformIndex >= 0) {
                                            if (angle < 230 || angle > 310) {
                                                force = 0;
                                                angle = 270;
                                            }
                                        }
                                        System.out.println("fishAngle input:" + angle);
                                        System.out.println("after dontCheckWithCircleTank:" + waterIndex);
                                        // The bubble animation plays at the launch spot unless the
                                        // fish leaves a pot or a rock; in water it sits on the
                                        // hazard's top edge.
                                        if (bubbleIndicatorFrame == -1 && potIndex == -1 && platformIndex == -1) {
                                            bubbleIndicatorX = fishX - (bubbleIndicator.frames[0].getWidth() + bubbleIndicator.offsetXs[0] >> 1);
                                            if (waterIndex >= 0) {
                                                bubbleIndicatorY = hazards[waterIndex].topEdge - (bubbleIndicator.frames[0].getHeight() + bubbleIndicator.offsetYs[0]);
                                            } else {
                                                bubbleIndicatorY = (fishY - bubbleIndicator.frames[0].getHeight() + bubbleIndicator.offsetYs[0]) - 33;
                                            }
                                            bubbleIndicatorFrame = 0;
                                        }
                                        keyCounter = 0;
                                        keyState = -1;
                                        input = 0;
                                        // Only a launch that kept its force enters flight;
                                        // otherwise the phase stays 0.
                                        if (force > 0) {
                                            playPhase = 3;
                                        }
                                    } else {
                                        force = 0;
                                    }
                                    dragStartX = -1;
                                    break;

                                case 1:
                                case 2:
                                    resetFish();
                                    break;
                                }
                                input = 0;
                            }
                            break;

                        // Result screen: input is ignored for the first 20 frames. KEY_NUM5 acts
                        // on the selection, 0 reloading the level behind a transition and 1
                        // freeing this screen's assets and returning to the menu; keys 2 and 8
                        // toggle between the two.
                        case 4:
                            if (frameCounter > 20) {
                                if (input == KEY_NUM5) {
                                    if (buttonSelection == 0) {
                                        menu.proceed = true;
                                        transitioning = true;
                                        input = 0;
                                        frameCounter = 0;
                                        repaint();
                                        launchLoader();
                                    } else if (buttonSelection == 1) {
                                        winBackground = loseBackground = null;
                                        if (tryAgainButton != null) {
                                            tryAgainButton.images[0] = tryAgainButton.images[1] = null;
                                            tryAgainButton = null;
                                        }
                                        System.gc();
                                        menu.showContinue = false;
                                        setState(0);
                                    }
                                } else if ((input == KEY_NUM2) || (input == KEY_NUM8)) {
                                    buttonSelection = (byte) ((buttonSelection + 1) % 2);
                                }
                            }
                            input = 0;
                            break;

                        // Start message: KEY_NUM5 begins play, and when menu.proceed is set the
                        // phase also restarts at 0.
                        case 5:
                            if (input == KEY_NUM5) {
                                state = 1;
                                if (menu.proceed) {
                                    playPhase = 0;
                                }
                            }
                            input = 0;
                            break;
                        }
                    } else {
                        input = 0;
                    }
                    // Per-frame simulation, run whether or not input was handled in this pass.
                    switch (state) {
                    case 0:
                        switch (menu.state) {
                        case 0:
                            // The splash screen lasts 60 frames before the menu proper. paint
                            // switches from the splash to the loading image at frame 40. The
                            // menu opens before the two images are dropped, so paint has moved on.
                            if (frameCounter > 60) {
                                menu.setState(1);
                                menu.loadingBackground = null;
                                menu.splashImage = null;
                            }
                            break;
                        }
                        break;

                    case 1:
                        // Once won, the level stops updating and the result screen follows after
                        // 20 frames.
                        if (!won) {
                            if (bubbleIndicatorFrame >= 0) {
                                bubbleIndicatorFrame++;
                                if (bubbleIndicatorFrame == bubbleIndicator.frames.length) {
                                    bubbleIndicatorFrame = -1;
                                }
                            }
                            switch (playPhase) {
                            // Phase 0: the fish is resting or swimming along a tank. Respawns wait
                            // 25 frames, an active drag pauses the fish's updates, and resting or
                            // aiming runs the force gauge; otherwise the fish swims 2 pixels per
                            // frame.
                            case 0:
                                updateSpray();
                                if (respawning) {
                                    if (frameCounter > 25) {
                                        respawnFish();
                                    }
                                    break;
                                }
                                if (dragStartX >= 0) {
                                    if ((frameCounter & 1) == 0) {
                                        System.gc();
                                    }
                                    break;
                                }
                                // Resting in a container or recently aimed: the key countdown
                                // ticks, and while charging the gauge moves on even frames, rising
                                // to 28 with a jump to at least 10, or falling to 0, reversing at
                                // either end. fishForce is half the gauge, so 27 gives 13.
                                if (keyCounter != 0 || waterIndex != -1 || platformIndex != -1 || potIndex != -1) {
                                    keyCounter--;
                                    if (keyCounter < 0) {
                                        keyCounter = 0;
                                    }
                                    if (keyState == 0) {
                                        keyCounter = 60;
                                        if ((frameCounter & 1) == 0) {
                                            if (bForceIncrease) {
                                                force++;
                                                if (force > 28) {
                                                    force = 28;
                                                    bForceIncrease = false;
                                                } else if (force < 10) {
                                                    force = 10;
                                                }
                                            } else {
                                                force--;
                                                if (force < 0) {
                                                    force = 0;
                                                    bForceIncrease = true;
                                                }
                                            }
                                        }
                                        fishForce = force >> 1;
                                        if (fishForce > 14) {
                                            fishForce = 14;
                                            System.out.println("tempFishForce:" + fishForce);
                                        }
                                    }
                                    break;
                                }
                                // Idle in tank water: the fish faces left if aimed anywhere in the
                                // left half, otherwise right, has no force, and moves 2 pixels; 2
                                // * sin(90) >> 14 is 2 at angle 0 and -2 at 180. Tank walls turn
                                // it around.
                                fishForce = 0;
                                if (angle > 90 && angle < 270) {
                                    angle = 180;
                                    fishFrame = 18;
                                } else {
                                    angle = 0;
                                    fishFrame = 0;
                                }
                                force = 0;
                                fishX += 2 * sin(90 - angle) >> 14;
                                launchX = fishX;
                                // The other checks only run when no tank wall was touched this
                                // frame.
                                if (catchSprite != null && checkTankCollision() == -1) {
                                    checkPlatformCollisions();
                                    checkWaterCollision();
                                    checkPotCollision();
                                }
                                targetX = fishX;
                                launchX = fishX;
                                airTime = 0;
                                updateCamera();
                                break;

                            // Phase 1 pans right 15 pixels per frame until the view reaches the
                            // level end; phase 2 pans back left while moving the target down, then
                            // hands control back through resetFish.
                            case 1:
                                if (targetX < worldWidth - (screenWidth >> 1)) {
                                    targetX += 15;
                                }
                                break;

                            case 2:
                                targetY += 30;
                                if (targetX > screenWidth >> 1) {
                                    targetX -= 15;
                                } else {
                                    resetFish();
                                }
                                break;

                            // Flight: move first, then tank water and hazards; the pot is checked
                            // only when no hazard was touched.
                            case 3:
                                updateSpray();
                                if (respawning) {
                                    if (frameCounter > 25) {
                                        respawnFish();
                                    }
                                } else {
                                    updateFlight();
                                    if (force > 0) {
                                        checkPlatformCollisions();
                                        if (force > 0) {
                                            if (checkWaterCollision() == -1) {
                                                checkPotCollision();
                                            }
                                        }
                                    }
                                    // The obstacle checks stop at the first one that reports a
                                    // hit, in this order; creatures and the exit are only checked
                                    // in frames with no obstacle bounce.
                                    if (checkSeaweedCollision() == -1 &&
                                        checkJellyfishCollision() == -1 && checkRockCollision() == -1 &&
                                        checkReefCollision() == -1 && checkReedCollision() == -1 &&
                                        checkSpikeCollision() == -1) {
                                        checkCreatureCollision();
                                        // The exit zone is 100 by 35 pixels starting at (exitX +
                                        // 53, exitY + 34); reaching it snaps the fish to the
                                        // exit's centre.
                                        if (fishX > exitX + 53 && fishX < exitX + 53 + 100 && fishY > exitY + 34 && fishY < exitY + 34 + 35) {
                                            won = true;
                                            frameCounter = 0;
                                            fishX = exitX + (exitImage.getWidth() >> 1);
                                            fishY = exitY + (exitImage.getHeight() >> 1);
                                        }
                                    }
                                    checkCoinCollision();
                                    // The swim animation advances one frame per flight frame,
                                    // wrapped to the current direction's length.
                                    if (swimFrames != null) {
                                        swimFrameIndex++;
                                        if (swimFrameIndex >= swimFrames[fishFrame].length) {
                                            swimFrameIndex = 0;
                                        }
                                        swimFrames[fishFrame][swimFrameIndex].setPosition(fishX, fishY);
                                    }
                                }
                                break;
                            }
                            // Background animation runs in every play phase: the idle fish each
                            // frame, jellyfish and seaweed every third frame, then bubbles,
                            // creatures and drops.
                            if (idleFrames != null) {
                                idleFrameIndex++;
                                if (idleFrameIndex == idleFrames.length) {
                                    idleFrameIndex = 0;
                                }
                                if (frameCounter % 3 == 0) {
                                    jellyfishFrame = (jellyfishFrame + 1) % jellyfishAnim.length;
                                    seaweedFrame = (seaweedFrame + 1) % seaweedSet.frames.length;
                                }
                                fishFrames[fishFrame].setPosition(fishX, fishY);
                                for (byte b = 0; b < bubbleX.length; b++) {
                                    if (bubbleX[b] >= 0) {
                                        // A taken bubble plays its animation, then its x is set to
                                        // -1 and it disappears. An untaken one is collected by
                                        // pixel overlap with the fish for 500 points and a random
                                        // 0 or 1 extra life when lives are below 6.
                                        if (bubbleTaken[b]) {
                                            bubbleTakenTimer++;
                                            if (bubbleTakenTimer == bubbleSet.frames.length) {
                                                bubbleTakenTimer = 0;
                                                bubbleTaken[b] = false;
                                                bubbleX[b] = -1;
                                            }
                                        } else if (fishFrames[fishFrame].collidesWith(bubbleSet.frames[0], bubbleX[b] + bubbleSet.offsetXs[0], bubbleY, true)) {
                                            bubbleTaken[b] = true;
                                            bubbleTakenTimer = 0;
                                            score += 500;
                                            midlet.playSound(2);
                                            if (lives < 6) {
                                                lives += Math.abs(random.nextInt() % 2);
                                            }
                                        }
                                    }
                                }
                                // Creatures update every other frame: idle ones wait on frame 0
                                // until a 1 in 10 chance starts their idle cycle; other states
                                // play once and return to idle, except state 5, which is parked at
                                // frame 50.
                                if ((frameCounter & 1) == 0) {
                                    for (byte b1 = 0; b1 < creatureX.length; b1++) {
                                        if (creatureX[b1] < 0) {
                                            continue;
                                        }
                                        if (creatureState[b1] == 0) {
                                            if (creatureFrame[b1] == 0) {
                                                if (Math.abs(random.nextInt() % 10) == 1) {
                                                    creatureFrame[b1] = (byte) (creatureFrame[b1] + 1);
                                                    if (creatureFrame[b1] == creatureAnims[creatureState[b1]].frames.length) {
                                                        creatureFrame[b1] = 0;
                                                    }
                                                }
                                            } else {
                                                creatureFrame[b1] = (byte) (creatureFrame[b1] + 1);
                                                if (creatureFrame[b1] == creatureAnims[creatureState[b1]].frames.length) {
                                                    creatureFrame[b1] = 0;
                                                }
                                            }
                                        } else {
                                            creatureFrame[b1] = (byte) (creatureFrame[b1] + 1);
                                            if (creatureFrame[b1] >= creatureAnims[creatureState[b1]].frames.length) {
                                                if (creatureState[b1] != 5) {
                                                    creatureFrame[b1] = 0;
                                                    creatureState[b1] = 0;
                                                } else {
                                                    creatureFrame[b1] = 50;
                                                }
                                            }
                                        }
                                        // About one chance in 200 per update sends an idle
                                        // creature into state 4, and about one in 500 starts state
                                        // 5 for a creature on screen.
                                        if (Math.abs(random.nextInt() % 200) == 3) {
                                            if (creatureState[b1] == 0) {
                                                creatureFrame[b1] = 0;
                                                creatureState[b1] = 4;
                                            }
                                            continue;
                                        }
                                        if (creatureState[b1] != 5 && Math.abs(random.nextInt() % 500) == 5 && creatureX[b1] < cameraX + screenWidth && creatureX[b1] + 115 > cameraX) {
                                            creatureFrame[b1] = 0;
                                            creatureState[b1] = 5;
                                        }
                                    }
                                }
                                // Drops move every third frame between y 0 and -height, reversing
                                // at each end.
                                if (frameCounter % 3 == 0) {
                                    for (byte b2 = 0; b2 < dropX.length; b2++) {
                                        if (dropDir[b2] == 0) {
                                            dropY[b2] += dropSpeed[b2];
                                            if (dropY[b2] > 0) {
                                                dropY[b2] = 0;
                                                dropDir[b2] = 1;
                                            }
                                        } else {
                                            dropY[b2] -= dropSpeed[b2];
                                            if (dropY[b2] < -dropImage.getHeight()) {
                                                dropY[b2] = -dropImage.getHeight();
                                                dropDir[b2] = 0;
                                            }
                                        }
                                    }
                                }
                            }
                            updateCamera();
                        } else {
                            if (frameCounter > 20) {
                                setState(4);
                            }
                        }
                        break;
                    }
                }
                repaint();
                // If the frame took under 40 ms the loop sleeps a full 40 ms, otherwise it goes on
                // at once, so each pass takes at least 40 ms. Exceptions are printed and the loop
                // keeps running.
                lastFrameTime = System.currentTimeMillis() - lastFrameTime;
                if (lastFrameTime < 40L) {
                    Thread.sleep(40L);
                }
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        } while (true);
    }

    /**
     * At rest, fishFrame 0 and 18 use the idle animation, with 18 mirrored.
     * Other aim angles show the direction frame. In flight the swim frame is drawn unless a
     * respawn is pending.
     */
    private void drawFish(Graphics g) {
        if (force == 0 || playPhase == 0) {
            if (fishFrame == 0) {
                idleFrames[idleFrameIndex].setTransform(Sprite.TRANS_NONE);
                idleFrames[idleFrameIndex].setPosition(fishX, fishY);
                idleFrames[idleFrameIndex].paint(g);
            } else if (fishFrame == 18) {
                idleFrames[idleFrameIndex].setTransform(Sprite.TRANS_NONE);
                idleFrames[idleFrameIndex].setTransform(Sprite.TRANS_MIRROR);
                idleFrames[idleFrameIndex].setPosition(fishX, fishY);
                idleFrames[idleFrameIndex].paint(g);
            } else {
                fishFrames[fishFrame].paint(g);
            }
            // dotted preview of the launch path
            if (fishForce > 0 && (keyState != 2 || input != KEY_NUM5)) {
                trailIndex = 0;
                trailAngle = angle;
                // When the aim is in the lower half the dots run flat without gravity, and drawing
                // the preview also changes fishFrame to 18 or 0.
                if (trailAngle > 90 && trailAngle < 180) {
                    trailAngle = 180;
                    fishFrame = 18;
                    for (byte b = 0; b < 20; b++) {
                        trailIndex++;
                        trailX = fishX + ((fishForce << 1) * (sin(90 - trailAngle) * trailIndex) >> 14);
                        trailY = fishY + ((fishForce << 1) * (sin(trailAngle) * trailIndex) >> 14);
                        g.drawImage(trailImage, trailX + 10, trailY + 10, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (trailAngle >= 0 && trailAngle <= 90) {
                    trailAngle = 0;
                    fishFrame = 0;
                    for (byte b0 = 0; b0 < 20; b0++) {
                        trailIndex++;
                        trailX = fishX + ((fishForce << 1) * (sin(90 - trailAngle) * trailIndex) >> 14);
                        trailY = fishY + ((fishForce << 1) * (sin(trailAngle) * trailIndex) >> 14);
                        g.drawImage(trailImage, trailX + 10, trailY + 10, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    for (byte b1 = 0; b1 < 20; b1++) {
                        trailIndex++;
                        trailX = fishX + ((fishForce << 1) * (sin(90 - trailAngle) * trailIndex) >> 14);
                        // Uses the same arc as updateFlight with fishForce, so the dots match the
                        // first 20 frames of a launch at this force. Each dot is centred.
                        trailY = (fishY + ((fishForce << 1) * (sin(trailAngle) * trailIndex) >> 14)) + ((10 * trailIndex * trailIndex) / 10 >> 1);
                        g.drawImage(trailImage, trailX + 10, trailY + 10, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        } else if (!respawning || playPhase != 3) {
            swimFrames[fishFrame][swimFrameIndex].paint(g);
        }
        // The exit's middle strip is drawn again over the fish, clipped to start at (exitX + 53,
        // exitY + 48) and to be exitImage width - 106 wide, then the clip goes back to the camera
        // window in world coordinates.
        g.setClip(exitX + 53, exitY + 48, (exitImage.getWidth() - 106), screenHeight);
        g.drawImage(exitImage, exitX, exitY, Graphics.TOP | Graphics.LEFT);
        g.setClip(cameraX, cameraY, screenWidth, screenHeight);
    }

    /**
     * Draws the current state from the fields run() maintains. In landscape it only shows a
     * message; during a transition it draws the first 3 frames, then frees images the coming state
     * no longer uses.
     */
    public final void paint(Graphics g) {
        if (getWidth() != screenWidth) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.setFont(TextUtil.titleFont);
            TextUtil.drawWrapped("Landscape view is not supported. Please switch back to Portrait view", g, 10, (getHeight() >> 1) -  20, getWidth() - 20, 1);
        } else if (!transitioning || frameCounter <= 3) {
            g.setClip(0, 0, viewWidth, viewHeight);
            g.setColor(0x636552);
            g.fillRect(0, 0, viewWidth, viewHeight);
            switch (state) {
            default:
                break;

            case 0: {
                g.setFont(menu.menuFont);
                switch (menu.state) {
                case 0:
                    // The splash shows on white for 40 frames, then the loading image until run()
                    // opens the menu after frame 60.
                    if (frameCounter < 40) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, menu.width, menu.height);
                        g.drawImage(menu.splashImage, menu.width >> 1, menu.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(menu.loadingBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                    }
                    break;

                case 1:
                    g.drawImage(menu.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(menu.bottomImage, 0, menu.height - menu.bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    if (menu.showContinue) {
                        menu.continueButton.paint(g);
                    }
                    menu.playButton.paint(g);
                    menu.helpButton.paint(g);
                    menu.scoresButton.paint(g);
                    menu.moreButton.paint(g);
                    menu.quitButton.paint(g);
                    // The selected button is drawn a second time in its pressed look by switching
                    // its state to 1 for one paint call and then back.
                    switch (menu.selected) {
                    case 0:
                        if (menu.showContinue && menu.continueButton.state == 0) {
                            menu.continueButton.state = 1;
                            menu.continueButton.paint(g);
                            menu.continueButton.state = 0;
                        }
                        break;

                    case 1:
                        if (menu.playButton.state == 0) {
                            menu.playButton.state = 1;
                            menu.playButton.paint(g);
                            menu.playButton.state = 0;
                        }
                        break;

                    case 2:
                        if (menu.helpButton.state == 0) {
                            menu.helpButton.state = 1;
                            menu.helpButton.paint(g);
                            menu.helpButton.state = 0;
                        }
                        break;

                    case 3:
                        if (menu.scoresButton.state == 0) {
                            menu.scoresButton.state = 1;
                            menu.scoresButton.paint(g);
                            menu.scoresButton.state = 0;
                        }
                        break;

                    case 4:
                        if (menu.moreButton.state == 0) {
                            menu.moreButton.state = 1;
                            menu.moreButton.paint(g);
                            menu.moreButton.state = 0;
                        }
                        break;

                    case 5:
                        if (menu.quitButton.state == 0) {
                            menu.quitButton.state = 1;
                            menu.quitButton.paint(g);
                            menu.quitButton.state = 0;
                        }
                        break;
                    }
                    break;

                // Options screen: shows the on or off button for sound and for vibration,
                // highlighting the selected toggle the same way.
                case 3:
                    g.drawImage(menu.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(menu.helpButton.images[0], menu.width >> 1, 70, Graphics.HCENTER | Graphics.VCENTER);
                    if (menu.soundOn) {
                        menu.soundOnButton.paint(g);
                    } else {
                        menu.soundOffButton.paint(g);
                    }
                    if (menu.vibrationOn) {
                        menu.musicOnButton.paint(g);
                    } else {
                        menu.musicOffButton.paint(g);
                    }
                    if (menu.selectedToggle == 0) {
                        if (menu.soundOn) {
                            if (menu.soundOnButton.state == 0) {
                                menu.soundOnButton.state = 1;
                                menu.soundOnButton.paint(g);
                                menu.soundOnButton.state = 0;
                            }
                        } else if (menu.soundOffButton.state == 0) {
                            menu.soundOffButton.state = 1;
                            menu.soundOffButton.paint(g);
                            menu.soundOffButton.state = 0;
                        }
                    } else if (menu.selectedToggle == 1) {
                        if (menu.vibrationOn) {
                            if (menu.musicOnButton.state == 0) {
                                menu.musicOnButton.state = 1;
                                menu.musicOnButton.paint(g);
                                menu.musicOnButton.state = 0;
                            }
                        } else if (menu.musicOffButton.state == 0) {
                            menu.musicOffButton.state = 1;
                            menu.musicOffButton.paint(g);
                            menu.musicOffButton.state = 0;
                        }
                    }
                    menu.backButton.paint(g);
                    break;

                // Scrollable text, drawn clipped to textArea with labelY as its scroll position;
                // the up arrow shows when scrolled down and the down arrow when more text lies
                // below.
                case 4:
                    g.drawImage(menu.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(menu.scoresButton.images[0], menu.width >> 1, 21, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(menu.textArea.x, menu.textArea.y, menu.textArea.width, menu.textArea.height);
                    g.setColor(0xffffff);
                    g.setFont(TextUtil.bodyFont);
                    TextUtil.drawWrapped(menu.textArea.label, g, menu.textArea.labelX, menu.textArea.labelY, menu.textArea.width, 0);
                    g.setClip(0, 0, menu.width, menu.height);
                    if (menu.textArea.labelY < menu.textArea.y) {
                        g.drawImage(menu.upArrow, menu.width >> 1, menu.height - 20, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if ((menu.textArea.labelY + ((menu.lineCount * TextUtil.lineHeight) - menu.textArea.height)) > menu.textArea.y) {
                        g.drawImage(menu.downArrow, menu.width >> 1, menu.height - 9, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    menu.backButton.paint(g);
                    break;

                case 5:
                    g.drawImage(menu.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(menu.moreButton.images[0], menu.width >> 1, 70, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(menu.logoImage, menu.width >> 1, (menu.height >> 1) + 30, Graphics.HCENTER | Graphics.VCENTER);
                    menu.backButton.paint(g);
                    break;
                }
                break;
            }

            // Result screen: the buttons appear after 10 frames, with the selected one drawn again
            // pressed; while transitioning the loading image covers the try again button.
            case 4:
                if (won) {
                    g.drawImage(winBackground, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

                } else {
                    g.drawImage(loseBackground, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (transitioning) {
                    g.drawImage(menu.centerImage, screenWidth >> 1, tryAgainButton.y, Graphics.HCENTER | Graphics.VCENTER);

                }
                if (frameCounter > 10) {
                    tryAgainButton.paint(g);
                    fireButton.paint(g);
                    if (buttonSelection == 0) {
                        if (tryAgainButton.state == 0) {
                            tryAgainButton.state = 1;
                            tryAgainButton.paint(g);
                            tryAgainButton.state = 0;
                        }
                    } else if (buttonSelection == 1) {
                        if (fireButton.state == 0) {
                            fireButton.state = 1;
                            fireButton.paint(g);
                            fireButton.state = 0;
                        }
                    }
                }
                break;

            case 5:
                if (transitioning) {
                    g.drawImage(menu.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(menu.bottomImage, 0, screenHeight - menu.bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    System.out.println("welcomeeeeee");
                    g.drawImage(menu.centerImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                // otherwise the level is drawn under the start message
            case 1:
            case 2:
                g.setFont(font);
                // World objects are drawn in world coordinates by translating by the camera; the
                // translation is undone before the HUD.
                g.translate(-cameraX, -cameraY);
                g.setClip(cameraX, cameraY, screenWidth, screenHeight);
                if (background != null) {
                    g.drawImage(background, backgroundX, groundY -
                     backgroundOffset, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(background, backgroundX + screenWidth, groundY - backgroundOffset, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(cameraX, cameraY, screenWidth, screenHeight);
                // Culling loops skip entries off the left and stop at the first one past the right
                // edge, which assumes increasing x.
                for (byte b4 = 0; b4 < reedX.length; b4++) {
                    if (reedX[b4] < 0) {
                        continue;
                    }
                    if (reedX[b4] < cameraX + screenWidth && reedX[b4] + reedImage.getWidth() > cameraX) {
                        g.drawImage(reedImage, reedX[b4], reedY[b4], Graphics.TOP | Graphics.LEFT);
                    } else if (reedX[b4] > cameraX + screenWidth) {
                        break;
                    }
                }
                if (bubbleX != null) {
                    for (byte b5 = 0; b5 < bubbleX.length; b5++) {
                        if (bubbleX[b5] < 0) {
                            continue;
                        }
                        if (bubbleX[b5] < cameraX + screenWidth && bubbleX[b5] + (bubbleSet.frames[0].getWidth() + bubbleSet.offsetXs[0]) > cameraX) {
                            bubbleSet.setOffset(bubbleX[b5], bubbleY);
                            if (bubbleTaken[b5]) {
                                bubbleSet.drawFrame(g, bubbleTakenTimer);
                            } else {
                                bubbleSet.drawFrame(g, 0);
                            }
                        } else if (bubbleX[b5] > cameraX + screenWidth) {
                            break;
                        }
                    }
                }
                if (potX < cameraX + screenWidth && potX + potImage.getWidth() > cameraX) {
                    g.drawImage(potImage, potX, potY, Graphics.TOP | Graphics.LEFT);
                }
                if (exitX < cameraX + screenWidth && exitX + exitImage.getWidth() > cameraX) {
                    g.drawImage(exitImage, exitX, exitY, Graphics.TOP | Graphics.LEFT);
                }
                // Five banners drawn at fixed offsets from hazards 24 to 33, without culling.
                g.drawImage(bannerImage, hazards[24].posX - 58, 27, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bannerImage, hazards[27].posX - 58, 27, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bannerImage, hazards[29].posX + 108, 44, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bannerImage, hazards[31].posX + 93, 44, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bannerImage, hazards[33].posX + 100, 44, Graphics.TOP | Graphics.LEFT);
                for (byte b6 = 0; b6 < creatureX.length; b6++) {
                    if (creatureX[b6] < 0) {
                        continue;
                    }
                    if (creatureX[b6] < cameraX + screenWidth && creatureX[b6] + 115 > cameraX) {
                        // Creature states 1, 3, 4 and 5 draw with shifted offsets; state 5 is
                        // skipped once parked past its last frame.
                        if (creatureState[b6] == 0 || creatureState[b6] == 2) {
                            creatureAnims[creatureState[b6]].setOffset(creatureX[b6], creatureY[b6]);
                            creatureAnims[creatureState[b6]].drawFrame(g, creatureFrame[b6]);
                        } else if (creatureState[b6] == 1) {
                            creatureAnims[creatureState[b6]].setOffset(creatureX[b6] - 24, creatureY[b6]);
                            creatureAnims[creatureState[b6]].drawFrame(g, creatureFrame[b6]);
                        } else if (creatureState[b6] == 3) {
                            creatureAnims[creatureState[b6]].setOffset(creatureX[b6], creatureY[b6] - 18);
                            creatureAnims[creatureState[b6]].drawFrame(g, creatureFrame[b6]);
                        } else if (creatureState[b6] == 4) {
                            creatureAnims[creatureState[b6]].setOffset(creatureX[b6] - 3, creatureY[b6]);
                            creatureAnims[creatureState[b6]].drawFrame(g, creatureFrame[b6]);
                        } else if (creatureState[b6] == 5) {
                            if (creatureFrame[b6] < creatureAnims[creatureState[b6]].frames.length) {
                                creatureAnims[creatureState[b6]].setOffset(creatureX[b6] - 47, creatureY[b6] - 49);
                                creatureAnims[creatureState[b6]].drawFrame(g, creatureFrame[b6]);
                            }
                        } else {
                            creatureAnims[creatureState[b6]].setOffset(creatureX[b6], creatureY[b6]);
                            creatureAnims[creatureState[b6]].drawFrame(g, creatureFrame[b6]);
                        }
                    } else if (creatureX[b6] > cameraX + screenWidth) {
                        break;
                    }
                }
                for (byte b7 = 0; b7 < dropX.length; b7++) {
                    if (dropX[b7] < cameraX + screenWidth && dropX[b7] + dropImage.getWidth() > cameraX) {
                        g.drawImage(dropImage, dropX[b7], dropY[b7], Graphics.TOP | Graphics.LEFT);

                    } else if (dropX[b7] > cameraX + screenWidth) {
                        break;
                    }
                }
                if (reefX != null) {
                    for (byte b8 = 0; b8 < reefX.length; b8++) {
                        if (reefX[b8] < cameraX + screenWidth && reefX[b8] + reefLowImage.getWidth() > cameraX) {
                            // The reef image is chosen by y as in checkReefCollision; both compare
                            // with 160 once groundY equals screenHeight.
                            if (reefY[b8] < groundY >> 1) {
                                g.drawImage(reefLowImage, reefX[b8], reefY[b8], Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(reefHighImage, reefX[b8], reefY[b8], Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (reefX[b8] > cameraX + screenWidth) {
                            break;
                        }
                    }
                }
                for (byte b9 = 0; b9 < jellyfishX.length; b9++) {
                    if (jellyfishX[b9] < cameraX + screenWidth && jellyfishX[b9] + (jellyfishSet.frames[jellyfishAnim[jellyfishFrame]].getWidth() + jellyfishSet.offsetXs[jellyfishAnim[jellyfishFrame]]) > cameraX) {
                        jellyfishSet.setOffset(jellyfishX[b9], jellyfishY);
                        jellyfishSet.drawFrame(g, jellyfishAnim[jellyfishFrame]);
                    } else if (jellyfishX[b9] > cameraX + screenWidth) {
                        break;
                    }
                }
                for (byte b10 = 0; b10 < seaweedX.length; b10++) {
                    if (seaweedX[b10] < cameraX + screenWidth && seaweedX[b10] + seaweedSet.frames[0].getWidth() > cameraX) {
                        seaweedSet.setOffset(seaweedX[b10], seaweedY);
                        seaweedSet.drawFrame(g, seaweedFrame);
                    } else if (seaweedX[b10] > cameraX + screenWidth) {
                        break;
                    }
                }
                for (byte b11 = 0; b11 < platformCount; b11++) {
                    Obstacle platform = platforms[b11];
                    if (platform.isOnScreen()) {
                        // Each tank is drawn as filled bands around its water span, with the wall
                        // images on each side.
                        g.setColor(52991);
                        g.fillRect(platform.rightEdge, platform.bottomEdge, platform.kind + 23, platform.height);
                        g.setColor(9210735);
                        g.fillRect(platform.rightEdge - 6, platform.posY + 1, platform.kind + 40, 2);
                        g.setColor(0);
                        g.fillRect(platform.rightEdge - 6, (platform.posY + 1) + 2, platform.kind + 40, 1);
                        g.setColor(39359);
                        g.fillRect(platform.rightEdge, platform.bottomEdge + platform.height, platform.kind, 1);
                        g.setColor(0);
                        g.fillRect(platform.rightEdge, (platform.bottomEdge + platform.height) + 1, platform.kind, 1);
                        g.setColor(2497557);
                        g.fillRect(platform.rightEdge, (platform.bottomEdge + platform.height) + 2, platform.kind, 6);
                        g.setColor(0);
                        g.fillRect(platform.rightEdge, (platform.bottomEdge + platform.height) + 8, platform.kind, 1);
                        g.setColor(9210475);
                        g.fillRect(platform.rightEdge, (platform.bottomEdge + platform.height) + 9, platform.kind, 1);
                        g.drawImage(tankParts[0], platform.posX, platform.posY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(tankParts[1], (platform.rightEdge + platform.kind) - 1, platform.posY, Graphics.TOP | Graphics.LEFT);
                        g.setClip((platform.rightEdge + 5), platform.bottomEdge, (platform.kind + 23), (platform.height + 5));
                        // Water tiles are clipped to the water span, and kind / tile width + 2
                        // tiles are enough to cover it.
                        int i = (platform.kind / waterTile.getWidth()) + 2;
                        for (byte b12 = 0; b12 < i; b12++) {
                            g.drawImage(waterTile, platform.posX + (b12 * waterTile.getWidth()), ((platform.bottomEdge + platform.height) - waterTile.getHeight()) + 3, Graphics.TOP | Graphics.LEFT);

                        }

                        g.setClip(cameraX, cameraY, screenWidth, screenHeight);
                        for (byte b13 = 0; b13 < platform.slotX.length; b13++) {
                            if (platform.slotX[b13] >= 0) {
                                g.drawImage(plantImages[platform.flip], platform.slotX[b13], platform.laneY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                // Sprays moving right are mirrored, and the attacking spray draws its attack
                // frames instead of its normal ones.
                for (byte b14 = 0; b14 < sprayX.length; b14++) {
                    if (sprayX[b14] < 0) {
                        continue;
                    }
                    if (sprayX[b14] < cameraX + screenWidth && sprayX[b14] + sprayFrames[0].getWidth() > cameraX) {
                        if (sprayHitIndex == b14) {
                            switch (sprayDir[b14]) {
                            case 0:
                                sprayHitFrames[sprayHitFrame].setTransform(Sprite.TRANS_NONE);
                                sprayHitFrames[sprayHitFrame].setTransform(Sprite.TRANS_MIRROR);
                                break;

                            case 1:
                                sprayHitFrames[sprayHitFrame].setTransform(Sprite.TRANS_NONE);
                                break;
                            }
                            sprayHitFrames[sprayHitFrame].setPosition(sprayX[b14], sprayY[b14]);
                            sprayHitFrames[sprayHitFrame].paint(g);
                        } else {
                            switch (sprayDir[b14]) {
                            case 0:
                                sprayFrames[sprayFrame].setTransform(Sprite.TRANS_NONE);
                                sprayFrames[sprayFrame].setTransform(Sprite.TRANS_MIRROR);
                                break;

                            case 1:
                                sprayFrames[sprayFrame].setTransform(Sprite.TRANS_NONE);
                                break;
                            }
                            sprayFrames[sprayFrame].setPosition(sprayX[b14], sprayY[b14]);
                            sprayFrames[sprayFrame].paint(g);
                        }
                    }
                }
                // Hazards are drawn in two layers with the fish between them: back images first,
                // then the fish, then the front images and plants, so a fish inside appears behind
                // the front.
                for (byte b15 = 0; b15 < hazardCount; b15++) {
                    Hazard hazard = hazards[b15];
                    if (hazard.isOnScreen()) {
                        g.drawImage(hazardImages[hazard.kind][0], hazard.posX, hazard.posY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(cameraX, cameraY, screenWidth, screenHeight);
                // after a hit the fish blinks
                if (!caughtBySpray || (frameCounter > 20 && lives > 0 && (frameCounter & 1) == 0)) {
                    drawFish(g);
                }
                for (byte b16 = 0; b16 < hazardCount; b16++) {
                    Hazard hazard = hazards[b16];
                    if (hazard.isOnScreen()) {
                        g.drawImage(hazardImages[hazard.kind][1], hazard.posX, hazard.posY, Graphics.TOP | Graphics.LEFT);
                        if (hazard.iconX >= 0) {
                            g.drawImage(plantImages[hazard.iconIndex], hazard.iconX, hazard.iconY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                for (byte b17 = 0; b17 < rockX.length; b17++) {
                    if (rockX[b17] >= 0) {
                        if (rockX[b17] < cameraX + screenWidth && rockX[b17] + rockImages[rockType[b17]].getWidth() > cameraX) {
                            g.drawImage(rockImages[rockType[b17]], rockX[b17], rockY[b17], Graphics.TOP | Graphics.LEFT);

                        } else if (rockX[b17] > cameraX + screenWidth) {
                            break;
                        }
                    }
                }
                // Stamina bar: forceMeter / 2 pixels filled inside a 50 pixel frame, placed by
                // rock type, or above the fish in a pot.
                if (platformIndex >= 0) {
                    if (rockType[platformIndex] == 0) {
                        g.setColor(65280);
                        g.fillRect(rockX[platformIndex] + 72, rockY[platformIndex] - 20, forceMeter >> 1, 4);
                        g.setColor(0);
                        g.drawRect(rockX[platformIndex] + 72, rockY[platformIndex] - 20, 50, 4);
                    } else {
                        g.setColor(65280);
                        g.fillRect(rockX[platformIndex], rockY[platformIndex] + 42, forceMeter >> 1, 4);
                        g.setColor(0);
                        g.drawRect(rockX[platformIndex], rockY[platformIndex] + 42, 50, 4);
                    }
                } else if (potIndex >= 0) {
                    g.setColor(65280);
                    g.fillRect(fishX - 20, fishY - 100, forceMeter >> 1, 4);
                    g.setColor(0);
                    g.drawRect(fishX - 20, fishY - 100, 50, 4);
                }
                if (bubbleIndicatorFrame >= 0) {
                    bubbleIndicator.setOffset(bubbleIndicatorX, bubbleIndicatorY);
                    bubbleIndicator.drawFrame(g, bubbleIndicatorFrame);
                }
                for (byte b18 = 0; b18 < coinX.length; b18++) {
                    if (coinX[b18] < 0) {
                        continue;
                    }
                    if (coinX[b18] < cameraX + screenWidth && coinX[b18] + coinImage.getWidth() > cameraX) {
                        g.drawImage(coinImage, coinX[b18], coinY[b18], Graphics.TOP | Graphics.LEFT);

                    }
                }
                // Back to screen coordinates for the HUD: six empty life slots 15 pixels apart,
                // each covered by a full icon while that life remains, then the score.
                g.translate(cameraX, cameraY);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(hudBar, 0, 0, Graphics.TOP | Graphics.LEFT);
                for (byte b19 = 0; b19 < 6; b19++) {
                    g.drawImage(lifeIcons[1], 2 + b19 * 15, 2, Graphics.TOP | Graphics.LEFT);
                    if (b19 < lives) {
                        g.drawImage(lifeIcons[0], 2 + b19 * 15, 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.drawImage(scoreBanner, screenWidth - 90, 0, Graphics.TOP | Graphics.LEFT);
                textRenderer.drawRightAligned("" + score, g, screenWidth - 20);
                // At the start message one of two overlay images is chosen by menu.proceed.
                if (state == 5) {
                    if (!menu.proceed) {
                        g.drawImage(loseText, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(winText, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    switch (playPhase) {
                    default:
                        break;

                    case 0:
                        // During a respawn the lives banner and the count are shown in the middle
                        // of the screen.
                        if (respawning) {
                            if (lives == 0) {
                                g.drawImage(livesBanner, screenWidth - livesBanner.getWidth() >> 1, 60, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(livesLabel, (screenWidth - livesLabel.getWidth() >> 1) + 7, 80, Graphics.TOP | Graphics.LEFT);
                                textRenderer.drawLeftAligned("" + lives, g, (screenWidth - livesLabel.getWidth() >> 1) - 5);
                            } else {
                                g.drawImage(livesBanner, screenWidth - livesBanner.getWidth() >> 1, 60, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(livesLabel, (screenWidth - livesLabel.getWidth() >> 1) + 7, 80, Graphics.TOP | Graphics.LEFT);
                                textRenderer.drawLeftAligned("" + lives, g, (screenWidth - livesLabel.getWidth() >> 1) - 5);
                            }
                        }
                        fireButton.paint(g);
                        break;

                    case 1:
                    case 2:
                        fireButton.paint(g);
                        break;

                    case 3:
                        if (respawning) {
                            if (lives == 0) {
                                g.drawImage(livesBanner, screenWidth - livesBanner.getWidth() >> 1, 60, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(livesLabel, (screenWidth - livesLabel.getWidth() >> 1) + 7, 80, Graphics.TOP | Graphics.LEFT);
                                textRenderer.drawLeftAligned("" + lives, g, (screenWidth - livesLabel.getWidth() >> 1) - 5);
                            } else {
                                g.drawImage(livesBanner, screenWidth - livesBanner.getWidth() >> 1, 60, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(livesLabel, (screenWidth - livesLabel.getWidth() >> 1) + 7, 80, Graphics.TOP | Graphics.LEFT);
                                textRenderer.drawLeftAligned("" + lives, g, (screenWidth - livesLabel.getWidth() >> 1) - 5);
                            }
                        }
                        fireButton.paint(g);

                    }
                }
                break;
            }
        } else if (state == 5) {
            if (menu.menuBackground != null) {
                menu.menuBackground = null;
                menu.bottomImage = null;
                System.gc();
            }
        } else if (state == 4) {
            winBackground = loseBackground = null;
            System.gc();
        }
    }

    /**
     * Translates a key code into one internal input value and stores it for run(). The loop only
     * repeats when a game action has been converted to a number key code that needs matching
     * again.
     */
    protected final void keyPressed(int i) {
        do {
            if (transitioning) {
                return;
            }
            if (getWidth() != screenWidth) {
                input = 0;
                return;
            }
            // each key also has two letter codes used on QWERTY keyboards
            if (Math.abs(i) == 6 || i == 113 || i == 81) {
                input = keyLeft;
                return;
            }
            if (Math.abs(i) == 7 || i == 112 || i == 80) {
                input = keyRight;
                return;
            }
            if (i == KEY_NUM1 || i == 114 || i == 82) {
                input = KEY_NUM1;
                return;
            }
            if (i == KEY_NUM2 || i == 116 || i == 84) {
                input = KEY_NUM2;
                return;
            }
            if (i == KEY_NUM3 || i == 121 || i == 89) {
                input = KEY_NUM3;
                return;
            }
            if (i == KEY_NUM4 || i == 102 || i == 70) {
                input = KEY_NUM4;
                return;
            }
            if (i == KEY_NUM5 || i == 103 || i == 71) {
                input = KEY_NUM5;
                return;
            }
            if (i == KEY_NUM6 || i == 104 || i == 72) {
                input = KEY_NUM6;
                return;
            }
            if (i == KEY_NUM7 || i == 118 || i == 86) {
                input = KEY_NUM7;
                return;
            }
            if (i == KEY_NUM8 || i == 98 || i == 66) {
                input = KEY_NUM8;
                return;
            }
            if (i == KEY_NUM9 || i == 110 || i == 78) {
                input = KEY_NUM9;
                return;
            }
            if (i == KEY_STAR || i == 117 || i == 85) {
                input = keyLeft;
                return;
            }
            if (i == KEY_POUND || i == 106 || i == 74) {
                input = keyRight;
                return;
            }
            // The game actions up, left, right, down and fire become 2, 4, 6, 8 and 5.
            switch (getGameAction(i)) {
            case UP:
                i = KEY_NUM2;
                continue;

            case LEFT:
                i = KEY_NUM4;
                continue;

            case RIGHT:
                i = KEY_NUM6;
                continue;

            case DOWN:
                i = KEY_NUM8;
                continue;

            case FIRE:
                i = KEY_NUM5;
                continue;
            }
            return;
        } while (true);

    }

    /**
     * Releasing any key ends charging and clears input, so run() only sees a key if a frame starts
     * while it is held.
     */
    protected final void keyReleased(int i) {
        if (keyState == 0) {
            keyState = 1;
        }
        input = 0;
    }

    /**
     * Pointer presses only do hit testing; buttons act on release. In play phase 0 a press outside
     * the fire button starts a drag at that point.
     */
    protected final void pointerPressed(int i, int j) {
        if (transitioning) {
            dragStartX = -1;
        } else if (getWidth() != screenWidth) {
            input = 0;
        } else {
            switch (state) {
            default:
                break;

            case 0:
                boolean continueHit = false;
                switch (menu.state) {
                case 0:
                    break;

                case 1:
                    if (menu.showContinue) {
                        if (menu.continueButton.handlePress(i, j)) {
                            continueHit = true;
                            menu.selected = 0;
                        }
                    }
                    if (continueHit) {
                        break;
                    }
                    if (menu.playButton.handlePress(i, j)) {
                        menu.selected = 1;
                        break;
                    }
                    if (menu.helpButton.handlePress(i, j)) {
                        menu.selected = 2;
                        break;
                    }
                    if (menu.scoresButton.handlePress(i, j)) {
                        menu.selected = 3;
                        break;
                    }
                    if (menu.moreButton.handlePress(i, j)) {
                        menu.selected = 4;
                        break;
                    }
                    if (menu.quitButton.handlePress(i, j)) {
                        menu.selected = 5;
                    }
                    break;

                case 3:
                    boolean vibrationHit = false;
                    if (menu.soundOn) {
                        if (menu.soundOnButton.handlePress(i, j)) {
                            menu.selectedToggle = 0;
                        }
                    } else if (menu.soundOffButton.handlePress(i, j)) {
                        menu.selectedToggle = 0;
                    }
                    if (menu.vibrationOn) {
                        if (menu.musicOnButton.handlePress(i, j)) {
                            vibrationHit = true;
                            menu.selectedToggle = 1;
                        }
                    } else if (menu.musicOffButton.handlePress(i, j)) {
                        vibrationHit = true;
                        menu.selectedToggle = 1;
                    }
                    if (!vibrationHit) {
                        menu.backButton.handlePress(i, j);
                    }
                    break;

                case 4:
                    // A press in the 30 pixel strip at the screen's right edge within the text's
                    // height, not on the back button or the text, records where a scroll began.
                    if (!menu.backButton.handlePress(i, j) && !menu.textArea.handlePress(i, j) && i > menu.width - 30 && j > menu.textArea.y && j < menu.textArea.y + menu.textArea.height) {
                        menu.textArea.pressY = j;
                    }
                    break;

                case 5:
                    menu.backButton.handlePress(i, j);
                    break;
                }
                break;

            case 1:
                if (respawning) {
                    dragStartX = -1;
                    input = 0;
                    break;
                }
                switch (playPhase) {
                default:
                    break;

                case 0:
                    if (fireButton.handlePress(i, j)) {
                        break;
                    }
                    dragStartX = i;
                    dragStartY = j;
                    dragX = i;
                    dragY = j;
                    keyState = 2;
                    break;

                case 1:
                case 2:
                    fireButton.handlePress(i, j);
                    break;

                case 3:
                    fireButton.handlePress(i, j);
                    break;
                }
                break;

            case 4:
                if (tryAgainButton.handlePress(i, j)) {
                    buttonSelection = 0;
                } else if (fireButton.handlePress(i, j)) {
                    buttonSelection = 1;
                }
                break;
            }
        }
    }

    /**
     * Releases activate buttons. In play phase 0 the fire button leaves to the menu and ending a
     * drag queues a launch; in phases 1 and 2 any other release sends KEY_NUM5, which resets the
     * fish; on the start message any release begins play.
     */
    protected final void pointerReleased(int i, int j) {
        if (transitioning) {
            dragStartX = -1;
        } else if (getWidth() != screenWidth) {
            input = 0;
        } else {
            switch (state) {
            default:
                break;

            case 0:
                switch (menu.state) {
                default:
                    break;

                case 0:
                    return;

                case 1:
                    boolean continueHit = false;
                    if (menu.quitButton.handleRelease(i, j)) {
                        menu.selected = 5;
                        menu.chooseSelected();
                        return;
                    }
                    if (menu.showContinue) {
                        if (menu.continueButton.handleRelease(i, j)) {
                            continueHit = true;
                            menu.selected = 0;
                            menu.chooseSelected();
                        }
                    }
                    if (continueHit) {
                        break;
                    }
                    if (menu.playButton.handleRelease(i, j)) {
                        menu.selected = 1;
                        menu.chooseSelected();
                        return;
                    }
                    if (menu.helpButton.handleRelease(i, j)) {
                        menu.selected = 2;
                        menu.chooseSelected();
                        return;
                    }
                    if (menu.scoresButton.handleRelease(i, j)) {
                        menu.selected = 3;
                        menu.chooseSelected();
                        return;
                    }
                    if (menu.moreButton.handleRelease(i, j)) {
                        menu.selected = 4;
                        menu.chooseSelected();
                    }
                    break;

                case 3:
                    boolean vibrationHit = false;
                    if (menu.soundOn) {
                        if (menu.soundOnButton.handleRelease(i, j)) {
                            menu.soundOn = false;
                        }
                    } else if (menu.soundOffButton.handleRelease(i, j)) {
                        menu.soundOn = true;
                    }
                    if (menu.vibrationOn) {
                        if (menu.musicOnButton.handleRelease(i, j)) {
                            vibrationHit = true;
                            menu.vibrationOn = false;
                        }
                    } else if (menu.musicOffButton.handleRelease(i, j)) {
                        vibrationHit = true;
                        menu.vibrationOn = true;
                    }
                    if (!vibrationHit && menu.backButton.handleRelease(i, j)) {
                        menu.applyOptions();
                        menu.state = 1;
                    }
                    break;

                case 4:
                    if (menu.backButton.handleRelease(i, j)) {
                        menu.state = 1;
                    } else {
                        menu.textArea.handleRelease(i, j);
                    }
                    break;

                case 5:
                    if (menu.backButton.handleRelease(i, j)) {
                        menu.state = 1;
                    }
                    break;
                }
                break;

            case 1:
                if (respawning) {
                    dragStartX = -1;
                    input = 0;
                    break;
                }
                switch (playPhase) {
                default:
                    break;

                case 0:
                    if (fireButton.handleRelease(i, j)) {
                        input = keyRight;
                        dragStartX = -1;
                        break;
                    }
                    // dragStartX 0 counts as no drag here, as does -1.
                    if (dragStartX > 0) {
                        keyState = 2;
                        input = KEY_NUM5;
                    } else {
                        dragStartX = -1;
                        keyState = -1;
                    }
                    break;

                case 1:
                case 2:
                    if (fireButton.handleRelease(i, j)) {
                        input = keyRight;
                    } else {
                        input = KEY_NUM5;
                    }
                    break;

                case 3:
                    if (fireButton.handleRelease(i, j)) {
                        input = keyRight;
                    }
                    break;
                }
                break;

            case 4:
                if (tryAgainButton.handleRelease(i, j)) {
                    input = KEY_NUM5;
                } else if (fireButton.handleRelease(i, j)) {
                    input = KEY_NUM5;
                }
                break;

            case 5:
                input = KEY_NUM5;
                break;
            }
        }
    }

    /**
     * Drags scroll the text screen and aim the fish.
     */
    protected final void pointerDragged(int i, int j) {
        if (transitioning) {
            dragStartX = -1;
        } else if (getWidth() != screenWidth) {
            input = 0;
        } else {
            switch (state) {
            default:
                break;

            case 0:
                if (menu.state != 4 || !menu.textArea.pressed || menu.textArea.state != 1) {
                    break;
                }
                // The scroll follows the finger and is clamped between the top, labelY = y, and
                // the last line, y - (lineCount * lineHeight - height).
                menu.textArea.labelY += j - menu.textArea.pressY;
                menu.textArea.pressY = j;
                if (menu.textArea.labelY > menu.textArea.y) {
                    menu.textArea.labelY = menu.textArea.y;
                } else if (menu.textArea.labelY < menu.textArea.y - ((menu.lineCount * TextUtil.lineHeight) - menu.textArea.height)) {
                    menu.textArea.labelY = menu.textArea.y - ((menu.lineCount * TextUtil.lineHeight) - menu.textArea.height);
                }
                break;

            case 1:
                if (respawning) {
                    dragStartX = -1;
                    input = 0;
                    break;
                }
                switch (playPhase) {
                default:
                    break;

                case 0:
                    if (dragStartX > 0) {
                        dragX = i;
                        dragY = j;
                        // The aim points from the finger back toward the drag start, so pulling
                        // left launches right.
                        angle = angleBetween(dragX, dragY, dragStartX, dragStartY);
                        fishFrame = angle / 10;
                        fishFrames[fishFrame].setPosition(fishX, fishY);
                        keyState = 2;
                        // the drag length along the dominant axis gives the launch force
                        int quadrant = (angle + 45) % 360 / 90;
                        switch (quadrant) {
                        case 0:
                        case 2:
                            fishForce = Math.abs(((dragStartX - dragX) << 14) / (sin(90 - angle) != 0 ? sin(90 - angle) : 1));
                            break;

                        default:
                            fishForce = Math.abs(((dragStartY - dragY) << 14) / (sin(angle) != 0 ? sin(angle) : 1));
                            break;
                        }
                        // Longer drags are scaled down with some randomness: a 100 pixel drag
                        // straight left measures 100, then 2 plus 0 to 2 plus 10 gives 12 to 14,
                        // capped at 14. Values up to 5 are kept as measured.
                        if (fishForce > 5) {
                            fishForce = 2 + Math.abs(random.nextInt() % 3) + fishForce / 10;
                            if (fishForce > 14) {
                                fishForce = 14;
                            }
                            System.out.println("tempFishForce:" + fishForce);
                        }
                        // In water the launch needs at least 6.
                        if (waterIndex >= 0 && fishForce < 6) {
                            fishForce = 6;
                        }
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Repeats are ignored; holding 2 or 8 is tracked through keyState instead.
     */
    protected final void keyRepeated(int i) {
    }

    protected final void hideNotify() {
        // Leaving the screen during play drops to the menu with Continue offered and releases
        // level assets. The loop finishes its frame and stops first, so it does not touch the
        // released arrays, and a new loop starts afterwards.
        if (state == 1 && playPhase != 5 && playPhase != 4) {
            Thread loop = gameThread;
            gameThread = null;
            try {
                // An interrupt while waiting is ignored, and the release goes ahead.
                loop.join();
            } catch (InterruptedException exception) {
            }
            transitioning = true;
            releaseResources();
            menu.showContinue = true;
            menu.selected = 0;
            menu.reset();
            setState(0);
            transitioning = false;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }
}
