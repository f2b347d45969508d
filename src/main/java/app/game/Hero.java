/*
 * Drives the player actor through two states. A hit while in state 0 switches to state 1 and plays
 * a sound, and hits in any other state are ignored. Each tick in state 1 waits for that animation
 * to end, then adds two state flags and removes one.
 */
package app.game;

import app.render.CanvasPainter;
import app.view.ViewState;
import game.sound.SoundManager;

public class Hero extends Actor {
	@Override
	public void reset() {
		super.reset();
		act(0, -1, true);
	}

	@Override
	public void onHit(int damage) {
		switch (frameIndex) {
		case 0:
			act(1, -1, true);
			SoundManager.getInstance().play(17);
			break;
		default:
			break;
		}

	}

	@Override
	public void draw(CanvasPainter painter) {
		if (model != null) {
			model.setPosition((float) ((posX >> 8) - ViewState.offsetX),
					(float) ((posY >> 8) - ViewState.offsetY));
			model.drawWithPalette(painter, null);
		}
	}

	@Override
	public boolean act(int state, int modelFlags, boolean apply) {
		super.setFrame(state);
		if (apply) {
			if (modelFlags != -1) {
				model.addFlags(modelFlags);
			}

			switch (state) {
			case 0:
				setPose(0);
				break;
			case 1:
				setPose(1);
				break;
			default:
				break;
			}

		}

		return true;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public boolean tick() {
		if (super.tick()) {
			updateState();
		}

		return true;
	}

	public void updateState() {
		switch (frameIndex) {
		case 1:
			shootVolley();
			break;
		default:
			break;
		}

	}

	public void shootVolley() {
		// Only the flags change here. The actor stays in state 1 until something else calls act.
		if (animationEnded()) {
			addState(0x80000100);
			addState(0x80000200);
			removeState(-2147483640);
		}
	}
}
