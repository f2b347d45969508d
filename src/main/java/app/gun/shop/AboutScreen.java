/*
 * Shows a static about image at (266, 160) with the shared up/down buttons; a press (event 0)
 * inside the button's bounds switches to screen 1. enter loads the image and exit recycles it, so
 * enter must run before render.
 */
package app.gun.shop;

import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.sprite.AnimatedSprite;
import game.MainCanvas;
import game.StageState;
import game.Utils;

public class AboutScreen implements Screen {

	AnimatedSprite button;
	
	BitmapHolder aboutImage;
	
	@Override
	public void onTouch(int x, int y, byte event) {
		switch (event) {
		case 0:
			if (button.bounds.contains(x, y)) {
				MainCanvas.setScreen((byte) 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void update() {
	}

	@Override
	public void render(CanvasPainter g) {
		StageState.drawUpDownButtons(g);
		g.drawBitmap(aboutImage, 266, 160, 3);
	}

	@Override
	public void enter() {
		button = new AnimatedSprite(1, 10);
		// Moves only the hit rectangle 20 pixels below the position the sprite starts with, so
		// presses are tested against the shifted area.
		button.bounds.setY(button.bounds.getY() + 20);
		button.startAnimation(0);
		
		aboutImage = Utils.loadImage("about");
		
	}

	@Override
	public void exit() {
		aboutImage.recycle();
		aboutImage = null;
	}

}
