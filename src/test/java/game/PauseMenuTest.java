/*
 * Drives one game through the pause menu by key presses on a Handset, checking GameScene.state and
 * the menu after each choice. Each section starts from where the highlight and state were left by
 * the section before it, so the sections must run in this order.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.render.GameScene;

public class PauseMenuTest {
   @Test
   public void pauseAndEveryChoiceOfThePauseMenu() throws Exception {
      Handset handset = Handset.atMainMenu("http://localhost:1/scores");
      handset.newGame();
      // Two '#' presses after newGame take the state from -3 to 2, the value the later checks
      // treat as play running again.
      handset.key('#');
      assertEquals(-3, GameScene.state);
      handset.key('#');
      assertEquals(2, GameScene.state);

      handset.key('*');
      assertEquals(-2, GameScene.state);
      assertArrayEquals(new String[] {"RESUME", "RESTART", "HELP", "MAIN MENU", "EXIT"}, handset.screen.app.menuItems);
      // The highlight is kept in model.gameCount. From RESUME at 0, UP wraps to EXIT at 4 and DOWN
      // wraps back to 0, so FIRE then picks RESUME.
      handset.key(Handset.UP);
      assertEquals("the highlight wraps", 4, handset.screen.model.gameCount);
      handset.key(Handset.DOWN);
      handset.key(Handset.FIRE);
      assertEquals("RESUME", 2, GameScene.state);
      assertNull(handset.screen.app.menuItems);

      // From RESUME, two DOWNs reach HELP at index 2.
      handset.key('*');
      handset.key(Handset.DOWN);
      handset.key(Handset.DOWN);
      handset.key(Handset.FIRE);
      assertTrue("HELP shows the instructions", handset.midlet.display.getCurrent() instanceof Alert);
      assertEquals("play stays paused", -2, GameScene.state);
      // Putting the game screen back leaves the highlight on HELP, so the single UP below picks
      // RESTART at index 1.
      handset.serially(() -> handset.midlet.display.setCurrent(handset.screen));

      // A nonzero score gives RESTART something to clear back to 0.
      handset.serially(() -> handset.screen.model.score = 50);
      handset.key(Handset.UP);
      handset.key(Handset.FIRE);
      assertTrue("RESTART starts the level over", handset.until(() -> GameScene.state == 2, 100));
      assertEquals(0, handset.screen.model.score);
      assertEquals(5, handset.screen.model.lives);

      handset.key('*');
      // Three DOWNs from RESUME reach MAIN MENU at index 3.
      for (int i = 0; i < 3; i++) {
         handset.key(Handset.DOWN);
      }
      handset.key(Handset.FIRE);
      assertEquals("MAIN MENU", 1, handset.screen.state);
      assertEquals(0, handset.screen.scene.page);

      handset.newGame();
      handset.key('*');
      // UP from RESUME wraps straight to EXIT at index 4.
      handset.key(Handset.UP);
      handset.serially(() -> handset.screen.keyPressed(Handset.FIRE));
      assertFalse("EXIT ends the MIDlet", MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
   }
}
