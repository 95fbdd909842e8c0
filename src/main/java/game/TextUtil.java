/*
 * Draws single lines of text in one small bold system font. Each public method fixes the
 * horizontal anchor and passes the text to draw. draw sets the font and colour on the Graphics
 * before drawing, so the Graphics keeps them afterwards.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a line of text with its top at y, in the given colour.
 */
public final class TextUtil {
   public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

   public static void drawCentered(Graphics graphics, String text, int x, int y, int colour) {
      draw(graphics, text, x, y, colour, Graphics.HCENTER);
   }

   public static void drawLeft(Graphics graphics, String text, int x, int y, int colour) {
      draw(graphics, text, x, y, colour, Graphics.LEFT);
   }

   public static void drawRight(Graphics graphics, String text, int x, int y, int colour) {
      draw(graphics, text, x, y, colour, Graphics.RIGHT);
   }

   private static void draw(Graphics graphics, String text, int x, int y, int colour, int anchor) {
      graphics.setFont(font);
      graphics.setColor(colour);
      // x is the left edge, centre or right edge of the text, depending on the anchor the caller
      // chose.
      graphics.drawString(text, x, y, Graphics.TOP | anchor);
   }
}
