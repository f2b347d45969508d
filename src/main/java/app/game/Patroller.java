package app.game;

import game.animation.SpriteActor;
import app.render.CanvasPainter;
import game.Utils;
import config.ConfigData;
import app.view.ViewState;

//  Walks horizontally across the view and stops once it has left it.

public class Patroller extends Actor
{
	public boolean moving = false;
	public boolean reversed = false;
	int dir;
	int speed;

	@Override
	public void reset()
	{
		super.reset();
		// act with state 0 stores frame 0 and restarts pose 0 after the base reset.
		this.act(0, -1, true);
	}

	@Override
	public void draw(CanvasPainter canvas)
	{
		if (this.model == null)
		{
			return;
		}
		this.model.setPosition((float) ((posX >> 8) - ViewState.offsetX), (float) ((posY >> 8) - ViewState.offsetY));
		this.model.drawWithPalette(canvas, null);
	}

	@Override
	public boolean act(int state, int modelFlags, boolean apply)
	{
		super.setFrame(state);
		if (apply)
		{
			if (modelFlags != -1)
			{
				this.model.addFlags(modelFlags);
			}
			switch (state)
			{
				case 0:
				{
					this.setPose(0);
					break;
				}
			}
		}
		return true;
	}

	@Override
	public void onCreate()
	{
	}

	@Override
	public boolean tick()
	{
		if (super.tick())
		{
			this.patrol();
		}
		return true;
	}

	public void spawn()
	{
		// Pick a random travel direction and start just outside the view on that side.
		dir = (Utils.randomInRange(0, 1) == 0) ? -1 : 1;
		this.addState(0x80000008);
		if (dir > 0)
		{
			// The walker starts 20 pixels left of the view when going right, or 10 pixels right of
			// it when going left.
			posX = (ViewState.viewRect[0] - 20) << 8;
			if ((this.hasState(0x80000001)))
			{
				this.removeState(0x80000001);
			}
		}
		else
		{
			// Travel right-to-left, facing flipped.
			posX = (ViewState.viewRect[2] + 10) << 8;
			if (!(this.hasState(0x80000001)))
			{
				this.addState(0x80000001);
			}
		}
		speed = 12;
		moving = true;
		reversed = false;
		if (this.model == null && this.typeIndex != -1)
		{
			this.model = new SpriteActor(ConfigData.items[this.typeIndex], posX >> 8, posY >> 8);
		}
		this.act(0, -1, true);
	}

	public void patrol()
	{
		if (!moving)
		{
			return;
		}
		// The position is truncated to whole pixels before the move, so with speed 12 and dir -1
		// each tick moves 12 pixels and drops the fractional part.
		posX = (posX >> 8) + (dir * speed) << 8;
		// The exits are asymmetric: 30 pixels past the right edge, or 40 past the left one.
		if ((posX >> 8) >= ViewState.viewRect[2] + 30)
		{
			// Walker left the right edge.
			moving = false;
			reversed = true;
		}
		else if ((posX >> 8) <= ViewState.viewRect[0] - 40)
		{
			moving = false;
			reversed = true;
		}
	}

	public void stop()
	{
		moving = false;
		this.removeState(0x80000008);
	}
}
