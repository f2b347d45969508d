/*
 * Draws one bitmap at a point of its bounds chosen by alignment and slides it horizontally toward
 * a target. The caller sets target, step and velocity; each draw then runs update, which moves x
 * by velocity times step, clamps it at the target once it is passed, and records arrival. With the
 * default velocity of 0 the sprite stays where it is and isArrived stays false.
 */
package game.sprite;

import app.render.BitmapHolder;
import app.render.CanvasPainter;

// SlidingSprite 类扩展了 Sprite 类，增加了滑动功能，允许精灵朝着目标位置滑动。
public class SlidingSprite extends Sprite {
    // 当前精灵的图像
    public BitmapHolder image;

    // 控制精灵移动的速度（正值向右，负值向左）
    int velocity = 0;
    // 目标位置，精灵将滑动到该目标位置
    int target = 0;
    // 每次移动的步长
    int step = 0;
    // 标记精灵是否已经到达目标位置
    boolean arrived = false;

    // 构造函数，设置默认精灵类型
    public SlidingSprite() {
        setSpriteType(3);
    }

    // 带参数的构造函数，初始化精灵的位置和尺寸，并设置精灵类型
    public SlidingSprite(int group, int index) {
        short[] rect = SpriteData.getRectData(group, index);
        bounds = new Rect2(rect);
        setSpriteType(3);
    }

    // 释放精灵资源
    @Override
    public void dispose() {
        super.dispose();
        image = null;
    }

    // 设置精灵的速度，正值为向右移动，负值为向左移动
    public void setVelocity(int velocity) {
        // The sign picks the direction check in update, and the size multiplies step, so velocity
        // 2 with step 5 moves 10 per draw.
        this.velocity = velocity;
    }

    // 绘制精灵
    @Override
    public void draw(CanvasPainter canvas) {
        // 设置绘制区域为整个画布
        canvas.clipTo(0, 0, 533, 320);

        // 更新精灵位置
        update();

        // 根据精灵的对齐方式绘制图像
        switch (alignment) {
            // Alignments other than these seven draw nothing.
            case 3: // 居中对齐
                canvas.drawBitmap(image, bounds.getX() + (bounds.getWidth() >> 1),
                        bounds.getY() + (bounds.getHeight() >> 1), alignment);
                return;
            case 17: // 顶部居中对齐
                canvas.drawBitmap(image, bounds.getX() + (bounds.getWidth() >> 1), bounds.getY(), alignment);
                return;
            case 20: // 左上角对齐
                canvas.drawBitmap(image, bounds.getX(), bounds.getY(), alignment);
                return;
            case 24: // 右上角对齐
                canvas.drawBitmap(image, bounds.getX() + bounds.getWidth(), bounds.getY(), alignment);
                return;
            case 33: // 底部居中对齐
                canvas.drawBitmap(image, bounds.getX() + (bounds.getWidth() >> 1), bounds.getY() + bounds.getHeight(), alignment);
                return;
            case 36: // 左下角对齐
                canvas.drawBitmap(image, bounds.getX(), bounds.getY() + bounds.getHeight(), alignment);
                return;
            case 40: // 右下角对齐
                canvas.drawBitmap(image, bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight(), alignment);
                return;
        }
    }

    // 设置精灵的图像
    public void setImage(BitmapHolder image) {
        if (this.image != null) {
            this.image = null;
        }
        this.image = image;
    }

    // 更新精灵位置，并检查精灵是否到达目标位置
    public void update() {
        move(); // 移动精灵
        if (velocity > 0) {
            // Example: x 95 with target 100, velocity 1 and step 10 moves to 105, which is clamped
            // to 100; velocity then drops to 0, so later draws leave x alone.
            if (bounds.getX() >= target) {
                bounds.setX(target);
                velocity = 0;
                arrived = true;  // 标记精灵已到达目标
            }
        } else if (velocity < 0 && bounds.getX() <= target) {
            bounds.setX(target);
            velocity = 0;
            arrived = true;  // 标记精灵已到达目标
        }
    }

    // 设置精灵滑动的目标位置
    public void setTarget(int target) {
        this.target = target;
    }

    // 根据速度和步长更新精灵位置
    public void move() {
        if (velocity != 0) {
            bounds.setX(bounds.getX() + velocity * step);
        }
    }

    // 设置精灵的移动步长
    public void setStep(int step) {
        this.step = step;
    }

    // 判断精灵是否已到达目标位置
    public boolean isArrived() {
        // Stays true from the first clamp on.
        return arrived;
    }
}
