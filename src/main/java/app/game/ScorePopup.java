/*
 * Shows a rising, fading score label. Each draw lowers alpha by 5 and moves the label up 2 pixels,
 * painting two images and the value as digits. Starting from 255, alpha reaches 0 on the 51st
 * draw, and isDone then returns true.
 */
package app.game;

import game.MainCanvas;
import game.Utils;
import app.render.CanvasPainter;

public class ScorePopup {
	boolean done;
	int x;
	int y;
	int value;
	int alpha;

	public ScorePopup(int x, int y, int value) {
		this.x= x;
		this.y= y;
		this.value= value;
		this.alpha= 255;
	}

	public void draw(CanvasPainter painter) {
		if (!done) {
			alpha -= 5;
			y -= 2;
			if (alpha <= 0) {
				alpha= 0;
				done= true;
			}

			painter.setAlpha(alpha);
			painter.drawBitmap(MainCanvas.uiBsImage, x, y, 20);
			painter.drawBitmap(MainCanvas.uiJImage, x
					+ MainCanvas.uiBsImage.getWidth(), y + 22, 20);
			Utils.drawNumberStringVertical(painter, MainCanvas.uiSImage, "" + value,
					13, 17, new short[] {(short) (x
							+ MainCanvas.uiBsImage.getWidth() + MainCanvas.uiJImage
							.getWidth()), (short) (y + 15), 40, 17}, true);
			// Restores full opacity so later drawing is not faded.
			painter.resetAlpha();
		}

	}

	public boolean isDone() {
		return done;
	}
}
