/*
 * Draws a list of lines inside its bounds with one of three fonts. draw clips to the bounds, calls
 * layoutLines with the bounds origin and the sprite's alignment, then resets the clip. layoutLines
 * picks the line height for the current fontMode, turns the alignment into a start point and a
 * per-line anchor, and calls drawText for each line on MainCanvas.painter. fontMode 0 uses the
 * paint metrics, 1 the primary font and 2 the secondary font, and the matching object must be set
 * before drawing.
 */
package game.sprite;

import app.font.PrimaryFont;
import app.font.SecondaryFont;
import app.gun.GameTables;
import app.render.CanvasPainter;
import app.render.TextMetrics;
import game.MainCanvas;

// TextSprite 类继承自 Sprite 类，用于显示文本内容，支持不同字体模式绘制文本。
public class TextSprite extends Sprite {

    // 默认间距值
    public static int defaultSpacing = 15;

    // 存储当前显示的文本内容
    public String text;
    // 存储多行文本的数组
    public String[] lines;
    // 主字体样式
    public PrimaryFont fontPrimary;
    // 次字体样式
    public SecondaryFont fontSecondary;

    // 字体模式，决定使用哪种字体样式进行渲染
    public int fontMode = 0;

    // 字体绘制对象，默认为 fontSmall
    public TextMetrics paint = GameTables.fontSmall;
    // 字体行高
    int lineHeight;

    // 默认构造函数
    public TextSprite() {
        setSpriteType(2);  // 设置精灵类型为 2，表示文本精灵
    }

    // 带矩形数据的构造函数，初始化文本精灵的边界框和类型
    public TextSprite(int x, int y) {
        short[] rect = SpriteData.getRectData(x, y);  // 获取精灵数据中的矩形信息
        bounds = new Rect2(rect);  // 构造文本精灵的边界框
        setSpriteType(2);
    }

    // 释放文本精灵相关资源，清理不再需要的对象
    @Override
    public void dispose() {
        super.dispose();  // 调用父类的 dispose 方法
        text = null;  // 清空文本内容
        lines = null;  // 清空多行文本
        fontSecondary = null;  // 清空次字体
        paint = null;  // 清空绘制对象
        fontPrimary = null;  // 清空主字体
    }

    // 绘制文本精灵
    @Override
    public void draw(CanvasPainter canvas) {
        // Nothing is drawn while lines is null.
        if (lines != null) {
            // 裁剪画布到文本框的区域
            canvas.clipTo(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
            if (lines != null) {
                // 绘制多行文本
                layoutLines(lines, bounds.getX(), bounds.getY(), alignment);
            }
            // 恢复画布裁剪区域
            canvas.clipTo(0, 0, 533, 320);
        }
    }

    // 根据字体模式绘制文本
    public void drawText(CanvasPainter canvas, String textContent, int x, int y, int anchor) {
        // Modes other than 0, 1 and 2 draw nothing, though layoutLines still measures them with
        // paint.
        switch (fontMode) {
            case 0:
                // 使用默认字体绘制文本
                canvas.setTextMetrics(this.paint);
                canvas.setColor(colorIndex);
                canvas.drawText(textContent, x, y, anchor);
                return;
            case 1:
                // 使用主字体绘制文本
                fontPrimary.setColor(colorIndex);
                fontPrimary.drawText(canvas, textContent, x, y, anchor);
                return;
            case 2:
                // 使用次字体绘制文本
                fontSecondary.setColor(colorIndex);
                fontSecondary.drawText(canvas, textContent, x, y);
                return;
            default:
                return;
        }
    }

    // 摆放文本行，根据对齐方式调整文本的位置
    public void layoutLines(String[] lines, int x, int y, int align) {
        // Lines use anchor 20 unless a case below sets another.
        int currentY = y, alignment = 20;

        // 根据字体模式获取字体高度
        switch (fontMode) {
            // lineHeight is recomputed on every call, so a change of fontMode takes effect on the
            // next draw.
            case 0:
                // 默认字体高度
                lineHeight = paint.getHeight();
                break;
            case 1:
                // 主字体高度
                lineHeight = fontPrimary.getLineHeight();
                break;
            case 2:
                // 次字体高度
                lineHeight = fontSecondary.getLineHeight();
                break;
            default:
                lineHeight = paint.getHeight();
        }

        // 根据对齐方式计算文本的起始位置
        switch (align) {
            // Top cases start at the bounds top and use the align code itself as the anchor.
            case 0:
            case 20:
                x = bounds.getX();
                currentY = bounds.getY();
                alignment = align;
                break;
            case 3:
                x = bounds.getX() + (bounds.getWidth() >> 1);
                // Vertical centring starts half a block above the middle. With 4 lines of 10 px in
                // a 100 px box it starts at y+50-20; with 3 lines it starts at y+50-(10+5).
                currentY = ((bounds.getHeight() >> 1) + y) - (lines.length % 2 == 0 ? (lines.length / 2) * lineHeight : (lineHeight * (lines.length / 2)) + (lineHeight / 2));
                alignment = 17;
                break;
            // Left-side cases 6 and 36 keep anchor 20, so each line is drawn from its top-left
            // corner.
            case 6:
                x = bounds.getX();
                currentY = ((bounds.getHeight() >> 1) + y) - (lines.length % 2 == 0 ? (lines.length / 2) * lineHeight : (lineHeight * (lines.length / 2)) + (lineHeight / 2));
                break;
            case 10:
                // Right-side cases draw from the right edge with anchor 24, and centred ones use
                // anchor 17.
                x = bounds.getX() + bounds.getWidth();
                currentY = ((bounds.getHeight() >> 1) + y) - (lines.length % 2 == 0 ? (lines.length / 2) * lineHeight : (lineHeight * (lines.length / 2)) + (lineHeight / 2));
                alignment = 24;
                break;
            case 17:
                x = bounds.getX() + (bounds.getWidth() >> 1);
                currentY = bounds.getY();
                alignment = align;
                break;
            case 24:
                x = bounds.getX() + bounds.getWidth();
                currentY = bounds.getY();
                alignment = align;
                break;
            case 33:
                x = bounds.getX() + (bounds.getWidth() >> 1);
                // Bottom cases start one block above the bottom edge: 3 lines of 10 px in a 100 px
                // box at y start at y+70 and draw at y+70, y+80 and y+90.
                currentY = ((bounds.getHeight() + y) - (lines.length * lineHeight));
                alignment = 17;
                break;
            case 36:
                x = bounds.getX();
                currentY = ((bounds.getHeight() + y) - (lines.length * lineHeight));
                break;
            case 40:
                x = bounds.getX() + bounds.getWidth();
                currentY = ((bounds.getHeight() + y) - (lines.length * lineHeight));
                alignment = 24;
                break;
            default:
                // Unlisted codes keep the x and y passed in rather than the bounds origin.
                alignment = align;
                break;
        }

        // 使用指定的对齐方式绘制每一行文本
        for (int i = 0; i < lines.length; i++) {
            // 使用指定的绘制方式逐行绘制文本
            drawText(MainCanvas.painter, lines[i], x, currentY + (lineHeight * i), alignment);
        }
    }
}
