import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// TextUtil
//   - The fonts shared by the notice and the menu's text page.
//   - drawWrapped breaks a text at spaces so no line is wider than the given
//     width in the graphics' current font, and draws the lines lineHeight apart.
//   - wrap gives the same lines, so callers can count them before drawing.

public final class TextUtil {

  static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  // Distance between two lines, taken from the taller font so neither overlaps.
  static int lineHeight = Math.max(titleFont.getHeight(), bodyFont.getHeight());

  /**
   * Splits text at spaces into lines no wider than width in font. A single word wider than
   * width stands alone on its line.
   */
  public static Vector wrap(String text, Font font, int width) {
    Vector lines = new Vector();
    String line = "";
    int start = 0;
    while (start <= text.length()) {
      int end = text.indexOf(' ', start);
      if (end < 0) {
        end = text.length();
      }
      String word = text.substring(start, end);
      String joined = line.length() == 0 ? word : line + " " + word;
      if (line.length() > 0 && font.stringWidth(joined) > width) {
        lines.addElement(line);
        line = word;
      } else {
        line = joined;
      }
      start = end + 1;
    }
    if (line.length() > 0) {
      lines.addElement(line);
    }
    return lines;
  }

  /**
   * align 1 centres each line inside width, 0 starts each line at x.
   */
  public static void drawWrapped(String text, Graphics g, int x, int y, int width, int align) {
    Vector lines = wrap(text, g.getFont(), width);
    for (int i = 0; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      if (align == 1) {
        g.drawString(line, x + (width >> 1), y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
      } else {
        g.drawString(line, x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
      }
    }
  }
}
