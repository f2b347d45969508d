/*
 * Holds an axis-aligned rectangle in 16-bit fields and derives points on it. right and bottom are
 * cached sums of origin and size, and each setter that changes x, y or width recomputes the
 * matching edge so the two stay consistent. getAnchorPoint turns an alignment code into the
 * corner, edge middle or centre at which the sprite classes draw.
 */
package game.sprite;

import app.gun.FontSet;

// Rect2 类用于处理矩形的计算。它具有矩形的基本属性，并提供了按对齐方式获取锚点的方法。
public class Rect2 {
    // 矩形的坐标和尺寸
    short x, y, right, bottom, width, height;

    // 构造函数，使用四个整数参数初始化矩形
    public Rect2(int x, int y, int width, int height) {
        // The casts truncate values to 16 bits, so a coordinate of 40000 is stored as -25536.
        this.x = (short) x;
        this.y = (short) y;
        this.right = (short) (x + width);
        this.bottom = (short) (y + height);
        this.width = (short) width;
        this.height = (short) height;
    }

    // 构造函数，使用短整型数组初始化矩形
    public Rect2(short[] rectData) {
        // The array holds x, y, width and height in that order and needs at least four entries.
        this.x = rectData[0];
        this.y = rectData[1];
        this.right = (short) (rectData[0] + rectData[2]);
        this.bottom = (short) (rectData[1] + rectData[3]);
        this.width = rectData[2];
        this.height = rectData[3];
    }

    // 获取矩形的 X 坐标
    public short getX() {
        return this.x;
    }

    // 设置矩形的 X 坐标
    public void setX(int x) {
        this.x = (short) x;
        this.right = (short) (this.x + this.width);  // 更新右边界坐标
    }

    // 判断给定的点是否在矩形内
    public boolean contains(int pointX, int pointY) {
        // Strict comparisons leave the edges out: for rectangle (10, 10, 20, 20) the point (10,
        // 15) is outside and (11, 15) is inside.
        if (pointX > this.x && pointY > this.y && pointX < this.right && pointY < this.bottom) {
            return true;
        }
        return false;
    }

    // 获取矩形的 Y 坐标
    public short getY() {
        return this.y;
    }

    // 设置矩形的 Y 坐标
    public void setY(int y) {
        this.y = (short) y;
        this.bottom = (short) (this.y + this.height);  // 更新底边界坐标
    }

    // 设置矩形的位置
    public void setPosition(int x, int y) {
        this.x = (short) x;
        this.right = (short) (this.x + this.width);  // 更新右边界坐标
        this.y = (short) y;
        this.bottom = (short) (this.y + this.height);  // 更新底边界坐标
    }

    // 获取矩形的宽度
    public short getWidth() {
        return this.width;
    }

    // 设置矩形的宽度
    public void setWidth(int width) {
        this.width = (short) width;
        this.right = (short) (this.x + this.width);  // 更新右边界坐标
    }

    // 获取矩形的高度
    public short getHeight() {
        return this.height;
    }

    // 根据对齐模式返回矩形的锚点坐标
    public short[] getAnchorPoint(int anchorType) {
        // 初始化锚点为矩形左上角
        short[] anchor = new short[]{this.x, this.y};

        // 根据传入的 `anchorType` 调整锚点的位置
        switch (anchorType) {
            // Halving uses a shift, which rounds down, so width 5 adds 2. Codes not listed, such
            // as 20, return the top-left corner unchanged.
            case 3:
                // 中心对齐
                anchor[0] += this.width >> 1;
                anchor[1] += this.height >> 1;
                return anchor;
            case 6:
                // 左侧中间对齐
                anchor[1] += this.height >> 1;
                return anchor;
            case 10:
                // 右侧中间对齐
                anchor[0] += this.width;
                anchor[1] += this.height >> 1;
                return anchor;
            case 17:
                // 顶部对齐
                anchor[0] += this.width >> 1;
                return anchor;
            case 24:
                // 右上角对齐
                anchor[0] += this.width;
                return anchor;
            case 33:
                // 底部对齐
                anchor[0] += this.width >> 1;
                anchor[1] += this.height;
                return anchor;
            case 36:
                // 左下角对齐
                anchor[1] += this.height;
                return anchor;
            case 40:
                // 右下角对齐
                anchor[0] += this.width;
                anchor[1] += this.height;
                return anchor;
            case 65:
                // 居中并加上字体的 Y 基准偏移
                anchor[0] += this.width >> 1;
                anchor[1] += (this.height >> 1) + FontSet.baseY;
                return anchor;
            default:
                return anchor;
        }
    }

    // 获取矩形的中心 X 坐标
    public int getCenterX() {
        // Example: x 10 and width 25 give 22.
        return this.x + (this.width / 2);
    }

    // 获取矩形的中心 Y 坐标
    public int getCenterY() {
        return this.y + (this.height / 2);
    }
}
