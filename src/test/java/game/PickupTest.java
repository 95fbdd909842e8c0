/*
 * Checks pickups, crashes and the stage-ending door by setting a desk's values and the player's
 * place directly, then painting frames and reading the GameScene model. One Handset is started
 * before all tests and shared, so each test begins with newGame.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.render.GameScene;
import core.GameCanvas;

public class PickupTest {
   private static Handset handset;

   @BeforeClass
   public static void start() throws Exception {
      handset = Handset.atMainMenu("http://localhost:1/scores");
   }

   @Test
   public void runningOverAMarkedCircleTakesItsPackage() {
      handset.newGame();
      handset.serially(() -> {
         GameScene model = handset.screen.model;
         int[] desk = handset.desk(0);
         // Setting desk[4] to 1 marks this desk's circle.
         desk[4] = 1;
         // Standing 5 right of desk[1], and below desk[0] by the height of the shadow image, puts
         // him on the circle.
         handset.standAt(desk[1] + 5, desk[0] + handset.screen.renderer.bgShadow.getHeight());
         handset.paint(1);
         assertEquals(1, model.packageCount);
         assertEquals(10, model.score);
         assertEquals(10, model.bonus);
         // A second frame on the same spot must not count the circle again.
         handset.paint(1);
         assertEquals("a circle gives one package", 1, model.packageCount);
      });
   }

   @Test
   public void aCrashCostsOneLifeThenHeBlinksAndRunsOn() {
      handset.newGame();
      handset.serially(() -> {
         GameScene model = handset.screen.model;
         int[] desk = handset.desk(0);
         // Standing only 25 below desk[0] meets the desk itself, so the first frame costs a life,
         // leaving 4, and sets player.state to -10.
         handset.standAt(desk[1] + 5, desk[0] + 25);
         int x = desk[1];
         handset.paint(1);
         assertEquals(4, model.lives);
         assertEquals(-10, model.player.state);
         handset.paint(5);
         // desk[1] ends 3 left of x after the first frame and then holds still through the next
         // five.
         assertEquals("the scene stops while he lies", x, desk[1] + 3);
         // By frame 21 (1 + 5 + 15) the state is -1 and the desks scroll again. By frame 61 it is
         // back to 1, and no further life is lost.
         handset.paint(15);
         assertEquals(-1, model.player.state);
         assertTrue("the scene moves again", desk[1] < x - 3);
         handset.paint(40);
         assertEquals(1, model.player.state);
         assertEquals(4, model.lives);
      });
   }

   @Test
   public void theDoorEndsTheStageByThePackagesCarried() {
      for (int carried = 4; carried <= 5; carried++) {
         handset.newGame();
         // until is allowed up to 1500 tries to reach phase 13.
         assertTrue("the door comes after the desks went by twice", handset.until(() -> GameScene.phase == 13, 1500));
         assertEquals("the door stops at the right edge", GameCanvas.screenWidth - handset.screen.renderer.doorBg.getWidth(), GameScene.scrollLimit);
         int packages = carried;
         // The package count is set just before the stage ends, so the count alone picks the
         // result: 4 gives state 100 and 5 gives 20.
         handset.serially(() -> handset.screen.model.packageCount = packages);
         handset.until(() -> GameScene.state != 2, 100);
         assertEquals(carried == 4 ? 100 : 20, GameScene.state);
      }
   }
}
