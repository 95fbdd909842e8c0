/*
 * Checks the main menu on one emulated handset started at it. select goes back to the menu and
 * moves the highlight with DOWN, then FIRE opens the item.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import app.render.GameScene;

public class MenuTest {
   private static Handset handset;

   @BeforeClass
   public static void start() throws Exception {
      handset = Handset.atMainMenu("http://localhost:1/scores");
   }

   @Test
   public void textPagesTurnTheirScreensAndLeadBack() {
      handset.select(1);
      handset.key(Handset.FIRE);
      assertEquals(21, handset.screen.scene.page);
      // Nothing is painted yet: setPage clears the logo and the text, and a frame has to be
      // painted before texts is filled.
      assertNull("the logo is freed on a text page", handset.screen.renderer.popBg);
      handset.frames(1);
      assertEquals("INSTRUCTIONS", handset.screen.renderer.texts[0]);
      // INSTRUCTIONS runs past 11 lines, so the first key turns the page and the second returns to
      // the menu.
      handset.key(Handset.FIRE);
      assertEquals("the second screen of 11 lines", 21, handset.screen.scene.page);
      handset.key(Handset.FIRE);
      assertEquals(0, handset.screen.scene.page);

      handset.select(5);
      handset.key(Handset.FIRE);
      handset.frames(1);
      assertEquals("ABOUT EXAMPLEGAMES", handset.screen.renderer.texts[0]);
      // ABOUT fits one screen, so any key, DOWN here too, brings the menu back, and the menu's
      // paint reloads the logo.
      handset.key(Handset.DOWN);
      assertEquals("one screen only", 0, handset.screen.scene.page);
      handset.frames(1);
      assertNotNull(handset.screen.background);
      assertNotNull(handset.screen.renderer.popBg);
   }

   @Test
   public void newGameStartsTheFirstLevel() {
      handset.select(0);
      handset.key(Handset.FIRE);
      assertEquals(3, handset.screen.state);
      assertEquals(1, GameScene.state);
      handset.until(() -> GameScene.state == 2, 100);
      assertEquals(1, GameScene.level);
      assertEquals(5, handset.screen.model.lives);
      assertEquals(0, handset.screen.model.score);
   }
}
