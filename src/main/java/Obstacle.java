// Represents obstacles on the playfield.
// kind == 650 => large obstacle (10 slots)
// otherwise => small obstacle (3 slots)
// slotX array stores X coordinates of the obstacle's slots
// flip is a random 0/1 flag

public final class Obstacle {
  int posX;        // left X position of obstacle
  int posY;        // top Y position
  int rightEdge;   // right edge X (posX + 6)
  int bottomEdge;  // bottom edge Y (posY + 24)
  int kind;        // obstacle subtype identifier (e.g. 650 = large)
  int height;      // vertical size of the obstacle

  int[] slotX;    // horizontal slot positions
  int laneY;      // chosen lane/position used by some subtypes
  byte flip;      // random flag (0 or 1)
 
  /**
   * height is 55 for every kind, and the edges are fixed offsets of 6 and 24 from (x, y).
   */
  public final void setUp(int x, int y, int kind) {
    posX = x;
    posY = y;
    rightEdge = x + 6;
    bottomEdge = y + 24;
    this.kind = kind;
    height = 55;

    // If large obstacle (kind == 650) 
    if (kind == 650) {
      this.slotX = new int[10];                // 10 slot positions
      this.laneY = GameCanvas.screenHeight - 69;
      // nextInt can be negative, so % 2 yields -1, 0 or 1; Math.abs folds this to 0 or 1.
      this.flip = (byte)Math.abs(GameCanvas.random.nextInt() % 2); // random flag

      // Fill horizontal slot positions spaced 50 px apart, starting at x+140
      for (byte i = 0; i < this.slotX.length; i++) {
        // Example: x = 100 gives slots 240, 290, ... 690.
        this.slotX[i] = x + 5 + 135 + i * 50;
      }
    } else {
      // Small obstacle
      this.slotX = new int[3];                    // 3 slot positions
      if (Math.abs(GameCanvas.random.nextInt() % 2) == 0)
        this.laneY = y;                           // upper lane
      else
        this.laneY = y + 33;                      // lower lane
      this.flip = (byte)Math.abs(GameCanvas.random.nextInt() % 2);

      // Fill horizontal slot positions spaced 50 px apart, starting at x+65
      for (byte i = 0; i < this.slotX.length; i++) {
        // Example: x = 100 gives slots 165, 215, 265.
        this.slotX[i] = x + 5 + 60 + i * 50;
      }
    }
  }
 
  public final boolean isOnScreen() {
    // Off screen when the left edge is at or past the viewport's right side, or the right extent
    // ends at or before cameraX. kind is added to that extent, so kind 650 stretches it by 650 px.
    if (this.posX >= GameCanvas.cameraX + GameCanvas.screenWidth || this.rightEdge + this.kind + 40 <= GameCanvas.cameraX) {
      return false; 
    }
    return true;
  }
}
