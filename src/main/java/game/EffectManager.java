/*
 * Keeps five static lists of Sprite effects and drives them by layer: spawnEffect maps a type code
 * to one of the add methods, updateLayer advances one list and drawLayer paints one. Each add
 * method builds a Sprite, places it in world coordinates (the view offset plus a screen point, or
 * the hero's position), calls initImage and addImageFlags(8), then appends it. Each update pass
 * releases and removes finished sprites and steps the rest through a Sprite method that differs
 * per list. clearAll and clearIfNotEmpty both leave all five lists empty.
 */
package game;

import app.render.CanvasPainter;
import app.game.Sprite;
import app.view.ViewState;

import java.util.Vector;

public class EffectManager {
  static Vector frontEffects = new Vector();
  static Vector backEffects = new Vector();
  static Vector midEffects = new Vector();
  static Vector dustEffects = new Vector();
  static Vector groundEffects = new Vector();

  public static void clearAll() {
    frontEffects.clear();
    backEffects.clear();
    midEffects.clear();
    dustEffects.clear();
    groundEffects.clear();
  }

  /**
   * Layer codes for updates are 0 mid, 1 front, 2 back, 3 dust and 4 ground; any other value does
   * nothing.
   */
  public static void updateLayer(int layer) {
    switch (layer) {
    case 0:
      updateMidEffects();
      break;

    case 1:
      updateFrontEffects();
      break;

    case 2:
      updateBackEffects();
      break;

    case 3:
      updateDustEffects();
      break;

    case 4:
      updateGroundEffects();
      break;

    default:
      break;
    }
  }

  public static void addMidEffect(int x, int y) {
    Sprite sprite = new Sprite(13, 0);
    // Adding the view offset turns a screen point into a world position; e.g. offset (100, 0) with
    // x, y (20, 40) places the sprite at (120, 40).
    sprite.setPosition(ViewState.offsetX + x, ViewState.offsetY + y);
    sprite.initImage();
    sprite.addImageFlags(8);
    midEffects.addElement(sprite);
  }

  /**
   * Types 0 mid, 2 back and 3 dust use x and y; type 4 ignores them; types 1 and 5 also ignore
   * them and spawn a burst at the hero, with 5 taking the shotgun frame path; other codes add
   * nothing.
   */
  public static void spawnEffect(int type, int x, int y) {
    switch (type) {
    case 0:
      addMidEffect(x, y);
      break;

    case 1:
      addBurstEffect(false);
      break;

    case 2:
      addBackEffect(x, y);
      break;

    case 3:
      addDustEffect(x, y);
      break;

    case 4:
      addGroundEffect(x, y);
      break;

    case 5:
      addBurstEffect(true);
      break;
    }
  }

  /**
   * With flag true the frame index comes from downTable at shotGun, which starts at -1, so it
   * must be set to 0 or 1 before this is called.
   */
  public static void addBurstEffect(boolean flag) {
    if (flag) {
      Sprite sprite = new Sprite(12, StageState.downTable[StageState.shotGun]);
      // The sprite faces -1 when the hero has state -2147483647, otherwise 1; shifting posX and
      // posY right by 8 divides them by 256, so posX 25600 puts the sprite at x 100.
      sprite.setDirection(((!MainCanvas.hero.hasState(-2147483647)) ? 1 : -1));
      sprite.setPosition(MainCanvas.hero.posX >> 8, MainCanvas.hero.posY >> 8);
      sprite.initImage();
      sprite.addImageFlags(8);
      frontEffects.addElement(sprite);
    } else {
      Sprite sprite1;
      // With weaponSlot 1, machineGun must already index upTable (0 to 2); otherwise frame 1 is used.
      if (StageState.weaponSlot == 1) {
        sprite1 = new Sprite(12, StageState.upTable[StageState.machineGun]);
      } else {
        sprite1 = new Sprite(12, 1);
      }

      sprite1.setDirection(((!MainCanvas.hero.hasState(-2147483647)) ? 1 : -1));
      // randomInRange(0, 1) returns 0 or 1, so the burst appears either at the hero's x or 12
      // pixels to its right.
      if (Utils.randomInRange(0, 1) == 0) {
        sprite1.setPosition(MainCanvas.hero.posX >> 8, MainCanvas.hero.posY >> 8);
      } else {
        sprite1.setPosition((MainCanvas.hero.posX >> 8) + 12, MainCanvas.hero.posY >> 8);
      }
      sprite1.initImage();
      sprite1.addImageFlags(8);
      frontEffects.addElement(sprite1);
    }
  }

  public static void addBackEffect(int x, int y) {
    Sprite sprite = new Sprite(12, 0);
    sprite.setPosition(ViewState.offsetX + x, ViewState.offsetY + y);
    sprite.initImage();
    sprite.addImageFlags(8);
    backEffects.addElement(sprite);
  }

  public static void addDustEffect(int x, int y) {
    Sprite sprite = new Sprite(12, 2);
    int screenX;
    int screenY;
    // x - offsetX is the spawn point on screen; the random x range is that point plus or minus 50,
    // cut to start at 10 near the left edge or to end at 523 near the 533-wide right edge, e.g. a
    // screen x of 20 gives 10 to 70 and 500 gives 450 to 523.
    if (x - ViewState.offsetX - 50 < 0) {
      screenX = Utils.randomInRange(10, x - ViewState.offsetX + 50);
    } else if (x - ViewState.offsetX + 50 > 533) {
      screenX = Utils.randomInRange(x - ViewState.offsetX - 50, 523);
    } else {
      screenX = Utils.randomInRange(x - ViewState.offsetX - 50, x - ViewState.offsetX + 50);
    }
    // The vertical spread is uneven, from 15 above to 20 below the screen y, and the next line
    // adds the offsets back so world coordinates are stored.
    screenY = Utils.randomInRange(y - ViewState.offsetY - 15, y - ViewState.offsetY + 20);
    sprite.setPosition(screenX + ViewState.offsetX, screenY + ViewState.offsetY);
    sprite.initImage();
    sprite.addImageFlags(8);
    dustEffects.addElement(sprite);
  }

  public static void addGroundEffect(int x, int y) {
    Sprite sprite = new Sprite(12, 3);
    // Ground effects always sit at screen point (296, 293) of the current view; x and y are not
    // used.
    sprite.setPosition(ViewState.offsetX + 296, ViewState.offsetY + 293);
    sprite.initImage();
    sprite.addImageFlags(8);
    groundEffects.addElement(sprite);
  }

  public static void drawMidEffects(CanvasPainter painter) {
    for (int i = 0; i < midEffects.size(); i++) {
      if (midEffects.get(i) != null) {
        ((Sprite) midEffects.get(i)).draw(painter);
      }
    }

  }

  /**
   * Draw codes 0 to 3 match the update codes; layer 4 and any other value draw nothing, so ground
   * sprites are not painted through this method.
   */
  public static void drawLayer(CanvasPainter painter, int layer) {
    switch (layer) {
    case 0:
      drawMidEffects(painter);
      break;

    case 1:
      drawFrontEffects(painter);
      break;

    case 2:
      drawBackEffects(painter);
      break;

    case 3:
      drawDustEffects(painter);
      break;

    default:
      break;
    }
  }

  /**
   * Leaves all five lists empty, the same end state as clearAll.
   */
  public static void clearIfNotEmpty() {
    if (frontEffects.size() > 0) {
      frontEffects.clear();
    }
    if (backEffects.size() > 0) {
      backEffects.clear();
    }
    if (midEffects.size() > 0) {
      midEffects.clear();
    }
    if (dustEffects.size() > 0) {
      dustEffects.clear();
    }
    if (groundEffects.size() > 0) {
      groundEffects.clear();
    }
  }

  public static void drawFrontEffects(CanvasPainter painter) {
    for (int i = 0; i < frontEffects.size(); i++) {
      if (frontEffects.get(i) != null) {
        ((Sprite) frontEffects.get(i)).draw(painter);
      }
    }

  }

  public static void drawBackEffects(CanvasPainter painter) {
    for (int i = 0; i < backEffects.size(); i++) {
      if (backEffects.get(i) != null) {
        ((Sprite) backEffects.get(i)).draw(painter);
      }
    }

  }

  public static void drawDustEffects(CanvasPainter painter) {
    for (int i = 0; i < dustEffects.size(); i++) {
      if (dustEffects.get(i) != null) {
        ((Sprite) dustEffects.get(i)).draw(painter);
      }
    }

  }

  /**
   * Finished sprites are released and removed; removing at i moves the next sprite into i, and the
   * loop looks at i again, so that sprite is updated in the same pass. A null entry is not checked
   * in the else branch.
   */
  public static void updateMidEffects() {
    for (int i = 0; i < midEffects.size(); i++) {
      if ((midEffects.get(i) != null) && (((Sprite) midEffects.get(i)).finished)) {
        ((Sprite) midEffects.get(i)).release();
        midEffects.remove(i--);
      } else {
        ((Sprite) midEffects.get(i)).startFlash();
      }
    }

  }

  /**
   * Same remove-and-revisit loop as updateMidEffects; sprites still running here go through
   * finishAfterDelay, while the other lists use startFlash, finishOnHit, finishOnEnd or
   * finishOnLoop.
   */
  public static void updateFrontEffects() {
    for (int i = 0; i < frontEffects.size(); i++) {
      if ((frontEffects.get(i) != null) && (((Sprite) frontEffects.get(i)).finished)) {
        ((Sprite) frontEffects.get(i)).release();
        frontEffects.remove(i--);
      } else {
        ((Sprite) frontEffects.get(i)).finishAfterDelay();
      }
    }

  }

  public static void updateBackEffects() {
    for (int i = 0; i < backEffects.size(); i++) {
      if ((backEffects.get(i) != null) && (((Sprite) backEffects.get(i)).finished)) {
        ((Sprite) backEffects.get(i)).release();
        backEffects.remove(i--);
      } else {
        ((Sprite) backEffects.get(i)).finishOnHit();
      }
    }

  }

  public static void updateDustEffects() {
    for (int i = 0; i < dustEffects.size(); i++) {
      if ((dustEffects.get(i) != null) && (((Sprite) dustEffects.get(i)).finished)) {
        ((Sprite) dustEffects.get(i)).release();
        dustEffects.remove(i--);
      } else {
        ((Sprite) dustEffects.get(i)).finishOnEnd();
      }
    }

  }

  public static void updateGroundEffects() {
    for (int i = 0; i < groundEffects.size(); i++) {
      if ((groundEffects.get(i) != null) && (((Sprite) groundEffects.get(i)).finished)) {
        ((Sprite) groundEffects.get(i)).release();
        groundEffects.remove(i--);
      } else {
        ((Sprite) groundEffects.get(i)).finishOnLoop();
      }
    }

  }
}
