package game;

import javax.microedition.lcdui.Graphics;

import core.GameCanvas;

/**
 * The main menu (page 0) and its pages, shown by the GameScreen in state 1. A text page shows
 * GameScreen.showText's lines 11 at a time; a key turns to the next 11 and from the last brings the menu back.
 */
final class Scene {
   private static final String[] items = {"NEW GAME", "INSTRUCTIONS", "STORY", "GLOBAL SCORECARD", "SUBMIT SCORE", "ABOUT", "EXIT"};
   // the page each item opens; 3 is play, -1 the end of the MIDlet
   private static final int[] pages = {3, 21, 10, 4, 7, 5, -1};
   private static final int LINES = 11;
   private final GameScreen screen;
   int page;
   int selected;
   // the first line shown of the page's text
   private int line;
   // the score of the page: the one kept on the handset for SUBMIT SCORE
   private int score;

   Scene(GameScreen screen, int page) {
      this.screen = screen;
      this.setPage(page);
   }

   /** Opens a page; its pictures are loaded when it is painted. */
   final void setPage(int page) {
      this.page = page;
      this.line = 0;
      this.screen.renderer.popBg = null;
      this.screen.renderer.texts = null;
      this.score = page == 7 ? this.scoreManager().load() : GameScreen.levelScore;
   }

   final void paint(Graphics graphics) {
      if(this.screen.background == null) {
         this.screen.background = GameCanvas.loadImage("/mbg");
      }

      this.screen.drawBackground(graphics);
      if(this.page == 0) {
         if(this.screen.renderer.popBg == null) {
            this.screen.renderer.popBg = GameCanvas.loadImage("/panel/nitro");
         }

         graphics.drawImage(this.screen.renderer.popBg, GameCanvas.screenWidth / 2, 15, Graphics.TOP | Graphics.HCENTER);
         for(int i = 0; i < items.length; ++i) {
            TextUtil.drawCentered(graphics, items[i], GameCanvas.screenWidth / 2, 100 + i * 24, i == this.selected ? GameCanvas.highlightStyle : GameCanvas.textColor);
         }
         return;
      }

      GameCanvas.messageBox.graphics = graphics;
      this.screen.showText(this.page, this.score);
      String[] texts = this.screen.renderer.texts;
      for(int i = this.line; texts != null && i < texts.length && i < this.line + LINES; ++i) {
         TextUtil.drawCentered(graphics, texts[i], GameCanvas.screenWidth / 2, 50 + (i - this.line) * 20, i == this.line ? GameCanvas.highlightStyle : GameCanvas.textColor);
      }
   }

   final void keyPressed(int key) {
      GameCanvas app = this.screen.app;
      boolean fire = key == 8 || key == app.fireKeyA || key == app.fireKeyB;
      switch(this.page) {
      case 0:
         if(key == 1 || key == app.upKeyA || key == app.upKeyB) {
            this.selected = (this.selected + items.length - 1) % items.length;
         } else if(key == 6 || key == app.downKeyA || key == app.downKeyB) {
            this.selected = (this.selected + 1) % items.length;
         } else if(fire) {
            switch(pages[this.selected]) {
            case 3:
               this.screen.startGame();
               break;
            case -1:
               this.screen.midlet.quit();
               break;
            default:
               this.setPage(pages[this.selected]);
            }
         }
         return;
      case 4:
         if(fire) {
            this.screen.frameCount = 0;
            this.screen.state = 12;
            return;
         }
         break;
      case 7:
         if(fire && this.score > 0) {
            if(this.screen.countryMenu == null) {
               this.screen.countryMenu = new CountryMenu(this.screen);
            }

            this.scoreManager().prepare(true, this.score);
            this.screen.state = 10;
            return;
         }
         break;
      default:
         String[] texts = this.screen.renderer.texts;
         if(texts != null && this.line + LINES < texts.length) {
            this.line += LINES;
            return;
         }
      }

      this.setPage(0);
   }

   private ScoreManager scoreManager() {
      if(this.screen.scoreManager == null) {
         this.screen.scoreManager = new ScoreManager(this.screen.midlet);
      }

      return this.screen.scoreManager;
   }
}
