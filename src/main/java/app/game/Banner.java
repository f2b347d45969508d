/*
 * Keeps a static decorative actor: reset reads its pose number from attribute 7, and every act
 * call re-applies that same pose whatever state is asked for. draw places the model at its
 * fixed-point position minus the view offset.
 */
package app.game;

import app.render.CanvasPainter;
import app.view.ViewState;

public class Banner extends Actor {
	public int animId;

	public Banner() {
		this.animId= 0;
	}

	@Override
	public void reset() {
		super.reset();
		animId= getAttr(7);
		act(animId, -1, true);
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

			setPose(animId);
		}

		return true;
	}

	@Override
	public void onCreate() {
	}
}
