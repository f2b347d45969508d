/*
 * Draws onto an Android Canvas with one Paint: bitmaps placed by an anchor, turned by an angle or
 * shown in one of eight orientations, text placed from its baseline, int pixel arrays and filled
 * rectangles. The anchor is a bit set. In drawBitmap and the rotated draws, 8 moves the image left
 * by its width and 1 by half its width, and 32 moves it up by its height and 2 by half its height,
 * with 8 and 32 tested first. Much of the state is static, so every painter reads the same
 * clipEnabled, clipBounds, dirtyRect and savedMatrix: scaleCanvas records the matrix, clipTo sets
 * it again after each restore, and resetMatrix clears it. fillRect and drawText put back the style
 * and alignment they change, while color and alpha stay until set again.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class CanvasPainter {
	private int offsetX;
	private int offsetY;

	public static short clipBuffer[] = new short[4];
	public static Rect clipRect = new Rect();
	static RectF tempRectF = new RectF();
	private static Rect scratchRect1 = new Rect();
	private static Rect scratchRect2 = new Rect();
	private static Matrix scratchMatrix1 = new Matrix();
	private static Matrix scratchMatrix2 = new Matrix();
	private static Matrix scratchMatrix3 = new Matrix();

	public static Matrix transform;

	public CanvasPainter() {
		this(new Canvas());
	}

	public CanvasPainter(Canvas canvas) {
		this.canvas = canvas;
		paint = new Paint();
		// STROKE is the resting style; fillRect switches to FILL only for its own draw. With
		// anti-aliasing off, shape edges stay on whole pixels.
		paint.setStyle(Style.STROKE);
		paint.setPathEffect(null);
		paint.setAntiAlias(false);
		paint.setSubpixelText(true);
		textMetrics = TextMetrics.getDefault();
	}

	Canvas canvas = null;
	static Matrix tempMatrix = new Matrix();
	private static Matrix savedMatrix = new Matrix();
	private Paint paint;
	Matrix rotateMatrix = new Matrix();
	/**
	 * clipBounds counts only while clipEnabled is true, and both are static, so they limit
	 * drawBitmap and drawBitmapOriented on every painter.
	 */
	public static Rect clipBounds = new Rect(0, 0, 0, 0);
	public static boolean clipEnabled = false;
	/**
	 * A scratch rectangle that each bitmap draw overwrites; it keeps no meaning between calls.
	 */
	public static Rect dirtyRect = new Rect(0, 0, 0, 0);
	static RectF tempRectF2 = new RectF();
	static Path tempPath = new Path();
	public static int offsetLimitX = 0;
	public static int offsetLimitY = 0;
	public static float scale = 1.0F;
	public static int flags = 0;
	public static Path clipPath = new Path();
	private TextMetrics textMetrics;

	public int getColor() {
		return this.paint.getColor();
	}

	/**
	 * Scaling about the pivot keeps that point fixed: with factors 2 and pivot (10, 10), the point
	 * (20, 10) lands at (30, 10). The whole canvas matrix is copied into the static savedMatrix so
	 * that clipTo can set it again after its restore.
	 */
	public void scaleCanvas(float scaleX, float scaleY, int pivotX, int pivotY) {
		this.canvas.scale(scaleX, scaleY, (float) pivotX, (float) pivotY);
		savedMatrix.set(this.canvas.getMatrix());
	}

	/**
	 * The shift is arithmetic, so a color with an alpha of 0x80 or more is negative here and keeps
	 * its alpha; only a top byte of zero is raised. For example, 0x00FF0000 becomes 0xFFFF0000, so
	 * a fully transparent color cannot be set this way.
	 */
	public void setColor(int c) {
        // a color without alpha bits is treated as fully opaque
        if(c >> 24 == 0) c = c | 255<<24;
		paint.setColor(c);
	}

	/**
	 * Replaces the clip instead of nesting it: restore pops the save made by the previous call. On
	 * the first call nothing is saved, and the IllegalStateException that restore throws is
	 * ignored.
	 */
	public void clipTo(int x, int y, int width, int height) {
		try {
			this.canvas.restore();
		} catch (IllegalStateException ignored) {
			;
		}

		// The rectangle is shifted by the same offsets as the draws, so it clips the area those
		// draws cover.
		x += this.offsetX;
		y += this.offsetY;
		clipRect.set(x, y, x + width, y + height);
		this.canvas.save();
		this.canvas.clipRect(clipRect);
		// restore drops any scale made after the last save, so the recorded matrix is set again;
		// the clip above was applied earlier, under the matrix that restore left.
		if (!savedMatrix.isIdentity()) {
			this.canvas.setMatrix(savedMatrix);
		}

	}

	// Horizontal shift for an anchor once the given transform has been applied.
	private int horizontalAnchorOffset(int size, int transform, int anchor) {
		// The result is added to x after drawBitmapOriented has turned the canvas, so it is
		// measured in the turned frame, which is why its sign and size depend on the transform.
		// For anchor 40 and size 16, transforms 0 and 1 give -16 while 2 and 3 give 16. Anchors
		// not listed, such as a bare 1 or 8, give 0.
		switch (anchor) {
			case 0:
			case 20:
				return 0;
			case 2:
				// (-size >> 1) rounds down, so size 5 gives -3 where -(size >> 1) gives -2.
				return (-size >> 1);
			case 3:
				switch (transform) {
					case 0:
					case 1:
						return -(size >> 1);
					case 2:
					case 3:
						return size >> 1;
					case 4:
					case 5:
						return -(size >> 1);
					case 6:
					case 7:
						return size >> 1;
					default:
						return 0;
				}
			case 6:
				switch (transform) {
					case 0:
					case 1:
						return 0;
					case 2:
					case 3:
						return 0;
					case 4:
					case 5:
						return -(size >> 1);
					case 6:
					case 7:
						return size >> 1;
					default:
						return -size >> 1;
				}
			case 10:
				switch (transform) {
					case 0:
					case 1:
						return -size;
					case 2:
					case 3:
						return size;
					case 4:
					case 5:
						return -(size >> 1);
					case 6:
					case 7:
						return size >> 1;
					default:
						return 0;
				}
			case 17:
				switch (transform) {
					case 0:
					case 1:
						return -(size >> 1);
					case 2:
					case 3:
						return size >> 1;
					case 4:
					case 5:
						return 0;
					case 6:
					case 7:
						return 0;
					default:
						return 0;
				}
			case 24:
				switch (transform) {
					case 0:
					case 1:
						return -size;
					case 2:
					case 3:
						return size;
					case 4:
					case 5:
						return 0;
					case 6:
					case 7:
						return 0;
					default:
						return 0;
				}
			case 33:
				switch (transform) {
					case 0:
					case 1:
						return -(size >> 1);
					case 2:
					case 3:
						return size >> 1;
					case 4:
					case 5:
						return -size;
					case 6:
					case 7:
						return size;
					default:
						return 0;
				}
			case 36:
				switch (transform) {
					case 0:
					case 1:
						return 0;
					case 2:
					case 3:
						return 0;
					case 4:
					case 5:
						return -size;
					case 6:
					case 7:
						return size;
					default:
						return -size >> 1;
				}
			case 40:
				switch (transform) {
					case 0:
					case 1:
						return -size;
					case 2:
					case 3:
						return size;
					case 4:
					case 5:
						return -size;
					case 6:
					case 7:
						return size;
					default:
						return 0;
				}
			default:
				return 0;
		}
	}

	// Vertical shift for an anchor once the given transform has been applied.
	private int verticalAnchorOffset(int size, int transform, int anchor) {
		// Nonzero shifts are negative for even transforms and positive for odd ones: for anchor 10
		// and size 20, transform 4 gives -20 and 5 gives 20. Anchors not listed, 2 among them,
		// give 0.
		switch (anchor) {
			case 0:
			case 20:
				return 0;
			case 3:
				switch (transform) {
					case 0:
						return -(size >> 1);
					case 1:
						return size >> 1;
					case 2:
						return -(size >> 1);
					case 3:
						return size >> 1;
					case 4:
						return -(size >> 1);
					case 5:
						return size >> 1;
					case 6:
						return -(size >> 1);
					case 7:
						return size >> 1;
					default:
						return 0;
				}
			case 6:
				switch (transform) {
					case 0:
						return -(size >> 1);
					case 1:
						return size >> 1;
					case 2:
						return -(size >> 1);
					case 3:
						return size >> 1;
					case 4:
					case 5:
						return 0;
					case 6:
					case 7:
						return 0;
					default:
						return 0;
				}
			case 10:
				switch (transform) {
					case 0:
						return -(size >> 1);
					case 1:
						return size >> 1;
					case 2:
						return -size >> 1;
					case 3:
						return size >> 1;
					case 4:
						return -size;
					case 5:
						return size;
					case 6:
						return -size;
					case 7:
						return size;
					default:
						return 0;
				}
			case 17:
				switch (transform) {
					case 0:
					case 1:
						return 0;
					case 2:
					case 3:
						return 0;
					case 4:
						return -(size >> 1);
					case 5:
						return size >> 1;
					case 6:
						return -(size >> 1);
					case 7:
						return size >> 1;
					default:
						return 0;
				}
			case 24:
				switch (transform) {
					case 0:
					case 1:
						return 0;
					case 2:
					case 3:
						return 0;
					case 4:
						return -size;
					case 5:
						return size;
					case 6:
						return -size;
					case 7:
						return size;
					default:
						return 0;
				}
			case 33:
				switch (transform) {
					case 0:
						return -size;
					case 1:
						return size;
					case 2:
						return -size;
					case 3:
						return size;
					case 4:
						return -(size >> 1);
					case 5:
						return size >> 1;
					case 6:
						return -(size >> 1);
					case 7:
						return size >> 1;
					default:
						return 0;
				}
			case 36:
				switch (transform) {
					case 0:
						return -size;
					case 1:
						return size;
					case 2:
						return -size;
					case 3:
						return size;
					case 4:
					case 5:
						return 0;
					case 6:
					case 7:
						return 0;
					default:
						return 0;
				}
			case 40:
				switch (transform) {
					case 0:
						return -size;
					case 1:
						return size;
					case 2:
						return -size;
					case 3:
						return size;
					case 4:
						return -size;
					case 5:
						return size;
					case 6:
						return -size;
					case 7:
						return size;
					default:
						return 0;
				}
			default:
				return 0;
		}
	}

	/**
	 * apply receives the paint before the metrics are stored, so the paint settings and the
	 * baseline offsets drawText reads come from the same metrics; null selects the default.
	 */
	public void setTextMetrics(TextMetrics textMetrics) {
		if (textMetrics == null) {
			textMetrics = TextMetrics.getDefault();
		}

		textMetrics.apply(this.paint);
		this.textMetrics = textMetrics;
	}

	/**
	 * Rotates about the image centre into a new bitmap on every call. The result is the bounding
	 * box of the turned image, so any angle that is not a multiple of 90 makes it larger than the
	 * source, and the anchor shifts use that larger size. Neither offsetX/offsetY nor clipBounds
	 * are applied here.
	 */
	public void drawRotatedBitmap(BitmapHolder image, float x, float y, int degrees, int anchor) {
		this.rotateMatrix.reset();
		this.rotateMatrix.setRotate((float) degrees, (float) image.getWidth() / 2.0F, (float) image.getHeight() / 2.0F);
		Bitmap source = image.getBitmap();
		Bitmap rotated = Bitmap
				.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), this.rotateMatrix, true);
		if ((anchor & 8) == 8) {
			x -= (float) rotated.getWidth();
		} else if ((anchor & 1) == 1) {
			// Float halving keeps a half-pixel centre: a result 15 wide moves 7.5 to the left.
			x -= (float) rotated.getWidth() / 2.0F;
		}

		if ((anchor & 32) == 32) {
			y -= (float) rotated.getHeight();
		} else if ((anchor & 2) == 2) {
			y -= (float) rotated.getHeight() / 2.0F;
		}

		this.canvas.drawBitmap(rotated, x, y, this.paint);
	}

	/**
	 * Anchor shifts use the bitmap size. A 10x6 image with anchor 40 at (50, 20) is drawn from
	 * (40, 14).
	 */
	public void drawBitmap(BitmapHolder image, int x, int y, int anchor) {
		Bitmap bitmap = image.getBitmap();
		int width = bitmap.getWidth();
		if ((anchor & 8) == 8) {
			x -= width;
		} else if ((anchor & 1) == 1) {
			// Integer halving drops the remainder, so a width of 15 shifts by 7.
			x -= width / 2;
		}

		int height = bitmap.getHeight();
		if ((anchor & 32) == 32) {
			y -= height;
		} else if ((anchor & 2) == 2) {
			y -= height / 2;
		}

		// dirtyRect and clipBounds are static and shared by every painter; the clip added here is
		// restored after the draw, so it limits no later draw on this canvas.
		if (clipEnabled) {
			// dirtyRect is built before offsetX/offsetY are added, so it is compared with
			// clipBounds in unshifted coordinates, while the draw below adds them. For a 10x10
			// image at (5, 5) and clipBounds (0, 0, 8, 8), only the 3x3 area from (5, 5) to (8, 8)
			// shows; with no overlap nothing is drawn.
			dirtyRect.set(x, y, image.getWidth() + x, image.getHeight() + y);
			if (dirtyRect.intersect(clipBounds)) {
				int left = dirtyRect.left > clipBounds.left ? dirtyRect.left : clipBounds.left;
				int top = dirtyRect.top > clipBounds.top ? dirtyRect.top : clipBounds.top;
				int right = dirtyRect.right < clipBounds.right ? dirtyRect.right : clipBounds.right;
				int bottom = dirtyRect.bottom < clipBounds.bottom ? dirtyRect.bottom : clipBounds.bottom;
				dirtyRect.set(left, top, right, bottom);
				this.canvas.save();
				this.canvas.clipRect(dirtyRect);
				this.canvas.drawBitmap(bitmap, (float) (x + this.offsetX), (float) (y + this.offsetY),
						this.paint);
				this.canvas.restore();
			}
		} else {
			this.canvas.drawBitmap(bitmap, (float) (x + this.offsetX), (float) (y + this.offsetY),
					this.paint);
		}

	}

	/**
	 * Same steps as drawRotatedBitmap but with int coordinates, so the centring anchors halve with
	 * integer division.
	 */
	public void drawRotatedBitmapAt(BitmapHolder image, int x, int y, int degrees, int anchor) {
		this.rotateMatrix.reset();
		this.rotateMatrix.setRotate((float) degrees, (float) image.getWidth() / 2.0F, (float) image.getHeight() / 2.0F);
		Bitmap source = image.getBitmap();
		Bitmap rotated = Bitmap
				.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), this.rotateMatrix, true);
		if ((anchor & 8) == 8) {
			x -= rotated.getWidth();
		} else if ((anchor & 1) == 1) {
			x -= rotated.getWidth() / 2;
		}

		if ((anchor & 32) == 32) {
			y -= rotated.getHeight();
		} else if ((anchor & 2) == 2) {
			y -= rotated.getHeight() / 2;
		}

		this.canvas.drawBitmap(rotated, (float) x, (float) y, this.paint);
	}

	/**
	 * Draws the width by height region at (srcX, srcY) in the orientation given by transform,
	 * using the same codes as BitmapHolder.cropTransformed, without making a new bitmap. It turns
	 * the canvas about (x, y), draws the whole image shifted by (-srcX, -srcY) and clips to the
	 * region. The save here and the restore at the end undo both the turn and the clip.
	 */
	public void drawBitmapOriented(BitmapHolder image, int srcX, int srcY, int width, int height,
								   int transform, float x, float y, int anchor) {
		this.canvas.save();
		int flipShiftX = 0;
		int flipShiftY = 0;
		// The flip shifts move the region back across the pivot so that, with no anchor shift,
		// every code puts the oriented region's top-left at (x, y). For code 2 with width 16 and x
		// 100, the region is laid from 84 to 100, and the mirror about 100 carries it to 100
		// through 116.
		switch (transform) {
			case 1:
				flipShiftY = height;
				// Mirroring x together with a 180 degree turn about the same point flips top to
				// bottom, the same orientation as code 1 in cropTransformed.
				this.canvas.scale(-1.0F, 1.0F, x, y);
				this.canvas.rotate(180.0F, x, y);
				break;
			case 2:
				flipShiftX = width;
				this.canvas.scale(-1.0F, 1.0F, x, y);
				break;
			case 3:
				flipShiftX = width;
				flipShiftY = height;
				this.canvas.rotate(180.0F, x, y);
				break;
			case 4:
				this.canvas.scale(-1.0F, 1.0F, x, y);
				this.canvas.rotate(90.0F, x, y);
				break;
			case 5:
				flipShiftY = height;
				this.canvas.rotate(90.0F, x, y);
				break;
			case 6:
				flipShiftX = width;
				this.canvas.rotate(270.0F, x, y);
				break;
			case 7:
				flipShiftX = width;
				flipShiftY = height;
				this.canvas.scale(-1.0F, 1.0F, x, y);
				this.canvas.rotate(270.0F, x, y);
		}

		// Both shifts are added in the turned frame, as are x and y from here on.
		int anchorX = this.horizontalAnchorOffset(width, transform, anchor);
		int anchorY = this.verticalAnchorOffset(height, transform, anchor);
		x += (float) anchorX;
		y += (float) anchorY;
		Bitmap bitmap = image.getBitmap();
		// The clip rectangle is also in the turned frame, so the canvas matrix turns it together
		// with the image.
		dirtyRect.set((int) (x - (float) flipShiftX),
				(int) (y - (float) flipShiftY),
				(int) (x - (float) flipShiftX + (float) width),
				(int) (y - (float) flipShiftY + (float) height));
		if (clipEnabled) {
			// With clipping on, the region is first cut to clipBounds, compared in the same turned
			// frame; with no overlap nothing is drawn.
			if (dirtyRect.intersect(clipBounds)) {
				int left = dirtyRect.left > clipBounds.left ? dirtyRect.left : clipBounds.left;
				int top = dirtyRect.top > clipBounds.top ? dirtyRect.top : clipBounds.top;
				int right = dirtyRect.right < clipBounds.right ? dirtyRect.right : clipBounds
						.right;
				int bottom = dirtyRect.bottom < clipBounds.bottom ? dirtyRect.bottom : clipBounds
						.bottom;
				dirtyRect.set(left, top, right, bottom);
				this.canvas.clipRect(dirtyRect);
				this.canvas.drawBitmap(bitmap, x - (float) flipShiftX - (float) srcX, y - (float) flipShiftY - (float) srcY,
						this.paint);
			}
		} else {
			// The region clip is still needed here because the whole source image is drawn, and
			// only its width by height part may show.
			this.canvas.clipRect(dirtyRect);
			this.canvas.drawBitmap(bitmap, x - (float) flipShiftX - (float) srcX, y - (float) flipShiftY - (float) srcY,
					this.paint);
		}

		this.canvas.restore();
	}

	public void drawText(String text, int x, int y, int anchor) {
		x += this.offsetX;
		y += this.offsetY;
		// Only exactly 1 centres and exactly 8 right-aligns; 0, 4, 9 or any other mix keeps the
		// LEFT alignment that the previous call restored.
		switch (anchor & 13) {
			case 1:
				this.paint.setTextAlign(Align.CENTER);
				break;
			case 8:
				this.paint.setTextAlign(Align.RIGHT);
		}

		if (this.textMetrics == null) {
			this.textMetrics = TextMetrics.getDefault();
		}

		// Text is drawn from its baseline. Top moves down by the ascent and bottom moves up by the
		// descent, that is height minus ascent. For height 20 and ascent 15, a vertical center
		// moves down by 15 - (20>>1) = 5.
		switch (anchor & 114) {
			// Only one bit alone among 2, 16 and 32 matches; 0 or any mix of them leaves y as the
			// baseline.
			case 2:
				y += this.textMetrics.getBaseline() - (this.textMetrics.getHeight() >> 1);
				break;
			case 16:
				y += this.textMetrics.getBaseline();
				break;
			case 32:
				y -= this.textMetrics.getHeight() - this.textMetrics.getBaseline();
		}

		this.canvas.drawText(text, (float) x, (float) y, this.paint);
		// Alignment goes back to LEFT so that the next call starts from it.
		this.paint.setTextAlign(Align.LEFT);
	}

	/**
	 * The earlier color comes back through setColor, so a color whose alpha setAlpha had dropped
	 * to 0 returns opaque. During the fill, the new color's alpha replaces any alpha set with
	 * setAlpha.
	 */
	public void fillRectWithColor(int x, int y, int width, int height, int color) {
		int previousColor = this.getColor();
		this.setColor(color);
		this.fillRect(x, y, width, height);
		this.setColor(previousColor);
	}

	/**
	 * A stride of 0 is taken as width, so the rows are packed back to back: with width 10, the
	 * third row starts at offset + 20. hasAlpha tells the canvas whether the alpha bytes in the
	 * array count.
	 */
	public void drawPixels(int[] colors, int offset, int stride, int x, int y, int width, int height, boolean hasAlpha) {
		x += this.offsetX;
		y += this.offsetY;
		int rowStride = stride == 0 ? width : stride;
		this.canvas.drawBitmap(colors, offset, rowStride, x, y, width, height, hasAlpha, this.paint);
	}

	public void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
	}

	public void resetAlpha() {
		this.paint.setAlpha(255);
	}

	/**
	 * Clears the static savedMatrix as well as the canvas matrix, so later clipTo calls on every
	 * painter stop setting a scale again.
	 */
	public void resetMatrix() {
		savedMatrix.reset();
		this.canvas.setMatrix(savedMatrix);
	}

	public void fillRect(int x, int y, int width, int height) {
		x += this.offsetX;
		y += this.offsetY;
		// Switches to FILL only for this rectangle, then back to STROKE, the style the constructor
		// set.
		this.paint.setStyle(Style.FILL);
		this.canvas.drawRect((float) x, (float) y, (float) (x + width), (float) (y + height), this.paint);
		this.paint.setStyle(Style.STROKE);
	}
}
