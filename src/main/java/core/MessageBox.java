package core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.TextUtil;

/**
 * A framed box of text, drawn into the graphics of the paint that shows it.
 */
public final class MessageBox {
   public Graphics graphics;

   /** Draws text in the middle of the screen, in lines of at most lineLength characters. */
   public final void show(String text, int lineLength) {
      Vector lines = new Vector();
      int start = 0;
      while(start < text.length()) {
         int end = Math.min(start + lineLength, text.length());
         if(end < text.length()) {
            int space = text.lastIndexOf(' ', end);
            if(space > start) {
               end = space;
            }
         }
         lines.addElement(text.substring(start, end).trim());
         start = end + (end < text.length() && text.charAt(end) == ' ' ? 1 : 0);
      }

      int lineHeight = TextUtil.font.getHeight() + 2;
      int height = lines.size() * lineHeight + 10;
      int y = (GameCanvas.screenHeight - height) / 2;
      this.graphics.setColor(0);
      this.graphics.fillRect(10, y, GameCanvas.screenWidth - 20, height);
      this.graphics.setColor(GameCanvas.highlightStyle);
      this.graphics.drawRect(10, y, GameCanvas.screenWidth - 20, height);
      for(int i = 0; i < lines.size(); ++i) {
         TextUtil.drawCentered(this.graphics, (String)lines.elementAt(i), GameCanvas.screenWidth / 2, y + 5 + i * lineHeight, GameCanvas.textColor);
      }
   }
}
