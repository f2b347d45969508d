/*
 * Singleton FramePainter that draws one rectangular region of a bitmap through drawBitmapOriented:
 * the operation code is remapped by rotationIndexMap, negative source coordinates are raised to 0,
 * and width and height are cut so the region stops at the bitmap's right and bottom edges.
 */
package game;

import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.sprite.FramePainter;

public class RotatedImageDrawer implements FramePainter {

  public static FramePainter instance;

  private RotatedImageDrawer() {

  }

  public static FramePainter getInstance() {
    if (instance == null) {
      instance = new RotatedImageDrawer();
    }
    return instance;
  }

  // 操作码到绘制变换的映射表
  public static final int rotationIndexMap[] = { 0, 6, 3, 5, 2, 1, 7, 4 };
  public static final int rotationAngles[] = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };

  /**
   * operation must be 0 to 7 to index rotationIndexMap; e.g. operation 1 becomes rotation 6.
   */
  @Override
  public void drawFrame(CanvasPainter canvas, BitmapHolder source,
      int srcX, int srcY, int frameWidth, int frameHeight,
      float pivotX, float pivotY, int format, int operation) {
    // 按操作码映射到绘制变换。
    int rotation = RotatedImageDrawer.rotationIndexMap[operation];
    if (srcX < 0) {
      srcX = 0;
    }
    if (srcY < 0) {
      srcY = 0;
    }
    // Example of the cut: srcX 90, frameWidth 20 and a 100-wide bitmap give a drawn width of 10.
    canvas.drawBitmapOriented(source, srcX, srcY,
        srcX + frameWidth > source.getWidth() ? frameWidth - (srcX + frameWidth - source.getWidth()) : frameWidth,
        srcY + frameHeight > source.getHeight() ? frameHeight - (srcY + frameHeight - source.getHeight()) : frameHeight,
        rotation, pivotX, pivotY, format);
  }
}
