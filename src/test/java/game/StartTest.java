/*
 * Starts the MIDlet and follows the loading bar, sound prompt and intro picture to the main menu
 * by key presses, then exits from menu entry 6.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
   @Test
   public void startsReachesTheMainMenuByKeysAndExits() throws Exception {
      Handset handset = Handset.start("http://localhost:1/scores");
      // The state is -1 right after start, before the sound prompt at -11.
      assertEquals(-1, handset.screen.state);
      assertTrue("the sound prompt follows the loading bar", handset.until(() -> handset.screen.state == -11, 200));
      // SOFT_RIGHT answers the prompt here and reaches state 0, as '*' and '#' do in
      // SoundPromptTest.
      handset.key(Handset.SOFT_RIGHT);
      assertEquals("the intro picture", 0, handset.screen.state);
      handset.key(Handset.FIRE);
      assertEquals(1, handset.screen.state);
      assertEquals(0, handset.screen.scene.page);

      handset.select(6);
      handset.serially(() -> handset.screen.keyPressed(Handset.FIRE));
      assertFalse("EXIT ends the MIDlet", MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
   }
}
