/*
 * Checks both answers to the sound prompt: '*' sets soundMode 1 and '#' sets 2, and each moves on
 * to state 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundPromptTest {
   @Test
   public void yesTurnsSoundOnAndNoTurnsItOff() throws Exception {
      Handset handset = Handset.start("http://localhost:1/scores");
      assertTrue(handset.until(() -> handset.screen.state == -11, 200));
      handset.key('*');
      assertEquals(1, handset.screen.app.soundMode);
      assertEquals(0, handset.screen.state);

      // Setting state to -11 directly brings the prompt back, so the second key is tested without
      // restarting.
      handset.serially(() -> handset.screen.state = -11);
      handset.key('#');
      assertEquals(2, handset.screen.app.soundMode);
      assertEquals(0, handset.screen.state);
   }
}
