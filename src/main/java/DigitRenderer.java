import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// DigitRenderer
//   - Holds two image "atlases" (big and small digits) and renders numeric
//     text using either right-aligned or left-aligned drawing logic.
//   - The bitmap atlases must contain digits 0..9 in a single row; the
//     `digitChars` string defines that order. The width arrays map each
//     digit (0..9) to its pixel width inside the atlas so we can crop
//     and advance the draw cursor accurately.
//   - The drawRightAligned / drawLeftAligned methods temporarily set the
//     graphics clip so only the single-digit slice of the atlas is drawn.
//   - After rendering, the original clip is restored.

public final class DigitRenderer {

  // Atlas image for larger digits
  private Image bigDigits;

  // Atlas image for small digits
  private Image smallDigits;

  // The character set in atlas order — index matches the x-offset used when
  // drawing the big atlas (digit * 10 px). The small atlas uses digit * 9 px
  // with widths from smallWidths.
  private String digitChars = "0123456789";
 
  /**
   * Indexed by digit value 0..9. Each width both crops the glyph and advances the cursor.
   */
  private static final byte[] bigWidths = {9, 6, 9, 9, 9, 9, 8, 8, 9, 8};
 
  private static final byte[] smallWidths = {8, 5, 8, 8, 8, 7, 8, 8, 8, 8};

  public DigitRenderer() {
    try {
      // Load atlas images from the resources. If the images are missing this
      // will throw and the renderer will silently fail to draw digits.
      this.bigDigits = Image.createImage("/res/drawstring/numbers0.png");
      // If the first load throws, this line never runs. Either atlas can stay null while the
      // exception is swallowed below.
      this.smallDigits = Image.createImage("/res/drawstring/numbers1.png");
    } catch (Exception error) {
      // Swallow exception: renderer will be a no-op if images are not present.
    }
  }
 
  /**
   * Draws from the last character leftwards. The clip always starts at x, so x is the left edge of
   * the last digit. Example: "42" at x = 100 draws '2' at 100..108, moves x to 91, then draws '4'
   * at 91..99.
   */
  public final void drawRightAligned(String text, Graphics g, int x) {
    // Save the current clip so we can restore it after drawing.
    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipW = g.getClipWidth();
    int oldClipH = g.getClipHeight();
 
    // We walk the text from the last character to the first (right-aligned)
    // and draw each digit in sequence, decreasing x by the glyph width.
    boolean first = true;
    for (int i = text.length() - 1; i >= 0; i--) {
      char ch = text.charAt(i);
      // Characters not in digitChars are skipped and do not move the cursor.
      int digitIndex = this.digitChars.indexOf(ch);
      if (digitIndex >= 0) {
        // Every digit but the last ends where the digit to its right begins, so the cursor moves
        // left by this digit's own width.
        if (!first) {
          x -= bigWidths[digitIndex];
        }
        first = false;
        // Temporarily limit the graphics clip to the big atlas slice so only
        // a single digit of the whole atlas is revealed.
        int clipYOffset = 6;  // vertical crop start
        int clipHeight = 11;  // number of pixels to show for a digit
        // setClip replaces the caller's clip instead of intersecting it, so digits may appear
        // outside it. The saved clip is restored after the loop.
        g.setClip(x, clipYOffset, bigWidths[digitIndex], clipHeight);
 
        // Draw the whole atlas but move it left by digitIndex * 10 px so the
        // desired digit lands inside the previously-set clip region.
        g.drawImage(this.bigDigits, x - digitIndex * 10, 6, Graphics.TOP | Graphics.LEFT);
      }
    }
    // Restore the original clip before returning so caller state is unchanged.
    g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
  }
 
  /**
   * x is the left edge of the first digit, and y is fixed at 80. Example: "42" at x = 10 draws '4'
   * at 10..17 and '2' from 18.
   */
  public final void drawLeftAligned(String text, Graphics g, int x) {
    // Save the clip and set our own clip to the small atlas slice for
    // each rendered digit. Left alignment draws the string left->right.
    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipW = g.getClipWidth();
    int oldClipH = g.getClipHeight();
    int offset = 0;
    // The byte counter keeps usable text under 128 characters.
    for (byte i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      int digitIndex = this.digitChars.indexOf(ch);
      if (digitIndex >= 0) {
        // Small digits are drawn at y = 80, 12 px high, atlas cells 9 px apart.
        g.setClip(x, 80, smallWidths[digitIndex], 12);
        g.drawImage(this.smallDigits, x - digitIndex * 9, 80, Graphics.TOP | Graphics.LEFT);
        x += smallWidths[digitIndex]; 
      }
    }
    g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
  }
}
