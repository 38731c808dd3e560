/*
 * Starts a new game, launches once with sound off and checks that no clip was started, then waits
 * for the landing and launches again with sound on. After that, standard output is captured to
 * check that the vibrator call prints its "vibra" line only while the vibration switch is on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Sound effects play only with sound on, and the phone vibrates only with its switch on.
public class SoundTest {

    @Test
    public void effectsAndVibrationFollowTheirSwitches() throws Exception {
        GameCanvas canvas = Harness.startAtMenu();
        Harness.newGame();
        canvas.menu.soundOn = false;
        Harness.hold(Canvas.KEY_NUM3, "the launch", () -> canvas.playPhase == 3);
        assertEquals("silent with sound off", 0, SilentMixer.started);
        // The second launch needs the fish back on the water, with no respawn in progress.
        Harness.waitFor("the landing", () -> canvas.playPhase == 0 && !canvas.respawning);
        canvas.menu.soundOn = true;
        Harness.hold(Canvas.KEY_NUM3, "the launch", () -> canvas.playPhase == 3);
        assertTrue("the launch sound plays", SilentMixer.started > 0);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer before the check reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            canvas.menu.vibrationOn = false;
            canvas.midlet.vibrate();
            assertFalse(printed.toString().contains("vibra"));
            canvas.menu.vibrationOn = true;
            canvas.midlet.vibrate();
            assertTrue(printed.toString().contains("vibra"));
        } finally {
            // Restored in the finally block, so a failing assert does not leave later output
            // captured.
            System.setOut(out);
        }
    }
}
