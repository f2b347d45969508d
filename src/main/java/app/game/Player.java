/*
 * Loads the stage settings from the actor's 31 attributes when it is created. The static prevX,
 * lastX and deltaX are shared by every Player, and each reset records how far the new one starts
 * from the last. onCreate runs inside the base reset before those statics update, and it either
 * starts fresh stage counters or, if spawnTick has already passed attrs[15], just shows the
 * overlay.
 */
package app.game;

import game.MainCanvas;
import game.StageState;
import game.Utils;
import app.view.ViewState;

//  Actor that loads the stage settings from its attributes when it is created.

public class Player extends Actor
{
	public static int prevX = 0;
	public static int lastX = 0;
	public static int deltaX = 0;

	@Override
	public void reset()
	{
		super.reset();
		// Example: a first reset at x 100 gives deltaX 100 - 0 = 100; a second at 160 gives deltaX
		// 60.
		prevX = lastX;
		lastX = posX >> 8;
		deltaX = lastX - prevX;
	}

	@Override
	public void onCreate()
	{
		// attrsA must hold at least 31 entries, because indices 0 to 30 are copied into a fresh
		// array.
		attrs = new short[31];
		System.arraycopy(attrsA, 0, attrs, 0, 15);
		attrs[15] = attrsA[15];
		attrs[16] = attrsA[16];
		attrs[17] = attrsA[17];
		attrs[18] = attrsA[18];
		attrs[19] = attrsA[19];
		attrs[20] = attrsA[20];
		attrs[21] = attrsA[21];
		attrs[22] = attrsA[22];
		attrs[23] = attrsA[23];
		attrs[24] = attrsA[24];
		attrs[25] = attrsA[25];
		attrs[26] = attrsA[26];
		attrs[27] = attrsA[27];
		attrs[28] = attrsA[28];
		attrs[29] = attrsA[29];
		attrs[30] = attrsA[30];
		// The bounds are written into a temporary array that is then dropped.
		this.copyBounds(1, new short[4]);
		StageState.isEndless = (attrs[16] == 1);
		if (StageState.spawnTick > attrs[15])
		{
			ViewState.showOverlay();
		}
		else
		{
			StageState.spawnTick = attrs[15];
			ViewState.pause();
			ViewState.hideOverlay();
			StageState.stageCleared = true;
			StageState.goBannerShown = false;
			StageState.paused = false;
			StageState.tickCounter = 0;
			StageState.killCount = 0;
			StageState.waveSize = rollLevel();
			StageState.clearTicks = 0;
			// A positive attrs[19] sets the first wave delay; otherwise the base delay attrs[20]
			// is used.
			StageState.waveDelay = attrs[19] > 0 ? (int) attrs[19] : (int) attrs[20];
			StageState.waveDelayBase = attrs[20];
			StageState.maxCount = attrs[17];
			StageState.pool[0] = attrs[21];
			StageState.pool[1] = attrs[23];
			StageState.pool[2] = attrs[25];
		}
		if (MainCanvas.runTutorial)
		{
			MainCanvas.runSpawnIds[0] = attrs[27];
			MainCanvas.runSpawnIds[1] = attrs[29];
			StageState.waveSize = 6;
		}
		else if (attrs[27] >= 0)
		{
			StageState.hasNextStage = true;
			StageState.transitionActive = false;
			StageState.seqIndex = attrs[27];
		}
	}

	@Override
	public boolean tick()
	{
		// Players skip the base tick logic.
		return true;
	}

	/**
	 * The five weights form running totals. Example: 20, 20, 20, 20, 10 give 20, 40, 60, 80, 90,
	 * so r 55 yields 7 and any r above 90 yields 10. dieCount and elapsedTicks must be valid table
	 * indices.
	 */
	public int rollLevel()
	{
		// Weighted pick of a value from 5 to 10 using the level table.
		int r = Utils.randomInRange(1, 100);
		int l0 = StageState.levelTable[StageState.dieCount][0][StageState.elapsedTicks];
		int l1 = StageState.levelTable[StageState.dieCount][1][StageState.elapsedTicks];
		int l2 = StageState.levelTable[StageState.dieCount][2][StageState.elapsedTicks];
		int l3 = StageState.levelTable[StageState.dieCount][3][StageState.elapsedTicks];
		int l4 = StageState.levelTable[StageState.dieCount][4][StageState.elapsedTicks];
		int t0 = l0;
		int t1 = t0 + l1;
		int t2 = t1 + l2;
		int t3 = t2 + l3;
		int t4 = t3 + l4;
		return (r <= t0) ? 5
				: ((r <= t1) ? 6 : ((r <= t2) ? 7 : ((r <= t3) ? 8 : ((r <= t4) ? 9 : 10))));
	}
}
