/*
 * Plays through the harness on one 240x320 MIDlet, with each test starting on a fresh level. Tests
 * drive play by keys and pointer calls, or pause the loop and set private fields through
 * reflection, then check fields and painted pixels. Fields are set while paused so the loop cannot
 * overwrite them mid-frame, and the loop is resumed to see the result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// A new game, aiming and launching by keys and by touch, flight, the HUD, the result
// screens, and leaving play for the menu and coming back.
public class PlayTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = Harness.startAtMenu();
    }

    @Before
    public void freshLevel() throws Exception {
        // Leaves play or the level-start screen for the menu and starts a new game, so no test
        // sees an earlier test's state.
        Harness.freshLevel();
    }

    // Counts the pixels of one colour on the painted screen.
    static int count(int rgb) {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        // getRGB fills the array row by row with a scan length of 240, and the mask drops alpha.
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int p : pixels) {
            if ((p & 0xffffff) == rgb) {
                n++;
            }
        }
        return n;
    }

    // A new level: six lives, no score, and the fish on the first tank's water, where it may
    // already have drifted a little.
    static void assertLevelStartsOver() throws Exception {
        Obstacle tank = ((Obstacle[]) Harness.get("platforms"))[0];
        assertEquals(6, Harness.num("lives"));
        assertEquals(0, Harness.num("score"));
        // The test expects a resting fish to sit exactly on the tank's bottomEdge.
        assertEquals("the fish is back on the first tank", tank.bottomEdge, canvas.fishY);
        assertTrue(canvas.fishX > tank.posX && canvas.fishX < tank.rightEdge + tank.kind);
    }

    @Test
    public void newGameLoadsTheLevelAndStartsPlay() throws Exception {
        // Spoils what a new level has to reset: fewer lives, a score, a far-off fish, and keyRight
        // as pending input, which makes the loop leave play for the menu.
        Harness.pause();
        Harness.set("lives", 2);
        Harness.set("score", 900);
        canvas.fishX = 2000;
        canvas.fishY = 100;
        canvas.input = canvas.keyRight;
        Harness.resume();
        Harness.waitFor("the main menu", () -> canvas.state == 0 && canvas.menu.state == 1);
        // Leaving play highlights Continue, so one press down moves the highlight to Play.
        Harness.key(Canvas.KEY_NUM8);
        Harness.key(Canvas.KEY_NUM5);
        Harness.waitFor("the level-start screen", () -> canvas.state == 5 && !canvas.transitioning);
        // Gold text marks a new game; a continued game shows orange, as a later test checks.
        assertEquals("touch to start", 0xFFD700, Harness.pixel(120, 160));
        Obstacle[] platforms = (Obstacle[]) Harness.get("platforms");
        assertEquals(34, Harness.num("hazardCount"));
        // Hazards sit at fixed offsets from platforms: the first is 210 px right of platform 5,
        // the last 360 px right of platform 16.
        assertEquals(platforms[5].posX + 210, Harness.hazard(0).posX);
        assertEquals(platforms[16].posX + 360, Harness.hazard(33).posX);
        assertLevelStartsOver();
        Harness.key(Canvas.KEY_NUM5);
        assertEquals(1, canvas.state);
        assertEquals(0, canvas.playPhase);
    }

    @Test
    public void keysAimPumpAndLaunch() throws Exception {
        int dotsBefore = count(0xFFFFFF);
        // Held for two frames, so the aim jumps to its preset and then turns while the key is
        // still down.
        Harness.key(Canvas.KEY_NUM4);
        int aim = Harness.num("angle");
        assertTrue("the first turn jumps to a preset aim, then turns left while held", aim <= 250 && aim > 245);
        assertEquals(5, Harness.num("fishForce"));
        Harness.key(Canvas.KEY_NUM6);
        assertTrue("the aim turns right", Harness.num("angle") > aim);
        // Paused so that painting and counting do not race the loop; the preview adds more than
        // 100 white dot pixels.
        Harness.pause();
        assertTrue("the dotted preview is drawn", count(0xFFFFFF) > dotsBefore + 100);
        Harness.resume();
        canvas.keyPressed(Canvas.KEY_NUM2);
        // Holding 2 for eight frames pumps the force.
        Harness.frames(8);
        canvas.keyReleased(Canvas.KEY_NUM2);
        assertTrue("pumping raised the force", Harness.num("fishForce") > 5);
        // Held until the fish is in flight (phase 3); the landing is phase 0 once respawning is
        // over.
        Harness.hold(Canvas.KEY_NUM5, "the launch", () -> canvas.playPhase == 3);
        Harness.waitFor("the landing", () -> canvas.playPhase == 0 && !canvas.respawning);
        Harness.hold(Canvas.KEY_NUM1, "the quick launch", () -> canvas.playPhase == 3);
        // 1 sets a fixed aim instead of turning from the current one.
        assertEquals("1 launches up to the left", 260, Harness.num("angle"));
    }

    @Test
    public void dragBackAndReleaseLaunchesLikeASlingshot() throws Exception {
        canvas.pointerPressed(150, 150);
        // The pull runs 40 px left and 40 px down from the press, so the launch points the
        // opposite way, up and to the right, which the game counts as 315.
        canvas.pointerDragged(110, 190);
        assertEquals("pulled down-left aims up-right", 315, Harness.num("angle"));
        assertTrue(Harness.num("fishForce") > 0);
        canvas.pointerReleased(110, 190);
        Harness.waitFor("the launch", () -> canvas.playPhase == 3);
        assertEquals(315, Harness.num("angle"));
    }

    @Test
    public void aLaunchFliesAndLandsFurtherOn() throws Exception {
        int startX = canvas.fishX;
        Harness.hold(Canvas.KEY_NUM3, "the launch", () -> canvas.playPhase == 3);
        // The wait needs force back at 0 as well as phase 0, so the fish has stopped moving.
        Harness.waitFor("the landing", () -> canvas.playPhase == 0 && Harness.num("force") == 0);
        assertTrue("the fish moved right", canvas.fishX > startX);
        assertEquals("it rests on the tank's water", ((Obstacle[]) Harness.get("platforms"))[0].bottomEdge, canvas.fishY);
        assertEquals(6, Harness.num("lives"));
    }

    @Test
    public void hudShowsLivesScoreBannerAndHomeButton() throws Exception {
        Harness.pause();
        // Four lives out of six, so life icon 3 is lit and icon 4 is dim.
        Harness.set("lives", 4);
        Harness.set("score", 0);
        // Icons start at x 2 and repeat every 15 px, so +5 lands inside each one.
        assertEquals("a life left", 0xFF3030, Harness.pixel(2 + 3 * 15 + 5, 7));
        assertEquals("a life gone", 0x602020, Harness.pixel(2 + 4 * 15 + 5, 7));
        // With score 0 the single digit is white at x 224, and x 212 to its left still shows
        // 0x404040.
        assertEquals("score 0", 0xFFFFFF, Harness.pixel(224, 10));
        assertEquals(0x404040, Harness.pixel(212, 10));
        Harness.set("score", 10);
        assertEquals("score 10: the 6 px wide 1 ends where the 0 begins", 0xFFFFFF, Harness.pixel(219, 10));
        assertEquals(0x404040, Harness.pixel(213, 10));
        assertEquals("home button", 0x808080, Harness.pixel(200, 310));
        assertFalse(Harness.pixel(45, 65) == 0x000080);
        // The lives banner is drawn only while respawning is set.
        canvas.respawning = true;
        assertEquals("lives banner while respawning", 0x000080, Harness.pixel(45, 65));
        assertEquals("the lives left in small digits", 0xFFFF80, Harness.pixel(78, 85));
        canvas.respawning = false;
        // Lives go back to six before resuming, so the loop plays on with a full set.
        Harness.set("lives", 6);
        Harness.resume();
    }

    @Test
    public void winAtTheExitThenTryAgain() throws Exception {
        Harness.pause();
        // A staged flight at force 1, angle 0, starting 60 px right of and 40 px below the exit
        // point with no time yet in the air; the test expects it to end on the win screen.
        Harness.set("force", 1);
        Harness.set("angle", 0);
        Harness.set("stopped", false);
        Harness.set("airTime", 0);
        Harness.set("launchX", Harness.num("exitX") + 60);
        Harness.set("launchY", Harness.num("exitY") + 40);
        Harness.set("lives", 3);
        Harness.set("score", 700);
        canvas.playPhase = 3;
        Harness.resume();
        Harness.waitFor("the win screen", () -> canvas.state == 4);
        assertTrue(Harness.get("won").equals(Boolean.TRUE));
        // The test waits for frameCounter to pass 20 before pressing anything, so the buttons are
        // there.
        Harness.waitFor("the buttons", () -> canvas.frameCounter > 20);
        assertEquals("win background", 0x206020, Harness.pixel(120, 300));
        // Fire takes the first button, which is a new level.
        Harness.key(Canvas.KEY_NUM5);
        Harness.waitFor("a new level", () -> canvas.state == 5 && !canvas.transitioning);
        assertLevelStartsOver();
        Harness.key(Canvas.KEY_NUM5);
        assertEquals(1, canvas.state);
    }

    @Test
    public void lastLifeLostVibratesShowsTheLoseScreenThenTheMenu() throws Exception {
        PrintStream out = System.out;
        // Everything printed during the fall is captured so the vibrations can be counted.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Harness.pause();
        Harness.set("lives", 1);
        Harness.set("force", 5);
        // Angle 90 from launchY 400 with one life left; the test expects a fall that costs the
        // last life.
        Harness.set("angle", 90);
        Harness.set("stopped", false);
        Harness.set("airTime", 0);
        Harness.set("launchX", canvas.fishX);
        Harness.set("launchY", 400);
        canvas.playPhase = 3;
        System.setOut(new PrintStream(printed, true));
        try {
            Harness.resume();
            Harness.waitFor("the lose screen", () -> canvas.state == 4);
        } finally {
            System.setOut(out);
        }
        assertFalse(Harness.get("won").equals(Boolean.TRUE));
        Harness.waitFor("the buttons", () -> canvas.frameCounter > 20);
        assertEquals("lose background", 0x602020, Harness.pixel(120, 300));
        // Down then fire takes the second button, which leads back to the menu.
        Harness.key(Canvas.KEY_NUM8);
        Harness.key(Canvas.KEY_NUM5);
        Harness.waitFor("the main menu", () -> canvas.state == 0 && canvas.menu.state == 1);
        assertFalse("no game to continue", canvas.menu.showContinue);
        // A limit of -1 keeps trailing empty parts, so parts minus one counts every vibra, even
        // one at the very end of the output.
        assertEquals("the last fall and then the lose screen each vibrate", 2, printed.toString().split("vibra", -1).length - 1);
    }

    @Test
    public void rightSoftKeyLeavesAndContinueResumesAtTheSameSpot() throws Exception {
        Harness.hold(Canvas.KEY_NUM3, "the launch", () -> canvas.playPhase == 3);
        Harness.key(-7);
        Harness.waitFor("the main menu", () -> canvas.state == 0 && canvas.menu.state == 1);
        assertTrue(canvas.menu.showContinue);
        assertEquals("continue is highlighted", 0, canvas.menu.selected);
        int x = canvas.fishX;
        int y = canvas.fishY;
        Harness.key(Canvas.KEY_NUM5);
        Harness.waitFor("the level-start screen", () -> canvas.state == 5 && !canvas.transitioning);
        assertEquals("touch to continue", 0xFFA500, Harness.pixel(120, 160));
        // Continue keeps the fish where it was and keeps the flight going.
        assertEquals(x, canvas.fishX);
        assertEquals(y, canvas.fishY);
        Harness.key(Canvas.KEY_NUM5);
        assertEquals(1, canvas.state);
        assertEquals("still in flight", 3, canvas.playPhase);
    }

    @Test
    public void homeButtonAndHidingTheCanvasLeaveForTheMenu() throws Exception {
        // The home button at the bottom right leaves play just as the soft key does.
        Harness.click(200, 310);
        Harness.waitFor("the main menu", () -> canvas.state == 0 && canvas.menu.state == 1);
        assertTrue(canvas.menu.showContinue);
        Harness.newGame();
        // Called directly, as when the device hides the canvas; it also drops to the menu and
        // keeps Continue.
        canvas.hideNotify();
        assertEquals(0, canvas.state);
        assertTrue(canvas.menu.showContinue);
    }
}
