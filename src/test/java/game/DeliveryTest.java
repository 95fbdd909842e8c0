/*
 * Checks the delivery stage on one emulated handset, started once at the main menu. Each test
 * begins a new game and plays it until the man runs in that stage. Model fields are read and
 * changed only inside handset.serially, on the display's event thread, so the game's clock cannot
 * paint a frame in between. The tests cover a delivery at a marked desk, lives lost to obstacles
 * and the level's end at the exit door.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.render.GameScene;

public class DeliveryTest {
   private static Handset handset;

   @BeforeClass
   public static void start() throws Exception {
      handset = Handset.atMainMenu("http://localhost:1/scores");
   }

   @Test
   public void runningOverAMarkedSpotDeliversAPackage() {
      handset.delivery();
      handset.serially(() -> {
         GameScene model = handset.screen.model;
         int[] desk = handset.desk(0);
         // Puts 0 in the desk's first mark before he is placed beside it; in this test, missCount
         // is what counts the deliveries.
         desk[4] = 0;
         int delivered = model.missCount;
         int carried = model.packageCount;
         int score = model.score;
         // His feet box starts just below the desk, lower than its top by the height of bgShadow.
         handset.standAt(desk[1] + 5, desk[0] + handset.screen.renderer.bgShadow.getHeight());
         handset.paint(1);
         assertEquals(delivered + 1, model.missCount);
         assertEquals(carried - 1, model.packageCount);
         assertEquals(score + 10, model.score);
      });
   }

   @Test
   public void anObstacleCostsOneLifeNotMoreWhileHeLiesOrBlinks() {
      handset.delivery();
      handset.serially(() -> {
         GameScene model = handset.screen.model;
         int[] middle = handset.desk(1);
         int lives = model.lives;
         handset.standAt(middle[1] + 5, middle[0] + 25);
         handset.paint(1);
         assertEquals("a desk is an obstacle", lives - 1, model.lives);
         assertEquals(-24, model.player.state);
         // This is where setState(-24) left him after getUpAside; it is restored below, after the
         // second standAt has put him back in the desk.
         int x = model.player.x, y = model.player.y;
         handset.standAt(middle[1] + 5, middle[0] + 25);
         handset.paint(1);
         assertEquals("no life goes while he lies in a desk", lives - 1, model.lives);
         model.player.x = x;
         model.player.y = y;
         // The frame above was the fall's first, so 11 more reach FALL_TIME (12) and he turns to
         // -22, blinking.
         handset.paint(11);
         assertEquals(-22, model.player.state);
         standAtPillar(middle);
         handset.paint(1);
         assertEquals("no life goes while he lies or blinks", lives - 1, model.lives);
         // Together with the frame at the pillar, 24 more frames pass BLINK_TIME (24), and he runs
         // again as 222.
         handset.paint(24);
         assertEquals(222, model.player.state);
         standAtPillar(middle);
         handset.paint(1);
         assertEquals("the pillar is an obstacle", lives - 2, model.lives);
      });
   }

   /** Where the renderer places the marker of the pillar beside a desk of the middle row. */
   private static void standAtPillar(int[] middle) {
      Image[] desks = handset.screen.renderer.carImages;
      handset.standAt(middle[1] + desks[0].getWidth() + desks[1].getWidth() + desks[6].getWidth() / 2 - 12, middle[0] + desks[1].getHeight() - 45);
   }

   @Test
   public void theExitDoorEndsTheLevelByThePackagesDelivered() {
      handset.delivery();
      handset.serially(() -> handset.paint(1));
      int step = moved();
      assertTrue("the exit door comes in", handset.until(() -> GameScene.phase == 13, 3000));
      assertEquals(4, GameScene.dir);
      // Five deliveries when the door is reached lead to state 12, level complete.
      handset.serially(() -> handset.screen.model.missCount = 5);
      assertTrue("level complete", handset.until(() -> GameScene.state == 12, 100));
      assertTrue("the next level", handset.until(() -> GameScene.state == 2 && GameScene.phase == 1, 400));
      assertEquals(2, GameScene.level);
      assertEquals("faster", step + 1, moved());

      handset.delivery();
      assertTrue(handset.until(() -> GameScene.phase == 13, 3000));
      // Four deliveries, one short, end the game instead, which leads to the score card, state 11
      // of the screen.
      handset.serially(() -> handset.screen.model.missCount = 4);
      assertTrue("game over, then the score card", handset.until(() -> handset.screen.state == 11, 200));
   }

   /** How far the floor scrolls in a frame. */
   private static int moved() {
      // Reads x of the floor's first element before and after one frame. abs is needed because a
      // negative speed moves the row right, and the array carries the result out of the lambda.
      int[] floor = handset.screen.model.floorLane.items[0];
      int[] moved = new int[1];
      handset.serially(() -> {
         int x = floor[1];
         handset.paint(1);
         moved[0] = Math.abs(floor[1] - x);
      });
      return moved[0];
   }
}
