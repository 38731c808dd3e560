// Represents the bowls on the playfield.
// kind 0 or 1 picks the bowl images (hazardImages[kind]): back [0], front [1]
// leftEdge/topEdge/width/height is the water inside the bowl
// iconX/iconY is a pickup drawn inside the bowl, -1 once taken
// iconIndex is a random 0/1 flag that picks the pickup image

public final class Hazard {
  int posX;        // left X position of the bowl
  int posY;        // top Y position
  int kind;        // bowl type, 0 or 1
  int leftEdge;    // left X of the water (posX + 17)
  int topEdge;     // top Y of the water (posY + 15)
  int width;       // water width
  int height;      // water depth

  int iconX;       // pickup position, -1 when taken
  int iconY;
  byte iconIndex;  // random flag (0 or 1)

  /**
   * The water sits 17 px in from the bowl's left side and 15 px down, 45 px wide and 44 px deep,
   * the same box checkPotCollision uses for the bowl in the pot.
   */
  public final void setUp(int x, int y, int kind) {
    posX = x;
    posY = y;
    this.kind = kind;
    leftEdge = x + 17;
    topEdge = y + 15;
    width = 45;
    height = 44;

    // nextInt can be negative, so % 2 yields -1, 0 or 1; Math.abs folds this to 0 or 1.
    this.iconIndex = (byte)Math.abs(GameCanvas.random.nextInt() % 2);
    // The pickup is a 15 px icon centred in the water.
    this.iconX = leftEdge + 15;
    this.iconY = topEdge + 15;
  }

  public final boolean isOnScreen() {
    // Off screen when the left edge is at or past the viewport's right side, or the bowl image
    // ends at or before cameraX.
    if (this.posX >= GameCanvas.cameraX + GameCanvas.screenWidth || this.posX + GameCanvas.hazardImages[this.kind][0].getWidth() <= GameCanvas.cameraX) {
      return false;
    }
    return true;
  }
}
