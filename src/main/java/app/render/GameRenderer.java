/*
 * Draws every screen of the game onto a MIDP Graphics, using state held in GameScene and
 * GameCanvas, and loads and releases the images those screens need. paint2 picks a screen from the
 * static GameScene.state; the play states 2 and 222 (its mirrored form) stack track, scenery,
 * door, actors and the status panel, back to front. Several helpers read scene counters while
 * drawing and also advance them, so each paint call moves those animations on. The loaders
 * overwrite shared fields such as popBg, levelStarImages and doorBg, so the most recent loader
 * decides what a screen shows. releaseImages drops the references and asks for garbage collection
 * before a new set is loaded.
 */
package app.render;

import core.GameCanvas;
import game.TextUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameRenderer {
  /**
   * Scene whose lanes, player, counters and canvas every draw method reads, and in drawActors also
   * writes.
   */
  private GameScene scene;

  /**
   * Step of the loading-screen dot animation, cycled 0→1→2→0 by paint2 state 1.
   */
  private int dotTick = 0;
  /**
   * Digit count of the last number drawNumber drew; drawPanel reads it straight after drawing the
   * level to place the next icon.
   */
  private int digitCount = 0;
  public String[] texts;
  /**
   * Centre pop-up image shared by the level, pickup/deliver and end screens; whichever loader ran
   * last sets it.
   */
  public Image popBg;
  public Image overTextImage;
  /**
   * Ten digit images for the level number in the status panel.
   */
  private Image[] panelImages;
  public Image[] scoreImages;
  /**
   * Four transition frames, filled by loadOverImages and shown by states 20 and -20.
   */
  public Image[] changeImages;
  /**
   * Public images that no loader in this class assigns (groundImage, wallImage, carImages,
   * animateImages, numberImages and the door sprites) must be set before paint2 reaches states 2,
   * 12 or 222.
   */
  public Image groundImage;
  public Image wallImage;
  public Image[] carImages;
  public Image[] animateImages;
  public Image bgShadow;
  public Image doorBg;
  public Image doorFrame;
  public Image doorFrameAlt;
  public Sprite doorSprite;
  public Sprite doorFrameSprite;
  public Sprite doorFrameAltSprite;
  private Image levelIcon;
  private Image totalIcon;
  private Image scoreIcon;
  private Image lifeIcon;
  private Image shadowImage;
  private Image cursorImage;
  private Image cursorImageAlt;

  private Image room1Image;
  private Image room2Image;
  private Image wgImage;
  private Image ysImage;
  private Image zhImage;
  private Image dyImage;
  private Image bhImage;
  private Image zwImage;
  private Image ggImage;
  private Image swImage;

  private Image[] riderImages;
  private Image[] carFrameImages;
  private Image[] fallImages;
  private Image[] boxImages;
  private Image[] bubbleImages;
  /**
   * Holds either ten level digits (loadLevelImages) or two star frames (loadPopImages); both uses
   * read indexes 0 and 1, but the level number needs the ten-entry set.
   */
  private Image[] levelStarImages;
  private Image[] starImages;
  public Image[] numberImages;
  private Sprite[] carSprites;
  private Sprite[] riderSprites;
  private Sprite[] fallSprites;

  /**
   * Mirrored wheel sprites, indexed 0–2 by drawFlippedSprite.
   */
  public Sprite[] animateSprites;

  public GameRenderer(GameScene gameScene) {
    scene = gameScene;
  }

  public final void paint2(Graphics graphics) {
    // States -3, -2 and -1 paint without clearing, so their overlays land on the picture already
    // there; the clear covers a fixed 320x320 area, not the screen size.
    if (GameScene.state != -3 && GameScene.state != -2 && GameScene.state != -1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 320, 320);
    }

    // Resets the clip to the whole screen before any drawing.
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    int i;
    int n2;

    switch (GameScene.state) {
      case -100:
      case -1:
      case 100:
        // These end states draw only once scene.gameCount passes 6; until then they show the
        // cleared screen, or for -1 the picture already there. doorBg is tiled 5x5 from the
        // top-left (anchor 20 is TOP|LEFT).
        if (scene.gameCount > 6) {
          for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
              graphics.drawImage(doorBg, row * doorBg.getWidth(), col * doorBg.getHeight(), 20);
            }
          }
          // Anchor 33 (BOTTOM|HCENTER) puts the pop-up's bottom at mid-screen; anchor 17
          // (TOP|HCENTER) puts the text image's top there, so the text sits just below the pop-up.
          graphics.drawImage(popBg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
          graphics.drawImage(overTextImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
        }
        return;
      case -2:
        // Rows are 18 pixels apart, but only 16 per item are reserved above the bottom edge. With
        // 3 items on a 320-high screen the offset is 320-5-48 = 267, so the rows sit at y 267, 285
        // and 303.
        int scrollOffset = GameCanvas.screenHeight - 5 - (scene.canvas.menuItems.length << 4);
        for (i = 0; i < scene.canvas.menuItems.length; i++) {
          // scene.gameCount is the highlighted index here. That row gets a red (0xFF0000)
          // 100-pixel bar; the others get a black one.
          if (i == scene.gameCount) {
            graphics.setColor(16711680);
            graphics.fillRect(0, i * 18 + scrollOffset - 4, 100, 18);
            TextUtil.drawLeft(graphics, scene.canvas.menuItems[i], 5, i * 18 + scrollOffset, GameCanvas.highlightStyle);
          } else {
            graphics.setColor(0);
            graphics.fillRect(0, i * 18 + scrollOffset - 4, 100, 18);
            TextUtil.drawLeft(graphics, scene.canvas.menuItems[i], 5, i * 18 + scrollOffset, GameCanvas.textColor);
          }
        }
        return;
      case -3:
        graphics.setColor(0);
        graphics.fillRect(0, GameCanvas.screenHeight / 2 - 20 + 2, GameCanvas.screenWidth, 20);
        TextUtil.drawCentered(graphics, "PAUSE", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 11, GameCanvas.textColor);
        return;
      case -20:
      case 20:
        System.out.println("gc.count=" + scene.tick + ",gc.gameControl=" + GameScene.state);
        // Each change frame stays up for two ticks: ticks 0–7 map to frames 0–3, and from tick 8
        // on nothing is drawn.
        if (scene.tick / 2 <= 3) {
          graphics.drawImage(changeImages[scene.tick / 2], 0, 0, 20);
        }
        return;
      case 1:
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0xFFFFFF);
        // The counter advances before drawing, so the first paint shows ".." and later paints
        // cycle "...", ".", "..".
        if (dotTick >= 2) {
          dotTick = 0;
        } else {
          dotTick++;
        }
        switch (dotTick) {
          case 0:
            // Anchor 36 is BOTTOM|LEFT, so the dots sit on the bottom edge 15 pixels from the
            // right.
            graphics.drawString(".", GameCanvas.screenWidth - 15, GameCanvas.screenHeight, 36);
            break;
          case 1:
            graphics.drawString("..", GameCanvas.screenWidth - 15, GameCanvas.screenHeight, 36);
            break;
          case 2:
            graphics.drawString("...", GameCanvas.screenWidth - 15, GameCanvas.screenHeight, 36);
            break;
        }
        TextUtil.drawCentered(graphics, "LOADING", GameCanvas.screenWidth - 38, GameCanvas.screenHeight - 10, GameCanvas.textColor);
        return;
      case 2:
        // Draw order is back to front: floor and walls, scenery, door, actors, then the panel over
        // everything.
        drawTrack(graphics, 0, 0);
        drawScenery(graphics, 0, 0);
        // From phase 11 the door appears at scene.scrollLimit; phase 14 switches to the alternate
        // frame image.
        if (GameScene.phase >= 11) {
          graphics.drawImage(doorBg, GameScene.scrollLimit, -30, 20);
          if (GameScene.phase == 14) {
            graphics.drawImage(doorFrameAlt, GameScene.scrollLimit + doorBg.getWidth() / 3, 65, 20);
          } else {
            graphics.drawImage(doorFrame, GameScene.scrollLimit + doorBg.getWidth() / 3, 65, 20);
          }
        }
        drawActors(graphics, 0, 0);
        drawPanel(graphics);
        // In phase -1, ticks 3–39 show the centred pop-up (anchor 3 is HCENTER|VCENTER) with the
        // level number 25 pixels above centre; from tick 40 only the pop-up remains.
        if (GameScene.phase == -1) {
          if (scene.tick >= 3 && scene.tick < 40) {
            graphics.drawImage(popBg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
            // Needs levelStarImages to hold ten digits (loadLevelImages); spacing 22 with align 0
            // centres the number.
            drawNumber(graphics, levelStarImages, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 25, GameScene.level, 22, 0, false);
          } else if (scene.tick >= 40) {
            graphics.drawImage(popBg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
          }
        }
        return;
      case 11:
        return;
      case 12:
        // numberImages[0] serves as a background tile, repeated 5x5 from the top-left corner.
        for (i = 0; i < 5; i++) {
          for (int col = 0; col < 5; col++) {
            graphics.drawImage(numberImages[0], i * numberImages[0].getWidth(), col * numberImages[0].getHeight(), 20);
          }
        }
        // Vertical layout: image 1 ends at a third of the height, image 2 ends one image-1 height
        // lower, the bonus is drawn 10 pixels below that, image 3 ends a further image-3 height
        // plus 20 lower, and the miss count follows 10 pixels below image 3.
        int n = GameCanvas.screenHeight / 3;
        graphics.drawImage(numberImages[1], GameCanvas.screenWidth / 2, n, 33);
        n += numberImages[1].getHeight();
        graphics.drawImage(numberImages[2], GameCanvas.screenWidth / 2, n, 33);
        n2 = n + 10;
        drawNumber(graphics, scoreImages, GameCanvas.screenWidth / 2, n2, scene.bonus, 6, 0, false);
        n2 += numberImages[3].getHeight() + 20;
        graphics.drawImage(numberImages[3], GameCanvas.screenWidth / 2, n2, 33);
        n2 += 10;
        drawNumber(graphics, scoreImages, GameCanvas.screenWidth / 2, n2, scene.missCount, 6, 0, false);
        return;
      case 22:
        // State 22 is a plain white frame.
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        return;
      case 222:
        drawTrack(graphics, 0, 0);
        drawScenery(graphics, 0, 0);
        // In phase -1 with scene dir 2, the door is drawn before the actors so they pass in front
        // of it.
        if (GameScene.phase == -1 && GameScene.dir == 2) {
          graphics.drawImage(doorBg, GameScene.scrollLimit, -30, 20);
          graphics.drawImage(doorFrameAlt, GameScene.scrollLimit + doorBg.getWidth() / 3, 65, 20);
        }
        drawActors(graphics, 0, 0);
        // door sprites drawn mirrored
        if (GameScene.phase >= 11) {
          // The transform is set before the position: setTransform keeps the reference pixel still
          // and so moves the sprite, and setPosition afterwards fixes the top-left exactly at the
          // given point.
          doorSprite.setTransform(2);
          doorSprite.setPosition(GameScene.scrollLimit, -30);
          doorSprite.paint(graphics);
          if (GameScene.phase == 14) {
            doorFrameAltSprite.setTransform(2);
            doorFrameAltSprite.setPosition(GameScene.scrollLimit + doorBg.getWidth() / 3, 65);
            doorFrameAltSprite.paint(graphics);
          } else {
            doorFrameSprite.setTransform(2);
            doorFrameSprite.setPosition(GameScene.scrollLimit + doorBg.getWidth() / 3, 65);
            doorFrameSprite.paint(graphics);
          }
        }

        // The mirrored level pop-up shows without the level number, and only for ticks 3–39.
        if (GameScene.phase == -1) {
          if (scene.tick >= 3 && scene.tick < 40) {
            graphics.drawImage(popBg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
          }
        } else if ((GameScene.phase == 1 || GameScene.phase == -2) && GameScene.dir == 2 && GameScene.scrollLimit <= GameCanvas.screenWidth) {
          graphics.drawImage(doorBg, GameScene.scrollLimit, -30, 20);
          graphics.drawImage(doorFrameAlt, GameScene.scrollLimit + doorBg.getWidth() / 3, 65, 20);
        }

        drawPanel(graphics);
    }
  }

  private void drawActors(final Graphics gfx, int x, int y) {
    // Each scene.row entry holds a lane index in [0] and a kind in [1]; kind 1 draws the entries
    // of guards[lane], kind 2 draws the player. Entries are drawn in row order, so later rows
    // overlap earlier ones.
    for (int i = 0; i < scene.row.length; i++) {
      switch (scene.row[i][1]) {
        case 1: {
          int lane = scene.row[i][0];
          int offsetY = 0;
          int offsetX = 0;
          int wheelIndex = 0;
          int shift = 0;
          // Item columns used here: [0] y, [1] x, [3] car image index, [4] marker for this pass,
          // [5] marker for the mirrored pass, [6] set to 1 to add the swinging marker image.
          for (int cell = 0; cell < scene.guards[lane].items.length; cell++) {
            // The shadow sits 20 pixels left of and 15 pixels below the car's top-left.
            gfx.drawImage(bgShadow, scene.guards[lane].items[cell][1] + offsetX - 20, scene.guards[lane].items[cell][0] + offsetY + 15, 20);
            gfx.drawImage(carImages[scene.guards[lane].items[cell][3]], scene.guards[lane].items[cell][1] + offsetX, scene.guards[lane].items[cell][0] + offsetY, 20);
            int carX = scene.guards[lane].items[cell][1] + offsetX;
            int carY = scene.guards[lane].items[cell][0] + offsetY;
            final int mark = scene.guards[lane].items[cell][4];
            // Marker 1 or -10 draws a box above the car plus a kind-1 bubble; marker 1 also adds
            // cursorImage. boxX-18 and boxY+35 bring the cursor back to the car's x at
            // carY+5+shadow height, the same spot cursorImageAlt uses.
            if (mark == 1 || mark == -10) {
              int boxX = carX + 18;
              int boxY = carY + 5 + bgShadow.getHeight() - 35;
              if (mark == 1) {
                gfx.drawImage(cursorImage, boxX - 18, boxY + 35, 20);
              }
              gfx.drawImage(boxImages[0], boxX, boxY, 20);
              drawBubble(gfx, 1, scene.player.x, boxX + 20, boxY - 40);
            } else if (mark == 0 || mark == 10) {
              int cursorY = carY + (5 + bgShadow.getHeight());
              gfx.drawImage(cursorImageAlt, carX, cursorY, 20);
              drawBubble(gfx, 0, scene.player.x, carX + 35, cursorY - 75);
            }
            // Marker -2 draws the cursor only in the mirrored state 222, without a bubble.
            if (GameScene.state == 222 && mark == -2) {
              int cursorY = carY + (5 + bgShadow.getHeight());
              gfx.drawImage(cursorImageAlt, carX, cursorY, 20);
            }
            // State 2 draws the wheel from animateImages at the car's own type index. State 222
            // uses unmirrored wheels for types 0–2 and mirrored sprites for types 3–5, each with
            // its own wheel index and x shift.
            switch (GameScene.state) {
              case 2:
                drawWheel(gfx, lane, cell, offsetX, offsetY, 4, scene.guards[lane].items[cell][3]);
                break;
              case 222: {
                int type = scene.guards[lane].items[cell][3];
                // wheelIndex and shift are declared outside the cell loop, so a type outside 0–5
                // keeps the previous cell's values; only types 0–5 draw a wheel.
                if (type >= 0 && type <= 2) {
                  switch (type) {
                    case 0:
                      wheelIndex = 0;
                      shift = 1;
                      break;
                    case 1:
                      wheelIndex = 1;
                      shift = 2;
                      break;
                    case 2:
                      wheelIndex = 2;
                      shift = 1;
                      break;
                  }
                  drawWheel(gfx, lane, cell, offsetX + shift, offsetY, 4, wheelIndex);
                } else if (type >= 3 && type <= 5) {
                  switch (type) {
                    case 3:
                      wheelIndex = 2;
                      shift = 6;
                      break;
                    case 4:
                      wheelIndex = 1;
                      shift = 5;
                      break;
                    case 5:
                      wheelIndex = 0;
                      shift = 6;
                      break;
                  }
                  drawFlippedSprite(gfx, lane, cell, 4, scene.guards[lane].items[cell][1] + offsetX + shift, scene.guards[lane].items[cell][0] + offsetY + 17, wheelIndex);
                }
                break;
              }
            }
          }
          // State 222 draws every entry of this lane a second time, shifted right by the width of
          // carImages[0], using the partner image (type 0–2 ↔ type+3) and column [5] as the
          // marker.
          if (GameScene.state == 222) {
            int mirrorLane = scene.row[i][0];
            int mirrorX = 0 + carImages[0].getWidth();
            int mirrorY = 0;
            int mirrorWheel = 0;
            int mirrorShift = 0;
            for (int cell = 0; cell < scene.guards[mirrorLane].items.length; cell++) {
              gfx.drawImage(bgShadow, scene.guards[mirrorLane].items[cell][1] + mirrorX - 20, scene.guards[mirrorLane].items[cell][0] + mirrorY + 15, 20);
              int type = scene.guards[mirrorLane].items[cell][3];
              if (type >= 0 && type <= 2) {
                // Example: type 1 draws carImages[4] here, and type 4 draws carImages[1].
                gfx.drawImage(carImages[type + 3], scene.guards[mirrorLane].items[cell][1] + mirrorX, scene.guards[mirrorLane].items[cell][0] + mirrorY, 20);
              } else {
                gfx.drawImage(carImages[type - 3], scene.guards[mirrorLane].items[cell][1] + mirrorX, scene.guards[mirrorLane].items[cell][0] + mirrorY, 20);
              }
              // The wheel handling mirrors the first pass: types 3–5 now use plain wheels from
              // column 5, and types 0–2 use mirrored sprites.
              if (type >= 3 && type <= 5) {
                switch (type) {
                  case 3:
                    mirrorWheel = 0;
                    mirrorShift = 1;
                    break;
                  case 4:
                    mirrorWheel = 1;
                    mirrorShift = 2;
                    break;
                  case 5:
                    mirrorWheel = 2;
                    mirrorShift = 1;
                    break;
                }
                drawWheel(gfx, mirrorLane, cell, mirrorX + mirrorShift, mirrorY, 5, mirrorWheel);
              } else if (type >= 0 && type <= 2) {
                switch (type) {
                  case 0:
                    mirrorWheel = 2;
                    mirrorShift = 6;
                    break;
                  case 1:
                    mirrorWheel = 1;
                    mirrorShift = 5;
                    break;
                  case 2:
                    mirrorWheel = 0;
                    mirrorShift = 6;
                    break;
                }
                drawFlippedSprite(gfx, mirrorLane, cell, 5, scene.guards[mirrorLane].items[cell][1] + mirrorX + mirrorShift, scene.guards[mirrorLane].items[cell][0] + mirrorY + 17, mirrorWheel);
              }
              // For lane 1 the carImages[6] piece and two zwImage copies are drawn under each
              // entry every frame; entries with [6] == 1 also get an image that swings sideways.
              if (mirrorLane == 1) {
                if (scene.guards[mirrorLane].items[cell][6] == 1) {
                  int baseY = mirrorY;
                  int baseX = mirrorX;
                  // bonusCount cycles 0–99. rowCount rises during 0–49 and falls during 50–99, so
                  // across each half it changes by 50 and the image drifts about 10 pixels
                  // (rowCount/5) before coming back. Each paint advances it one step.
                  scene.bonusCount++;
                  if (scene.bonusCount >= 100) {
                    scene.bonusCount = 0;
                  }
                  if (scene.bonusCount < 50) {
                    scene.rowCount++;
                  } else {
                    scene.rowCount--;
                  }
                  int cueBase = baseX - scene.rowCount / 5;
                  // bonusCount is reset before this test, so bonusCount/50 is only 0 or 1; it
                  // picks numberImages[0] or [1] and an x offset of -12 or -6.
                  switch (scene.bonusCount / 50) {
                    case 0:
                      GameScene.scratch = scene.guards[mirrorLane].items[cell][1] + cueBase + (carImages[1].getWidth() + carImages[6].getWidth() / 2 - 12 + 50 + 50);
                      // The y always comes from guards[1] at the same cell index; the lane 0 and 2
                      // branches below rely on guards[1] having at least as many items as their
                      // own lane.
                      scene.tickCount = scene.guards[1].items[cell][0] + baseY + carImages[1].getHeight();
                      break;
                    case 1:
                      GameScene.scratch = scene.guards[mirrorLane].items[cell][1] + cueBase + (carImages[1].getWidth() + carImages[6].getWidth() / 2 - 6 + 50 + 50);
                      scene.tickCount = scene.guards[1].items[cell][0] + baseY + carImages[1].getHeight();
                      break;
                    default:
                      break;
                  }
                  gfx.drawImage(numberImages[scene.bonusCount / 50], GameScene.scratch + GameScene.cueY, scene.tickCount, 36);
                  gfx.drawImage(shadowImage, GameScene.scratch + GameScene.cueY, scene.tickCount, 36);
                  // Drawing feeds collision: the image's drawn point, lifted 20 pixels, goes to
                  // scene.checkObstacle.
                  scene.checkObstacle(GameScene.scratch + GameScene.cueY, scene.tickCount - 20);
                }
                gfx.drawImage(carImages[6], scene.guards[mirrorLane].items[cell][1] + mirrorX + carImages[1].getWidth() + carImages[6].getWidth() / 2 - 12, scene.guards[1].items[cell][0] + mirrorY + carImages[1].getHeight(), 36);
                gfx.drawImage(zwImage, scene.guards[mirrorLane].items[cell][1] + mirrorX + carImages[1].getWidth() + carImages[6].getWidth() / 2 - 15 + carImages[6].getWidth() / 2, scene.guards[1].items[cell][0] + mirrorY + carImages[1].getHeight() + 5, 36);
                gfx.drawImage(zwImage, scene.guards[mirrorLane].items[cell][1] + mirrorX + carImages[1].getWidth() + carImages[6].getWidth() / 2 - 15 - carImages[6].getWidth() / 2, scene.guards[1].items[cell][0] + mirrorY + carImages[1].getHeight() + 5, 36);
                // The fixed lane-1 piece is also passed to checkObstacle, 20 pixels above its
                // bottom-left anchor.
                scene.checkObstacle(scene.guards[mirrorLane].items[cell][1] + mirrorX + carImages[1].getWidth() + carImages[6].getWidth() / 2 - 12, scene.guards[1].items[cell][0] + mirrorY + carImages[1].getHeight() - 20);
              } else if (mirrorLane == 0) {
                if (scene.guards[mirrorLane].items[cell][6] == 1) {
                  int baseY = mirrorY - 80;
                  int baseX = mirrorX - 50;
                  scene.distance++;
                  if (scene.distance >= 100) {
                    scene.distance = 0;
                  }
                  if (scene.distance < 50) {
                    scene.lastSpawn++;
                  } else if (scene.distance < 100) {
                    scene.lastSpawn--;
                  }
                  int cueBase = baseX - scene.lastSpawn / 5;
                  switch (scene.distance / 50) {
                    case 0:
                      GameScene.cueX = scene.guards[mirrorLane].items[cell][1] + cueBase + (carImages[1].getWidth() + carImages[6].getWidth() / 2 - 12 + 50 + 50);
                      scene.offsetY = scene.guards[1].items[cell][0] + baseY + carImages[1].getHeight();
                      break;
                    case 1:
                      GameScene.cueX = scene.guards[mirrorLane].items[cell][1] + cueBase + (carImages[1].getWidth() + carImages[6].getWidth() / 2 - 6 + 50 + 50);
                      scene.offsetY = scene.guards[1].items[cell][0] + baseY + carImages[1].getHeight();
                      break;
                    default:
                      break;
                  }
                  gfx.drawImage(numberImages[scene.distance / 50], GameScene.cueX + GameScene.cueZ, scene.offsetY, 36);
                  gfx.drawImage(shadowImage, GameScene.cueX + GameScene.cueZ, scene.offsetY, 36);
                  scene.checkObstacle(GameScene.cueX + GameScene.cueZ, scene.offsetY - 20);
                }
              } else if (mirrorLane == 2 && scene.guards[mirrorLane].items[cell][6] == 1) {
                int baseY = mirrorY + 80;
                int baseX = mirrorX - 50;
                scene.offsetX++;
                if (scene.offsetX >= 100) {
                  scene.offsetX = 0;
                }
                if (scene.offsetX < 50) {
                  scene.offsetDrift++;
                } else if (scene.offsetX < 100) {
                  scene.offsetDrift--;
                }
                int cueBase = baseX - scene.offsetDrift / 5;
                switch (scene.offsetX / 50) {
                  case 0:
                    GameScene.weightX = scene.guards[mirrorLane].items[cell][1] + cueBase + (carImages[1].getWidth() + carImages[6].getWidth() / 2 - 12 + 50 + 50);
                    scene.weight = scene.guards[1].items[cell][0] + baseY + carImages[1].getHeight();
                    break;
                  case 1:
                    GameScene.weightX = scene.guards[mirrorLane].items[cell][1] + cueBase + (carImages[1].getWidth() + carImages[6].getWidth() / 2 - 6 + 50 + 50);
                    scene.weight = scene.guards[1].items[cell][0] + baseY + carImages[1].getHeight();
                    break;
                }
                gfx.drawImage(numberImages[scene.offsetX / 50], GameScene.weightX + GameScene.weightShift, scene.weight, 36);
                gfx.drawImage(shadowImage, GameScene.weightX + GameScene.weightShift, scene.weight, 36);
                scene.checkObstacle(GameScene.weightX + GameScene.weightShift, scene.weight - 20);
              }
              int mark = scene.guards[mirrorLane].items[cell][5];
              // Column [5] markers: 1, 10 and -10 draw the box (1 also adds cursorImage); 0 draws
              // cursorImageAlt with a kind-0 bubble; -2 draws cursorImageAlt alone.
              if (mark == 1 || mark == 10 || mark == -10) {
                int boxX = scene.guards[mirrorLane].items[cell][1] + mirrorX + 18;
                int boxY = scene.guards[mirrorLane].items[cell][0] + 5 + mirrorY + bgShadow.getHeight() - 35;
                if (mark == 1) {
                  gfx.drawImage(cursorImage, boxX - 18, boxY + 35, 20);
                }
                gfx.drawImage(boxImages[0], boxX, boxY, 20);
              } else if (mark == 0) {
                int cursorX = scene.guards[mirrorLane].items[cell][1] + mirrorX;
                int cursorY = scene.guards[mirrorLane].items[cell][0] + 5 + mirrorY + bgShadow.getHeight();
                gfx.drawImage(cursorImageAlt, scene.guards[mirrorLane].items[cell][1] + mirrorX, scene.guards[mirrorLane].items[cell][0] + 5 + mirrorY + bgShadow.getHeight(), 20);
                drawBubble(gfx, 0, scene.player.x, cursorX + 35, cursorY - 75);
              } else if (mark == -2) {
                bgShadow.getHeight();
                gfx.drawImage(cursorImageAlt, scene.guards[mirrorLane].items[cell][1] + mirrorX, scene.guards[mirrorLane].items[cell][0] + 5 + mirrorY + bgShadow.getHeight(), 20);
              }
            }
          }
          break;
        }
        case 2:
          // The player's shadow uses the body offset of carryFrames[0] whatever the frame; it is
          // hidden in phase 14 and during the -24 fall.
          if (GameScene.phase != 14 && scene.player.state != -24) {
            gfx.drawImage(shadowImage, scene.player.x + scene.player.carryFrames[0][1], scene.player.y + scene.player.carryFrames[0][2], 20);
          }
          // Negative states and 222/-222 face the other way and draw through the mirrored helpers.
          // Several states blink by drawing only on even player.timer values, unless scene phase
          // -1 keeps them steady.
          switch (scene.player.state) {
            case -222:
              if (scene.packageCount > 0) {
                drawCarryingFlipped(gfx, 0, 0);
                drawBoxStack(gfx, scene.player.x + scene.player.carryFrames[scene.player.frame][3] - 25, scene.player.y + scene.player.carryFrames[scene.player.frame][4] - 22);
              } else if (GameScene.phase != -1) {
                // In phase 1 or from phase 11 on, the rider shows every frame; in other phases
                // apart from -1 it blinks.
                if (GameScene.phase == 1 || GameScene.phase >= 11) {
                  drawRiderFlipped(gfx, 0, 0);
                } else if (scene.player.timer % 2 == 0) {
                  drawRiderFlipped(gfx, 0, 0);
                }
              } else {
                drawRiderFlipped(gfx, 0, 0);
              }
              break;
            case 222:
              if (GameScene.phase != 14) {
                if (scene.packageCount > 0) {
                  drawCarryingFlipped(gfx, 0, 0);
                  drawBoxStack(gfx, scene.player.x + scene.player.carryFrames[scene.player.frame][3] - 25, scene.player.y + scene.player.carryFrames[scene.player.frame][4] - 22);
                } else {
                  drawRiderFlipped(gfx, 0, 0);
                }
              }
              break;
            case 1:
              if (GameScene.phase != 14) {
                if (scene.packageCount > 0) {
                  drawCarrying(gfx, 0, 0);
                } else {
                  drawRider(gfx, 0, 0);
                }
              }
              break;
            case -1:
              if (GameScene.phase == -1) {
                if (scene.packageCount > 0) {
                  drawCarrying(gfx, 0, 0);
                } else {
                  drawRider(gfx, 0, 0);
                }
              } else if (scene.player.timer % 2 == 0) {
                if (scene.packageCount > 0) {
                  drawCarrying(gfx, 0, 0);
                } else {
                  drawRider(gfx, 0, 0);
                }
              }
              break;
            case -22:
              if (GameScene.phase == -1) {
                drawRiderFlipped(gfx, 0, 0);
                drawBoxStack(gfx, scene.player.x + scene.player.carryFrames[scene.player.frame][3] - 25, scene.player.y + scene.player.carryFrames[scene.player.frame][4] - 22);
              } else if (scene.player.timer % 2 == 0) {
                drawRiderFlipped(gfx, 0, 0);
                drawBoxStack(gfx, scene.player.x + scene.player.carryFrames[scene.player.frame][3] - 25, scene.player.y + scene.player.carryFrames[scene.player.frame][4] - 22);
              }
              break;
            case -24:
              // The star alternates levelStarImages[0] and [1] each timer step and rises 5 pixels
              // per step above the hit point.
              gfx.drawImage(levelStarImages[scene.player.timer % 2], scene.hitPositionX, scene.hitPositionY - 5 * scene.player.timer, 33);
              // The fall image is mirrored and fixed at scene.hitPositionX/Y, not at the player's
              // position.
              fallSprites[scene.player.frame].setTransform(2);
              fallSprites[scene.player.frame].setPosition(scene.hitPositionX, scene.hitPositionY);
              fallSprites[scene.player.frame].paint(gfx);
              if (scene.player.frame == 0) {
                // Fall frame 0 keeps the boxes stacked and shaking, each 5 pixels further left and
                // up; frame 1 scatters them by scene.spots, cycling through the spot list and
                // through the six box images.
                for (int n = 0; n < scene.packageCount; ++n) {
                  int shakeX = (GameScene.randomInt(2) == 1) ? -1 : 1;
                  int shakeY = (GameScene.randomInt(2) == 1) ? 1 : -1;
                  gfx.drawImage(boxImages[0], scene.hitPositionX + scene.player.fallFrames[0][1] + 20 + shakeX * GameScene.randomInt(2) - n * 5, scene.hitPositionY + scene.player.fallFrames[0][2] - n * 5 - shakeY * GameScene.randomInt(2), 36);
                }
              } else if (scene.player.frame == 1) {
                for (int n = 0; n < scene.packageCount; ++n) {
                  int spawn = n % scene.spots.length;
                  // x subtracts the spot offset here, mirroring the unmirrored -10 fall, which
                  // adds it.
                  gfx.drawImage(boxImages[n % boxImages.length], scene.hitPositionX + scene.player.fallFrames[0][1] + 20 - scene.spots[spawn][0] - n * 2, scene.hitPositionY + scene.player.fallFrames[0][2] - scene.spots[spawn][1] - n * 2, 36);
                }
              }
              break;
            case -10:
              // The unmirrored fall is drawn at the player's own position offset by fallFrames[0];
              // the image comes from the current frame's column [0].
              gfx.drawImage(levelStarImages[scene.player.timer % 2], scene.player.x + scene.player.fallFrames[0][1], scene.player.y + scene.player.fallFrames[0][2] - 5 * scene.player.timer, 33);
              gfx.drawImage(fallImages[scene.player.fallFrames[scene.player.frame][0]], scene.player.x + scene.player.fallFrames[0][1], scene.player.y + scene.player.fallFrames[0][2], 36);
              if (scene.player.frame == 0) {
                for (int n = 0; n < scene.packageCount; ++n) {
                  int shakeX = (GameScene.randomInt(2) == 1) ? -1 : 1;
                  int shakeY = (GameScene.randomInt(2) == 1) ? 1 : -1;
                  // The stack leans the other way: each box is 4 pixels right and 5 up from the
                  // one below.
                  gfx.drawImage(boxImages[0], scene.player.x + scene.player.fallFrames[0][1] + 20 + shakeX * GameScene.randomInt(2) + n * 4, scene.player.y + scene.player.fallFrames[0][2] - n * 5 - shakeY * GameScene.randomInt(2), 36);
                }
              } else if (scene.player.frame == 1) {
                for (int n = 0; n < scene.packageCount; ++n) {
                  int spawn = n % scene.spots.length;
                  gfx.drawImage(boxImages[n % boxImages.length], scene.player.x + scene.player.fallFrames[0][1] + 20 + scene.spots[spawn][0] + n * 2, scene.player.y + scene.player.fallFrames[0][2] - scene.spots[spawn][1] - n * 2, 36);
                }
              }
              break;
          }
          break;
      }
    }
  }

  private void drawWheel(final Graphics gfx, final int lane, final int cell, final int dx, final int dy, final int column, final int image) {
    // Markers 1, 0 and 10 in the given column make the wheel jitter by up to randomInt(2) on each
    // axis; other values draw it still, 32 right and 17 down from the car.
    if (scene.guards[lane].items[cell][column] == 1 || scene.guards[lane].items[cell][column] == 0 || scene.guards[lane].items[cell][column] == 10) {
      gfx.drawImage(animateImages[image], scene.guards[lane].items[cell][1] + dx + 32 + GameScene.randomInt(2), scene.guards[lane].items[cell][0] + dy + 17 + GameScene.randomInt(2), 20);
    } else {
      gfx.drawImage(animateImages[image], scene.guards[lane].items[cell][1] + dx + 32, scene.guards[lane].items[cell][0] + dy + 17, 20);
    }
  }

  private void drawFlippedSprite(final Graphics gfx, final int lane, final int cell, final int column, final int px, final int py, final int sprite) {
    // The jitter rule is the reverse of drawWheel: only a marker of 0 shakes the mirrored sprite.
    if (scene.guards[lane].items[cell][column] != 0) {
      animateSprites[sprite].setTransform(2);
      animateSprites[sprite].setPosition(px, py);
      animateSprites[sprite].paint(gfx);
    } else {
      animateSprites[sprite].setTransform(2);
      animateSprites[sprite].setPosition(px + GameScene.randomInt(2), py + GameScene.randomInt(2));
      animateSprites[sprite].paint(gfx);
    }
  }

  private void drawBubble(final Graphics graphics, final int kind, final int playerX, final int px, final int py) {
    // Bubble choice depends on the player's horizontal distance from the bubble. In state 2 a
    // kind-1 bubble more than 10 pixels to the player's left draws bubbleImages[3], otherwise [1];
    // for example playerX 100 and px 85 gives 15, so [3]. Other states draw nothing.
    if (GameScene.state == 2) {
      if (kind == 0) {
        // A kind-0 bubble appears only while the player is no more than 10 pixels past it.
        if (playerX <= px + 10) {
          graphics.drawImage(bubbleImages[0], px, py, 20);
        }
      } else if (kind == 1) {
        if (playerX - px > 10) {
          if (playerX - px <= 20) {
            graphics.drawImage(bubbleImages[3], px, py, 20);
          } else {
            graphics.drawImage(bubbleImages[3], px, py, 20);
          }
        } else {
          graphics.drawImage(bubbleImages[1], px, py, 20);
        }
      }
    } else if (GameScene.state == 222) {
      // State 222 measures distance the other way (px - playerX) to match the mirrored direction
      // of travel.
      if (kind == 1) {
        if (px - playerX < 30) {
          graphics.drawImage(bubbleImages[0], px, py, 20);
        }
      } else if (kind == 0) {
        if (px - playerX > 20) {
          graphics.drawImage(bubbleImages[3], px, py, 20);
        } else if (px - playerX > 10) {
          graphics.drawImage(bubbleImages[3], px, py, 20);
        } else {
          graphics.drawImage(bubbleImages[1], px, py, 20);
        }
      }
    }
  }

  private void drawTrack(final Graphics graphics, final int dx, final int dy) {
    // Floor tiles are anchored BOTTOM|LEFT at each item's x [1] and y [0]; wall tiles are anchored
    // TOP|LEFT.
    for (int i = 0; i < scene.floorLane.items.length; i++) {
      graphics.drawImage(groundImage, scene.floorLane.items[i][1], scene.floorLane.items[i][0], 36);
    }
    for (int j = 0; j < scene.wallLane.items.length; j++) {
      graphics.drawImage(wallImage, scene.wallLane.items[j][1], scene.wallLane.items[j][0], 20);
    }
  }

  private void drawBoxStack(final Graphics graphics, final int px, final int py) {
    if (scene.packageCount > 0) {
      // Each box sits 5 pixels above the previous one. From the eleventh box on, randomInt(3)
      // replaces randomInt(2) for the shake, and a random sign picks the direction on each axis.
      for (int i = 0; i < scene.packageCount; ++i) {
        int shakeX = (GameScene.randomInt(2) == 1) ? -1 : 1;
        int shakeY = (GameScene.randomInt(2) == 1) ? 1 : -1;
        int range;
        if (i >= 10) {
          range = 3;
        } else {
          range = 2;
        }
        graphics.drawImage(boxImages[0], px + 20 + shakeX * GameScene.randomInt(range), py - i * 5 - shakeY * GameScene.randomInt(range), 36);
      }
    }
  }

  private void drawCarrying(final Graphics gfx, final int dx, final int dy) {
    // carryFrames row layout: [0] body image, [1],[2] body offset, [3],[4] load point. The load
    // image carFrameImages[6] ends 20 pixels above the load point and the box stack starts 28
    // above it.
    gfx.drawImage(carFrameImages[scene.player.carryFrames[scene.player.frame][0]], scene.player.x + scene.player.carryFrames[scene.player.frame][1] + dx, scene.player.y + scene.player.carryFrames[scene.player.frame][2] + dy, 36);
    gfx.drawImage(carFrameImages[6], scene.player.x + scene.player.carryFrames[scene.player.frame][3] + dx, scene.player.y + scene.player.carryFrames[scene.player.frame][4] + dy - 20, 36);
    drawBoxStack(gfx, scene.player.x + scene.player.carryFrames[scene.player.frame][3] + dx, scene.player.y + scene.player.carryFrames[scene.player.frame][4] + dy - 28);
  }

  private void drawRider(final Graphics gfx, final int dx, final int dy) {
    int lift = 0;
    // Frame 4 is raised 4 pixels; the image comes from rideFrames[frame][0].
    if (scene.player.frame == 4) {
      lift = -4;
    }
    gfx.drawImage(riderImages[scene.player.rideFrames[scene.player.frame][0]], scene.player.x + scene.player.rideFrames[scene.player.frame][1] + dx, scene.player.y + scene.player.rideFrames[scene.player.frame][2] + dy + lift, 36);
  }

  private void drawRiderFlipped(final Graphics graphics, final int dx, final int dy) {
    // A player holding packages is drawn with the carrying pose even through this rider path.
    if (scene.packageCount > 0) {
      drawCarryingFlipped(graphics, dx, dy);
      return;
    }
    int shiftY = 0;
    int shiftX = 0;
    // riderSprites is indexed by frame directly, not through rideFrames[frame][0] as in drawRider,
    // so frame must stay below the six sprites loaded.
    riderSprites[scene.player.frame].setTransform(2);
    if (scene.player.frame == 4) {
      shiftY = -3;
      shiftX = -3;
    } else if (scene.player.frame == 1) {
      shiftX = -3;
    }
    // Sprite positions are top-left, so subtracting the sprite height reproduces the BOTTOM|LEFT
    // anchor (36) used by the unmirrored drawImage calls.
    riderSprites[scene.player.frame].setPosition(scene.player.x + scene.player.rideFrames[scene.player.frame][1] + dx + shiftX, scene.player.y + scene.player.rideFrames[scene.player.frame][2] + dy - riderSprites[scene.player.frame].getHeight() + shiftY);
    riderSprites[scene.player.frame].paint(graphics);
  }

  private void drawCarryingFlipped(final Graphics graphics, final int dx, final int dy) {
    int shiftX = 0;
    carSprites[scene.player.frame].setTransform(2);
    // Frame 4 moves the mirrored body 3 pixels right.
    if (scene.player.frame == 4) {
      shiftX = 3;
    }
    carSprites[scene.player.frame].setPosition(scene.player.x + scene.player.carryFrames[scene.player.frame][1] + dx + shiftX, scene.player.y + scene.player.carryFrames[scene.player.frame][2] + dy - carSprites[scene.player.frame].getHeight());
    carSprites[scene.player.frame].paint(graphics);
    carSprites[6].setTransform(2);
    // The mirrored load image is 5 pixels left of the load point and, like drawCarrying, ends 20
    // pixels above it.
    carSprites[6].setPosition(scene.player.x + scene.player.carryFrames[scene.player.frame][3] + dx - 5, scene.player.y + scene.player.carryFrames[scene.player.frame][4] + dy - 20 - carSprites[6].getHeight());
    carSprites[6].paint(graphics);
  }

  private void drawScenery(final Graphics gfx, final int dx, final int dy) {
    // For each decor entry, ten layers are drawn, each offset sideways by its own scene.rows
    // value. Every image uses anchor 40 (BOTTOM|RIGHT), so the computed x is its right edge.
    for (int i = 0; i < scene.decorLane.items.length; i++) {
      // An image is drawn only when its right edge is at least -90 and its left edge (x minus
      // width) is within the screen. Example: width 240, x 100+200 = 300 and room1 width 80 gives
      // a left edge of 220 ≤ 240, so it is drawn.
      if (scene.decorLane.items[i][1] + scene.rows[0] >= -90 && scene.decorLane.items[i][1] + scene.rows[0] - room1Image.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(room1Image, scene.decorLane.items[i][1] + scene.rows[0], scene.decorLane.items[i][0] - 20, 40);
      }
      // This layer tests zwImage's width but draws three images: ggImage 70 up, swImage 62 up, and
      // zwImage 10 up.
      if (scene.decorLane.items[i][1] + scene.rows[1] >= -90 && scene.decorLane.items[i][1] + scene.rows[1] - zwImage.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(ggImage, scene.decorLane.items[i][1] + scene.rows[1] - 2, scene.decorLane.items[i][0] - 70, 40);
        gfx.drawImage(swImage, scene.decorLane.items[i][1] + scene.rows[1] - 8, scene.decorLane.items[i][0] - 62, 40);
        gfx.drawImage(zwImage, scene.decorLane.items[i][1] + scene.rows[1], scene.decorLane.items[i][0] - 10, 40);
      }
      if (scene.decorLane.items[i][1] + scene.rows[2] >= -90 && scene.decorLane.items[i][1] + scene.rows[2] - room2Image.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(room2Image, scene.decorLane.items[i][1] + scene.rows[2], scene.decorLane.items[i][0] - 20, 40);
      }
      if (scene.decorLane.items[i][1] + scene.rows[3] >= -90 && scene.decorLane.items[i][1] + scene.rows[3] - zwImage.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(zwImage, scene.decorLane.items[i][1] + scene.rows[3], scene.decorLane.items[i][0] - 10, 40);
      }
      // Two wgImage copies sit side by side, so the visibility test uses twice the width.
      if (scene.decorLane.items[i][1] + scene.rows[4] >= -90 && scene.decorLane.items[i][1] + scene.rows[4] - 2 * wgImage.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(wgImage, scene.decorLane.items[i][1] + scene.rows[4] - wgImage.getWidth(), scene.decorLane.items[i][0], 40);
        gfx.drawImage(wgImage, scene.decorLane.items[i][1] + scene.rows[4] - 2, scene.decorLane.items[i][0], 40);
      }
      if (scene.decorLane.items[i][1] + scene.rows[5] >= -90 && scene.decorLane.items[i][1] + scene.rows[5] - zhImage.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(zhImage, scene.decorLane.items[i][1] + scene.rows[5], scene.decorLane.items[i][0], 40);
      }
      if (scene.decorLane.items[i][1] + scene.rows[6] >= -90 && scene.decorLane.items[i][1] + scene.rows[6] - zwImage.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(zwImage, scene.decorLane.items[i][1] + scene.rows[6], scene.decorLane.items[i][0] - 10, 40);
      }
      if (scene.decorLane.items[i][1] + scene.rows[7] >= -90 && scene.decorLane.items[i][1] + scene.rows[7] - ysImage.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(ysImage, scene.decorLane.items[i][1] + scene.rows[7], scene.decorLane.items[i][0], 40);
      }
      if (scene.decorLane.items[i][1] + scene.rows[8] >= -90 && scene.decorLane.items[i][1] + scene.rows[8] - bhImage.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(bhImage, scene.decorLane.items[i][1] + scene.rows[8], scene.decorLane.items[i][0] - 50, 40);
      }
      if (scene.decorLane.items[i][1] + scene.rows[9] >= -90 && scene.decorLane.items[i][1] + scene.rows[9] - dyImage.getWidth() <= GameCanvas.screenWidth) {
        gfx.drawImage(dyImage, scene.decorLane.items[i][1] + scene.rows[9], scene.decorLane.items[i][0], 40);
      }
    }
  }

  private void drawPanel(final Graphics graphics) {
    // Anchor 24 (TOP|RIGHT) places the level icon's right edge at 2 plus its width, i.e. its left
    // edge at x 2; the level digits start 2 pixels right of it.
    graphics.drawImage(levelIcon, 2 + levelIcon.getWidth(), 2, 24);
    drawNumber(graphics, panelImages, 2 + levelIcon.getWidth() + 2, 2, GameScene.level, 4, 1, false);
    // digitCount still holds the level's digit count from the call above; each digit adds 8 pixels
    // (spacing 4 doubled), so the score icon follows the level number. Moving another drawNumber
    // between these lines would misplace it.
    graphics.drawImage(scoreIcon, 2 + levelIcon.getWidth() + 4 + (digitCount << 3), 2, 20);
    // The bonus is drawn one panel-digit height plus 4 pixels below the top, under the level row.
    drawNumber(graphics, scoreImages, 2 + levelIcon.getWidth() + 5, 2 + panelImages[0].getHeight() + 2, scene.bonus, 6, 0, false);
    // On the right, scoreIcon is flush with the edge and totalIcon ends 5 pixels left of it; the
    // score digits are centred under totalIcon's right edge.
    graphics.drawImage(totalIcon, GameCanvas.screenWidth - (2 + scoreIcon.getWidth() + 5), 2, 24);
    graphics.drawImage(scoreIcon, GameCanvas.screenWidth - 2, 2, 24);
    drawNumber(graphics, scoreImages, GameCanvas.screenWidth - (2 + scoreIcon.getWidth() + 5), 2 + panelImages[0].getHeight() + 2, scene.score, 6, 0, false);
    // One life icon per life, left to right along the bottom edge.
    for (int n = 0; n < scene.lives; n++) {
      graphics.drawImage(lifeIcon, 2 + lifeIcon.getWidth() * n, GameCanvas.screenHeight - 2, 36);
    }
  }

  // Draws value with the given digit images, digits 2 * spacing apart.
  // align 1 starts the number at x, 0 centres it around x, -1 ends it left of x; flag is not used.
  public final void drawNumber(final Graphics graphics, final Image[] digits, int x, final int y, final int value, final int spacing, final int align, final boolean flag) {
    // digitCount is set on every call, including zero and negative values, because drawPanel reads
    // it afterwards.
    digitCount = 0;
    int remaining = value;
    // Digits are counted by dividing by 10; a negative value counts 0 digits and the loop below
    // draws nothing.
    if (value != 0) {
      while (remaining > 0) {
        ++digitCount;
        remaining /= 10;
      }
      int rest = value;
      int position = digitCount;
      if (align == 0) {
        // Shifts go in (digitCount-1)*2 steps of spacing, since '-' binds tighter than '<<'.
        // Example: 123, spacing 6, align 1 moves x by 24 and puts the digits at x, x+12 and x+24;
        // align 0 moves x by 24-18 = 6, and align -1 by 24-36 = -12.
        x += (digitCount - 1 << 1) * spacing - digitCount * spacing;
      } else if (align == -1) {
        x += (digitCount - 1 << 1) * spacing - (digitCount << 1) * spacing;
      } else if (align == 1) {
        x += (digitCount - 1 << 1) * spacing;
      }
      // Digits are drawn from least significant, at the rightmost x, to most significant, each
      // 2*spacing further left.
      for (; position >= 1; position--) {
        int digit;
        if (rest < 10) {
          digit = rest;
        } else {
          digit = rest % 10;
        }
        graphics.drawImage(digits[digit], x - (digitCount - position << 1) * spacing, y, 20);
        rest /= 10;
      }
    } else {
      // Zero draws a single digit 0; align 0 moves it left by spacing and align -1 moves it right
      // by spacing.
      digitCount = 1;
      if (align == 0) {
        x -= spacing;
      } else if (align == -1) {
        x += spacing;
      }
      graphics.drawImage(digits[0], x, y, 20);
    }
  }

  public final void loadImages() {
    System.out.println("Image init...");
    // Everything is released first, so any state other than 1 leaves the renderer with no gameplay
    // images at all.
    releaseImages();
    switch (GameScene.state) {
      case 1:
        // Six rider frames, each wrapped in a Sprite for mirrored drawing.
        riderImages = new Image[6];
        riderSprites = new Sprite[6];
        int n;
        for (n = 0; n < riderImages.length; ++n) {
          riderImages[n] = GameCanvas.loadImage("/man/rks/rn" + n);
          riderSprites[n] = new Sprite(riderImages[n]);
        }
        carFrameImages = new Image[7];
        carSprites = new Sprite[7];
        // Slots 0–5 load numbered files 2–7; after the loop n is 6, so slot 6 gets the separate
        // load image that drawCarrying draws above the body.
        for (n = 0; n < carFrameImages.length - 1; ++n) {
          carFrameImages[n] = GameCanvas.loadImage("/man/rx/" + (n + 2));
          carSprites[n] = new Sprite(carFrameImages[n]);
        }
        carFrameImages[n] = GameCanvas.loadImage("/man/rx/rs");
        carSprites[n] = new Sprite(carFrameImages[n]);
        fallImages = new Image[2];
        fallSprites = new Sprite[2];
        for (n = 0; n < fallImages.length; ++n) {
          fallImages[n] = GameCanvas.loadImage("/man/fall/" + n);
          fallSprites[n] = new Sprite(fallImages[n]);
        }
        shadowImage = GameCanvas.loadImage("/man/shadow");
        bgShadow = GameCanvas.loadImage("/bg/bs");
        // Ten images each for the panel and score digits, matching the digit indexes drawNumber
        // uses.
        panelImages = new Image[10];
        for (n = 0; n < panelImages.length; ++n) {
          panelImages[n] = GameCanvas.loadImage("/panel/" + n);
        }
        scoreImages = new Image[10];
        for (n = 0; n < scoreImages.length; ++n) {
          scoreImages[n] = GameCanvas.loadImage("/scorecard/" + n);
        }
        boxImages = new Image[6];
        for (n = 0; n < boxImages.length; ++n) {
          boxImages[n] = GameCanvas.loadImage("/man/box/box" + n);
        }
        bubbleImages = new Image[4];
        for (n = 0; n < bubbleImages.length; ++n) {
          bubbleImages[n] = GameCanvas.loadImage("/bubble/" + (n + 1));
        }
        starImages = new Image[2];
        for (n = 0; n < starImages.length; ++n) {
          starImages[n] = GameCanvas.loadImage("/star" + n);
        }
        room1Image = GameCanvas.loadImage("/bg/room1");
        room2Image = GameCanvas.loadImage("/bg/room2");
        wgImage = GameCanvas.loadImage("/bg/wg");
        zhImage = GameCanvas.loadImage("/bg/zh");
        dyImage = GameCanvas.loadImage("/bg/dy");
        bhImage = GameCanvas.loadImage("/bg/bh");
        zwImage = GameCanvas.loadImage("/bg/zw");
        ggImage = GameCanvas.loadImage("/bg/gg");
        swImage = GameCanvas.loadImage("/bg/sw");
        ysImage = GameCanvas.loadImage("/bg/ys");
        levelIcon = GameCanvas.loadImage("/panel/level");
        totalIcon = GameCanvas.loadImage("/panel/total");
        scoreIcon = GameCanvas.loadImage("/panel/score");
        lifeIcon = GameCanvas.loadImage("/panel/life");
        GameCanvas.loadImage("/bg/cursor1");
        cursorImage = GameCanvas.loadImage("/bg/cursor2");
        cursorImageAlt = GameCanvas.loadImage("/bg/cursor3");
    }
    System.gc();
  }

  final void loadLevelImages() {
    // Replaces levelStarImages with ten level digits and popBg with the level pop-up; this undoes
    // loadPopImages' two-entry set.
    levelStarImages = null;
    levelStarImages = new Image[10];
    for (int i = 0; i < levelStarImages.length; i++) {
      levelStarImages[i] = GameCanvas.loadImage("/level/" + i);
    }
    popBg = null;
    popBg = GameCanvas.loadImage("/level/bg");
    System.gc();
  }

  final void loadPopImages(final int n) {
    popBg = null;
    // n 1 or 2 picks the pickup or deliver pop-up; any other n leaves popBg null.
    switch (n) {
      case 1:
        popBg = GameCanvas.loadImage("/pop_pickup");
        break;
      case 2:
        popBg = GameCanvas.loadImage("/pop_deliver");
        break;
    }
    levelStarImages = null;
    // Only two star images are loaded, so drawing a level number with levelStarImages needs
    // loadLevelImages to run again first.
    levelStarImages = new Image[2];
    for (int j = 0; j < levelStarImages.length; j++) {
      levelStarImages[j] = GameCanvas.loadImage("/star" + j);
    }
    System.gc();
  }

  final void loadDoorImages(final int n) {
    doorBg = null;
    doorFrameAlt = null;
    doorFrame = null;
    // doorBg depends on n, and any other n leaves it null; the two frame images always load. The
    // mirrored door Sprites are not created here.
    switch (n) {
      case 1:
        doorBg = GameCanvas.loadImage("/bg/doorbg1");
        break;
      case 2:
        doorBg = GameCanvas.loadImage("/bg/doorbg2");
        break;
    }
    doorFrame = GameCanvas.loadImage("/bg/door1");
    doorFrameAlt = GameCanvas.loadImage("/bg/door2");
    System.gc();
  }

  public final void loadOverImages() {
    changeImages = null;
    changeImages = new Image[4];
    // Four frames, matching the tick/2 range 0–3 read by states 20 and -20.
    for (int i = 0; i < changeImages.length; i++) {
      changeImages[i] = GameCanvas.loadImage("/change" + i);
    }
    System.gc();
  }

  final void handleChoice(final int i) {
    // Choice 0 opens canvas menu 3; choice 1 clears menuItems, which the menu screen (state -2)
    // reads.
    if (i == 0) {
      scene.canvas.openMenu(3);
    } else if (i == 1) {
      scene.canvas.menuItems = null;
    }
    System.gc();
  }

  public final void releaseImages() {
    // Every reference is dropped so the images can be collected before the next set loads.
    // changeImages, doorFrame, doorFrameAlt and fallImages are not cleared here and keep their
    // images.
    overTextImage = null;
    popBg = null;
    scoreImages = null;
    panelImages = null;
    boxImages = null;
    wallImage = null;
    groundImage = null;
    shadowImage = null;
    shadowImage = null;
    bgShadow = null;
    cursorImage = null;
    cursorImageAlt = null;
    animateImages = null;
    carImages = null;
    scoreImages = null;
    panelImages = null;
    boxImages = null;
    swImage = null;
    ggImage = null;
    zwImage = null;
    bhImage = null;
    dyImage = null;
    zhImage = null;
    ysImage = null;
    wgImage = null;
    room2Image = null;
    room1Image = null;
    levelIcon = null;
    totalIcon = null;
    scoreIcon = null;
    lifeIcon = null;
    cursorImageAlt = null;
    cursorImage = null;
    doorBg = null;
    carFrameImages = null;
    riderImages = null;
    boxImages = null;
    levelStarImages = null;
    starImages = null;
    numberImages = null;
    bubbleImages = null;
    carSprites = null;
    riderSprites = null;
    fallSprites = null;
    animateSprites = null;
    doorSprite = null;
    doorFrameSprite = null;
    doorFrameAltSprite = null;
    bgShadow = null;
    System.gc();
    System.gc();
    // texts is cleared after the image collections and collected by a further gc request.
    texts = null;
    System.gc();
    System.out.println("image realse...");
  }
}
