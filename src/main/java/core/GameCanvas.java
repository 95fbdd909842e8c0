/*
 * Holds settings other classes read statically: screen size, text and highlight colours as
 * 0xRRGGBB, a shared Random and a shared MessageBox. Each instance also keeps two key codes per
 * control, the pause menu's items and the sound. Music has to be created by loadSounds before
 * soundOn or playSound can start it. soundOff closes and drops the player, so loadSounds must run
 * again before music can return. Tones for scoring and hits need no loaded player.
 */
package core;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The handset: screen size, key codes, colours, images, sound and the pause menu's items.
 */
public final class GameCanvas {
   public static int screenWidth;
   public static int screenHeight;
   public static int textColor = 0xFFFFFF;
   public static int highlightStyle = 0xFFFF00;
   public static Random random = new Random();
   public static MessageBox messageBox = new MessageBox();

   // key codes of the handset (MicroEmulator's: soft keys -6/-7, fire -5, arrows -1..-4)
   public int fireKeyA = -5;
   public int fireKeyB = Canvas.KEY_NUM5;
   public int starKeyA = -6;
   public int starKeyB = -21;
   public int poundKeyA = -7;
   public int poundKeyB = -22;
   public int upKeyA = Canvas.KEY_NUM2;
   public int upKeyB = -1;
   public int downKeyA = Canvas.KEY_NUM8;
   public int downKeyB = -2;
   public int leftKeyA = Canvas.KEY_NUM4;
   public int leftKeyB = -3;
   public int rightKeyA = Canvas.KEY_NUM6;
   public int rightKeyB = -4;
   public int extraKey1 = Canvas.KEY_NUM1;
   public int extraKey2 = Canvas.KEY_NUM3;
   public int extraKey3 = Canvas.KEY_NUM7;
   public int extraKey4 = Canvas.KEY_NUM9;
   public int extraKey5 = Canvas.KEY_NUM0;
   public int extraKey6 = -8;

   public String[] menuItems;
   // 1 sound on, 2 sound off
   public int soundMode = 2;
   /**
    * Null until loadSounds succeeds, and null again after soundOff; every method that uses it
    * checks for null first.
    */
   private Player music;
   private final Display display;

   public GameCanvas(Display display) {
      this.display = display;
   }

   public static Image loadImage(String name) {
      try {
         // The name is given without its extension. A missing resource throws IOException and
         // yields null, so a caller that caches on null, as Scene.paint does, tries again on its
         // next paint.
         return Image.createImage(name + ".png");
      } catch (IOException e) {
         System.out.println("no image " + name);
         return null;
      }
   }

   /**
    * Directions and fire come back as their MIDP action values (UP 1, DOWN 6, FIRE 8, which the
    * menus test), and every other key as its raw code. Number keys are 48 to 57 and the special
    * codes here are negative, so the two kinds cannot clash.
    */
   public static int mapKey(int gameAction, int keyCode) {
      switch(gameAction) {
      case Canvas.UP:
      case Canvas.DOWN:
      case Canvas.LEFT:
      case Canvas.RIGHT:
      case Canvas.FIRE:
         return gameAction;
      default:
         return keyCode;
      }
   }

   /** Opens menu number menu over play; 3 is the pause menu, in the order of GameScene.handleKey. */
   public final void openMenu(int menu) {
      if(menu == 3) {
         this.menuItems = new String[]{"RESUME", "RESTART", "HELP", "MAIN MENU", "EXIT"};
      }
   }

   public final void showHelp() {
      Alert help = new Alert("INSTRUCTIONS", "USE YOUR MOBILE KEYPAD (2,4,6,8) TO GUIDE THE DELIVERY MAN THROUGH THE OFFICE WHILE AVOIDING OBSTACLES. COLLECT AND DELIVER PACKAGES BY RUNNING OVER THE MARKED CIRCLES NEAR THE DESKS. YOU MUST PICK UP AND DELIVER AT LEAST 5 PACKAGES RESPECTIVELY IN EACH LEVEL TO PROGRESS TO THE NEXT LEVEL.", null, AlertType.INFO);
      help.setTimeout(Alert.FOREVER);
      this.display.setCurrent(help, this.display.getCurrent());
   }

   public final void soundOn() {
      this.soundMode = 1;
      if(this.music != null) {
         this.playSound();
      }
   }

   public final void soundOff() {
      this.soundMode = 2;
      if(this.music != null) {
         this.music.close();
         this.music = null;
      }
   }

   public final void loadSounds() {
      if(this.music == null) {
         try {
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/music.wav"), "audio/x-wav");
            // A loop count of -1 repeats the music without end, and prefetch readies it so that
            // start has less to do.
            this.music.setLoopCount(-1);
            this.music.prefetch();
         } catch (Exception e) {
            System.out.println("no music: " + e);
            this.music = null;
         }
      }
   }

   public final void playSound() {
      if(this.soundMode == 1 && this.music != null) {
         try {
            this.music.start();
         } catch (Exception e) {
            System.out.println("music: " + e);
         }
      }
   }

   public final void onScore() {
      this.tone(84, 80);
   }

   public final void onHit() {
      this.tone(40, 250);
   }

   private void tone(int note, int duration) {
      if(this.soundMode == 1) {
         try {
            // Volume 80 of 100. onScore's note 84 for 80 ms is higher and shorter than onHit's
            // note 40 for 250 ms.
            Manager.playTone(note, duration, 80);
         } catch (Exception e) {
            // MediaException, or the host's sound system has no line for it
            System.out.println("tone: " + e);
         }
      }
   }
}
