/*
 * Shared font metrics built once at class load, plus layout numbers derived from the small font.
 */
package app.gun;

import app.render.TextMetrics;

/**
 * 游戏字体与文字度量常量。
 */
public interface FontSet {
    
    /** 小字体：参数 0, 0, 8。 */
    TextMetrics fontSmall = TextMetrics.create(0, 0, 8);
    
    /** 中字体：参数 0, 1, 0。 */
    TextMetrics fontMedium = TextMetrics.create(0, 1, 0);
    
    /** 大字体：参数 64, 1, 16。 */
    TextMetrics fontLarge = TextMetrics.create(64, 1, 16);

    /** 小字体的 ascent - 1。 */
    int lineOffset = fontSmall.getBaseline() - 1;

    /** 单个汉字的宽度。 */
    int wideCharWidth = fontSmall.stringWidth("宽");

    /** 字体高度 - (lineOffset >> 1)，用于 UI 绘制定位。 */
    int baseY = (fontSmall.getHeight()) - (lineOffset >> 1);
    
    /**
     * The small font's full height, the same value that baseY subtracts half of lineOffset from.
     */
    int lineHeight = fontSmall.getHeight();
}
