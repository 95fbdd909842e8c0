package app.model;

import core.GameCanvas;

/**
 * A row of the office that scrolls: floor tiles, wall tiles, decoration or desks.
 * Per element: [0] y, [1] x, [2] width, [3] kind (image index), [4] pick-up/delivery mark,
 * [5] second delivery mark, [6] 1 = a walking man.
 */
public final class Lane {
   public int[][] items;
   // distance from one element to the next
   public int spacing;
   // pixels the row moves left each frame; below 0 it moves right
   private int speed;

   /** count elements, each with y, x, width and as many more values as values says (kind, marks, walking man). */
   public final void create(int values, int count) {
      this.items = new int[count][3 + values];
   }

   /** The second value is not used. */
   public final void setSpeed(int speed, int unused) {
      this.speed = speed;
   }

   public final void setTile(int i, int x, int y, int width, int kind) {
      this.items[i][0] = y;
      this.items[i][1] = x;
      this.items[i][2] = width;
      this.items[i][3] = kind;
   }

   public final void setDesk(int i, int x, int y, int width, int kind, int mark) {
      this.setTile(i, x, y, width, kind);
      this.items[i][4] = mark;
   }

   /** Moves each element by the speed; one that has left the screen goes to the far end of the row. */
   public final void move() {
      for(int i = 0; i < this.items.length; ++i) {
         int[] item = this.items[i];
         if(this.speed > 0 && item[1] <= -this.spacing) {
            item[1] += this.items.length * this.spacing;
         } else if(this.speed < 0 && item[1] >= GameCanvas.screenWidth) {
            item[1] -= this.items.length * this.spacing;
         }

         item[1] -= this.speed;
      }
   }
}
