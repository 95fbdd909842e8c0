/*
 * Seeds a local ScoreServer with 20 scores, opens the scorecard from the main menu, and checks
 * that the list comes back best first and scrolls within its bounds.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

public class ScorecardTest {
   @Test
   public void showsTheServersListBestFirstAndScrollsIt() throws Exception {
      HttpServer server = ScoreServer.start(0);
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/scores";
      try {
         // There are twenty scores in all: 300 and 150 above eighteen PERU scores of 0 to 17. The
         // server's sort therefore puts SPAIN and then JAPAN first.
         Handset.get(url + "?score=150&country=JAPAN");
         Handset.get(url + "?score=300&country=SPAIN");
         for (int i = 0; i < 18; i++) {
            Handset.get(url + "?score=" + i + "&country=PERU");
         }
         Handset handset = Handset.atMainMenu(url);
         handset.select(3);
         handset.key(Handset.FIRE);
         assertEquals(4, handset.screen.scene.page);
         handset.key(Handset.FIRE);
         // The fetch runs while the state is 12, and await polls for up to 5000 for state -4.
         assertEquals("PLEASE WAIT", 12, handset.screen.state);
         assertTrue(handset.await(() -> handset.screen.state == -4, 5000));
         Controls view = handset.screen.preloader;
         assertEquals(20, view.rows.size());
         // Each row keeps a server line without its newline.
         assertEquals("300\tSPAIN", view.rows.elementAt(0));
         assertEquals("150\tJAPAN", view.rows.elementAt(1));

         // UP at the top keeps top at 0.
         handset.key(Handset.UP);
         assertEquals(0, view.top);
         // Ten DOWNs would reach top 10, but top stops at 20 - 16 = 4.
         for (int i = 0; i < 10; i++) {
            handset.key(Handset.DOWN);
         }
         assertEquals("16 rows fit: the last ones come up, no further", 20 - 16, view.top);
         handset.key(Handset.FIRE);
         assertEquals(1, handset.screen.state);
         assertNull(handset.screen.preloader);
      } finally {
         // The server is stopped even when an assertion fails.
         server.stop(0);
      }
   }
}
