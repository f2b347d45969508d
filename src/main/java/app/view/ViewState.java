/*
 * Shared static camera state: an offset and a visible rectangle derived from it, which offset
 * changes are ignored while paused, plus an overlay flag.
 */
package app.view;

/**
 * 视图状态类，用于管理游戏画面的视图偏移、可视区域和暂停状态。
 */
public class ViewState {
    /** 视图水平偏移量。 */
    public static int offsetX;
    /** 视图垂直偏移量。 */
    public static int offsetY;
    /** 可视区域矩形 [left, top, right, bottom]。 */
    public static short[] viewRect = new short[4];
    /** 暂停状态标志。 */
    public static boolean paused;
    /** 覆盖层显示状态标志。 */
    public static boolean overlayShown;

    /** 重置视图偏移量并更新可视区域。 */
    public static void reset() {
        // Unlike setOffset, this ignores the paused flag and always rebuilds the rectangle.
        offsetX = 0;
        offsetY = 0;
        updateRect();
    }

    /**
     * 设置视图偏移量，并在未暂停时更新可视区域。
     *
     * @param x 水平偏移量。
     * @param y 垂直偏移量。
     */
    public static void setOffset(int x, int y) {
        // While paused, both the offset and the rectangle stay frozen.
        if (!paused) {
            offsetX = x;
            offsetY = y;
            // Only x is clamped, so a negative y is stored and used as the rectangle top.
            if (offsetX <= 0) offsetX = 0;
            updateRect();
        }
    }

    /** 根据当前偏移量更新可视区域矩形。 */
    public static void updateRect() {
        // Below 266 the left edge is pinned at 0 and the right edge grows; for example, offsetX
        // 100 gives 0..899, while offsetX 400 gives 134..1200, a fixed width of 1066.
        if (offsetX < 266) {
            viewRect[0] = 0;
            viewRect[2] = (short) (viewRect[0] + 533 + 266 + offsetX);
        } else {
            viewRect[0] = (short) (offsetX - 266);
            viewRect[2] = (short) (viewRect[0] + 533 + 533);
        }
        viewRect[1] = (short) offsetY;
        // The height is always 320, and each value is cast to short, so coordinates above 32767
        // wrap.
        viewRect[3] = (short) (viewRect[1] + 320);
    }

    /** 暂停视图更新。 */
    public static void pause() {
        paused = true;
    }

    /** 恢复视图更新。 */
    public static void resume() {
        paused = false;
    }

    /**
     * 检查视图是否暂停。
     *
     * @return 若暂停则为 true。
     */
    public static boolean isPaused() {
        return paused;
    }

    /** 显示覆盖层。 */
    public static void showOverlay() {
        overlayShown = true;
    }

    /** 隐藏覆盖层。 */
    public static void hideOverlay() {
        overlayShown = false;
    }
}
