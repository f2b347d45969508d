/*
 * Static state for one stage: weapon frame tables, per-level tables and counters, wave progress,
 * the GO! banner and a scrolling background image. advanceStageTick counts ticks toward waveSize,
 * turns completed waves into killCount and, at maxCount, either resumes the view with the banner,
 * starts a one-tick transition or switches to screen 10. Images load on demand and are freed with
 * recycle; loadBackground must run before scrollBackground or drawStageBackground, since they read
 * or draw the background image. The background drifts diagonally one step per call through a
 * four-mode cycle inside the 533 by 320 screen.
 */
package game;

import app.render.BitmapHolder;
import app.render.CanvasPainter;
import app.view.ViewState;

public class StageState {
  static int bgScrollMode;

  public static int hitCount;
  public static int bombCount;
  public static int fieldX;
  public static int fieldY;
  public static int idleTicks;
  public static int jumpHeight;

  /** GO! 横幅图片，显示时按需加载，由 releaseGoImage() 释放。 */
  public static BitmapHolder goImage = null;

  /** GO! 横幅的绘制横坐标。 */
  public static int goX;

  /** 上方按钮图片（shang.png）。 */
  public static BitmapHolder upButtonImage = null;

  /** 下方按钮图片（xia.png）。 */
  public static BitmapHolder downButtonImage = null;

  /** 关卡背景图片（cs_bg.png）。 */
  static BitmapHolder stageBgImage = null;

  /** 背景滚动偏移。 */
  static int bgOffsetX = 0;
  static int bgOffsetY = 0;

  /** 阶段计数，达到 maxCount 时进入结束处理。 */
  public static int killCount;
  public static int maxCount;

  public static int spawnTick;

  public static int dieCount;

  public static int elapsedTicks;

  public static boolean isEndless;

  public static boolean stageCleared;
  public static int clearTicks;

  public static int waveDelay;
  public static int waveDelayBase;
  public static int waveSize;
  public static int tickCounter;
  public static boolean goBannerShown;
  public static boolean hasNextStage;
  public static boolean transitionActive;
  public static short seqIndex;
  public static short weaponSlot;

  public static short poolSize = 3;
  /**
   * The array length is fixed at class load from poolSize, so later changes to poolSize do not
   * resize it.
   */
  public static short pool[] = new short[poolSize];
  public static int machineGunAmmo = 0;
  public static int shotGunAmmo = 0;
  public static int upTable[];
  public static int downTable[];
  /**
   * Four levels of six rows by five columns; in every level each column sums to 100 across the six
   * rows, e.g. level 3 column 2 is 40 + 50 + 10.
   */
  public static int levelTable[][][];
  public static short handGun;
  public static short machineGun;
  public static short shotGun;
  public static short savedMachineGun;
  public static short savedShotGun;
  public static short savedHandGun;
  public static short thresholds[];
  public static boolean paused;
  public static boolean reachedFlags[][];
  public static short scoreGrid[][];
  static int bgStep;
  public static final int scoreSteps[];
  public static final int timeSteps[];
  public static final int bonusSteps[];
  public static final int hitTable[][];
  public static final int missTable[][];

  static {
    upTable = (new int[] { 3, 5, 6 });
    downTable = (new int[] { 4, 8 });
    levelTable = (new int[][][] {
        { { 40, 30, 20, 10, 0 }, { 60, 70, 80, 90, 100 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0 } },
        { { 0, 0, 0, 0, 0 }, { 60, 50, 40, 30, 20 }, { 40, 50, 60, 70, 80 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0 } },
        { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 60, 50, 40, 30, 20 }, { 40, 50, 60, 70, 80 }, { 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0 } },
        { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 60, 50, 40, 0, 0 }, { 40, 50, 50, 50, 0 },
            { 0, 0, 10, 50, 100 } } });
    handGun = -1;
    machineGun = -1;
    shotGun = -1;
    savedMachineGun = -1;
    savedShotGun = -1;
    savedHandGun = -1;
    thresholds = (new short[] { 463, 190, 65, 50 });
    paused = false;
    // Both grids are 4 by 5, the same shape as hitTable and missTable; only reachedFlags[0][0]
    // starts true.
    reachedFlags = new boolean[4][5];
    scoreGrid = new short[4][5];
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 5; j++) {
        reachedFlags[i][j] = false;
        scoreGrid[i][j] = 0;
      }

    }

    reachedFlags[0][0] = true;
    bgStep = 1;
    scoreSteps = (new int[] { 150, 200, 300, 450, 800 });
    timeSteps = (new int[] { 400, 800, 1500, 1500, 2000 });
    bonusSteps = (new int[] { 1000, 2000, 2000, 3000, 4000 });
    hitTable = (new int[][] { { 320, 450, 540, 650, 780 }, { 700, 850, 1000, 1200, 1400 },
        { 1300, 1500, 1700, 1900, 2200 }, { 2000, 2200, 2400, 2500, 2600 } });
    missTable = (new int[][] { { 20, 20, 20, 20, 20 }, { 20, 20, 20, 30, 50 }, { 20, 20, 20, 30, 50 },
        { 20, 20, 20, 30, 50 } });
  }

  /**
   * tickCounter, waveSize, hitCount and the stage flags are left as they are.
   */
  public static void resetCounters() {
    killCount = 0;
    spawnTick = 0;
    goBannerShown = false;
    paused = false;
  }

  /**
   * 绘制 GO! 横幅动画，仅在 goBannerShown == true 时绘制。
   *
   * @param painter
   *            画布绘制上下文。
   */
  public static void drawGoBanner(CanvasPainter painter) {
    if (goBannerShown) {
      // 首次显示时加载 go.png。
      if (StageState.goImage == null) {
        StageState.goImage = Utils.loadImage("go");
      }
      // goBlinkTick runs from 1 to 11 and then wraps, so ticks 1 to 5 draw at x 513 and ticks 6 to
      // 11 at x 523, shifting the banner every 5 or 6 calls.
      if (StageState.goBlinkTick > 10) {
        StageState.goBlinkTick = 0;
      }
      ++StageState.goBlinkTick;
      // 每 5 tick 在两个横坐标之间切换，形成闪动效果。
      if (StageState.goBlinkTick > 5) {
        StageState.goX = 523;
      } else {
        StageState.goX = 513;
      }
      painter.drawBitmap(StageState.goImage, StageState.goX, 200, 24);
    }

  }

  /**
   * 推进关卡计时，达到阈值后更新计数并切换状态。
   */
  public static void advanceStageTick() {
    // Each call adds one tick. When waveSize is reached and a transition is active, the game
    // goes to screen 10. Otherwise killCount goes up by one.
    ++StageState.tickCounter;
    if (StageState.transitionActive) {
      if (StageState.tickCounter >= StageState.waveSize) {
        MainCanvas.setScreen((byte) 10);
      }
    } else if (StageState.tickCounter >= StageState.waveSize) {
      ++StageState.killCount;
      // Needs killCount 1 at tutorial step 8 and moves the step to 9; the killCount 2 check below
      // raises the step again whatever its value, starts the reload and sets waveSize 3.
      if (StageState.killCount == 1 && MainCanvas.runTutorial && MainCanvas.runTutorialStep == 8) {
        StageState.waveSize = 6;
        MainCanvas.fireHeld = true;
        ++MainCanvas.runTutorialStep;
      }
      if (MainCanvas.runTutorial && StageState.killCount == 2) {
        ++MainCanvas.runTutorialStep;
        MainCanvas.reloadPending = true;
        MainCanvas.reloadTimer = 0;
        StageState.waveSize = 3;
      }
      // At maxCount a non-endless stage resumes the view and shows GO!; an endless stage with a
      // next stage sets transitionActive with waveSize 1, so the very next call makes tickCounter
      // 1 and switches to screen 10; otherwise screen 10 is set at once.
      if (StageState.killCount >= StageState.maxCount) {
        if (!StageState.isEndless) {
          ViewState.resume();
          StageState.goBannerShown = true;
        } else if (StageState.hasNextStage) {
          StageState.stageCleared = true;
          StageState.tickCounter = 0;
          StageState.hitCount = 0;
          StageState.waveDelay = StageState.waveDelayBase;
          StageState.transitionActive = true;
          StageState.waveSize = 1;
        } else {
          MainCanvas.setScreen((byte) 10);
        }
        StageState.tickCounter = 0;
        StageState.hitCount = 0;
      } else {
        StageState.stageCleared = true;
        StageState.tickCounter = 0;
        StageState.hitCount = 0;
        StageState.waveDelay = StageState.waveDelayBase;
      }
    }

  }

  public static int goBlinkTick;
  /**
   * 绘制关卡背景。
   *
   * @param painter
   *            画布绘制上下文。
   */
  public static void drawStageBackground(CanvasPainter painter) {
    // The frame is drawn first so the background image is painted over it.
    MainCanvas.drawFrame(painter, 0);
    painter.drawBitmap(StageState.stageBgImage, StageState.bgOffsetX, StageState.bgOffsetY, 20);
  }

  /**
   * 绘制上下按钮贴图。
   *
   * @param painter
   *            画布绘制上下文。
   */
  public static void drawUpDownButtons(CanvasPainter painter) {
    // Both buttons sit at x 266, the up image at the top edge and the down image at y 320, the
    // screen's bottom.
    painter.drawBitmap(StageState.upButtonImage, 266, 0, 17);
    painter.drawBitmap(StageState.downButtonImage, 266, 320, 33);
  }

  public static void releaseGoImage() {
    // 释放 GO! 横幅图片。
    if (StageState.goImage != null) {
      // Setting the field to null lets drawGoBanner load the image again the next time the banner
      // shows.
      StageState.goImage.recycle();
      StageState.goImage = null;
    }

  }

  public static void loadUpDownImages() {
    StageState.upButtonImage = Utils.loadImage("shang");
    StageState.downButtonImage = Utils.loadImage("xia");
  }

  /**
   * 释放上下按钮图片。
   */
  public static void releaseUpDownImages() {
    if (StageState.upButtonImage != null) {
      StageState.upButtonImage.recycle();
      StageState.upButtonImage = null;
    }
    if (StageState.downButtonImage != null) {
      StageState.downButtonImage.recycle();
      StageState.downButtonImage = null;
    }
  }

  /**
   * 加载关卡背景图并随机选择滚动起点。
   */
  public static void loadBackground() {
    // 按需加载背景图 cs_bg。
    if (StageState.stageBgImage == null) {
      StageState.stageBgImage = Utils.loadImage("cs_bg");
    }
    // 随机选择起始方向。
    StageState.bgScrollMode = Utils.randomInRange(0, 3);
    // Each mode starts with the image flush against one screen corner; e.g. a 700 by 500 image in
    // mode 1 starts at (-167, -180).
    if (StageState.bgScrollMode == 0) {
      // 左下对齐。
      StageState.bgOffsetX = 0;
      StageState.bgOffsetY = 320 - stageBgImage.getHeight();
    } else if (StageState.bgScrollMode == 1) {
      // 右下对齐。
      StageState.bgOffsetX = 533 - stageBgImage.getWidth();
      StageState.bgOffsetY = 320 - stageBgImage.getHeight();
    } else if (StageState.bgScrollMode == 2) {
      // 右上对齐。
      StageState.bgOffsetX = 533 - stageBgImage.getWidth();
      StageState.bgOffsetY = 0;
    } else {
      // 左上对齐。
      StageState.bgOffsetX = 0;
      StageState.bgOffsetY = 0;
    }
  }

  /**
   * 释放关卡背景图。
   */
  public static void releaseBackground() {
    if (StageState.stageBgImage != null) {
      StageState.stageBgImage.recycle();
      StageState.stageBgImage = null;
    }
  }

  /**
   * Moves bgStep on both axes per call; x stays between 533 - width and 0, while the y limit
   * differs per mode: -100 in mode 0, 0 in mode 1, 320 - height + 100 in mode 2 and 320 - height
   * in mode 3, so a 500-high image gives -100, 0, -80 and -180.
   */
  public static void scrollBackground() {
    if (StageState.bgScrollMode == 0) {
      // 方向 0：向左下移动，到边后切换到方向 1。
      StageState.bgOffsetX -= bgStep;
      StageState.bgOffsetY += bgStep;
      if (StageState.bgOffsetX < 533 - stageBgImage.getWidth()) {
        StageState.bgOffsetX = 533 - stageBgImage.getWidth();
        StageState.bgScrollMode = 1;
      } else if (StageState.bgOffsetY >= -100) {
        StageState.bgOffsetY = -100;
        StageState.bgScrollMode = 1;
      }
    } else if (StageState.bgScrollMode == 1) {
      // 方向 1：向右下移动，到边后切换到方向 2。
      StageState.bgOffsetX += bgStep;
      StageState.bgOffsetY += bgStep;
      if (StageState.bgOffsetX >= 0) {
        StageState.bgOffsetX = 0;
        StageState.bgScrollMode = 2;
      } else if (StageState.bgOffsetY >= 0) {
        StageState.bgOffsetY = 0;
        StageState.bgScrollMode = 2;
      }
    } else if (StageState.bgScrollMode == 2) {
      // 方向 2：向右上移动，到边后切换到方向 3。
      StageState.bgOffsetX += bgStep;
      StageState.bgOffsetY -= bgStep;
      if (StageState.bgOffsetX >= 0) {
        StageState.bgOffsetX = 0;
        StageState.bgScrollMode = 3;
      } else if (StageState.bgOffsetY <= 320 - stageBgImage.getHeight() + 100) {
        StageState.bgOffsetY = 320 - stageBgImage.getHeight() + 100;
        StageState.bgScrollMode = 3;
      }
    } else {
      // 方向 3：向左上移动，到边后回到方向 0。
      StageState.bgOffsetX -= bgStep;
      StageState.bgOffsetY -= bgStep;
      if (StageState.bgOffsetX <= 533 - stageBgImage.getWidth()) {
        StageState.bgOffsetX = 533 - stageBgImage.getWidth();
        StageState.bgScrollMode = 0;
      } else if (StageState.bgOffsetY <= 320 - stageBgImage.getHeight()) {
        StageState.bgOffsetY = 320 - stageBgImage.getHeight();
        StageState.bgScrollMode = 0;
      }
    }
  }
}
