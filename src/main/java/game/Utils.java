package game;

import game.gbox.CSfklm_GBox;
import app.asset.AssetLoader;
import app.render.BitmapHolder;
import app.render.CanvasPainter;
import app.gun.GameTables;

import android.widget.Toast;

import java.io.DataInputStream;
import java.util.Random;

/**
 * Shared helpers. Screen bounds are the fixed 533 by 320 used across the game.
 */
public class Utils {

  /** 随机数发生器。 */
  static Random random = new Random();

  static int toastMode;
  static String toastMessage;
  private static int dummyCounter = 0;
  private static String lastMessage = "";

  /**
   * 在 easeIn 表中二分查找与 value 最接近的下标。
   */
  public static int findNearestIndex(int value) {
    // Assumes easeIn is sorted and has at least 33 entries. The search halves span from 16 down to
    // 0, then picks the nearer of left and right.
    int left = 0;
    int right = 32;
    int mid = 16;
    int span = 16;

    while (span > 0) {
      span >>= 1;
      if (GameTables.easeIn[mid] > value) {
        right = mid;
        mid -= span;
        continue;
      }
      left = mid;
      mid += span;
    }

    // Ties go to the left index.
    return (GameTables.easeIn[right] - value >= value - GameTables.easeIn[left]) ? left : right;
  }

  /**
   * 生成指定范围内的随机数。
   *
   * @param min
   *            最小值。
   * @param max
   *            最大值。
   * @return 指定范围内随机数。
   */
  public static int randomInRange(int min, int max) {
    // Covers min to max inclusive. The remainder is taken before abs, so Integer.MIN_VALUE from
    // nextInt stays in range too. max below min gives a zero or negative divisor.
    return Math.abs(Utils.random.nextInt() % (max - min + 1)) + min;
  }

  /**
   * 将点与整型矩形进行相交检测。
   *
   * @param rect
   *            [x, y, width, height] 矩形。
   * @param px
   *            点 x。
   * @param py
   *            点 y。
   * @return 点是否位于矩形内。
   */
  public static boolean pointInIntRect(int[] rect, int px, int py) {
    if (((rect[0] <= px) && (((rect[0] + rect[2]) >= px))) && (rect[1] <= py) && ((rect[1] + rect[3]) >= py)) {
      return true;
    }
    return false;
  }

  /**
   * Rects are [left, top, right, bottom]. One with zero width never intersects. Edges that touch
   * count as intersecting.
   */
  public static boolean rectsIntersect(short[] a, short[] b) {
    if (((a[0] == a[2]) || (b[0] == b[2])) || (a[0] > b[2]) || (a[2] < b[0])
        || (a[1] > b[3]) || (a[3] < b[1])) {
      return false;
    }
    return true;
  }

  /**
   * Angle in 256 steps per turn: 0 is +x, 64 is +y, 128 is -x. The ratio is in 12-bit fixed point,
   * e.g. dx 10, dy 10 gives 4096.
   */
  public static int computeAngle(int dx, int dy) {
    int angleLeft;
    if ((dx == 0) && (dy == ((0)))) {
      angleLeft = 0;
    } else {
      int angle;
      angle = 0;
      angleLeft = 0;
      int absx = dx >= 0 ? dx : -dx;
      int absy = dy >= 0 ? dy : -dy;

      if (absx >= absy) {
        int ratio = (absy << 12) / absx;
        int idx = Utils.findNearestIndex(ratio);
        angleLeft = idx;

      } else {
        int ratio = (absx << 12) / absy;

        int idx = Utils.findNearestIndex(ratio);
        angleLeft = 64 - idx;

      }

      if (dx >= 0) {

        if (dy >= 0) {
          angle = angleLeft;

        } else {
          angle = 256 - angleLeft;
        }
      } else if (dy >= 0) {
        angle = 128 - angleLeft;

      } else {
        angle = 128 + angleLeft;
      }
      angleLeft = angle;
    }
    return angleLeft;
  }

  public static final void drawNumberStringVertical(CanvasPainter painter,
      BitmapHolder numberImage, String text, int charWidth, int charHeight,
      short[] rect, boolean forceHighDigit) {
    // 从 rect 左边界开始逐字符向右绘制，纵向居中。
    short x = rect[0];

    int x1 = ((rect[1] + (rect[3] - numberImage.getHeight()) / 2));

    int ox;

    for (int i = 0; i < text.length(); i++) {

      switch (text.charAt(i)) {
      case 47: // '/'
        ox = 11;
        break;

      case 58: // ':'
        ox = 10;
        break;

      default:
        ox = text.charAt(i) - 48;
        break;
      }
      // The clip shows one glyph cell, and the strip is shifted left by ox cells so that glyph
      // lands in it. Digits use cells 0 to 9, ':' uses 10 and '/' uses 11; any other character
      // gives an unrelated offset.
      painter.clipTo(i * charWidth + x, x1, charWidth, charHeight);
      painter.drawBitmap(numberImage, (i * charWidth + x) - ox * charWidth, x1,
          20);

    }
    // 恢复裁剪区域，避免影响后续绘制。
    painter.clipTo(0, 0, 533, 320);

  }

  /**
   * 显示消息。
   *
   * @param msg
   *            消息内容。
   * @param asyncToast
   *            是否后台异步显示 Toast。
   */
  public static void showMessage(String msg, boolean asyncToast) {
    // 保存当前要显示的消息。
    Utils.toastMessage = msg;
    // When async, the background task keeps its own message, so a second call before the toast
    // shows does not replace it.
    if (!asyncToast) {
      // 直接在当前线程显示 Toast。
      Utils.showToast(Utils.toastMessage);
    } else {
      // 切换到模式 0（Toast 异步显示模式），并在后台线程中调度 Runnable。
      Utils.toastMode = 0;
      new Thread(null, new HandlerPostTask(msg), "Background").start();
    }

  }

  /**
   * 将矩形按给定偏移量整体移动。
   *
   * @param rect
   *            目标矩形数组。
   * @param offsetX
   *            X 方向偏移量。
   * @param offsetY
   *            Y 方向偏移量。
   */
  public static final void offsetRect(short[] rect, int offsetX, int offsetY) {
    rect[0] += offsetX;
    rect[2] += offsetX;
    rect[1] += offsetY;
    rect[3] += offsetY;
  }

  /**
   * 判断点是否位于以两角坐标描述的矩形内。
   *
   * @param rect
   *            矩形数组 [left, top, right, bottom]。
   * @param px
   *            点 x。
   * @param py
   *            点 y。
   * @return 点是否位于矩形内。
   */
  public static boolean pointInShortRect(short[] rect, int px, int py) {
    if ((rect[0] <= px) && (rect[2] >= px) && (rect[1] <= py) && (rect[3] >= py)) {
      return true;
    }
    return false;
  }

  public static boolean pointInShortRectSized(short[] rect, int px, int py) {
    if ((rect[0] <= px) && (((rect[0] + rect[2]) >= px)) && (rect[1] <= py)
        && ((rect[1] + rect[3]) >= py)) {
      return true;
    }

    return false;
  }

  public static final DataInputStream openStream(String assetName) {
    DataInputStream in = AssetLoader.openDataStream(assetName);

    if (in == null) {
      System.out.println(">>ERROR! ！！！！资源加载失败!");
    }

    return in;
  }

  /**
   * Returns null for any load failure; the exception is dropped.
   */
  public static final BitmapHolder loadImage(String name) {
    BitmapHolder i = null;
    try {
      i = BitmapHolder.fromAsset(name + ".png");

    } catch (Exception e) {
    }
    return i;
  }

  public static final void fillRect(CanvasPainter g, int x, int y, int w, int h,
      int color) {
    // 填充矩形
    g.fillRectWithColor(x, y, w, h, color);

  }

  public static final void drawRect(CanvasPainter g, int x, int y, int w, int h,
      int color) {
    // 同样以填充方式绘制矩形
    g.fillRectWithColor(x, y, w, h, color);

  }

  /**
   * A-Z0-9中0的下标
   */
  final static int digitZeroIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
      .indexOf('0');
  /**
   * No lowercase letters are in this string, so lowerAIndex is -1.
   */
  final static int upperAIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
      .indexOf('A');
  final static int lowerAIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
      .indexOf('a');
  final static int alphabetLength = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
      .length();

  /**
   * 绘制一串数字（每个字符为 digitWidth × digitHeight），字体帧顺序：0-9, ':' , '/'。
   *
   * @param g
   *            图形对象
   * @param numImage
   *            图片对象
   * @param text
   *            字符串
   * @param digitWidth
   *            每数字宽
   * @param digitHeight
   *            每数字高
   * @param rect
   *            矩形区域 short[4] = { rx, ry, rw, rh }
   */
  public static final void drawNumberString(CanvasPainter g,
      BitmapHolder numImage, String text, int digitWidth, int digitHeight,
      short[] rect) {
    int x;
    int x1;

    // Right-aligned: glyph i starts (length - i) cells left of the rect's right edge.
    x = ((rect[0] + rect[2]));
    x1 = ((rect[1] + (rect[3] - numImage.getHeight()) / 2));

    int ox;

    for (int i = 0; i < text.length(); i++) {
      switch (text.charAt(i)) {
      case ':':
        ox = 10;
        break;
      case '/':
        ox = 11;
        break;
      default:
        ox = text.charAt(i) - '0';
        break;
      }

      /* 绘制 */
      g.clipTo(
          x - ((text.length() - i) * digitWidth),
          x1,
          digitWidth,
          digitHeight);
      g.drawBitmap(numImage, x - ((text.length() - i) * digitWidth) - ox
          * digitWidth, x1, 20);

    }

    g.clipTo(0, 0, 533, 320);

  }

  public static void showToast(java.lang.String message) {
    // Must run on the UI thread; the async path reaches here through the handler.
    Toast.makeText(CSfklm_GBox.instance, message, Toast.LENGTH_SHORT).show();

  }

  static void postToast(String message) {
    CSfklm_GBox.instance.handler.post(new ToastTask(message));
  }
}
