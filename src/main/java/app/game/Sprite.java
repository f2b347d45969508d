/*
 * Wraps one SpriteActor built from a ConfigData item and a starting sequence, and draws it
 * relative to the view each frame. Other code marks it finished through the finish methods, which
 * test image flag 4, or through a fade started by startFlash.
 */
package app.game;

import config.ConfigData;
import app.view.ViewState;
import app.render.CanvasPainter;
import game.animation.SpriteActor;

public class Sprite {
	public SpriteActor image;
	int x;
	int y;
	public int direction;
	public int typeIndex;
	public int variant;
	public int ticks;
	public boolean finished;
	boolean flashing;
	int flashTimer;

	public Sprite() {
		this.x= 0;
		this.y= 0;
		this.direction= 0;
	}

	public Sprite(int typeIndex, int variant) {
		this.typeIndex= typeIndex;
		this.variant= variant;
		this.x= 0;
		this.y= 0;
		this.direction= 1;
		this.ticks= 0;
		this.finished= false;
		initImage();
	}

	public void initImage() {
		// The image is created only once. Later calls re-apply direction, position and sequence to
		// the existing image.
		if (image == null) {
			image= new SpriteActor(ConfigData.items[typeIndex], x, y);
		}

		if (image != null) {
			image.setDirection(direction);
			image.setPosition((float) x, (float) y);
			image.startSequence(variant);
		}
	}

	public void draw(CanvasPainter painter) {
		if (image != null) {
			image.setPosition((float) (x - ViewState.offsetX), (float) (y
					- ViewState.offsetY));
			image.advance();
			if (flashing) {
				painter.setAlpha(flashTimer);
				// Starting from 255, the fade reaches 0 on the 51st draw, which sets finished.
				flashTimer -= 5;
				if (flashTimer <= 0) {
					flashTimer= 0;
					if (!finished) {
						finished= true;
					}
				}
			}

			image.drawWithPalette(painter, null);
			painter.resetAlpha();
		}
	}

	public void setDirection(int direction) {
		this.direction= direction;
	}

	public void setPosition(int x, int y) {
		this.x= x;
		this.y= y;
	}

	public void release() {
		if (image != null) {
			image.reset();
			image= null;
		}
	}

	public void addImageFlags(int flags) {
		if (image != null) {
			image.addFlags(flags);
		}
	}

	public void finishAfterDelay() {
		// && short-circuits, so ticks grows only while flag 4 is set. finished becomes true on the
		// 12th such call, when ticks is 11.
		if (image.hasFlag(4) && ticks++ > 10) {
			finished= true;
		}
	}

	public void finishOnHit() {
		if (image.hasFlag(4)) {
			finished= true;
		}
	}

	public void finishOnEnd() {
		if (image.hasFlag(4)) {
			finished= true;
		}
	}

	public void finishOnLoop() {
		if (image.hasFlag(4)) {
			finished= true;
		}
	}

	public void startFlash() {
		// The fade starts on the 62nd call with flag 4 set, and only once because flashing stays
		// true. ticks is shared with finishAfterDelay.
		if (image.hasFlag(4) && ticks++ > 60 && !flashing) {
			flashing= true;
			flashTimer= 255;
		}
	}
}
