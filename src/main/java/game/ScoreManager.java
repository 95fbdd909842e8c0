/*
 * prepare sets the mode and the score, and store then acts on them. Without submit, store writes
 * the score into a single-record RMS store, and load reads it back for the SUBMIT SCORE page. With
 * submit, store shows a form and sends the score and country from a timer thread. The form's MENU
 * command returns to the main menu through commandAction, whether or not the send has finished.
 */
package game;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the score on the handset (RMS) or sends it, with the chosen country, to the score server
 * at the JAD's Score-URL.
 */
final class ScoreManager implements CommandListener {
   /**
    * Record 1 of this store holds the score as decimal text.
    */
   private static final String STORE = "score";
   private final GameMIDlet midlet;
   private boolean submit;
   private int score;

   ScoreManager(GameMIDlet midlet) {
      this.midlet = midlet;
   }

   final void prepare(boolean submit, int score) {
      this.submit = submit;
      this.score = score;
   }

   final void store() {
      if(!this.submit) {
         this.save();
         return;
      }

      // Only reached in submit mode, after Scene has created the CountryMenu.
      CountryMenu menu = this.midlet.canvas.countryMenu;
      final String country = menu.countries[menu.letterIndex][menu.countryIndex];
      final Form form = new Form("SUBMIT SCORE");
      form.append("SENDING YOUR SCORE " + this.score + " FOR " + country + "...");
      form.addCommand(new Command("MENU", Command.BACK, 1));
      form.setCommandListener(this);
      this.midlet.scoreForm = form;
      this.midlet.display.setCurrent(form);
      // send runs on its own Timer thread, so the form appears before the network call blocks.
      // When send returns, the waiting text is replaced by the result.
      this.midlet.scoreTask = new TimerTask() {
         public void run() {
            String result = ScoreManager.this.send(country) ? "YOUR SCORE WAS SENT." : "YOUR SCORE COULD NOT BE SENT: THE SCORE SERVER CANNOT BE REACHED.";
            form.deleteAll();
            form.append(result);
         }
      };
      (new Timer()).schedule(this.midlet.scoreTask, 0L);
   }

   /** The score kept on the handset, 0 where there is none. */
   final int load() {
      try {
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         // RMS record ids start at 1. Stored bytes "1250", for example, load as 1250.
         int kept = store.getNumRecords() > 0 ? Integer.parseInt(new String(store.getRecord(1))) : 0;
         store.closeRecordStore();
         return kept;
      } catch (RecordStoreException e) {
         System.out.println("score not read: " + e);
         return 0;
      }
   }

   private void save() {
      byte[] data = String.valueOf(this.score).getBytes();
      try {
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         // Overwriting record 1 instead of adding keeps the store at one record, so load always
         // reads the latest score.
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (RecordStoreException e) {
         System.out.println("score not kept: " + e);
      }
   }

   private boolean send(String country) {
      StringBuffer url = new StringBuffer(this.midlet.getAppProperty("Score-URL"));
      url.append("?score=").append(this.score).append("&country=");
      // Only spaces are escaped: "SRI LANKA" becomes SRI%20LANKA, while TIMOR-LESTE passes
      // unchanged.
      for(int i = 0; i < country.length(); ++i) {
         char c = country.charAt(i);
         url.append(c == ' ' ? "%20" : String.valueOf(c));
      }

      try {
         HttpConnection connection = (HttpConnection)Connector.open(url.toString());
         int code = connection.getResponseCode();
         connection.close();
         // Only HTTP 200 counts as sent; any other response code reports failure.
         return code == HttpConnection.HTTP_OK;
      } catch (IOException e) {
         System.out.println("score not sent: " + e);
         return false;
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      this.midlet.canvas.showMainMenu();
   }
}
