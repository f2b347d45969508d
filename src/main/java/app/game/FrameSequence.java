/*
 * Plays a shared 18-frame image sequence once at a fixed point. loadFrames fills the static array,
 * and each draw paints the current frame and steps forward until the last frame, which then
 * repeats. releaseFrames recycles the images, so loadFrames must run again before any later draw.
 */
package app.game;

import game.Utils;
import app.render.BitmapHolder;
import app.render.CanvasPainter;

public class FrameSequence {
	static BitmapHolder[] frames;
	int index= 0;
	int x;
	int y;

	public FrameSequence() {
		this.x= 0;
		this.y= 0;
	}

	public FrameSequence(int x, int y) {
		this.x= x;
		this.y= y;
	}

	public static void loadFrames() {
		frames= new BitmapHolder[18];
		for (int i= 0; i < frames.length; i++) {
			frames[i]= Utils.loadImage("cg/caidantx" + i);
		}
	}

	public static void releaseFrames() {
		if (frames != null) {
			for (int i= 0; i < frames.length; i++) {
				if (frames[i] != null) {
					frames[i].recycle();
					frames[i]= null;
				}
			}

			frames= null;
		}
	}

	public void draw(CanvasPainter painter) {
		painter.drawBitmap(frames[index], x, y, 3);
		if (!isAtLastFrame()) {
			index++;
		}
	}

	public boolean isAtLastFrame() {
		boolean atLast= false;
		// Clamps index back to the last slot so that draw never reads past the array.
		if (index >= frames.length - 1) {
			index= frames.length - 1;
			atLast= true;
		}

		return atLast;
	}
}
