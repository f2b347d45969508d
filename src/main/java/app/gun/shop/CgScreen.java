/*
 * Runs a tap-to-start title screen: a menu backdrop, a start image pulsing in alpha inside a
 * hotspot, a full-screen flash on hotspot taps, and a touch effect left at each press. onTouch
 * sets flags, update counts frames on them, and render both draws and advances the alpha pulse, so
 * the pulse speed follows the render rate. The first hotspot tap marks the screen finished, and
 * six updates later it switches to screen 1.
 */
package app.gun.shop;

import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.sound.SoundManager;
import game.MainCanvas;
import game.Utils;
import app.game.FrameSequence;

import java.util.Vector;

public class CgScreen implements Screen {

	@SuppressWarnings("rawtypes")
	Vector effects;
	
	BitmapHolder menuImage;
	BitmapHolder startImage;
	BitmapHolder flashImage;
	
	int idleFrames;
	int blinkFrames;
	
	int alpha;
	
	boolean blinking;
	boolean fadingOut;
	
	boolean finished;
	
	// x, y, width, height of the start hotspot
	short[] hotspotRect = {
			60, 200, 413, 120
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onTouch(int x, int y, byte event) {
		switch (event) {
		case 0:
			SoundManager.getInstance().play(10);
			// Every press, inside the hotspot or not, plays sound 10 and adds an effect at the
			// touch point; the list is only cleared in exit.
			effects.add(new FrameSequence(x, y));
			if (Utils.pointInShortRectSized(hotspotRect, x, y)) {
				// The countdown starts on the first hotspot tap only; later taps restart the flash
				// but leave idleFrames counting.
				if (!finished) {
					finished = true;
					idleFrames = 0;
				}
				blinking = true;
				blinkFrames = 0;
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void update() {
		if (blinking) {
			blinkFrames++;
			// The flash lasts three updates: blinkFrames goes 1, 2, 3 and the third clears it.
			if (blinkFrames >= 3) {
				blinkFrames = 0;
				blinking = false;
			}
		}
		
		if (finished) {
			idleFrames++;
			if (idleFrames > 5) {
				MainCanvas.setScreen((byte) 1);
			}
		}
		
	}

	@Override
	public void render(CanvasPainter g) {
		g.drawBitmap(menuImage, 0, 0, 0);
		
		// pulse the start image's alpha between 0 and 255
		if (fadingOut) {
			// Steps of 10 from 255 reach -5 and clamp to 0, then climb to 260 and clamp to 255, so
			// a full pulse takes 52 renders.
			alpha -= 10;
			if (alpha <= 0) {
				alpha = 0;
				fadingOut = false;
			}
		} else {
			alpha += 10;
			if (alpha >= 255) {
				alpha = 255;
				fadingOut = true;
			}
		}
		
		g.setAlpha(alpha);
		// Draws the start image at the hotspot's middle point, (60 + 413/2, 200 + 120/2) = (266,
		// 260) with integer division.
		g.drawBitmap(startImage, (hotspotRect[0] + hotspotRect[2] / 2), hotspotRect[1] + hotspotRect[3] / 2, 3);
		g.resetAlpha();
		
		if (blinking) {
			g.drawBitmap(flashImage, 0, 0, 0);
		}
		
		for (int index = 0; index < effects.size(); index++) {
			FrameSequence s = (FrameSequence) effects.get(index);
			s.draw(g);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void enter() {
		menuImage = Utils.loadImage("cg/menu");
		startImage = Utils.loadImage("cg/kaishishixue");
		flashImage = Utils.loadImage("cg/hong");
		
		effects = new Vector();
		idleFrames = 0;
		blinkFrames = 0;
		
		// Starts opaque and fading out, so the first render draws the start image at alpha 245.
		alpha = 255;
		fadingOut = true;
		blinking = false;
		finished = false;
	}

	@Override
	public void exit() {
		FrameSequence.releaseFrames();
		
		menuImage.recycle();
		menuImage = null;
		
		startImage.recycle();
		startImage = null;
		
		flashImage.recycle();
		flashImage = null;
		
		effects.clear();
		effects = null;
		
		SoundManager.getInstance().play(0);
	}

}
