/*
 * Starts the game at its main menu, clicks the Quit spot at (120, 275) and waits until the
 * emulator's current MIDlet is no longer the game's instance, then checks that the host keeps no
 * context for it.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Quit from the main menu ends the MIDlet.
public class QuitTest {

    @Test
    public void quitEndsTheMidlet() throws Exception {
        GameCanvas canvas = Harness.startAtMenu();
        assertTrue(canvas.isShown());
        Harness.click(120, 275);
        Harness.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GoldFishEscapeMidlet.instance);
        assertNull("the host has let the MIDlet go", MIDletBridge.getMIDletContext(GoldFishEscapeMidlet.instance));
    }
}
