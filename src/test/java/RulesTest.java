/*
 * Checks the game's rules against one level that is started once for the whole class. Most tests
 * pause the game loop, put the fish back at the start with fishAtStart, set private fields through
 * Harness reflection, then either call a collision check directly or resume the loop and wait for
 * a condition. The canvas and level are shared, so tests restore lives and the fish before they
 * end. The @After hook restarts a loop that a test left paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules that play rests on: the angle and sine tables, image rotation, buttons, frame sets,
// obstacles, bowls, the pot, the force pump, respawning, bubbles, food and the other
// encounters of a flight.
public class RulesTest {

    /**
     * Shared by every test, so a field one test changes is still changed in the next unless it is
     * reset.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void startLevel() throws Exception {
        canvas = Harness.startAtMenu();
        Harness.newGame();
    }

    @After
    public void loopRuns() throws Exception {
        // A null game thread is taken to mean the loop was left paused; resuming it keeps the next
        // test, which may wait on frames, from hanging.
        if (Harness.get("gameThread") == null) {
            Harness.resume();
        }
    }

    static int angle(int dx, int dy) throws Exception {
        // Angle in whole degrees from the origin to (dx, dy), with 0 along +x and 90 along +y,
        // which is downward on screen.
        return (Integer) Harness.call("angleBetween", 0, 0, dx, dy);
    }

    static int sin(int degrees) throws Exception {
        // Per the cases below, the result is scaled so that 1.0 is 16384: sin 90 gives 16384 and
        // sin 30 gives 8192.
        return (Integer) Harness.call("sin", degrees);
    }

    // Puts the fish back on the first tank's water, at rest and held still.
    static void fishAtStart() throws Exception {
        Harness.set("force", 0);
        Harness.set("stopped", true);
        Harness.set("airTime", 0);
        // Each -1 clears the matching index, so the fish starts on no water, platform or pot and
        // with no remembered hit.
        Harness.set("waterIndex", -1);
        Harness.set("platformIndex", -1);
        Harness.set("potIndex", -1);
        Harness.set("lastHitIndex", -1);
        Harness.set("keyCounter", 60);
        canvas.respawning = false;
        canvas.playPhase = 0;
        canvas.fishFrame = 0;
        canvas.fishX = 185;
        // The fish sits on the bottom edge of the first tank.
        canvas.fishY = ((Obstacle[]) Harness.get("platforms"))[0].bottomEdge;
        canvas.input = 0;
    }

    static int[] ints(String name) throws Exception {
        return (int[]) Harness.get(name);
    }

    @Test
    public void angleBetweenFoldsEachQuadrantAndAxis() throws Exception {
        // Each row is dx, dy and the expected angle. The axes and diagonals pin the quadrants.
        // (100, 36) gives 20 because atan(0.36) is about 19.8 degrees; swapping the two gives 70,
        // and the mirrored rows give 160, 200 and 340.
        int[][] cases = {
            {10, 0, 0}, {0, 10, 90}, {-10, 0, 180}, {0, -10, 270},
            {10, 10, 45}, {-10, 10, 135}, {-10, -10, 225}, {10, -10, 315},
            {100, 36, 20}, {36, 100, 70}, {-100, 36, 160}, {-100, -36, 200}, {100, -36, 340}
        };
        for (int[] c : cases) {
            assertEquals("to " + c[0] + "," + c[1], c[2], angle(c[0], c[1]));
        }
    }

    @Test
    public void sinFoldsEachQuadrantAndWrapsOutOfRangeAngles() throws Exception {
        // Each row is the angle and the expected scaled sine. 150 folds back to 30 and 210 turns
        // negative. -30 wraps to 330 and 390 wraps to 30.
        int[][] cases = {
            {0, 0}, {30, 8192}, {90, 16384}, {150, 8192}, {180, 0}, {210, -8192},
            {270, -16384}, {330, -8192}, {360, 0}, {-30, -8192}, {390, 8192}
        };
        for (int[] c : cases) {
            assertEquals("sin " + c[0], c[1], sin(c[0]));
        }
    }

    @Test
    public void rotateImageTurnsAboutTheCentreAndKeepsTheSize() {
        int[] rgb = new int[30 * 20];
        Arrays.fill(rgb, 0xff000000);
        // A mark 5 px right of the centre (15, 10); a quarter turn puts it 5 px below.
        rgb[10 * 30 + 20] = 0xffffffff;
        // A 90 degree turn sends +x to +y, so the mark at (20, 10) must land at (15, 15). The
        // canvas stays 30 by 20.
        Image rotated = GameCanvas.rotateImage(Image.createRGBImage(rgb, 30, 20, true), 90);
        assertEquals(30, rotated.getWidth());
        assertEquals(20, rotated.getHeight());
        rotated.getRGB(rgb, 0, 30, 0, 0, 30, 20);
        assertEquals("the mark turned", 0xffffff, rgb[15 * 30 + 15] & 0xffffff);
        assertEquals("gone from its place", 0, rgb[10 * 30 + 20] & 0xffffff);
    }

    @Test
    public void buttonBoundsAreExclusiveAndAReleaseOffTheButtonCancels() {
        // Per the asserts, presses are taken only for x from 11 to 73: x 10 and x 74 both fall
        // outside. A release away from the button returns false and a release on it returns true.
        // Either way the state goes back to 0.
        Button button = new Button(10, 10, "/res/homeIcon0.png", "/res/homeIcon1.png");
        assertFalse(button.handlePress(10, 15));
        assertFalse(button.handlePress(74, 15));
        assertTrue(button.handlePress(11, 15));
        assertFalse("released away", button.handleRelease(200, 15));
        assertEquals(0, button.state);
        assertTrue(button.handlePress(73, 30));
        assertTrue("released on it", button.handleRelease(73, 30));
        assertEquals(0, button.state);
    }

    @Test
    public void frameSetDrawsNothingPastItsLastFrame() {
        // The target is painted black first, so any pixel a frame draws shows up against it.
        Image image = Image.createImage(50, 50);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 50, 50);
        FrameSet frames = new FrameSet();
        // Freshly made mutable MIDP images are white, so each drawn frame leaves a white 10 by 10
        // square.
        frames.frames = new Image[] {Image.createImage(10, 10), Image.createImage(10, 10)};
        frames.offsetXs = new int[] {0, 20};
        frames.offsetYs = new int[] {0, 20};
        frames.setOffset(5, 5);
        // There are only two frames, so index 2 must draw nothing and leave the whole image black.
        frames.drawFrame(g, 2);
        int[] rgb = new int[50 * 50];
        image.getRGB(rgb, 0, 50, 0, 0, 50, 50);
        for (int p : rgb) {
            assertEquals(0, p & 0xffffff);
        }
        frames.drawFrame(g, 1);
        image.getRGB(rgb, 0, 50, 0, 0, 50, 50);
        // The anchor (5, 5) plus frame 1's offset (20, 20) puts the square at 25..34, so pixel
        // (26, 26) turns white. Pixel (6, 6) staying black shows that frame 0 was not drawn.
        assertEquals("frame 1 at the anchor plus its offset", 0xffffff, rgb[26 * 50 + 26] & 0xffffff);
        assertEquals(0, rgb[6 * 50 + 6] & 0xffffff);
    }

    @Test
    public void aBowlSettlesAFallingFishPaysItsIconOnceAndPushesASideHitOut() throws Exception {
        Harness.pause();
        fishAtStart();
        Hazard bowl = Harness.hazard(0);
        // A landing in the bowl pays 100 for each step of its icon index, so icon 0 pays 100.
        int paid = (bowl.iconIndex + 1) * 100;
        Harness.set("score", 0);
        canvas.fishX = bowl.posX + 20;
        canvas.fishY = bowl.posY;
        // By the angle convention, 90 means moving straight down onto the bowl.
        Harness.set("tempAngle", 90);
        GameCanvas.cameraX = bowl.posX + 200;
        // With the camera 200 px past the bowl, the bowl is out of view and the check returns -1.
        assertEquals("a bowl off screen is not hit", -1, ((Number) Harness.call("checkWaterCollision")).intValue());
        GameCanvas.cameraX = bowl.posX - 40;
        assertEquals(2, ((Number) Harness.call("checkWaterCollision")).intValue());
        // A landing sets the fish 10 px below the bowl's top edge, records water index 0 and marks
        // the icon as taken by setting iconX to -1.
        assertEquals(bowl.topEdge + 10, canvas.fishY);
        assertEquals(0, Harness.num("waterIndex"));
        assertEquals(paid, Harness.num("score"));
        assertEquals(-1, bowl.iconX);
        Harness.set("waterIndex", -1);
        canvas.fishY = bowl.posY;
        // Because iconX is now -1, a second landing still settles the fish but pays nothing.
        assertEquals(2, ((Number) Harness.call("checkWaterCollision")).intValue());
        assertEquals("paid once", paid, Harness.num("score"));

        Harness.set("waterIndex", -1);
        // The hit memory is cleared too, so the side hit below is not skipped.
        Harness.set("lastHitIndex", -1);
        Harness.set("tempAngle", 0);
        canvas.fishX = bowl.posX;
        canvas.fishY = bowl.posY + 20;
        // Moving right (angle 0) into the bowl's side 20 px below its top, the fish is moved 30 px
        // to the left with force 2 and angle 92.
        assertEquals(0, ((Number) Harness.call("checkWaterCollision")).intValue());
        assertEquals("pushed out to the left", bowl.posX - 30, canvas.fishX);
        assertEquals(2, Harness.num("force"));
        assertEquals(92, Harness.num("angle"));
    }

    // Launches with the given aim from the given pot spot, and says whether the fish took off.
    static boolean launchesFromPot(int spot, int aim) throws Exception {
        Harness.pause();
        fishAtStart();
        Harness.set("potIndex", spot);
        // Only the aim changes between calls; the launch strength is fixed at 5 so the result
        // depends on the aim window alone.
        Harness.set("angle", aim);
        Harness.set("fishForce", 5);
        canvas.input = Canvas.KEY_NUM5;
        Harness.resume();
        // The loop clears input once it has read the key, so the wait ends after exactly that key
        // has been handled.
        Harness.waitFor("the launch key", () -> canvas.input == 0);
        Harness.pause();
        // Phase 3 is the airborne phase that the fall and sound tests also wait for.
        return canvas.playPhase == 3;
    }

    @Test
    public void thePotOnlyLaunchesInsideEachSpotsWindow() throws Exception {
        // Spot 1 accepts 265 but refuses 264 and 310, spot 2 accepts 190 but refuses 276, spot 0
        // accepts 299 but refuses 190, and spot 3 refuses 300.
        assertFalse(launchesFromPot(1, 264));
        assertEquals("a refused launch keeps no force", 0, Harness.num("force"));
        assertTrue(launchesFromPot(1, 265));
        assertFalse(launchesFromPot(1, 310));
        assertFalse(launchesFromPot(2, 276));
        assertTrue(launchesFromPot(2, 190));
        assertFalse(launchesFromPot(0, 190));
        assertTrue(launchesFromPot(0, 299));
        assertFalse(launchesFromPot(3, 300));
        // Leaves the fish on its start spot for the tests that follow.
        fishAtStart();
    }

    @Test
    public void theForcePumpTurnsAt28AndRestartsAt10() throws Exception {
        Harness.pause();
        fishAtStart();
        // Per the last part of this test, keyState 0 keeps the pump running and 1 stops it.
        Harness.set("keyState", 0);
        Harness.set("force", 26);
        Harness.set("bForceIncrease", true);
        Harness.resume();
        // On the way up from 26, force never passes 28 and fishForce never passes half of that,
        // 14, until the direction turns down.
        Harness.waitFor("the top", () -> {
            assertTrue(Harness.num("force") <= 28);
            assertTrue(Harness.num("fishForce") <= 14);
            return Harness.get("bForceIncrease").equals(Boolean.FALSE);
        });
        Harness.pause();
        Harness.set("force", 2);
        Harness.resume();
        // Going down from 2, force never drops below 0. Once it climbs again it must start at 10,
        // so 1 to 9 are never seen while climbing.
        Harness.waitFor("the climb from the bottom", () -> {
            boolean climbing = Harness.get("bForceIncrease").equals(Boolean.TRUE);
            int force = Harness.num("force");
            assertTrue("never below 0", force >= 0);
            assertFalse("restarts at 10, not at " + force, climbing && force > 0 && force < 10);
            return climbing && force >= 12;
        });
        Harness.set("keyState", 1);
        // Three frames let a step already under way finish before the held value is read.
        Harness.frames(3);
        int held = Harness.num("force");
        Harness.frames(4);
        assertEquals("a released key stops the pump", held, Harness.num("force"));
        // The launch strength is half the force, for example 28 gives 14.
        assertEquals(held >> 1, Harness.num("fishForce"));
        Harness.pause();
        fishAtStart();
    }

    @Test
    public void aFallCostsALifeAndRespawnsAtTheLaunchCheckpoint() throws Exception {
        Harness.pause();
        fishAtStart();
        // Four lives make the loss of exactly one visible as 3.
        Harness.set("lives", 4);
        int startX = canvas.fishX;
        int startY = canvas.fishY;
        Harness.resume();
        Harness.hold(Canvas.KEY_NUM3, "the launch", () -> canvas.playPhase == 3);
        Harness.pause();
        // These two writes, made mid-flight, set the flight up to end in a fall rather than a
        // landing.
        Harness.set("launchY", 400);
        Harness.set("airTime", 0);
        Harness.resume();
        Harness.waitFor("the fall", () -> canvas.respawning);
        // The life is taken once, when respawning begins, and stays at 3 after the fish is back on
        // its launch spot in phase 0.
        assertEquals(3, Harness.num("lives"));
        Harness.waitFor("the respawn", () -> !canvas.respawning);
        assertEquals(startX, canvas.fishX);
        assertEquals(startY, canvas.fishY);
        assertEquals(3, Harness.num("lives"));
        assertEquals(0, canvas.playPhase);
        Harness.pause();
        Harness.set("lives", 6);
        fishAtStart();
    }

    @Test
    public void aBubblePays500AndPops() throws Exception {
        Harness.pause();
        fishAtStart();
        Harness.set("score", 0);
        Harness.set("lives", 6);
        // bubbleY is a single value shared by all bubbles, so only the x positions differ.
        ints("bubbleX")[0] = canvas.fishX - 38;
        // Bubble 4 shows frame 0 too: 38 px in, so it just touches the fish, where its own frame
        // 4, 12 px in, would not.
        ints("bubbleX")[4] = canvas.fishX - 63;
        Harness.set("bubbleY", canvas.fishY);
        Random draw = GameCanvas.random;
        // Every draw grants the bubble's life, so only the cap keeps six.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 1;
            }
        };
        try {
            Harness.resume();
            // Two bubbles at 500 each make 1000.
            Harness.waitFor("the bubbles", () -> Harness.num("score") == 1000);
            Harness.waitFor("the pops", () -> ints("bubbleX")[0] == -1 && ints("bubbleX")[4] == -1);
        } finally {
            Harness.pause();
            GameCanvas.random = draw;
        }
        // The score still being 1000 after both pops shows that each bubble pays only once.
        assertEquals("still 1000", 1000, Harness.num("score"));
        assertEquals("no more than six lives", 6, Harness.num("lives"));
    }

    @Test
    public void foodGivesALifeUpToSix() throws Exception {
        Harness.pause();
        fishAtStart();
        // The camera is put 50 px behind the fish so that the food counts as in view.
        GameCanvas.cameraX = canvas.fishX - 50;
        int[] coinX = ints("coinX");
        int[] coinY = ints("coinY");
        coinX[0] = canvas.fishX;
        coinY[0] = canvas.fishY;
        coinX[1] = canvas.fishX;
        coinY[1] = canvas.fishY;
        Harness.set("lives", 5);
        Harness.call("checkCoinCollision");
        assertEquals(6, Harness.num("lives"));
        // An eaten item is moved to minus its own x. The second call eats item 1 but leaves lives
        // at the cap of 6.
        assertEquals("eaten", -canvas.fishX, coinX[0]);
        Harness.call("checkCoinCollision");
        assertEquals(6, Harness.num("lives"));
        assertEquals(-canvas.fishX, coinX[1]);
    }

    @Test
    public void starsInATankLanePayByTheirKind() throws Exception {
        Harness.pause();
        fishAtStart();
        Obstacle tank = ((Obstacle[]) Harness.get("platforms"))[0];
        GameCanvas.cameraX = 0;
        Harness.set("score", 0);
        // A star 5 px ahead of the fish and 10 px above the tank's lane.
        tank.slotX[0] = 240;
        canvas.fishX = 235;
        canvas.fishY = tank.laneY - 10;
        Harness.call("checkPlatformCollisions");
        // The pay is 100 per step of the tank's flip value, and the taken slot is set to -1.
        assertEquals((tank.flip + 1) * 100, Harness.num("score"));
        assertEquals(-1, tank.slotX[0]);
    }

    @Test
    public void rocksAndTankWallsStopTheFish() throws Exception {
        Harness.pause();
        fishAtStart();
        int[] rockX = ints("rockX");
        int[] rockY = ints("rockY");
        GameCanvas.cameraX = rockX[1] - 50;
        // 270 means moving straight up into the rock.
        Harness.set("angle", 270);
        canvas.fishX = rockX[1] + 10;
        canvas.fishY = rockY[1] + 35;
        assertEquals(0, ((Number) Harness.call("checkRockCollision")).intValue());
        // The fish is set onto the rock at (+17, +60) and stops with force 0. platformIndex 1
        // records that it stands on rock 1.
        assertEquals("perched", rockX[1] + 17, canvas.fishX);
        assertEquals(rockY[1] + 60, canvas.fishY);
        assertEquals(1, Harness.num("platformIndex"));
        assertEquals(0, Harness.num("force"));

        fishAtStart();
        Obstacle tank = ((Obstacle[]) Harness.get("platforms"))[0];
        GameCanvas.cameraX = 0;
        Harness.set("angle", 180);
        canvas.fishX = tank.posX + 2;
        canvas.fishY = tank.posY + 10;
        assertEquals(0, ((Number) Harness.call("checkTankCollision")).intValue());
        // Moving left (180) 2 px inside the tank's left wall, the fish is put back to 6 px in and
        // turned to angle 0.
        assertEquals("stopped inside the left wall", tank.posX + 6, canvas.fishX);
        assertEquals(0, Harness.num("angle"));
        fishAtStart();
    }

    @Test
    public void seaweedPushesAndACreatureCostsALife() throws Exception {
        Harness.pause();
        fishAtStart();
        int[] seaweedX = ints("seaweedX");
        GameCanvas.cameraX = seaweedX[0] - 50;
        canvas.fishX = seaweedX[0] + 10;
        canvas.fishY = Harness.num("seaweedY") + 10;
        // Seaweed pushes with force 5 along its current frame times 18 degrees.
        assertEquals(0, ((Number) Harness.call("checkSeaweedCollision")).intValue());
        assertEquals(5, Harness.num("force"));
        assertEquals(Harness.num("seaweedFrame") * 18, Harness.num("angle"));

        fishAtStart();
        int[] creatureX = ints("creatureX");
        int[] creatureY = ints("creatureY");
        ((byte[]) Harness.get("creatureState"))[0] = 0;
        Harness.set("lives", 6);
        GameCanvas.cameraX = creatureX[0] - 50;
        canvas.fishX = creatureX[0] - 10;
        canvas.fishY = creatureY[0];
        Harness.call("checkCreatureCollision");
        // The creature hit costs one life and starts a respawn at once.
        assertEquals(5, Harness.num("lives"));
        assertTrue(canvas.respawning);
        assertEquals("hit from the left", 1, ((byte[]) Harness.get("creatureState"))[0]);
        Harness.set("lives", 6);
        fishAtStart();
    }
}
