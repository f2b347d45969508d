/*
 * Runs an explosive actor as a small state machine. A hit in state n from 0 to 3 moves it to state
 * n + 5, and hits in other states are ignored. Each tick, states 5 to 8 run advancePhase, and when
 * their animation ends they drop back by four. State 8 also counts ticks. On its fourth tick it
 * tests a box around itself against every actor in the canvas's active list, sends other bombers
 * into state 8, and sends a 30000 hit to any Hero or Shooter it overlaps.
 */
package app.game;

import game.MainCanvas;
import game.Utils;
import game.sound.SoundManager;
import app.render.CanvasPainter;
import app.view.ViewState;

public class Bomber extends Actor {
	int phase;
	public short[] bounds;
	public short[] targetBounds;

	public Bomber() {
		this.bounds= new short[4];
		this.targetBounds= new short[4];
	}

	@Override
	public void reset() {
		super.reset();
		act(0, -1, true);
	}

	@Override
	public void onHit(int damage) {
		switch (frameIndex) {
		case 0:
			act(5, -1, true);
			break;
		case 1:
			if (attrsA[0] == 6 || attrsA[0] == 5) {
				SoundManager.getInstance().play(17);
			}

			act(6, -1, true);
			break;
		case 2:
			act(7, -1, true);
			break;
		case 3:
			SoundManager.getInstance().play(22);
			// phase is cleared so the four-tick countdown in advancePhase starts fresh for this
			// blast.
			phase= 0;
			act(8, -1, true);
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
			case 2:
				setPose(2);
				break;
			case 3:
				setPose(3);
				break;
			case 4:
				setPose(4);
				break;
			case 5:
				setPose(5);
				break;
			case 6:
				setPose(6);
				break;
			case 7:
				setPose(7);
				break;
			case 8:
				setPose(8);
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
		case 5:
		case 6:
		case 7:
		case 8:
			advancePhase();
			break;
		default:
			break;
		}

	}

	public void advancePhase() {
		if (frameIndex == 8) {
			phase += 1;
			if (phase == 4) {
				// The test is for exactly 4, so the blast fires once for each entry into state 8.
				triggerNearby();
			}

		}

		if (animationEnded()) {
			// Example: when state 8 finishes it returns to state 4, and when state 5 finishes it
			// returns to state 1.
			act(frameIndex - 4, -1, true);
		}

	}

	// sets off other bombers and hits every other actor overlapping the blast area
	public void triggerNearby() {
		// The box is 120 pixels wide and 160 tall, centred on the pixel position. At pixel (300,
		// 200) it spans x 240 to 360 and y 120 to 280.
		bounds[0]= (short) ((posX >> 8) - 60);
		bounds[1]= (short) ((posY >> 8) - 80);
		bounds[2]= (short) ((posX >> 8) + 60);
		bounds[3]= (short) ((posY >> 8) + 80);
		for (int index= MainCanvas.activeHead; index > 0; index=
				MainCanvas.nextIndex[index]) {
			Actor other= MainCanvas.actors[index];
			other.copyBounds(1, targetBounds);
			if (Utils.rectsIntersect(bounds, targetBounds)) {
				if (other instanceof Bomber) {
					// A bomber already in state 8 is left alone, so its countdown is not
					// restarted.
					if (other.frameIndex != 8) {
						other.act(8, -1, true);
					}

				} else if (other instanceof Hero) {
					other.onHit(30000);
				} else if (other instanceof Shooter) {
					other.onHit(30000);
				}

			}

		}

	}
}
