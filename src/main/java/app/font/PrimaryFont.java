package app.font;

import app.render.CanvasPainter;
import app.render.TextMetrics;

/** A text face that draws in one colour at an anchor. */
public class PrimaryFont {

    private final TextMetrics metrics = TextMetrics.getDefault();
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public void drawText(CanvasPainter g, String s, int x, int y, int anchor) {
        // Metrics and colour go on the shared painter each call, because another face may have
        // left its own there.
        g.setTextMetrics(metrics);
        g.setColor(color);
        g.drawText(s, x, y, anchor);
    }

    public int getLineHeight() {
        return metrics.getHeight();
    }
}
