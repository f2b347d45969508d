package game.sprite;

import app.render.BitmapHolder;
import app.render.CanvasPainter;

// FramePainter 接口用于定义渲染动画帧的方法。
public interface FramePainter {

    /**
     * 将指定的动画帧绘制到画布上。
     *
     * @param canvas 用于绘制帧的画布。
     * @param sprite 要绘制的图像。
     * @param frameX 绘制帧的 X 坐标。
     * @param frameY 绘制帧的 Y 坐标。
     * @param anchorX 帧的锚点 X 坐标。
     * @param anchorY 帧的锚点 Y 坐标。
     * @param scaleX 帧的水平缩放比例。
     * @param scaleY 帧的垂直缩放比例。
     * @param transform 帧的变换类型。
     * @param paletteIndex 用于渲染帧的调色板索引。
     */
    public void drawFrame(CanvasPainter canvas, BitmapHolder sprite, int frameX, int frameY,
                          int anchorX, int anchorY, float scaleX, float scaleY, int transform, int paletteIndex);
}
