package game;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game in MicroEmulator without a window (one a JVM): keys go through the emulator's display as a
 * player's do, and frames are painted on the display's event thread, where the game's clock paints them.
 */
final class Handset {
   static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
   final GameMIDlet midlet;
   final GameScreen screen;
   /**
    * Frames are drawn into this 240 by 320 image, the size the device is started with, not onto
    * the emulator's screen.
    */
   private final Graphics graphics = Image.createImage(240, 320).getGraphics();

   private Handset(GameMIDlet midlet) {
      this.midlet = midlet;
      this.screen = midlet.canvas;
   }

   /** Starts the game as the JAD does, its Score-URL at scoreUrl. */
   static Handset start(String scoreUrl) throws Exception {
      // The JAD's attributes reach the MIDlet as its application properties; the file is deleted
      // when the JVM exits.
      File jad = File.createTempFile("delivery", ".jad");
      jad.deleteOnExit();
      try (FileWriter out = new FileWriter(jad)) {
         out.write("MIDlet-1: Delivery Man, , game.GameMIDlet\nMIDlet-Name: Delivery Man\nMIDlet-Version: 1.0\nScore-URL: " + scoreUrl + "\n");
      }
      Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "game.GameMIDlet", "--propertiesjad", jad.getPath()});
      // Waits up to 10 s, polling every 20 ms, until the MIDlet is current and has made its
      // canvas.
      long end = System.currentTimeMillis() + 10000;
      while (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).canvas != null)) {
         if (System.currentTimeMillis() > end) {
            throw new IllegalStateException("the game did not start");
         }
         Thread.sleep(20);
      }
      return new Handset((GameMIDlet) MIDletBridge.getCurrentMIDlet());
   }

   /** Starts the game and plays through the splash and the sound prompt (sound off) to the main menu. */
   static Handset atMainMenu(String scoreUrl) throws Exception {
      Handset handset = start(scoreUrl);
      // 120 frames take the game past the loading bar to the sound prompt. SOFT_RIGHT answers the
      // prompt and FIRE leaves the intro picture.
      handset.frames(120);
      handset.key(SOFT_RIGHT);
      handset.key(FIRE);
      return handset;
   }

   /** Back to the main menu (as the pause menu's MAIN MENU does), then item of it highlighted by keys. */
   void select(int item) {
      serially(() -> screen.showMainMenu());
      // At most 7 presses; if item is never highlighted, the method returns without failing.
      for (int i = 0; i < 7 && screen.scene.selected != item; i++) {
         key(DOWN);
      }
   }

   /** NEW GAME from the main menu, played until the man runs in the pick-up stage. */
   void newGame() {
      select(0);
      key(FIRE);
      if (!until(() -> app.render.GameScene.state == 2 && app.render.GameScene.phase == 1, 400)) {
         throw new AssertionError("the level did not start");
      }
   }

   /** A new game played, with packages enough, until the man runs in the delivery stage. */
   void delivery() {
      newGame();
      // This wait's result is not checked. The package count is set either way, and 8 is more than
      // the 5 the door asks for.
      until(() -> app.render.GameScene.phase == 13, 1500);
      serially(() -> screen.model.packageCount = 8);
      if (!until(() -> app.render.GameScene.state == 222 && app.render.GameScene.phase == 1, 400)) {
         throw new AssertionError("the delivery stage did not start");
      }
   }

   /** A new game that ends, with score, in the score card (state 11). */
   void gameOver(int score) {
      newGame();
      serially(() -> {
         screen.model.score = score;
         screen.model.lives = 0;
      });
      if (!until(() -> screen.state == 11, 200)) {
         throw new AssertionError("no score card");
      }
   }

   /** Frames go by, as the game's clock paints them, until the condition holds; false after ms. */
   boolean await(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
      for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
         // Each check runs on the event thread, and a false one also paints one frame there,
         // besides the clock's.
         if (until(condition, 1)) {
            return true;
         }
      }
      return false;
   }

   /** A desk of lane on the screen, away from its edges; frames go by until one is (on the event thread). */
   int[] desk(int lane) {
      // Must run on the event thread, since it paints frames itself. It returns the game's own
      // array, so writing to it changes that desk.
      for (int frame = 0; frame < 300; frame++) {
         for (int[] desk : screen.model.guards[lane].items) {
            if (desk[1] > 40 && desk[1] < 160) {
               return desk;
            }
         }
         paint(1);
      }
      throw new AssertionError("no desk of lane " + lane + " came on the screen");
   }

   /** Puts the man where his feet box (GameScene's collision box) starts at x, y. */
   void standAt(int x, int y) {
      app.model.Player player = screen.model.player;
      // Uses the offsets of frame 0 whatever frame is showing.
      player.x = x - player.frames[0][1] + 5;
      player.y = y - player.frames[0][2] + 15;
   }

   /** A key pressed and released on the handset; returns once the game has handled it. */
   void key(int keyCode) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
      // An empty job queued after the key events returns once the game has handled them.
      serially(() -> { });
   }

   /** Runs job on the display's event thread, between two frames of the game. */
   void serially(Runnable job) {
      Throwable[] failure = new Throwable[1];
      boolean[] done = new boolean[1];
      midlet.display.callSerially(() -> {
         try {
            job.run();
         } catch (Throwable t) {
            failure[0] = t;
         }
         synchronized (done) {
            done[0] = true;
            done.notifyAll();
         }
      });
      // Not to be called from the event thread: the job would queue behind the caller, and this
      // wait gives up after 20 s with an error.
      synchronized (done) {
         long end = System.currentTimeMillis() + 20000;
         while (!done[0] && System.currentTimeMillis() < end) {
            try {
               done.wait(100);
            } catch (InterruptedException e) {
               throw new IllegalStateException(e);
            }
         }
         if (!done[0]) {
            throw new AssertionError("the display's event thread did not run the job");
         }
      }
      // A failure in the job fails the caller. Runtime exceptions pass as they are; anything else,
      // AssertionError included, is wrapped in a new AssertionError.
      if (failure[0] instanceof RuntimeException) {
         throw (RuntimeException) failure[0];
      } else if (failure[0] != null) {
         throw new AssertionError(failure[0]);
      }
   }

   /** n frames of the game, painted one after another. */
   void frames(int n) {
      serially(() -> paint(n));
   }

   /** n frames, painted from a job already on the event thread. */
   void paint(int n) {
      for (int i = 0; i < n; i++) {
         screen.paint(graphics);
      }
   }

   /** Paints frames until the condition holds; false after limit frames. */
   boolean until(java.util.function.BooleanSupplier condition, int limit) {
      boolean[] held = new boolean[1];
      serially(() -> {
         // The condition is checked before each frame, so one that already holds paints nothing.
         // held keeps the last result.
         for (int i = 0; i < limit && !(held[0] = condition.getAsBoolean()); i++) {
            screen.paint(graphics);
         }
      });
      return held[0];
   }

   static String get(String url) throws IOException {
      // getInputStream throws IOException for an error status, such as the server's 400.
      java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
      try (java.io.InputStream in = connection.getInputStream()) {
         java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
         for (int c = in.read(); c != -1; c = in.read()) {
            body.write(c);
         }
         return body.toString("UTF-8");
      }
   }
}
