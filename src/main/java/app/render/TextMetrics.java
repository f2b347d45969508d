/*
 * Derives an Android Typeface and a pixel text height from integer face, style and size values.
 * The two-argument constructor picks the typeface, and the three-argument one adds a size
 * multiplier on Paint's default text size plus a Paint used for measuring. apply copies the
 * typeface, underline, italic skew and size onto any Paint.
 */
package app.render;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextMetrics {
    private static TextMetrics defaultFont;
    private int face;
    private int style;
    private int height;
    private int size;
    private Typeface typeface;
    private Paint paint;
    private int baseline;


    /**
     * Size 0 scales by 1.85, size 8 by 1.50 and any other size by 2.35; with a default text size
     * of 12, size 0 gives a height of 22 after truncation, and baseline is that height minus the
     * font's descent.
     */
    private TextMetrics(int face, int style, int size) {
        this(face, style);
        this.size = size;
        double scale;
        if (size == 0) {
            scale = 1.85;
        } else if (size == 8) {
            scale = 1.50;
        } else {
            scale = 2.35;
        }
        paint = new Paint();
        float textSize = (float) (scale * paint.getTextSize());
        height = (int) textSize;
        apply(paint);
        int descent = paint.getFontMetricsInt().descent;
        baseline = height - descent;
    }


    private TextMetrics(int face, int style) {
        this.face = face;
        this.style = style;
        // Plain style with face 0 or 64 keeps Typeface.DEFAULT; otherwise style bit 1 selects
        // bold, bit 2 selects italic, and face 32 switches to monospace.
        if (style == 0 && (face == 0 || face == 64)) {
            typeface = Typeface.DEFAULT;
            return;
        }
        int typefaceStyle;
        if ((style & 1) == 1) {
            if ((style & 2) == 2) {
                typefaceStyle = Typeface.BOLD_ITALIC;
            } else {
                typefaceStyle = Typeface.BOLD;
            }
        } else {
            if ((style & 2) == 2) {
                typefaceStyle = Typeface.ITALIC;
            } else {
                typefaceStyle = Typeface.NORMAL;
            }
        }
        Typeface baseTypeface = Typeface.DEFAULT;
        if (face == 32) {
            baseTypeface = Typeface.MONOSPACE;
        }
        typeface = Typeface.create(baseTypeface, typefaceStyle);
    }


    /**
     * Builds the default lazily; a failure is swallowed and returns null, and the next call tries
     * again.
     */
    public static TextMetrics getDefault() {
        if (defaultFont == null) {
            try {
                defaultFont = new TextMetrics(0, 0, 0);
            } catch (Exception e) {
            }
        }
        return defaultFont;
    }

    public static TextMetrics create(int face, int style, int size) {
        return new TextMetrics(face, style, size);
    }

    public int stringWidth(String s) {
        return (int) paint.measureText(s);
    }

    public void apply(Paint paint) {
        paint.setTypeface(typeface);
        paint.setUnderlineText(isUnderlined());
        if (isItalic()) {
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0);
        }
        paint.setTextSize(height);
    }

    public boolean isItalic() {
        return (style & 2) == 2;
    }

    public boolean isUnderlined() {
        return (style & 4) == 4;
    }

    public int getHeight() {
        return height;
    }

    public int getBaseline() {
        return baseline;
    }
}
