package app.game;

import game.animation.SpriteActor;
import app.render.CanvasPainter;
import game.MainCanvas;
import game.Utils;
import config.ConfigData;

import java.util.Vector;

//  Base class for the actors placed on the stage.

public class Actor
{
	private static final short[] baseCoeffs =
	{ 1, 1, 0, 0 };
	private static final short[] extraCoeffs =
	{ 0, 0, -1, -1 };
	public static short[] sharedBufA = new short[4];
	public static short[] sharedBufB = new short[4];
	public static int halfTile = 32;
	public static int kMask = 134286352;
	public static int slpStt = 68624;
	public static int lowCode = 16399;
	public static int highCode = 16400;
	public static int codeStep = 2;
	public static final byte[] attrSlots =
	{ 2, 3, 8, 9, 7 };
	public static byte attrSlotCount = 5;

	public static void setTileAttr(int idx, short attrId, int val)
	{
		if (idx < 0)
			return;
		// Each row of stageData starts at halfOffsets[idx]; only the low byte of attrId selects
		// the column, so 0x102 and 0x02 write the same cell.
		ConfigData.stageData[ConfigData.stageOffsets[idx] + (attrId & 255)] = (short) val;
	}

	// Asks the sprite whether flag 4 is set, which marks the end of its sequence.
	public boolean animationEnded()
	{
		return this.model.hasFlag(4);
	}

	private int probeTile()
	{
		return this.model.getPartDepth(this.currentAnim, this.model.getSequenceIndex());
	}

	public SpriteActor model;
	// Index into ConfigData.items for this actor's sprite data.
	public int typeIndex;
	// Animation sequence currently started on the sprite.
	public int currentAnim;
	// Per-actor state bitmask (see stateBits helpers below).
	public int stateBits;
	// Owning slot in MainCanvas.actors.
	public int slot;
	// Row in the stage data; negative when the actor has none.
	public int dataIndex;
	public int kind;
	public int widthId;
	public int drawLayer;
	public int track2;
	// Position in 8-bit fixed point (>>8 gives pixels).
	public int posX, posY;
	public int flags;
	public boolean evaded;
	public short dodgeChance;
	boolean hidden;
	public byte mode;
	int entryDelay;
	// Frame id last set through setFrame.
	public int frameIndex;
	public int prevFrame;
	public short[] attrsA;
	public short[] attrs;
	public int vx, vy, ax, ay;
	public boolean ready;
	public boolean blocked;
	public boolean stunned;
	public int accel;
	// Direction override for applyVelocity; 0 means use the facing.
	int stepDir;
	boolean dead;
	public Actor owner;
	public boolean done;
	int reserved = 0;
	short[] bufA = new short[4];
	short[] bufB = new short[4];
	private int[] scratch =
	{ 0, 0, 0, 0 };
	private int[] keyBuf =
	{ 0, 0, 0, 0 };
	private short[] maskBuf =
	{ 0, 0, 0, 0 };
	public int[] anims = new int[5];
	public int spriteId = -1;
	public boolean grounded = false;
	Vector messages = new Vector();
	public int markerId = -1;
	public int[] attrValues = new int[Actor.attrSlotCount];
	public final byte groupId;
	public final byte childType;
	public boolean locked;

	public Actor()
	{
		this.groupId = 0;
		this.childType = 1;
		this.locked = false;
	}

	public void reset()
	{
		vx = 0;
		vy = 0;
		ax = 0;
		ay = 0;
		this.removeState(0x40400000);
		spriteId = -1;
		ready = false;
		blocked = false;
		stunned = false;
		hidden = false;
		dead = false;
		// The sprite is built once from the config entry; a typeIndex of -1 leaves model null, and
		// the draw and setPose paths check for that.
		if (this.model == null && this.typeIndex != -1)
		{
			this.model = new SpriteActor(ConfigData.items[this.typeIndex], posX >> 8, posY >> 8);
		}
		owner = null;
		this.messages.removeAllElements();
		// setPose runs before onCreate so that subclasses see a started sequence and the bit 22
		// state that setPose sets.
		this.setPose(this.currentAnim);
		this.onCreate();
		this.addState(0x40080000);
		// tick is run once here so that pending triggers and the first step apply before the first
		// frame is drawn.
		this.tick();
		done = false;
	}

	public void setMode(byte mode)
	{
		this.mode = mode;
	}

	public void onHit(int damage)
	{
	}

	public final void addMessage(int value, String label, byte kind)
	{
		// A zero value queues no message; damage comes in as a negative delta.
		if (value == 0)
		{
			return;
		}
		String text = label;
		if (text == null)
		{
			text = String.valueOf(value);
		}
		// Entry layout: data[0]=text, data[1]="0", data[2]=kind.
		this.messages.addElement(new String[]
		{ text, String.valueOf(0), String.valueOf(kind) });
	}

	public void copyBounds(int whichBox, short[] out)
	{
		// model.partOverrides holds two boxes of four shorts; box 1 is at offset 0 and any other value
		// selects the box at offset 4.
		int offset = whichBox == 1 ? 0 : 4;
		System.arraycopy(this.model.partOverrides, offset, out, 0, 4);
		Utils.offsetRect(out, posX >> 8, posY >> 8);
	}

	public void draw(CanvasPainter canvas)
	{
		if (this.model == null)
		{
			return;
		}
		this.model.setPosition((float) (posX >> 8), (float) (posY >> 8));
		this.model.drawWithPalette(canvas, null);
		this.drawShadow(canvas);
		SpriteActor.updateAndDrawPool(canvas);
		this.drawOverlay(canvas);
	}

	public void setAttr(short attr, int value)
	{
		if (dataIndex >= 0)
		{
			// The outer check already holds, so this inner test always passes.
			if (dataIndex >= 0)
			{
				this.attrsA[attr & 255] = (short) value;
			}
			// Stage data is written only for rows below stageCount; attrsA is written whatever the
			// row count.
			if (dataIndex >= 0 && dataIndex < ConfigData.stageCount)
			{
				ConfigData.stageData[ConfigData.stageOffsets[dataIndex] + (attr & 255)] = (short) value;
			}
		}
	}

	// Marks the actor as dead, stores its state and releases it from MainCanvas.
	public void die(boolean isFatal)
	{
		// A negative slot means the actor was never placed or has already been released, so a
		// second call does nothing.
		if (this.slot < 0)
		{
			return;
		}
		this.addState(0x80000100);
		this.removeState(0x80000200);
		this.addState(0x80000002);
		if (isFatal)
		{
			this.addState(0x80000080);
		}
		vx = 0;
		if (dataIndex >= 0)
		{
			// Only the low byte of the state is kept in stage attribute 2, a short, so bits 28 and 29
			// of the mask fall away (no state uses them); spawnAt reads it back from there.
			this.setAttr((short) 2, stateBits & 0x300000ff);
		}
		// Remember the following slot so the draw cursor can skip the removed actor.
		int oldSlot = this.slot;
		int nextSlot = MainCanvas.nextIndex[oldSlot];
		// The following slot is read before removal, because removeActor may relink nextIndex.
		if (MainCanvas.removeActor(this.slot) != null)
		{
			this.dispose();
			if (MainCanvas.drawIndex == oldSlot)
			{
				MainCanvas.drawIndex = nextSlot;
			}
		}
		this.setAttr((short) 2, stateBits & 0x300000ff);
	}

	public boolean act(int state, int modelFlags, boolean apply)
	{
		return true;
	}

	public short getAttr(int attr)
	{
		// An actor without a stage row reads through spriteId, and getTileAttr returns 0 when that
		// is also negative.
		return dataIndex < 0 ? getTileAttr(attr, this.spriteId) : this.attrsA[attr & 255];
	}

	public void onCreate()
	{
	}

	public boolean spawnAt(int slot, int row, boolean isSpecial)
	{
		if (this.slot >= 0)
		{
			return false;
		}
		this.slot = slot;
		dataIndex = row;
		if (dataIndex >= 0)
		{
			this.stateBits = this.getAttr(2);
			// An actor whose stored state has bit 1 set (it has died) is not respawned unless
			// isSpecial is passed.
			if (!isSpecial && this.hasState(0x80000002))
			{
				return false;
			}
			kind = this.getAttr(0);
			// Stage coordinates are whole pixels; shifting left by 8 turns them into the
			// fixed-point posX and posY, so 100 becomes 25600.
			posX = this.getAttr(8) << 8;
			posY = this.getAttr(9) << 8;
			widthId = this.getAttr(5);
			drawLayer = this.getAttr(14);
			typeIndex = ConfigData.frameX[kind];
			grounded = this.hasState(0x80000040);
			flags = this.getAttr(4);
		}
		else
		{
			// With no stage row the state starts with bits 2 and 3 set (0xC in the low bits).
			this.stateBits = -2147483636;
		}
		return true;
	}

	public boolean tick()
	{
		boolean ok = false;
		if (MainCanvas.screenId != 1)
		{
			if (this.hasState(0x80000020))
			{
				return false;
			}
			this.checkTrigger();
			if (this.canStep())
			{
				if (this.isBlocked())
				{
					this.applyVelocity();
				}
			}
			ok = true;
		}
		return ok;
	}

	public void drawOverlay(CanvasPainter canvas)
	{
	}

	public final void drawShadow(CanvasPainter canvas)
	{
	}

	public boolean hasState(int bit)
	{
		int m = bit & 1073741823;
		// Only the low 30 bits take part, so bits 30 and 31 act as tags; 0x40400000 and 0x80000001
		// test bits 22 and 0, and a mask with no low bits set always tests true.
		return (this.stateBits & m) == m;
	}

	public void addState(int bit)
	{
		// The top two bits of the argument are dropped, so a tagged constant sets only its low-bit
		// part.
		this.stateBits |= bit & 1073741823;
	}

	public void removeState(int bit)
	{
		this.stateBits &= ~(bit & 1073741823);
	}

	public short getTileAttr(int attr, int row)
	{
		if (row < 0)
		{
			return 0;
		}
		return ConfigData.stageData[ConfigData.stageOffsets[row] + (attr & 255)];
	}

	public boolean hasTileFlag(int bit)
	{
		return (ConfigData.frameFlag[kind] & bit) != 0;
	}

	public boolean setFrame(int val)
	{
		if (val == -1)
		{
			return false;
		}
		this.setAttr((short) 3, val);
		prevFrame = frameIndex;
		frameIndex = val;
		this.model.clearFlags(15);
		return true;
	}

	public void setPose(int frame)
	{
		this.currentAnim = frame;
		if (this.model == null)
		{
			return;
		}
		this.model.setSequenceIndex(0);
		this.model.setDirection(this.facing());
		this.model.setPosition((float) (posX >> 8), (float) (posY >> 8));
		this.model.startSequence(frame);
		// Offsets are loaded only when bit 22 is already set; the first setPose after reset sets
		// it without loading them.
		if (this.hasState(0x40400000))
		{
			this.loadOffsets();
		}
		this.addState(0x40400000);
		this.stepDir = 0;
	}

	public int mirror(int i)
	{
		if (this.hasState(0x80000001))
		{
			return -i;
		}
		return i;
	}

	// Returns true when the damage was applied to a living actor.
	public boolean takeDamage(int damage)
	{
		boolean hit = true;
		if (attrs[1] <= 0)
		{
			hit = false;
		}
		else
		{
			this.changeHealth(-damage);
			this.addState(0x40100000);
		}
		return hit;
	}

	public boolean changeHealth(int delta)
	{
		boolean ok = false;
		if (delta < 0)
		{
			if (attrs[1] <= 0)
			{
				return false;
			}
			// randomInRange(0, 100) at or below dodgeChance counts as an evade; a dodgeChance of 0
			// still evades when the roll is 0.
			if (Utils.randomInRange(0, 100) <= dodgeChance)
			{
				evaded = true;
				ok = true;
			}
			else
			{
				if (attrs[6] > 0)
				{
					// 40% of the damage always lands; the other 60% is reduced by attrs[6].
					int reduced = Math.abs(delta) * 60 / 100 - attrs[6];
					int extra = reduced < 0 ? 0 : reduced;
					delta = delta * 40 / 100 - extra;
				}
				// Hits of 12 or more queue a kind-1 message and smaller ones kind 0.
				if (Math.abs(delta) >= 12)
				{
					this.addMessage(delta, null, (byte) 1);
				}
				else if (delta != 0)
				{
					this.addMessage(delta, null, (byte) 0);
				}
				attrs[1] += delta;
				if (attrs[1] <= 0)
				{
					this.addState(0x40100000);
				}
				this.clampHealth();
				ok = true;
			}
		}
		else if (delta > 0)
		{
			this.addMessage(delta, "生命+" + delta, (byte) 1);
			attrs[1] += delta;
			this.clampHealth();
			ok = true;
		}
		else
		{
			// A zero delta changes nothing but still counts as handled.
			ok = true;
		}
		return ok;
	}

	public void setEntryDelay(int value)
	{
		this.entryDelay = value;
	}

	public boolean clearSlot()
	{
		// Bit 9 of the state keeps the slot from being cleared.
		if (this.slot < 0 || this.hasState(0x80000200))
		{
			return false;
		}
		slot = -1;
		return true;
	}

	public void dispose()
	{
		if (this.owner != null)
		{
			this.owner = null;
		}
		if (MainCanvas.hero.owner == this)
		{
			MainCanvas.hero.owner = null;
		}
		if (this.model != null)
		{
			this.model.reset();
			this.model = null;
		}
	}

	public int facing()
	{
		return this.hasState(0x80000001) ? -1 : 1;
	}

	public void loadOffsets()
	{
		byte[] ofs = this.model.getInfoBytes();
		// The info bytes are signed, and shifting them left by 8 scales them into the same fixed
		// point as posX.
		vx = ofs[0] << 8;
		vy = ofs[1] << 8;
		ax = ofs[2] << 8;
		ay = ofs[3] << 8;
		if (this.hasState(0x80000001))
		{
			// Negate the horizontal values when flipped.
			vx = -vx;
			ax = -ax;
		}
	}

	public void updateFrame()
	{
		if (this.model == null)
		{
			return;
		}
		if ((this instanceof GameScene))
		{
			this.model.advanceLoop();
		}
		else
		{
			this.model.advance();
		}
	}

	public int sampleTile()
	{
		return this.model.getPartPalette(this.currentAnim, this.model.getSequenceIndex());
	}

	// Returns true when sampleTile != 0.
	public boolean isBlocked()
	{
		return this.sampleTile() != 0;
	}

	// Moves the actor by the frame's step; with tile flag 8 the step goes to accel instead.
	public void applyVelocity()
	{
		// Part depth 11 moves the actor against its facing; every other value moves it along the
		// facing, or along stepDir when that is set.
		if (this.probeTile() == 11)
		{
			if (this.hasTileFlag(8))
			{
				accel = (this.sampleTile() << 8) * (-this.facing());
			}
			else
			{
				posX += (this.sampleTile() << 8) * (-this.facing());
			}
			return;
		}
		int m = stepDir == 0 ? this.facing() : stepDir;
		if (this.hasTileFlag(8))
		{
			accel = m * (this.sampleTile() << 8);
		}
		else
		{
			posX = m * (this.sampleTile() << 8) + posX;
		}
	}

	public void playAnim()
	{
		this.model.setFrameOffset(this.anims[1]);
	}

	// Applies knockback by moving posX by the recoil offset, or into accel with tile flag 8.
	public void applyKnockback()
	{
		if (this.hasTileFlag(8))
		{
			accel = this.anims[2] << 8;
		}
		else
		{
			posX = posX + (this.anims[2] << 8);
		}
	}

	// Handles a pending hit: applies damage and, for actors other than the hero, plays the reaction.
	public void checkTrigger()
	{
		if (!this.hasState(0x40800000))
		{
			return;
		}
		this.removeState(0x40800000);
		// The hit bit is cleared before damage is applied, so each trigger is handled once. Then
		// dead is set for every applied hit, including hits on the hero.
		if (this.takeDamage(this.anims[3]))
		{
			if (MainCanvas.hero != this)
			{
				this.setPose(this.anims[0]);
				stepDir = this.anims[4];
				this.playAnim();
				this.applyKnockback();
			}
			dead = true;
		}
	}

	public boolean canStep()
	{
		boolean ok = false;
		if (this.model != null)
		{
			if (this.model.isPartVisible(this.currentAnim, this.model.getSequenceIndex()))
			{
				// Stepping happens only on tick 0 of a visible part, so a frame moves the actor
				// once.
				if (this.model.getTick() == 0)
				{
					this.model.setPartPriority(this.currentAnim, this.model.sequenceIndex);
					ok = true;
				}
			}
		}
		return ok;
	}

	public final void clampHealth()
	{
		if (attrs[1] < 0)
			attrs[1] = 0;
		else if (attrs[1] > attrs[2])
			attrs[1] = attrs[2];
	}
}
