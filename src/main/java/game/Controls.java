package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import core.GameCanvas;

/**
 * The fetched global scorecard (GameScreen state -4): rank, country and score, best first;
 * up/down scroll it. Says so where the score server could not be reached.
 */
final class Controls {
   private static final int ROW = 16;
   boolean ready;
   // "score TAB country" a row; null where the scorecard could not be retrieved
   Vector rows;
   int top;
   private final GameCanvas app;

   Controls(GameCanvas app) {
      this.app = app;
   }

   private int visibleRows() {
      return (GameCanvas.screenHeight - 60) / ROW;
   }

   final void paint(Graphics graphics) {
      TextUtil.drawCentered(graphics, "GLOBAL SCORECARD", GameCanvas.screenWidth / 2, 20, GameCanvas.highlightStyle);
      if(this.rows == null) {
         TextUtil.drawCentered(graphics, "THE GLOBAL SCORECARD", GameCanvas.screenWidth / 2, 80, GameCanvas.textColor);
         TextUtil.drawCentered(graphics, "COULD NOT BE RETRIEVED", GameCanvas.screenWidth / 2, 100, GameCanvas.textColor);
         return;
      }

      for(int i = this.top; i < this.rows.size() && i < this.top + this.visibleRows(); ++i) {
         String row = (String)this.rows.elementAt(i);
         int tab = row.indexOf('\t');
         int y = 50 + (i - this.top) * ROW;
         TextUtil.drawLeft(graphics, (i + 1) + ". " + row.substring(tab + 1), 10, y, GameCanvas.textColor);
         TextUtil.drawRight(graphics, row.substring(0, tab), GameCanvas.screenWidth - 10, y, GameCanvas.textColor);
      }
   }

   final void keyPressed(int key) {
      if(this.rows == null) {
         return;
      }

      if((key == 1 || key == this.app.upKeyA || key == this.app.upKeyB) && this.top > 0) {
         --this.top;
      } else if((key == 6 || key == this.app.downKeyA || key == this.app.downKeyB) && this.top + this.visibleRows() < this.rows.size()) {
         ++this.top;
      }
   }
}
