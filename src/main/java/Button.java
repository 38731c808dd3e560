import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Simple UI button class used by the game UI
//  - Holds two images (normal and pressed) or draws fallback colored rect + text.
//  - Supports two hit-test modes: rectangular bounds or sprite-collision (hitMode).
//  - Keeps state: IDLE (state == 0) or PRESSED (state == 1).
// Hit-test modes:
//  - hitMode == 1  -> simple rectangular bounds check
//  - hitMode == 2  -> sprite overlap test using a tiny 2x2 image as a probe
public final class Button {

    int x, y;             // screen position
    int width, height;    // size used for the bounds check and fallback drawing
    byte state = 0;       // 0 = idle, 1 = pressed
	/**
	 * Private and set to 1 by every constructor, so handlePress always takes the rectangle branch.
	 */
	private byte hitMode = 1;
  Image[] images;   // index 0: idle image, index 1: pressed image
	private Sprite hitSprite;
    /**
     * 16711680 is 0xFF0000 (red), used for the pressed state.
     */
    private int[] colors = {0, 16711680};   // fallback fill colors: [idle, pressed]

    String label = "button"; // label used when images are not provided
    int labelX, labelY;      // draw position for label text (if used)

    /**
     * Shared by all buttons to number default labels; the third button built is labelled
     * "button3". The byte counter wraps after 127.
     */
    private static byte count = 0;
    boolean pressed;
    int pressY;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Width and height stay 0, so the rectangle test can never hit. Both images are null, so paint
     * draws nothing.
     */
    public Button() {
        images = new Image[2];
    }

    // Convenience constructor: create a fallback button sized w x h
    //  - Sets both fill colors to -1, so no rectangle is filled
    public Button(int w, int h) {
        // images stays null in this constructor, so paint always uses the fallback rectangle and
        // label.
        x = 15;
        y = 45;
        width = w;
        height = h;
        // colors is a per-instance array, so setting -1 here does not affect other buttons. -1
        // means no rectangle is filled.
        colors[0] = -1;
        colors[1] = -1;
        hitMode = 1;
        count++;
        label = "button" + count;
        labelX = 20;
        labelY = 50;
    }

    // Main constructor: load images for idle and pressed states
    //  - Size is taken from the idle image, else from the pressed image
    //  - If pressed image missing, reuse idle image for pressed state
    public Button(int px, int py, String iconIdle, String iconPressed) {
        x = px;
        y = py;
        // images is always null when this constructor starts, so a new array is always allocated.
        if (images == null) images = new Image[2];
        try {
            images[0] = Image.createImage(iconIdle);
        } catch (Exception ex) {
            // image missing: images[0] stays null
        }
        try {
            images[1] = Image.createImage(iconPressed);
        } catch (Exception ex) {
            // pressed image missing: images[1] stays null
        }
        // If pressed image missing, reuse idle image so pressed == idle visually
        if (images[1] == null && images[0] != null) images[1] = images[0];

        // Set width/height from present image if available (prefer idle)
        if (images[0] != null) {
            // If both images fail to load, width and height stay 0, and the rectangle test never
            // hits.
            width = images[0].getWidth();
            height = images[0].getHeight();
        } else if (images[1] != null) {
            width = images[1].getWidth();
            height = images[1].getHeight();
        }
        hitMode = 1;
        count++;
        label = "button" + count;
    }

    // HIT TEST : decides if the point (px, py) is over this button
    // Returns true when state changes from idle -> pressed (i.e. "click" started).
	public final boolean handlePress(int px, int py) {
		boolean hit = false;
		// Only evaluate when currently idle
		if (state == 0) {
			// Bounds are exclusive on all sides. With x = 10 and width = 20, only px from 11 to 29
			// hits.
			boolean hitTest = false;
			if (hitMode == 2 && images != null) {
				// bounding-box test using a 2x2 sprite probe
				if (hitSprite == null) hitSprite = new Sprite(Image.createImage(2, 2));
				hitSprite.setPosition(px, py);
				// Choose which image to test collision against: idle if available, else pressed
				if (images[0] != null) hitTest = hitSprite.collidesWith(images[0], x, y, false);
				else hitTest = hitSprite.collidesWith(images[1], x, y, false);
			} else {
				// fallback: rectangle hit test against width/height
				hitTest = (px > x) && (px < x + width) && (py > y) && (py < y + height);
			}
			hit = hitTest;
			if (hitTest) {
				// Transition to pressed state and remember the Y where pressed.
				state = 1;
				pressY = py;
			}
		}
		return hit;
	}

    // Release handling: if the button was previously pressed, treat release as a click
    //  - Re-run hit test at release coords to ensure user didn't drag away
    //  - If release passes the same hit test, reset state to idle and return true (clicked)
    public final boolean handleRelease(int px, int py) {
        // A click counts only if the release point also passes the hit test; releasing off the
        // button cancels it. Either way state ends at 0. Example: press at (12,50), release at
        // (200,50) on a 20-px-wide button at x = 10 returns false.
        if (state == 1) {
            // Reset to idle so next handlePress can re-evaluate
            state = 0;
            // Re-evaluate at release coordinates (will set state internally if ok)
            handlePress(px, py);
            // If handlePress left state==1, it means hit test succeeded for release
            if (state == 1) {
                state = 0; // reset after click
                return true; // signal a completed click
            }
            return false;
        }
        return false;
    }

    // Rendering: prefer images when available, otherwise draw colored rect + label
    public final void paint(Graphics g) {
        if (images != null) {
            // state indexes images and colors, so it must stay 0 or 1.
            if (images[state] != null) {
                g.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Fallback drawing: colored rectangle then label text
            if (colors[state] != -1) {
                g.setColor(colors[state]);
                g.fillRect(x, y, width, height);
            }
            g.setColor(0); // black text
            // The label position is absolute and does not follow x and y.
            g.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
