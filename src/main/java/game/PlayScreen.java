package game;

import javax.microedition.lcdui.Graphics;

/**
 * State 3 of the GameScreen: the game itself, run by the screen's GameScene and drawn by its GameRenderer.
 */
final class PlayScreen {
   private final GameScreen screen;

   PlayScreen(GameScreen screen) {
      this.screen = screen;
      this.reset();
   }

   final void reset() {
      this.screen.model.initGame();
      this.screen.initialized = true;
   }

   final void paint(Graphics graphics) {
      this.screen.renderer.paint2(graphics);
   }

   final void update() {
      this.screen.model.update();
   }

   final void keyPressed(int key) {
      this.screen.model.handleKey(key);
   }
}
