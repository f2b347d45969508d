/*
 * Moves a projectile through a small state machine driven by update once per tick. setState picks
 * the animation for each state, and playAnim creates the sprite on first use from typeIndex, so
 * setIndices must come before the first setState. setPosition must also come before setTarget,
 * which derives the path from the start point. In hit mode 0 the shot climbs to y -15, waits, then
 * drops onto groundY. In any other mode it stays in the climb state and steps straight to groundY.
 * In both modes it checks for a hit once on the fifth hit tick.
 */
package app.game;

import game.animation.SpriteActor;
import game.sound.SoundManager;
import app.render.CanvasPainter;
import game.MainCanvas;
import game.Utils;
import config.ConfigData;
import app.view.ViewState;

//  Projectile that flies along an arc and hits what is in range when it lands.

public class Bullet
{
	public static final int STATE_WAIT = 0;
	public static final int STATE_CLIMB = 1;
	public static final int STATE_DROP = 2;
	public static final int STATE_HIT = 3;

	public int state;
	public int phase;
	public float x, y;
	public float startX, startY;
	public float midX, landingX;
	public float groundY;
	public float vy, vyMax;
	public float gravity;
	public int typeIndex;
	public int animIndex;
	public int wait = 0;
	public short hitMode;
	public SpriteActor sprite;
	public short[] boundsA = new short[4];
	public short[] boundsB = new short[4];
	public short[] boundsC = new short[4];
	public boolean done = false;

	public void update()
	{
		switch (state)
		{
			case STATE_DROP:
				this.stateDrop();
				break;
			case STATE_CLIMB:
				this.stateClimb();
				break;
			case STATE_HIT:
				this.stateHit();
				break;
			case STATE_WAIT:
				this.stateWait();
				break;
		}
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
		startX = x;
		startY = y;
	}

	public void setState(int state)
	{
		this.state = state;
		switch (this.state)
		{
			case STATE_WAIT:
				wait = 0;
				this.playAnim(4);
				break;
			case STATE_DROP:
				this.playAnim(3);
				break;
			case STATE_CLIMB:
				this.playAnim(2);
				break;
			case STATE_HIT:
				phase = 0;
				SoundManager.getInstance().play(22);
				this.playAnim(1);
				break;
		}
	}

	/**
	 * Example: startY 85 gives vy (85 + 15) / 10 = 10, so a mode-0 climb reaches y -15 in 10
	 * ticks.
	 */
	public void setTarget(int x, int floorY)
	{
		// landingX holds the landing x passed in, and midX holds the midpoint of the flight; 0
		// marks a straight vertical flight.
		landingX = x;
		groundY = floorY;
		if (startX == landingX)
		{
			midX = 0.0f;
		}
		else
		{
			midX = startX + ((landingX - startX) / 2.0f);
		}
		vy = (startY + 15.0f) / 10.0f;
		vyMax = vy;
		gravity = 12.0f;
	}

	/**
	 * The sprite is drawn relative to the view offset and advanced once per draw call, so
	 * animation speed follows the draw rate.
	 */
	public void draw(CanvasPainter canvas)
	{
		if (done || this.sprite == null)
		{
			return;
		}
		this.sprite.setPosition(x - ViewState.offsetX, y - ViewState.offsetY);
		this.sprite.advance();
		this.sprite.drawWithPalette(canvas, null);
	}

	public void setHitMode(short hitMode)
	{
		this.hitMode = hitMode;
	}

	/**
	 * wait is reset to 0 by setState, so the shot hangs for 51 ticks before dropping.
	 */
	public void stateWait()
	{
		wait++;
		if (wait > 50)
		{
			this.setState(STATE_DROP);
		}
	}

	/**
	 * The sprite is built only once and reused by later calls until release drops it.
	 */
	public void playAnim(int index)
	{
		if (this.sprite == null)
		{
			this.sprite = new SpriteActor(ConfigData.items[this.typeIndex], x, y);
		}
		if (this.sprite == null)
		{
			return;
		}
		this.animIndex = index;
		this.sprite.setDirection(1);
		this.sprite.setPosition(x, y);
		this.sprite.startSequence(this.animIndex);
	}

	public void setIndices(int typeIndex, int animIndex)
	{
		this.typeIndex = typeIndex;
		this.animIndex = animIndex;
	}

	/**
	 * In mode 0, x moves toward midX in proportion to the height climbed. Example: startY 85, midX
	 * 50 right of startX, vy 10 gives a step of 10 * 50 / 100 = 5 per tick, so midX is reached
	 * after the 10 climbing ticks.
	 */
	public void stateClimb()
	{
		if (this.hitMode == 0)
		{
			if (midX == 0.0f)
			{
				if (y <= -15.0f)
				{
					y = -15.0f;
					this.setState(STATE_WAIT);
				}
				else
				{
					y -= vy;
				}
			}
			else if (y - vy <= -15.0f)
			{
				// The last climb step is cut to the distance left so y stops exactly at -15; vy
				// keeps the shortened value, while vyMax still holds the full speed used for the
				// drop.
				vy -= Math.abs((y - vy) - -15.0f);
				y = -15.0f;
				if (midX < startX)
				{
					x -= Math.abs((vy * (midX - startX)) / (-15.0f - startY));
				}
				else
				{
					x += Math.abs((vy * (midX - startX)) / (-15.0f - startY));
				}
				this.setState(STATE_WAIT);
			}
			else
			{
				y -= vy;
				if (midX < startX)
				{
					x -= Math.abs((vy * (midX - startX)) / (-15.0f - startY));
				}
				else
				{
					x += Math.abs((vy * (midX - startX)) / (-15.0f - startY));
				}
			}
		}
		else if (y - gravity <= groundY)
		{
			// In non-zero modes gravity is a fixed per-tick drop, and x is moved toward the
			// landing x at a rate scaled by the height. The last drop is shortened to the distance
			// left, so the shot stops exactly at groundY and x at the landing x.
			gravity = y - groundY;
			y = groundY;
			if (startX == landingX)
			{
				x = startX;
			}
			else if (startX < landingX)
			{
				// Example: startY 100, groundY 40, gravity 12 takes 5 ticks, and a landing x 30 to
				// the right gives steps of 12 * 30 / 60 = 6, reaching it on the fifth tick.
				x += Math.abs((gravity * (startX - landingX)) / (startY - groundY));
			}
			else
			{
				x -= Math.abs((gravity * (startX - landingX)) / (startY - groundY));
			}
			this.setState(STATE_HIT);
		}
		else
		{
			y -= gravity;
			if (startX == landingX)
			{
				x = startX;
			}
			else if (startX < landingX)
			{
				x += Math.abs((gravity * (startX - landingX)) / (startY - groundY));
			}
			else
			{
				x -= Math.abs((gravity * (startX - landingX)) / (startY - groundY));
			}
		}
	}

	/**
	 * Only mode 0 moves here; in other modes this state does nothing.
	 */
	public void stateDrop()
	{
		if (this.hitMode == 0)
		{
			if (midX == 0.0f)
			{
				if (y >= groundY)
				{
					y = groundY;
					this.setState(STATE_HIT);
				}
				else
				{
					y += vyMax;
				}
			}
			else if (y + vyMax >= groundY)
			{
				// As in the climb, vyMax is cut to the remaining height so the shot lands exactly
				// on groundY.
				vyMax -= Math.abs((y + vyMax) - groundY);
				y = groundY;
				if (midX > landingX)
				{
					x -= Math.abs((vyMax * (midX - landingX)) / (-15.0f - groundY));
				}
				else
				{
					x += Math.abs((vyMax * (midX - landingX)) / (-15.0f - groundY));
				}
				this.setState(STATE_HIT);
			}
			else
			{
				y += vyMax;
				if (midX < startX)
				{
					x -= Math.abs((vyMax * (midX - landingX)) / (-15.0f - groundY));
				}
				else
				{
					x += Math.abs((vyMax * (midX - landingX)) / (-15.0f - groundY));
				}
			}
		}
	}

	public void stateHit()
	{
		// The hit test runs only on the tick where phase reaches 5, so each shot hits at most
		// once; setState resets phase to 0 on entering this state.
		phase++;
		if (phase == 5)
		{
			if (this.hitMode == 0)
			{
				this.checkHitPlayer();
			}
			else
			{
				this.checkHitActors();
			}
		}
		// The sprite is never null here, because setState created it through playAnim when
		// entering this state.
		if (this.sprite.isLastFrame())
		{
			done = true;
		}
	}

	public void release()
	{
		if (this.sprite != null)
		{
			this.sprite.reset();
			this.sprite = null;
		}
	}

	/**
	 * The blast box runs from x-50 to x+38 and y-56 to y+38 and is tested against the hero's box
	 * 1; in the tutorial the hero gets an onHit of 0.
	 */
	public void checkHitPlayer()
	{
		boundsA[0] = (short) (x - 50.0f);
		boundsA[1] = (short) (y - 56.0f);
		boundsA[2] = (short) (x + 38.0f);
		boundsA[3] = (short) (y + 38.0f);
		MainCanvas.hero.copyBounds(1, boundsC);
		if (!Utils.rectsIntersect(boundsA, boundsC))
		{
			return;
		}
		if (MainCanvas.runTutorial)
		{
			MainCanvas.hero.onHit(0);
		}
		else
		{
			MainCanvas.hero.onHit(30);
		}
	}

	public void checkHitActors()
	{
		// In the tutorial the area covers 0 to 533 wide; otherwise it is a column 90 either side
		// of x. Both are 160 high.
		if (MainCanvas.runTutorial)
		{
			boundsB[0] = 0;
			boundsB[1] = 0;
			boundsB[2] = 533;
			boundsB[3] = 160;
		}
		else
		{
			boundsB[0] = (short) (x - 90.0f);
			boundsB[1] = 0;
			boundsB[2] = (short) (x + 90.0f);
			boundsB[3] = 160;
		}
		int i = MainCanvas.activeHead;
		// The walk follows MainCanvas.nextIndex from activeHead and stops at any index of 0 or
		// below, so slot 0 is never tested.
		while (i > 0)
		{
			Actor a = MainCanvas.actors[i];
			a.copyBounds(1, boundsC);
			if (Utils.rectsIntersect(boundsB, boundsC))
			{
				if (a instanceof Bomber)
				{
					// A Bomber already at frame 4 is left alone; others get act state 8.
					if (a.frameIndex != 4)
					{
						a.act(8, -1, true);
					}
				}
				else if (a instanceof Hero)
				{
					a.onHit(30000);
				}
				else if (a instanceof Shooter)
				{
					a.onHit(30000);
				}
			}
			i = MainCanvas.nextIndex[i];
		}
	}
}
