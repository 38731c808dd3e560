import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// FrameSet
//   - Represents a small animation or collection of frames that share the same
//     base draw position (drawX, drawY).
//   - Each frame can have an optional per-frame offset (offsetXs & offsetYs)
//     which is added to the base position when drawing. This allows you to
//     load frames with different bounding rectangles but draw them aligned to
//     the same visual anchor (eg, center bottom of a character).
//   - Frames are stored as an array of `Image` objects. This class doesn't
//     enforce the relationship between frames.length and offsets' lengths;
//     offsets are only checked for null before use.
public final class FrameSet {
  // Base draw position for all frames in this set. All offsets are relative
  // to this anchor so callers can move the whole FrameSet by calling
  // `setOffset` without touching each frame's offsets individually.  
  private int drawX = 0;
  private int drawY = 0;

  /**
   * Parallel to frames and indexed by frame number, like offsetYs.
   */
  int[] offsetXs; // optional per-frame X offsets
  int[] offsetYs;
  Image[] frames;  // pre-loaded frames

  // Set the anchor position where frames are drawn.
  public final void setOffset(int x, int y) {
    // Moves every frame together and leaves the per-frame offsets unchanged.
    this.drawX = x;
    this.drawY = y;
  }

  // Draw a single frame by index. If per-frame offsets are available, they are
  // applied relative to the drawX/drawY anchor. If offsets are missing, we
  // simply draw at the anchor.
  public final void drawFrame(Graphics g, int frameIndex) {
    // Only indexes past the end are ignored, so callers keep frameIndex non-negative.
    if (this.frames == null || frameIndex >= this.frames.length)
      return; // nothing to draw
    // Offsets are used only when both arrays exist, and then each must have at least as many
    // entries as frames. With one array alone, every frame draws at the anchor.
    if (this.offsetXs != null && this.offsetYs != null) {
      // Apply per-frame offsets so frames authored with different crops align.
      g.drawImage(this.frames[frameIndex],
                  this.drawX + this.offsetXs[frameIndex],
                  this.drawY + this.offsetYs[frameIndex],
                  Graphics.TOP | Graphics.LEFT);
    } else {
      // No offsets available: draw directly at anchor.
      g.drawImage(this.frames[frameIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
    }
  }
}
