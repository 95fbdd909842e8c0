package app.model;

import app.render.GameScene;
import core.GameCanvas;

/**
 * The delivery man. States: -1 walking in / blinking, 1 running, -10 fallen (pick-up stage);
 * -222 walking in, 222 running, -24 fallen, -22 blinking (delivery stage).
 */
public final class Player {
   private static final int STEP = 5;
   private static final int FALL_TIME = 12;
   private static final int BLINK_TIME = 24;
   // how far he gets up from the place where he fell
   private static final int DODGE = 40;
   private static final int LEFT = 10;
   private static final int TOP = 60;

   public int x;
   public int y;
   public int targetX;
   public int state;
   public int frame;
   public int timer;
   // per frame {image, dx, dy}; carrying also {boxDx, boxDy}
   public int[][] rideFrames = {{0, -12, 0}, {1, -12, 0}, {2, -12, 0}, {3, -12, 0}, {4, -12, 0}, {5, -12, 0}};
   public int[][] carryFrames = {{0, -12, 0, -20, -10}, {1, -12, 0, -20, -10}, {2, -12, 0, -20, -10}, {3, -12, 0, -20, -10}, {4, -12, 0, -20, -10}, {5, -12, 0, -20, -10}};
   public int[][] fallFrames = {{0, -12, 0}, {1, -12, 0}};
   // the frames of what he does now
   public int[][] frames = this.rideFrames;

   /** Puts him off-screen on the side he walks in from; targetX is his place. */
   public final void reset() {
      this.y = 215;
      if(GameScene.state == 20) {
         this.x = GameCanvas.screenWidth + 30;
         this.targetX = GameCanvas.screenWidth - 70;
      } else {
         this.x = -30;
         this.targetX = 40;
      }

      this.setState(-1);
   }

   public final void setState(int state) {
      this.state = state;
      this.timer = 0;
      this.frame = 0;
      if(state == -10 || state == -24) {
         this.frames = this.fallFrames;
      } else {
         this.frames = this.rideFrames;
      }

      if(state == -24) {
         this.getUpAside();
      }
   }

   public final void control(byte key) {
      if(key == GameScene.KEY_2 && this.y - STEP >= TOP) {
         this.y -= STEP;
      } else if(key == GameScene.KEY_8 && this.y + STEP <= GameCanvas.screenHeight - 20) {
         this.y += STEP;
      } else if(key == GameScene.KEY_9 && this.x - STEP >= LEFT) {
         this.x -= STEP;
      } else if(key == GameScene.KEY_X && this.x + STEP <= GameCanvas.screenWidth - 40) {
         this.x += STEP;
      }
   }

   public final void animate() {
      ++this.timer;
      switch(this.state) {
      case -24:
      case -10:
         this.frame = this.timer * 2 / FALL_TIME;
         if(this.timer >= FALL_TIME) {
            if(this.state == -10) {
               this.getUpAside();
               this.setState(-1);
            } else {
               this.setState(-22);
            }
         }
         break;
      case -22:
      case -1:
         if(this.timer >= BLINK_TIME) {
            this.setState(this.state == -1 ? 1 : 222);
            break;
         }
      default:
         this.frame = (this.frame + 1) % this.rideFrames.length;
      }
   }

   // he must not stand in what he hit when the scene moves again
   private void getUpAside() {
      if(this.y + DODGE <= GameCanvas.screenHeight - 20) {
         this.y += DODGE;
      } else {
         this.y -= DODGE;
      }
   }
}
