/*
 * Shows the help image over the frame and the shared up/down buttons, with one button whose press
 * leads to screen 1 or screen 12 depending on the static mode. Callers set mode before switching
 * here, as PauseScreen does with mode 1.
 */
package app.gun.shop;

import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.sprite.AnimatedSprite;
import game.MainCanvas;
import game.StageState;
import game.Utils;

public class HelpScreen implements Screen {

	// decides which screen the button leads to
	public static byte mode;
	
	AnimatedSprite button;
	
	BitmapHolder helpImage;
	
	@Override
	public void onTouch(int x, int y, byte event) {
		switch (event) {
		case 0:
			if (button.bounds.contains(x, y)) {
				// Mode 0 leads to screen 1 and any other value to screen 12; mode is not reset
				// here, so it keeps its value until written again.
				if (mode == 0) {
					MainCanvas.setScreen((byte) 1);
				} else {
					MainCanvas.setScreen((byte) 12);
				}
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
		MainCanvas.drawFrame(g, 0);
				
		StageState.drawUpDownButtons(g);
		button.draw(g);
		g.drawBitmap(helpImage, 266, 160, 3);
	}

	@Override
	public void enter() {
		button = new AnimatedSprite(1, 10);
		button.startAnimation(0);
		
		helpImage = Utils.loadImage("help");
	}

	@Override
	public void exit() {
		helpImage.recycle();
		helpImage = null;
	}

}
