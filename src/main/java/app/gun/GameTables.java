/*
 * Static lookup data for drawing and motion: a short ramp, three fonts with layout numbers taken
 * from the small one, a 16-entry RGB colour table, a three-entry size list and three fixed-point
 * curves.
 */
package app.gun;

import app.render.TextMetrics;

/**
 * Every field is static and computed when the class loads; the non-final arrays are shared, so a
 * write to one is seen by every reader.
 */
public final class GameTables {
    // 下标 7~12 依次为 1,2,3,3,2,1，其余为 0
    public static int[] ramp = { 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0 };

    // 绘文本
    public static final TextMetrics fontSmall = TextMetrics.create(0, 0, 8);
    /**
     * Created with all three arguments zero.
     */
    public static final TextMetrics fontBlank = TextMetrics.create(0, 0, 0);
    /**
     * Created with (0, 0, 16), unlike FontSet.fontLarge, which uses (64, 1, 16).
     */
    public static final TextMetrics fontLarge = TextMetrics.create(0, 0, 16);
	
    /**
     * Computed the same way as FontSet.lineOffset, from a small font created with the same
     * arguments.
     */
    public static final int lineOffset = fontSmall.getBaseline() - 1;
    public static final int wideCharWidth = fontSmall.stringWidth("宽");
    private static final int fontHeight = (fontSmall.getHeight());
    /**
     * Worked example: a baseline of 12 and a height of 14 give lineOffset 11 and baseY 14 - (11 >>
     * 1) = 9.
     */
    public static final int baseY = fontHeight - (lineOffset >> 1);

    public static final int[] gunSizes = new int[]{20,33,17};

    // 调色板
    public static final int[] palette = {
        0x00FFFF,0x000000,0x0000FF,0xFF00FF,
        0x808080,0x008000,0x00FF00,0x800000,
        0x000080,0x808000,0x800080,0xFF0000,
        0xC0C0C0,0x008080,0xFFFFFF,0xFFFF00
    };

    // 定点数表（4096 为 1.0）
    public static short[] easeIn  = { 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };
    /**
     * Has 65 entries rising from 0 to 4096, with steps shrinking from about 100 to 2, so the curve
     * climbs quickly and flattens at the end; easeIn has only 33 entries and stops at 4095.
     */
    public static short[] easeInOut = { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };
    /**
     * Holds easeInOut in exact reverse order, so easeOut[i] equals easeInOut[64 - i], falling from
     * 4096 to 0.
     */
    public static short[] easeOut = { 4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };
}
