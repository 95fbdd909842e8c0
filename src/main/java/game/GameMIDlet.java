/*
 * Starts the game when the platform starts the MIDlet. The first startApp builds the GameScreen
 * with a GameCanvas for the display and copies the screen size into GameCanvas's static fields.
 * Every later call only shows that screen again. quit runs destroyApp, which stops the sound,
 * before reporting the end to the platform.
 */
package game;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import core.GameCanvas;

/**
 * The start: creates the handset's GameCanvas and the GameScreen, and shows it.
 */
public final class GameMIDlet extends MIDlet {
   public Display display;
   public GameScreen canvas;
   public TimerTask scoreTask;
   public Form scoreForm;

   protected final void startApp() {
      // A resume after a pause finds the canvas already set and does not build a second screen.
      if(this.canvas == null) {
         this.display = Display.getDisplay(this);
         this.canvas = new GameScreen(this, new GameCanvas(this.display));
         GameCanvas.screenWidth = this.canvas.getWidth();
         GameCanvas.screenHeight = this.canvas.getHeight();
      }

      this.display.setCurrent(this.canvas);
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
      this.canvas.app.soundOff();
   }

   public final void quit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
