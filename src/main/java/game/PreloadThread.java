package game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches the global scorecard from the score server at the JAD's Score-URL (lines "score TAB country",
 * best first) and hands the screen a ready Controls that shows it.
 */
final class PreloadThread extends Thread {
   private final GameScreen screen;

   PreloadThread(GameScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      Controls controls = new Controls(this.screen.app);
      try {
         HttpConnection connection = (HttpConnection)Connector.open(this.screen.midlet.getAppProperty("Score-URL"));
         if(connection.getResponseCode() == HttpConnection.HTTP_OK) {
            InputStream in = connection.openInputStream();
            StringBuffer line = new StringBuffer();
            controls.rows = new Vector();
            for(int c = in.read(); c != -1; c = in.read()) {
               if(c != '\n') {
                  line.append((char)c);
               } else if(line.length() > 0) {
                  controls.rows.addElement(line.toString());
                  line.setLength(0);
               }
            }

            in.close();
         }

         connection.close();
      } catch (IOException e) {
         System.out.println("scorecard not fetched: " + e);
         controls.rows = null;
      }

      controls.ready = true;
      this.screen.preloader = controls;
   }
}
