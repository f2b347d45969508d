/*
 * Draws one bitmap at a point of its bounds chosen by alignment, can slide it horizontally toward
 * a target, and can swap it for a second bitmap with a squash effect. Each draw first runs update,
 * which moves bounds by velocity times step and clamps at target, and then drawFrame picks the
 * bitmap. After startFade, each draw takes the next horizontal scale from fadeScales, which
 * narrows to zero width at index 5 and widens back by index 10. image shows while the index is 0
 * to 5 and fadeImage from 6 on; once the index passes the table, faded is set and only fadeImage
 * is drawn.
 */
package game.sprite;

import app.render.BitmapHolder;
import app.render.CanvasPainter;

// FadingSprite 类扩展自 Sprite 类，负责管理淡入淡出动画效果。
public class FadingSprite extends Sprite {
    // 当前显示的精灵图像
    public BitmapHolder image;
    // 用于淡出效果的图像
    public BitmapHolder fadeImage;
    // 当前淡入淡出的索引
    int fadeIndex;
    // 精灵的速度，正值向右，负值向左
    int velocity = 0;
    // 目标位置，精灵将滑动到这个位置
    int target = 0;
    // 精灵滑动的步长
    int step = 0;
    // 是否正在淡入淡出
    boolean fading;
    // 是否已经淡出
    boolean faded;

    // 淡入淡出过程中每一帧的水平缩放系数
    float[] fadeScales = new float[]{1.0f, 0.8f, 0.6f, 0.4f, 0.2f, 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

    // 默认构造函数
    public FadingSprite() {
        setSpriteType(3);  // 设置精灵类型为3
        fading = false;  // 初始时没有淡入淡出效果
        faded = false;   // 初始时精灵没有淡出
    }

    // 带矩形数据的构造函数
    public FadingSprite(int x, int y) {
        short[] rect = SpriteData.getRectData(x, y);  // 获取精灵的矩形区域
        bounds = new Rect2(rect);  // 构造精灵的边界框
        setSpriteType(3);
        fading = false;
        faded = false;
    }

    // 释放资源的方法
    @Override
    public void dispose() {
        super.dispose();  // 调用父类的dispose方法
        image = null;  // 释放当前精灵图像
    }

    // 绘制方法，负责每帧的渲染
    @Override
    public void draw(CanvasPainter canvas) {
        // 裁剪到屏幕区域
        canvas.clipTo(0, 0, 533, 320);
        // 更新精灵位置
        update();

        // 根据不同的对齐方式绘制精灵
        switch (alignment) {
            // Alignments other than the seven listed draw nothing; for a listed one the point is
            // the matching corner, edge middle or centre of bounds, e.g. alignment 40 on bounds
            // (10, 20, 40, 30) gives (50, 50).
            case 3:
                // 中心对齐
                drawFrame(canvas, bounds.getX() + (bounds.getWidth() >> 1), bounds.getY() + (bounds.getHeight() >> 1), alignment);
                return;
            case 17:
                // 上中对齐
                drawFrame(canvas, bounds.getX() + (bounds.getWidth() >> 1), bounds.getY(), alignment);
                return;
            case 20:
                // 左上对齐
                drawFrame(canvas, bounds.getX(), bounds.getY(), alignment);
                return;
            case 24:
                // 右上对齐
                drawFrame(canvas, bounds.getX() + bounds.getWidth(), bounds.getY(), alignment);
                return;
            case 33:
                // 下中对齐
                drawFrame(canvas, bounds.getX() + (bounds.getWidth() >> 1), bounds.getY() + bounds.getHeight(), alignment);
                return;
            case 36:
                // 左下对齐
                drawFrame(canvas, bounds.getX(), bounds.getY() + bounds.getHeight(), alignment);
                return;
            case 40:
                // 右下对齐
                drawFrame(canvas, bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight(), alignment);
                return;
        }
    }

    // 绘制单帧图像，包括淡入淡出效果
    public void drawFrame(CanvasPainter canvas, int x, int y, int alignment) {
        // Once faded is set, the scale table is skipped and fadeImage is drawn unscaled every
        // frame.
        if (faded) {
            // 如果已经淡出，则绘制淡出图像
            canvas.drawBitmap(fadeImage, x, y, this.alignment);
        } else if (fading) {
            // 如果正在淡入淡出，则缩放图像
            if (fadeIndex <= fadeScales.length - 1) {
                // 根据fadeScales数组中的值调整缩放比例
                canvas.scaleCanvas(fadeScales[fadeIndex], 1.0f, bounds.getCenterX(), bounds.getCenterY());
            }

            // Index 11 is first reached after eleven scaled frames; that frame draws fadeImage
            // with no scale and sets faded, so the next call takes the branch above. For example,
            // index 3 draws image at 0.4 width and index 6 draws fadeImage at 0.2 width.
            if (fadeIndex >= fadeScales.length) {
                // 淡入淡出结束，绘制淡出后的图像
                faded = true;  // 动画结束后标记为已淡出
                canvas.drawBitmap(fadeImage, x, y, this.alignment);
            } else if (fadeIndex > 5) {
                // 中途绘制淡出图像
                canvas.drawBitmap(fadeImage, x, y, this.alignment);
            } else {
                // 在前半段渐变时绘制正常图像
                canvas.drawBitmap(image, x, y, this.alignment);
            }
            // 更新淡入淡出索引
            this.fadeIndex++;
            // 恢复canvas的变换矩阵
            canvas.resetMatrix();
        } else {
            // 不处于淡入淡出状态时，绘制正常图像
            canvas.drawBitmap(image, x, y, this.alignment);
        }
    }

    // 设置精灵的图像
    public void setImage(BitmapHolder image) {
        if (this.image != null) {
            this.image = null;  // 清空当前图像
        }
        this.image = image;  // 设置新的图像
    }

    // 设置淡出后的图像
    public void setFadeImage(BitmapHolder fadeImage, boolean irrelevantFlag) {
        if (this.fadeImage != null) {
            this.fadeImage = null;  // 清空当前淡出图像
        }
        this.fadeImage = fadeImage;  // 设置新的淡出图像
    }

    // 开始淡入淡出动画
    public void startFade() {
        // Only the flag is set; because faded is checked first in drawFrame, calling this again
        // after the fade has finished changes nothing.
        fading = true;  // 启动淡入淡出效果
    }

    // 更新精灵的位置
    public void update() {
        move();  // 移动精灵
        // The sign of velocity decides which side counts as reached: with velocity -1, step 8, x
        // 100 and target 90, x goes to 92, then to 84, which is clamped to 90 and stops motion.
        if (velocity > 0) {
            if (bounds.getX() >= target) {
                bounds.setX(target);  // 精灵到达目标位置
                velocity = 0;  // 停止移动
            }
        } else if (velocity < 0 && bounds.getX() <= target) {
            bounds.setX(target);  // 精灵到达目标位置
            velocity = 0;  // 停止移动
        }
    }

    // 移动精灵
    public void move() {
        if (velocity != 0) {
            // When velocity is 0, or when step is 0, the position does not change.
            bounds.setX(bounds.getX() + velocity * step);  // 根据速度和步长更新X轴位置
        }
    }
}
