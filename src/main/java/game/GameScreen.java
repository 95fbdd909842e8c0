/*
 * Full-screen canvas that runs the game's screens as one state machine keyed by the integer state
 * field: a splash with a loading bar, a sound on/off prompt, an intro image, the menu scene, play,
 * a game-over scorecard, country selection and a wait screen that starts a preload thread. paint
 * draws the current state and also moves between the timed states, using frameCount as a per-state
 * counter. keyPressed reacts to keys according to state and moves to the next screen. The public
 * methods are called from outside to start play, end a round or return to the menu. The static
 * levelScore holds the score handed between these screens.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.render.GameRenderer;
import app.render.GameScene;
import core.GameCanvas;

public final class GameScreen extends FullCanvas {
   public GameCanvas app;
   /**
    * Values used here: -11 sound prompt, -4 preloaded controls, -3 a capped-counter screen, -1
    * splash, 0 intro, 1 menu scene, 3 play, 8 background only, 10 country selection, 11 game over,
    * 12 please wait; other values draw nothing and ignore keys.
    */
   public int state;
   /**
    * Counter shared by several states; each transition that uses it either resets it or leaves it
    * at a value the next state accepts.
    */
   int frameCount;
   private PlayScreen playScreen;
   public GameMIDlet midlet;
   boolean initialized;
   private FrameTask ticker;
   GameRenderer renderer;
   GameScene model;
   ScoreManager scoreManager;
   Controls preloader;
   CountryMenu countryMenu;
   Image background;
   Scene scene;
   public static int levelScore;
   /**
    * Ensures only one PreloadThread is started per visit to the wait screen; cleared again when
    * leaving state -4.
    */
   private boolean preloadStarted;

   public GameScreen(GameMIDlet midlet, GameCanvas canvas) {
      this.midlet = midlet;
      this.app = canvas;
      this.model = new GameScene();
      this.model.canvas = canvas;
      this.renderer = new GameRenderer(this.model);
      // The model and renderer hold references to each other and to this screen, so all three must
      // exist before the timer first fires.
      this.model.setSprites(this.renderer);
      this.model.setMenu(this);
      // Starts on the splash screen, which counts up frameCount from zero.
      this.state = -1;
      this.renderer.popBg = GameCanvas.loadImage("/loading");
      this.ticker = new FrameTask(this, this);
      // The FrameTask first runs after 1 ms and then every 60 ms; this sets the pace of the
      // frame-driven states.
      Timer timer = new Timer();
      timer.schedule(this.ticker, 1L, 60L);
   }

   public final void startGame() {
      this.frameCount = 0;
      this.state = 3;
      this.initialized = false;
      levelScore = 0;
      // Reuses the existing PlayScreen through reset instead of building a new one each round.
      if(this.playScreen == null) {
         this.playScreen = new PlayScreen(this);
      } else {
         this.playScreen.reset();
      }

      // Menu background and text pages are dropped so their memory is free during play.
      this.background = null;
      this.renderer.texts = null;
   }

   public final void releaseResources() {
      this.scoreManager = null;
      this.countryMenu = null;
      // Only a request; the score manager and country menu are rebuilt lazily the next time they
      // are needed.
      System.gc();
   }

   public final void paint(Graphics graphics) {
      // Every state except play first clears a fixed 320 by 320 area to black, whatever the real
      // screen size.
      if(this.state != 3) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 320, 320);
      }

      switch(this.state) {
      case -11:
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         // Anchor 33 is HCENTER plus BOTTOM, so the image's bottom edge sits on the screen's
         // vertical centre.
         graphics.drawImage(this.renderer.popBg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
         this.drawSoftKeys("YES(*)", "NO(#)", graphics);
         break;
      case -4:
         this.drawBackground(graphics);
         this.preloader.paint(graphics);
         break;
      case -3:
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         // The counter rises by one per paint and is held at 20: on reaching 21 it is stepped
         // back, then control falls into the empty group and breaks.
         ++this.frameCount;
         switch(this.frameCount) {
         case 21:
            --this.frameCount;
         default:
         }
      case -2:
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      default:
         break;
      case -1:
         // splash screen with a loading bar that advances at uneven speed
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         // Anchor 3 is HCENTER plus VCENTER, centring the loading image on the screen.
         graphics.drawImage(this.renderer.popBg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
         ++this.frameCount;
         // The bar is shown for counts 5 to 105 and its filled width is frameCount minus 5, so it
         // grows from 0 to 100 pixels inside a 100 pixel outline.
         if(this.frameCount <= 105 && this.frameCount >= 5) {
            // The two adjustments give uneven speed: from 30 the count goes 31, 32, then back to
            // 31, a net step of one; from 70 it goes 71, 72 and stays, a net step of two.
            if(this.frameCount > 10 && this.frameCount <= 90) {
               ++this.frameCount;
            }

            if(this.frameCount > 15 && this.frameCount <= 60) {
               --this.frameCount;
            }

            graphics.setColor(16711680);
            graphics.fillRect((GameCanvas.screenWidth - 100) / 2, GameCanvas.screenHeight - 20, this.frameCount - 5, 6);
            graphics.setColor(0);
            graphics.drawRect((GameCanvas.screenWidth - 100) / 2, GameCanvas.screenHeight - 20, 100, 6);
         }

         // After 90 the step is one per paint, so the count passes through 106 exactly; the
         // loading image is replaced with the sound prompt image then.
         switch(this.frameCount) {
         case 106:
            this.renderer.popBg = null;
            this.renderer.popBg = GameCanvas.loadImage("/sound");
            this.state = -11;
         default:
         }
         break;
      case 0:
         graphics.drawImage(this.renderer.popBg, 0, 0, 20);
         break;
      case 1:
         this.scene.paint(graphics);
         break;
      case 3:
         this.playScreen.paint(graphics);
         this.playScreen.update();
         break;
      case 8:
         this.drawBackground(graphics);
         break;
      case 10:
         this.drawBackground(graphics);
         CountryMenu menu = this.countryMenu;
         TextUtil.drawCentered(graphics, "SELECT YOUR COUNTRY", GameCanvas.screenWidth / 2, 85, GameCanvas.textColor);

         // row of 15 letters; scrolls once the selection passes the last visible one
         int index;
         // While letterIndex is below 15 the first 15 letters are shown and the selected one is
         // raised 2 pixels; letters are 10 pixels apart starting 75 left of centre.
         for(index = 0; index < 15; ++index) {
            if(menu.letterIndex < 15) {
               if(index == menu.letterIndex) {
                  TextUtil.drawCentered(graphics, menu.letters[index], GameCanvas.screenWidth / 2 - 75 + index * 10, 98, menu.highlightColor);
               } else {
                  TextUtil.drawCentered(graphics, menu.letters[index], GameCanvas.screenWidth / 2 - 75 + index * 10, 100, GameCanvas.textColor);
               }
            } else if(index == 14) {
               TextUtil.drawCentered(graphics, menu.letters[index + (menu.letterIndex - 14)], GameCanvas.screenWidth / 2 - 75 + index * 10, 100, menu.highlightColor);
            } else {
               TextUtil.drawCentered(graphics, menu.letters[index + (menu.letterIndex - 14)], GameCanvas.screenWidth / 2 - 75 + index * 10, 100, GameCanvas.textColor);
            }
         }

         // Countries for the chosen letter are listed 10 pixels apart from y 117, the selected one
         // raised to 115 and highlighted.
         for(index = 0; index < menu.countries[menu.letterIndex].length; ++index) {
            if(index == menu.countryIndex) {
               TextUtil.drawCentered(graphics, menu.countries[menu.letterIndex][index], GameCanvas.screenWidth / 2, 22 + index * 10 + 50 + 5 + 40 - 2, menu.highlightColor);
            } else {
               TextUtil.drawCentered(graphics, menu.countries[menu.letterIndex][index], GameCanvas.screenWidth / 2, 22 + index * 10 + 50 + 5 + 40, GameCanvas.textColor);
            }
         }
         break;
      case 11:
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         this.drawBackground(graphics);
         graphics.drawImage(this.renderer.popBg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 20, 33);
         // The score is drawn from the ten digit images loaded in showGameOver, so this state
         // needs that method to have run first.
         this.renderer.drawNumber(graphics, this.renderer.scoreImages, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, this.model.score, 6, 0, false);
         // A zero score offers only a replay, since there is nothing to submit.
         if(this.model.score == 0) {
            this.drawSoftKeys("PLAY AGAIN(*)", "MENU(#)", graphics);
         } else {
            this.drawSoftKeys("SUBMIT(*)", "MENU(#)", graphics);
         }
         break;
      case 12:
         this.drawBackground(graphics);
         TextUtil.drawCentered(graphics, "PLEASE WAIT", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, GameCanvas.textColor);
         // The count cycles 0 to 20, and frameCount/4 gives 0 to 5 animated dots.
         ++this.frameCount;
         if(this.frameCount > 20) {
            this.frameCount = 0;
         }

         for(int dot = 0; dot < this.frameCount / 4; ++dot) {
            TextUtil.drawCentered(graphics, ".", GameCanvas.screenWidth / 2 - 10 + dot * 5, GameCanvas.screenHeight / 2 + 10, GameCanvas.textColor);
         }

         // The thread is started on the first frame of a cycle, and the flag stops later cycles
         // from starting another.
         if(this.frameCount == 1 && !this.preloadStarted) {
            (new PreloadThread(this)).start();
            this.preloadStarted = true;
         }

         // Leaves for the preloaded controls once the preloader field is set and reports ready;
         // the counter is reset for that state.
         if(this.preloader != null && this.preloader.ready) {
            this.state = -4;
            this.frameCount = 0;
         }
      }

   }

   public final void keyPressed(int keyCode) {
      // Keys are first normalised by GameCanvas.mapKey; 42 and 35 are the character codes of '*'
      // and '#', and each also has two device-specific alternates on the app.
      int key = GameCanvas.mapKey(this.getGameAction(keyCode), keyCode);
      switch(this.state) {
      case -11:
         // Any key other than star or pound leaves the prompt waiting.
         if(key != 42 && key != this.app.starKeyA && key != this.app.starKeyB) {
            if(key != 35 && key != this.app.poundKeyA && key != this.app.poundKeyB) {
               ;
            } else {
               // Pound turns sound off; star below turns it on and loads and plays sounds. Both
               // then switch to the intro image in state 0.
               this.app.soundMode = 2;
               this.app.soundOff();
               this.renderer.popBg = null;
               this.renderer.popBg = GameCanvas.loadImage("/intro");
               this.state = 0;
            }
         } else {
            this.renderer.popBg = null;
            this.renderer.popBg = GameCanvas.loadImage("/intro");
            this.state = 0;
            this.app.soundMode = 1;
            this.app.soundOn();
            this.app.loadSounds();
            this.app.playSound();
         }
      case -5:
      case -2:
      case -1:
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      default:
         return;
      case -10:
         if(key != 8 && key != this.app.fireKeyA && key != this.app.fireKeyB) {
            return;
         }

         // Goes to the menu state using the scene that already exists; no page is set here.
         this.state = 1;
         this.renderer.popBg = null;
         return;
      case -4:
         if(key != 8 && key != this.app.fireKeyA && key != this.app.fireKeyB) {
            // Keys other than fire are passed to the preloaded controls; fire leaves them.
            this.preloader.keyPressed(key);
            return;
         }

         this.state = 1;
         this.scene.setPage(0);
         // Dropping the preloader and clearing the flag lets a later visit to the wait screen
         // preload again.
         this.preloader = null;
         this.preloadStarted = false;
         return;
      case -3:
         if(key != 8 && key != this.app.fireKeyA && key != this.app.fireKeyB) {
            return;
         }

         // A scene page of -99 sends fire back to the menu's first page; any other page restarts
         // play.
         if(this.scene.page == -99) {
            this.scene.setPage(0);
            return;
         }

         this.startGame();
         return;
      case 0:
         if(key != 8 && key != this.app.fireKeyA && key != this.app.fireKeyB) {
            return;
         }

         this.renderer.popBg = null;
         this.background = null;
         // A fresh Scene is built here because the intro does not keep one.
         this.scene = new Scene(this, 0);
         this.state = 1;
         System.gc();
         return;
      case 1:
         this.scene.keyPressed(key);
         return;
      case 3:
         this.playScreen.keyPressed(key);
         return;
      case 8:
         return;
      case 10:
         this.countryMenu.keyPressed(key);
         return;
      case 11:
         if(key != 42 && key != this.app.starKeyA && key != this.app.starKeyB) {
            if(key != 35 && key != this.app.poundKeyA && key != this.app.poundKeyB) {
               ;
            } else {
               // Pound stores the score without the country step (prepare with false), then
               // restores the menu and reloads any missing background or panel image that play
               // released.
               if(this.scoreManager == null) {
                  this.scoreManager = new ScoreManager(this.midlet);
               }

               levelScore = this.model.score;
               this.scoreManager.prepare(false, levelScore);
               this.scoreManager.store();
               this.scene.setPage(0);
               if(this.background == null) {
                  this.background = GameCanvas.loadImage("/mbg");
               }

               if(this.renderer.popBg == null) {
                  this.renderer.popBg = GameCanvas.loadImage("/panel/nitro");
               }

               this.state = 1;
            }
         } else if(this.model.score <= 0) {
            this.startGame();
         } else {
            if(this.countryMenu == null) {
               this.countryMenu = new CountryMenu(this);
            }

            if(this.scoreManager == null) {
               this.scoreManager = new ScoreManager(this.midlet);
            }

            levelScore = this.model.score;
            this.scoreManager.prepare(true, levelScore);
            this.state = 10;
         }
         break;
      }

   }

   public final void keyReleased(int keyCode) {
      switch(this.state) {
      case 3:
         // Only play reacts to key release, clearing the model's held key.
         GameScene.resetKey();
      default:
      }
   }

   public final void drawBackground(Graphics graphics) {
      graphics.drawImage(this.background, 0, 0, 20);
   }

   /**
    * Text pages are set only while the menu scene is shown; page 7 shows a message box instead.
    * Every call, in any state, falls through to store score in levelScore.
    */
   final void showText(int page, int score) {
      switch(this.state) {
      case 1:
         switch(page) {
         case 4:
            this.renderer.texts = null;
            this.renderer.texts = new String[]{"GLOBAL SCORECARD", "RETRIEVAL OF GLOBAL", "SCORECARD DEPENDS ON", "CARRIER NETWORK AND", "HANDSET COMPATIBILITY", "", "", "", "", "", ""};
            break;
         case 5:
            this.renderer.texts = null;
            this.renderer.texts = new String[]{"ABOUT EXAMPLEGAMES", "DID YOU KNOW THAT FUGU ", "IS A FATAL DELICACY?", "NOW EXPERIENCE THE ", "SAME HEART POUNDING BUT", "YET DELICIOUSLY PREPARED", "MENU OF GAMES", "@WWW.EXAMPLEGAMES.EXAMPLE.", "WHAT R U WAITING FOR?", "GET HOOKED!", ""};
            break;
         case 7:
            GameCanvas.messageBox.show("SUBMIT YOUR SCORE TO COMPETE WITH GAMERS ALL AROUND THE GLOBE. (THIS FEATURE WILL DEPEND ON CARRIER NETWORKS AND HANDSET COMPATIBILITY)", 20);
            break;
         case 10:
            this.renderer.texts = null;
            this.renderer.texts = new String[]{"", "IT\'S THE FIRST DAY AT", " YOUR NEW JOB AS A ", "DELIVERY MAN AND IF ", "YOU WANT TO KEEP IT,", " YOU NEED TO STAY ON", " YOUR TOES AND STEER ", "YOUR WAY THROUGH BUSY", " OFFICES PICKING UP ", "AND MAKING PACKAGE ", "DELIVERIES. REMEMBER,", "", " SPEED AND EFFICIENCY", " IS THE NAME OF THE ", "GAME, SO GET MOVING ", "AND DON\'T TRIP UP.", "", "", "", "", "", ""};
            break;
         case 21:
            this.renderer.texts = null;
            this.renderer.texts = new String[]{"INSTRUCTIONS", "USE YOUR MOBILE KEYPAD", "(2,4,6,8) TO GUIDE THE", "DELIVERY MAN THROUGH ", "THE OFFICE WHILE ", "AVOIDING OBSTACLES. ", "COLLECT AND DELIVER ", "PACKAGES BY RUNNING ", "OVER THE MARKED ", "CIRCLES NEAR THE DESKS.", "YOU MUST PICK UP AND ", "INSTRUCTIONS", "DELIVER AT LEAST", "5 PACKAGES ", "RESPECTIVELY IN EACH", "LEVEL TO PROGRESS ", "TO THE NEXT LEVEL.", "", "", "", "", ""};
            System.out.println("instricoution...");
         }
      default:
         levelScore = score;
      }
   }

   /**
    * Frees the renderer's play images and moves the scene to page 7, creating it if none exists;
    * state itself is not changed here.
    */
   public final void confirm() {
      this.renderer.popBg = null;
      this.renderer.overTextImage = null;
      this.renderer.releaseImages();
      levelScore = this.model.score;
      if(this.scene == null) {
         this.scene = new Scene(this, 7);
      } else {
         this.scene.setPage(7);
      }

      System.out.println((new StringBuffer()).append("GameCanvas levelScore = ").append(levelScore).toString());
   }

   public final void showMainMenu() {
      levelScore = 0;
      this.state = 1;
      if(this.scene == null) {
         this.scene = new Scene(this, 0);
      } else {
         this.scene.setPage(0);
      }

      // Hands the display back to the midlet's main canvas.
      this.midlet.display.setCurrent(this.midlet.canvas);
      // The score task is cancelled only when a score manager exists; the task reference is
      // cleared either way.
      if(this.scoreManager != null && this.midlet.scoreTask != null) {
         this.midlet.scoreTask.cancel();
      }

      this.midlet.scoreTask = null;
      this.scoreManager = null;
      this.countryMenu = null;
      this.midlet.scoreForm = null;
      System.gc();
   }

   public final void showGameOver() {
      this.renderer.releaseImages();
      // Loads the scorecard panel and ten digit images named by their index, 0 to 9, for the state
      // 11 paint.
      this.renderer.popBg = GameCanvas.loadImage("/scorecard/sc");
      this.renderer.scoreImages = new Image[10];

      for(int digit = 0; digit < this.renderer.scoreImages.length; ++digit) {
         this.renderer.scoreImages[digit] = GameCanvas.loadImage((new StringBuffer()).append("/scorecard/").append(digit).toString());
      }

      this.background = null;
      this.background = GameCanvas.loadImage("/mbg");
      this.state = 11;
      System.gc();
   }

   final void drawSoftKeys(String left, String right, Graphics graphics) {
      graphics.setColor(0);
      // Fills a 15 pixel black strip at the bottom, then writes the left label from x 2 and the
      // right label ending 2 pixels from the right edge.
      graphics.fillRect(0, GameCanvas.screenHeight - 15, GameCanvas.screenWidth, 15);
      TextUtil.drawLeft(graphics, left, 2, GameCanvas.screenHeight - 11, GameCanvas.textColor);
      TextUtil.drawRight(graphics, right, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 11, GameCanvas.textColor);
   }
}
