/*
 * Runs score submission against a local ScoreServer on a free port, and checks the bounds of the
 * country menu. One server and one Handset serve all tests. Scores from earlier tests stay on the
 * server, so each test looks for its own line with contains rather than checking the whole list.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

public class ScoreTest {
   private static HttpServer server;
   private static String url;
   private static Handset handset;

   @BeforeClass
   public static void start() throws Exception {
      // Port 0 lets ScoreServer.start take a free port, and the URL is built from the port it got.
      server = ScoreServer.start(0);
      url = "http://127.0.0.1:" + server.getAddress().getPort() + "/scores";
      handset = Handset.atMainMenu(url);
   }

   @AfterClass
   public static void stop() {
      server.stop(0);
   }

   @Test
   public void submitSendsTheScoreAndCountryToTheServer() throws Exception {
      handset.gameOver(120);
      // With a score of 120, '*' leads to the country selection (state 10).
      handset.key('*');
      assertEquals("the country selection", 10, handset.screen.state);
      // Eighteen RIGHTs and thirteen DOWNs from the first entry land on countries[18][13], which
      // the test expects to be SPAIN.
      for (int i = 0; i < 18; i++) {
         handset.key(Handset.RIGHT);
      }
      for (int i = 0; i < 13; i++) {
         handset.key(Handset.DOWN);
      }
      CountryMenu menu = handset.screen.countryMenu;
      assertEquals("SPAIN", menu.countries[menu.letterIndex][menu.countryIndex]);
      handset.key(Handset.FIRE);
      assertTrue("the form shows", handset.await(() -> handset.midlet.display.getCurrent() == handset.midlet.scoreForm, 2000));
      sent();
      // The server lists each score as a line "score TAB country", so the submitted pair shows up
      // as one line.
      assertTrue(Handset.get(url).contains("120\tSPAIN\n"));
   }

   /** Waits for the score form to say the score was sent, then takes its MENU command. */
   private static void sent() throws Exception {
      // await polls for up to 5000 for the status text to contain WAS SENT.
      assertTrue(handset.await(() -> ((StringItem) handset.midlet.scoreForm.get(0)).getText().indexOf("WAS SENT") >= 0, 5000));
      handset.serially(() -> handset.screen.scoreManager.commandAction(null, handset.midlet.scoreForm));
      assertTrue(handset.await(() -> handset.midlet.display.getCurrent() == handset.screen, 2000));
      assertEquals(1, handset.screen.state);
   }

   @Test
   public void theCountryMenuStopsAtTheEndsOfItsLists() {
      // A fresh menu starts at letter 0 and country 0, so the first presses test the lower ends.
      CountryMenu menu = new CountryMenu(handset.screen);
      // Keys 2 and 1 at the start leave both indexes at 0: the lists stop instead of wrapping.
      menu.keyPressed(2);
      menu.keyPressed(1);
      assertEquals(0, menu.letterIndex);
      assertEquals(0, menu.countryIndex);
      // Thirty presses of 6 run past the end of letter 0's list and stop on its last country.
      for (int i = 0; i < 30; i++) {
         menu.keyPressed(6);
      }
      assertEquals(menu.countries[0].length - 1, menu.countryIndex);
      menu.keyPressed(5);
      assertEquals("a new letter starts at its first country", 0, menu.countryIndex);
      for (int i = 0; i < 30; i++) {
         menu.keyPressed(5);
      }
      // Thirty more presses of 5 stop at letter 25, the last of 26 letters.
      assertEquals(25, menu.letterIndex);
      // Jumping to letter 23 directly keeps the countryIndex of 0 set by the last letter change.
      // Keys 6 and 8 must leave it there.
      menu.letterIndex = 23;
      menu.keyPressed(6);
      menu.keyPressed(8);
      assertEquals("X has no country to choose", 0, menu.countryIndex);
   }

   @Test
   public void menuKeepsTheScoreForSubmitScoreAndPlayAgainStartsANewGame() throws Exception {
      // Menu entry 4 leads to page 7. With no score kept, FIRE there goes back to page 0.
      handset.select(4);
      handset.key(Handset.FIRE);
      assertEquals(7, handset.screen.scene.page);
      handset.key(Handset.FIRE);
      assertEquals("no score kept yet: back to the menu", 0, handset.screen.scene.page);

      // This time a score of 70 is kept, and '#' leaves the game-over card for the main menu.
      handset.gameOver(70);
      Image card = handset.screen.renderer.popBg;
      handset.key('#');
      assertEquals(1, handset.screen.state);
      // One frame is needed before popBg is replaced by a new image.
      handset.frames(1);
      assertNotSame("the menu's logo comes back", card, handset.screen.renderer.popBg);
      handset.select(4);
      handset.key(Handset.FIRE);
      // The same two FIREs through page 7 now reach the country selection with the kept 70.
      handset.key(Handset.FIRE);
      assertEquals("the kept score goes on to the country selection", 10, handset.screen.state);
      // FIRE at once sends the first country, AFGHANISTAN.
      handset.key(Handset.FIRE);
      sent();
      assertTrue(Handset.get(url).contains("70\tAFGHANISTAN\n"));

      // With a score of 0, '*' leads to PLAY AGAIN (state 3) rather than to the country selection.
      handset.gameOver(0);
      handset.key('*');
      assertEquals("PLAY AGAIN", 3, handset.screen.state);
   }
}
