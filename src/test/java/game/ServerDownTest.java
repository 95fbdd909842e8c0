/*
 * Points the Handset at port 1 on the loopback address, where no score server is expected. Checks
 * that the scorecard fetch and the score submission both end their waits and lead back to the main
 * menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerDownTest {
   private static Handset handset;

   @BeforeClass
   public static void start() throws Exception {
      handset = Handset.atMainMenu("http://127.0.0.1:1/scores");
   }

   @Test
   public void theScorecardSaysItCouldNotBeRetrieved() throws Exception {
      // This is the same path as a working scorecard: menu entry 3, FIRE to page 4, then FIRE to
      // fetch.
      handset.select(3);
      handset.key(Handset.FIRE);
      handset.key(Handset.FIRE);
      assertTrue(handset.await(() -> handset.screen.state == -4, 5000));
      // A failed fetch leaves rows null rather than an empty list.
      assertNull("nothing retrieved", handset.screen.preloader.rows);
      handset.key(Handset.FIRE);
      assertEquals(1, handset.screen.state);
   }

   @Test
   public void aSubmissionSaysItFailedAndTheWayBackStillWorks() throws Exception {
      handset.gameOver(90);
      handset.key('*');
      // From the country selection, FIRE sends the score with the first country.
      handset.key(Handset.FIRE);
      // scoreForm may still be null when polling starts, so it is checked before its first item is
      // read.
      assertTrue(handset.await(() -> handset.midlet.scoreForm != null && ((StringItem) handset.midlet.scoreForm.get(0)).getText().indexOf("COULD NOT BE SENT") >= 0, 5000));
      handset.serially(() -> handset.screen.scoreManager.commandAction(null, handset.midlet.scoreForm));
      assertTrue(handset.await(() -> handset.midlet.display.getCurrent() == handset.screen, 2000));
      assertEquals(1, handset.screen.state);
      assertEquals(0, handset.screen.scene.page);
   }
}
