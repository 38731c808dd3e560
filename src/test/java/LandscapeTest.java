/*
 * Starts the MIDlet on a 320x240 screen and checks that the loop counts no frame and the menu
 * stays at the splash. It then paints one frame off screen and measures the box around its black
 * pixels to see where the notice text lands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// At any width but 240 the game shows the landscape notice and does not run.
public class LandscapeTest {

    @Test
    public void landscapeShowsTheNoticeCentredAndHoldsTheGame() throws Exception {
        GameCanvas canvas = Harness.start(320, 240);
        Harness.waitFor("the canvas", () -> canvas.isShown());
        // Half a second gives a running loop time to advance frameCounter.
        Thread.sleep(500);
        assertEquals("the loop waits", 0, canvas.frameCounter);
        assertEquals("still at the splash", 0, canvas.menu.state);

        Image image = Image.createImage(320, 240);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[320 * 240];
        image.getRGB(pixels, 0, 320, 0, 0, 320, 240);
        assertEquals(0xFFFFFF, pixels[5 * 320 + 5] & 0xffffff);
        // Each bound starts at the opposite extreme, so the first black pixel sets all four.
        int left = 320, right = 0, top = 240, bottom = 0;
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                if ((pixels[y * 320 + x] & 0xffffff) == 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        assertTrue("the text stays inside its margins", left >= 10 && right < 310);
        // 319 - right is the gap to the right edge, and the two gaps may differ by up to 4 px.
        assertTrue("centred", Math.abs(left - (319 - right)) <= 4);
        assertTrue("wrapped onto two lines at least", bottom - top > TextUtil.lineHeight);
        // The middle row of a 240 px screen is 120, so 20 px above it is row 100.
        assertTrue("starts 20 px above the middle", top >= 100 && top < 110);
    }
}
