package game;

import java.util.TimerTask;

/**
 * The game's clock: every run repaints the canvas, whose paint advances the screen by a frame.
 */
final class FrameTask extends TimerTask {
   private final GameScreen screen;
   private final GameScreen canvas;

   FrameTask(GameScreen screen, GameScreen canvas) {
      this.screen = screen;
      this.canvas = canvas;
   }

   public final void run() {
      if(this.screen.isShown()) {
         this.canvas.repaint();
      }
   }
}
