/*
 * Runs the game loop, screen switching and in-level play on one canvas. The constructor starts a
 * thread whose run() repaints about every frameDelay ms. Each paint() applies any dialog result,
 * switches to the screen requested by setScreen(), updates it unless a dialog or menu is showing,
 * then renders it. Screen ids 7 (loading), 8 (game) and 15 (tutorial) are handled by this class's
 * own enter, exit, update, render and onTouch. Actors live in a 220-slot pool: nextIndex and
 * prevIndex link each slot into an active list or a free list, updateActors() spawns and removes
 * actors as stage entries enter and leave the view, and drawActors() draws them by layer. Nearly
 * all state is static and shared by these methods.
 */
package game;

import game.animation.AnimationData;
import game.tilemap.TileMap;
import game.tilemap.TileSettings;
import game.sound.SoundManager;
import game.sprite.AnimatedSprite;
import game.sprite.FramePainter;
import game.sprite.Rect2;
import game.sprite.SpriteData;
import game.sprite.TextSprite;
import app.render.BaseCanvas;
import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.billing.BillingGame;
import game.billing.GameHost;
import app.game.Actor;
import app.game.Banner;
import app.game.Bomber;
import app.game.GameScene;
import app.game.Hero;
import app.game.Patroller;
import app.game.Player;
import app.game.ScorePopup;
import app.game.Shooter;
import config.ConfigData;
import app.input.InputState;
import save.SaveSync;
import app.gun.shop.Screen;
import app.gun.shop.SceneFactory;
import app.view.ViewState;
import app.core.GameActivity;

import java.util.Vector;

/**
 * Most members are static; the constructor stores the one live object in instance, and the Screen
 * callbacks on that object dispatch on the shared screen ids.
 */
public class MainCanvas extends BaseCanvas implements Screen, Runnable {
	static BitmapHolder runBackground;
	static BitmapHolder pauseImage;
	static BitmapHolder[] gunImages;
	static BitmapHolder leiIcon;
	static BitmapHolder hpIcon;
	static TextSprite menuButton;
	static TextSprite weaponButton;
	static TextSprite jumpButton;
	public static TextSprite skillButton;
	static TextSprite hpBar;
	public static TextSprite pauseButton;
	public static BitmapHolder hurtImage;
	public static BitmapHolder[] bulletImages;
	public static BitmapHolder[] machBulletImages;
	public static BitmapHolder[] shotBulletImages;
	public static BitmapHolder runBossTkImage;
	public static BitmapHolder runBossTImage;
	static TextSprite bombButton;
	static short[] comboFontColors;
	static BitmapHolder comboImage;
	static BitmapHolder runCurLeiImage;
	static BitmapHolder runShootImage;
	static short[] buHpPos;
	static short[] changeRunPos;
	static short[] curGunPos;
	static short[] curHpPos;
	static short[] leiPos;
	static AnimatedSprite weaponSprite;
	static BitmapHolder goImage;
	/**
	 * Screen coordinates of the run-tutorial highlight window, taken from the hero position when
	 * phase 1 begins.
	 */
	public static int runTargetX;
	public static int runTargetY;
	static BitmapHolder runDtouchLeftImage;
	static BitmapHolder runDtouchRightImage;
	static BitmapHolder runTouchLeftImage;
	static BitmapHolder runTouchRightImage;
	static BitmapHolder runLeiImage;
	/**
	 * bombCount before loadRunAssets() adds a tutorial bomb; unloadRunAssets() writes it back.
	 */
	public static int savedBombCount;
	static BitmapHolder numberFont;
	/**
	 * Kept in actors[0] by resetActors(); screen 32 skips its tick and drawActors() draws effect
	 * layer 3 just before any GameScene.
	 */
	public static GameScene hero;
	/**
	 * Heads of the active and free lists that share nextIndex and prevIndex; -1 marks an empty
	 * list.
	 */
	public static int activeHead;
	public static int freeHead;
	/**
	 * Shared cursor: updateActors() keeps the next active slot here so an actor may leave the list
	 * during its own tick, and drawActors() walks the draw order with it.
	 */
	public static int drawIndex;
	/**
	 * For each stage entry, the actor slot now holding it, or -1 when it has no live actor.
	 */
	public static short[] actorSlots;
	/**
	 * For each stage entry, the map-cell mask of its rectangle built by buildCollisionMask(),
	 * checked against the view mask in updateActors().
	 */
	public static long[] actorMasks;
	public static int spawnCount;
	/**
	 * Stage-entry indices used as templates for the next wave; spawnWave() reads index k for the
	 * k-th wave actor.
	 */
	static short[] spawnTable;
	/**
	 * Template indices for spawnFixedActors(), filled by tutorial phase 5.
	 */
	static short[] spawnTableAlt;
	public static boolean runTutorial;
	/**
	 * Run-tutorial phase; -1 outside the run tutorial.
	 */
	public static int runTutorialStep;
	public static int phaseTimer;
	static BitmapHolder buHpImage;
	static BitmapHolder changeRunImage;
	static BitmapHolder curGunImage;
	static BitmapHolder curHpImage;
	public static int hintX;
	public static int hintY;
	public static BitmapHolder uiJImage;
	public static BitmapHolder uiSImage;
	public static BitmapHolder uiBsImage;
	/**
	 * ScorePopup objects drawn each frame; removePopups() drops the finished ones.
	 */
	public static Vector popups;
	static Rect2 buyArea;
	static BitmapHolder gold1Image;
	static BitmapHolder gold2Image;
	static BitmapHolder buy5Image;
	static BitmapHolder buy6Image;
	static BitmapHolder smsBgImage;
	static Rect2 gold1Area;
	static Rect2 gold2Area;
	static Rect2 closeArea;
	/**
	 * Shop option shown pressed: -1 for none, 0 for gold1Area, 1 for gold2Area.
	 */
	static int selectedOption;
	static int panelTimer;
	static BitmapHolder gunNumberImage;
	static short[] gunNumberRect;
	static BitmapHolder sms01Image;
	static BitmapHolder sms02Image;
	static BitmapHolder sms03Image;
	static BitmapHolder smsGetImage;
	public static BitmapHolder[] studyImages;
	public static BitmapHolder shouImage;
	public static BitmapHolder quanImage;
	public static int menuX;
	public static int menuY;
	public static int menuTargetX;
	public static int menuTargetY;
	public static boolean menuDragging;
	public static short savedHandGun;
	public static short savedMachineGun;
	public static short savedShotGun;
	public static BitmapHolder attackDisImage;
	public static MainCanvas instance;
	/**
	 * Hit rectangles as {x, y, width, height}, built in loadSmsAssets() and tested by
	 * Utils.pointInIntRect.
	 */
	static int[] smsHitRects;
	static int[] menuHitRects;
	public static Screen currentScreen;
	/**
	 * screenId is the screen now running, nextScreenId the one requested, prevScreenId the one
	 * before the last switch.
	 */
	public static byte prevScreenId;
	public static byte screenId;
	public static byte nextScreenId;
	/**
	 * Level to load (loadArg) and the level loaded before it (lastLoadId), kept by
	 * setPendingScreen().
	 */
	public static int lastLoadId;
	public static int loadArg;
	public static int pendingArg;
	public static Thread gameThread;
	public static boolean running;
	public static SoundManager soundManager;
	public static CanvasPainter painter;
	public static TileSettings mapData;
	public static byte lastScreenId;
	/**
	 * Set by hideNotify() so that run() ending in the background does not exit the app.
	 */
	public static boolean paused = false;

	/** Per-frame delay in ms (帧延迟). */
	public static long frameDelay;

	/**
	 * Both delays start at 50 ms, so run() aims at about 20 frames per second.
	 */
	public static long frameDelayBase;
	static {
		frameDelayBase = frameDelay = 50L;
	}
	public static boolean activateLoadedSprites = false;
	public static boolean actorsEnabled = true;
	public static FramePainter framePainter = RotatedImageDrawer.getInstance();
	public static boolean flagW = false;
	public static boolean skipRunInit = false;
	public static int bonusTimer = 0;
	public static boolean bonusActive = false;
	public static int bonusFrame = 0;
	private static int stageIndex = 0;
	/**
	 * Fixed pool of 220 actors; resetActorPool() also spells out 220 and 219, so a new size must
	 * change those too.
	 */
	public static Actor[] actors = new Actor[220];
	public static int[] nextIndex = new int[220];
	public static int[] prevIndex = new int[220];
	public static int[] drawOrder = new int[220];
	/**
	 * Type id that allocateActor() uses when it is given a negative data index; cleared to -1 once
	 * used.
	 */
	public static int pendingSlot = -1;
	public static int spawnCursor = 0;
	static int blinkTimer = 0;
	public static boolean fireHeld = false;
	public static int holdTimer = 0;
	public static boolean reloadPending = false;
	public static int reloadTimer = 0;
	/**
	 * Two template ids that tutorial phase 12 puts into the wave in place of the stage pool.
	 */
	public static short[] runSpawnIds = new short[2];
	public static boolean introDone = false;
	public static boolean shopOpen = false;
	public static int lastMenuState = -1;
	/**
	 * Intro tutorial step; -1 outside that tutorial.
	 */
	public static int tutorialStep = -1;
	public static boolean pendingTransition = false;
	/**
	 * Frames since pendingTransition was set; updateTutorial() leaves the tutorial once it passes
	 * 50.
	 */
	public static int transitionTimer = 0;
	public static GameHost dialog = null;
	public static boolean bossDefeated = false;
	public static boolean dialogBusy = false;
	public static boolean dialogDone = false;
	public static int dialogIndex = 0;
	static boolean gameOverFlag = false;
	public static int hintTimer = 0;
	public static boolean hintVisible = false;
	static boolean panelOpen = false;
	static boolean menuOpen = false;
	static int smsFrame = 0;
	/**
	 * Message shown while menuOpen; drawMessage() and handleUiClick() dispatch on it.
	 */
	static int menuCommand = -1;

	BitmapHolder loadRingImage;
	BitmapHolder loadDotImage;
	int loadFrame;
	public int menuScaleIndex;
	private int loadProgress;
	private int[] loadedData;
	private int[] dataCache;
	BitmapHolder loadNumberImage;
	BitmapHolder loadingImage;
	BitmapHolder loadPercentImage;
	private final int loadTotal;
	int rotationAngle;
	/**
	 * Rectangle {x, y, width, height} for the loading percentage number; the percent sign is drawn
	 * 5 px to its right.
	 */
	short[] barRect;
	/**
	 * One pulse of the tutorial circle: scale drops from 1.0 to 0.5 at index 5 and rises back to
	 * 1.0.
	 */
	public float[] menuScales;
	public int menuSpeed;
	public int menuSpeedBase;

	/**
	 * Every screen id starts at -1 so the first switchScreen() sees the requested screen 0 as a
	 * change; the thread starts last, after the statics it reads are set.
	 */
	public MainCanvas() {
		loadTotal = 99;
		rotationAngle = 0;
		barRect = new short[] { 388, 260, 60, 20 };
		menuScales = new float[] { 1.0F, 0.9F, 0.8F, 0.7F, 0.6F, 0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F };
		menuSpeed = 5;
		menuSpeedBase = 0;

		instance = this;
		nextScreenId = -1;
		screenId = -1;
		prevScreenId = -1;
		pendingArg = -1;
		loadArg = -1;
		lastLoadId = -1;
		setScreen((byte) 0);
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Resets each old actor's model, fills every slot with a fresh Actor, then puts the shared
	 * hero (created on first call) into slot 0 with its model cleared; resetActorPool() must
	 * follow to relink the slots.
	 */
	public static void resetActors() {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].model != null) {
				actors[i].model.reset();
				actors[i].model = null;
			}
			actors[i] = new Actor();
			if (hero == null) {
				hero = new GameScene();
			}
			hero.model = null;
			actors[0] = hero;
		}
	}

	/** 生成一波怪物 */
	public static void spawnWave() {
		int count = StageState.waveSize;
		// The first halfCount actors get mode 0; an odd count is rounded up when randomInRange(0,
		// 1) returns 1, so a wave of 5 puts 2 or 3 actors in mode 0.
		int halfCount = count / 2;
		if (count % 2 != 0) {
			if (Utils.randomInRange(0, 1) == 1) {
				halfCount++;
			}
		}

		// Wave actors take the stage-data indices just past the level's own entries, from
		// stageCount up to stageCount + waveSize - 1. The offset i - count indexes
		// spawnTable.
		count = ConfigData.stageCount;
		for (int i = count; i < count + StageState.waveSize; i++) {
			Actor actor = spawnActorAt(i, spawnTable[i - count], false);
			if (actor != null) {
				// Entry delays grow with the offset so actors arrive one after another. Mode 1
				// only checks offsets 5 to 8: with waveSize 3 and halfCount 1, offset 0 waits 0 to
				// 5 ticks and offsets 1 and 2 both wait 35 to 45.
				if (i < count + halfCount) {
					actor.setMode((byte) 0);
					if (i - count == 0) {
						actor.setEntryDelay(Utils.randomInRange(0, 5));
					} else if (i - count == 1) {
						actor.setEntryDelay(Utils.randomInRange(5, 15));
					} else if (i - count == 2) {
						actor.setEntryDelay(Utils.randomInRange(15, 25));
					} else if (i - count == 3) {
						actor.setEntryDelay(Utils.randomInRange(25, 35));
					} else {
						actor.setEntryDelay(Utils.randomInRange(35, 45));
					}
				} else {
					actor.setMode((byte) 1);
					if (i - count == 5) {
						actor.setEntryDelay(Utils.randomInRange(0, 5));
					} else if (i - count == 6) {
						actor.setEntryDelay(Utils.randomInRange(5, 15));
					} else if (i - count == 7) {
						actor.setEntryDelay(Utils.randomInRange(15, 25));
					} else if (i - count == 8) {
						actor.setEntryDelay(Utils.randomInRange(25, 35));
					} else {
						actor.setEntryDelay(Utils.randomInRange(35, 45));
					}
				}
				actor.reset();
				actor.removeState(-2147483616);
				actor.addState(-2147483640);
			} else {
				System.out.println("对象创建失败");
			}
		}
	}

	/**
	 * 每波怪物清空后，开始新的一波进攻
	 */
	public static void updateStageFlow() {
		if (!(runTutorial && (runTutorialStep == 0 || runTutorialStep == 1 || runTutorialStep == 2 || runTutorialStep == 3 || runTutorialStep == 4))) {
			if (runTutorial && runTutorialStep == 5) {
				if (StageState.stageCleared) {
					spawnTableAlt = new short[1];
					spawnTableAlt[0] = StageState.pool[0];
					spawnCursor = 0;
					spawnFixedActors(1);
					StageState.stageCleared = false;
				}
			} else {
				if (runTutorial && runTutorialStep == 7) {
					// Phase 7 shrinks waves to three actors and moves on to phase 8; phase 12
					// keeps them at three.
					StageState.waveSize = 3;
					runTutorialStep += 1;
				}
				if (runTutorial && runTutorialStep == 12) {
					StageState.waveSize = 3;
				}
				// A new wave starts only after the clear flag has been set for more than waveDelay
				// ticks. This gives a pause between waves.
				if (StageState.stageCleared) {
					StageState.clearTicks += 1;
					if (StageState.clearTicks > StageState.waveDelay) {
						// While a stage transition is active, the next wave is the single actor at
						// StageState.seqIndex.
						if (StageState.transitionActive) {
							spawnTable = new short[1];
							StageState.clearTicks = 0;
							StageState.stageCleared = false;
							// 怪物阵型改变
							spawnTable[0] = StageState.seqIndex;
							StageState.waveSize = 1;
						} else {
							// 怪物阵型改变
							spawnTable = new short[StageState.waveSize];
							StageState.clearTicks = 0;
							StageState.stageCleared = false;
							// Phase 12 uses its own templates and advances to phase 13 as the wave
							// starts.
							if (runTutorial && runTutorialStep == 12) {
								runTutorialStep += 1;
								spawnTable[0] = runSpawnIds[0];
								spawnTable[1] = runSpawnIds[1];
								spawnTable[2] = runSpawnIds[0];
							} else {
								spawnTable[0] = StageState.pool[0];
								spawnTable[1] = StageState.pool[1];
								spawnTable[2] = StageState.pool[2];
							}

							for (int i = 3; i < spawnTable.length; i++) {
								int rand = Utils.randomInRange(0, 2);
								spawnTable[i] = StageState.pool[rand];
							}
						}
						spawnWave();
						StageState.stageCleared = false;
					}
				}
			}
		}
	}

	/**
	 * Used only in the run tutorial. Each image loads only when its field is null, so a repeat
	 * call keeps the loaded ones; phase timers reset, and one extra bomb is granted after saving
	 * the old count.
	 */
	public static void loadRunAssets() {
		if (runTutorial) {
			if (buHpImage == null) {
				buHpImage = Utils.loadImage("study/run_bu_hp");
			}
			if (changeRunImage == null) {
				changeRunImage = Utils.loadImage("study/run_change_run");
			}
			if (curGunImage == null) {
				curGunImage = Utils.loadImage("study/run_cur_gun");
			}
			if (curHpImage == null) {
				curHpImage = Utils.loadImage("study/run_cur_hp");
			}
			if (runCurLeiImage == null) {
				runCurLeiImage = Utils.loadImage("study/run_cur_lei");
			}

			// Overlay positions are read from layout data as {x, y, ...} and drawn by
			// drawRunOverlay().
			buHpPos = SpriteData.getRectData(2, 11);
			changeRunPos = SpriteData.getRectData(2, 12);
			curGunPos = SpriteData.getRectData(2, 13);
			curHpPos = SpriteData.getRectData(2, 12);
			leiPos = SpriteData.getRectData(2, 10);
			if (weaponSprite == null) {
				weaponSprite = new AnimatedSprite(2, 14);
			}
			phaseTimer = 0;
			if (goImage == null) {
				goImage = Utils.loadImage("go");
			}

			if (runTouchLeftImage == null) {
				runTouchLeftImage = Utils.loadImage("study/run_touch_left");
			}
			if (runTouchRightImage == null) {
				runTouchRightImage = Utils.loadImage("study/run_touch_right");
			}
			if (runDtouchLeftImage == null) {
				runDtouchLeftImage = Utils.loadImage("study/run_dtouch_left");
			}
			if (runDtouchRightImage == null) {
				runDtouchRightImage = Utils.loadImage("study/run_dtouch_right");
			}
			runTargetX = 0;
			runTargetY = 0;
			if (runShootImage == null) {
				runShootImage = Utils.loadImage("study/run_shoot");
			}
			fireHeld = false;
			holdTimer = 0;
			reloadPending = false;

			reloadTimer = 0;

			if (runLeiImage == null) {
				runLeiImage = Utils.loadImage("study/run_lei");
			}
			savedBombCount = StageState.bombCount;
			StageState.bombCount++;
		}
	}

	/**
	 * Releases everything loadRunAssets() loaded and restores the state it and initLevel()
	 * changed; outside the run tutorial it does nothing.
	 */
	public static void unloadRunAssets() {
		if (runTutorial) {
			if (buHpImage != null) {
				buHpImage.recycle();
				buHpImage = null;
			}
			if (changeRunImage != null) {
				changeRunImage.recycle();
				changeRunImage = null;
			}
			if (curGunImage != null) {
				curGunImage.recycle();
				curGunImage = null;
			}
			if (curHpImage != null) {
				curHpImage.recycle();
				curHpImage = null;
			}
			if (runCurLeiImage != null) {
				runCurLeiImage.recycle();
				runCurLeiImage = null;
			}
			buHpPos = null;
			changeRunPos = null;
			curGunPos = null;
			curHpPos = null;
			leiPos = null;
			weaponSprite = null;
			if (goImage != null) {
				goImage.recycle();
				goImage = null;
			}
			if (runDtouchLeftImage != null) {
				runDtouchLeftImage.recycle();
				runDtouchLeftImage = null;
			}
			if (runDtouchRightImage != null) {
				runDtouchRightImage.recycle();
				runDtouchRightImage = null;
			}
			if (runTouchLeftImage != null) {
				runTouchLeftImage.recycle();
				runTouchLeftImage = null;
			}
			if (runTouchRightImage != null) {
				runTouchRightImage.recycle();
				runTouchRightImage = null;
			}
			if (runLeiImage != null) {
				runLeiImage.recycle();
				runLeiImage = null;
			}
			// Restores the gun selection that initLevel() saved when the run tutorial started.
			StageState.machineGun = StageState.savedMachineGun;
			StageState.handGun = StageState.savedHandGun;
			StageState.shotGun = StageState.savedShotGun;
			// Writing back savedBombCount drops the tutorial bomb and any bomb change made during
			// the tutorial.
			StageState.bombCount = savedBombCount;
		}
	}

	/**
	 * Advances runTutorialStep on timers. Phase 0 waits more than 100 frames, about 5 s at the default
	 * frame delay. A held fire waits more than 70 frames and a pending reload more than 150.
	 * fireHeld and reloadPending share holdTimer.
	 */
	public static void updateRunTimers() {
		if (runTutorial) {
			if (runTutorialStep == 0) {
				phaseTimer += 1;
				if (phaseTimer > 100) {
					runTutorialStep += 1;
					phaseTimer = 0;
					// Hero positions have 8 fractional bits, so >> 8 gives world pixels;
					// subtracting the view offset gives screen pixels, and the target sits 100 px
					// right of and 50 px above the hero.
					runTargetX = (hero.posX >> 8) - ViewState.offsetX + 100;
					runTargetY = (hero.posY >> 8) - ViewState.offsetY - 50;
				}
			}
			if (fireHeld) {
				holdTimer += 1;
				if (holdTimer > 70) {
					fireHeld = false;
					holdTimer = 0;
					runTutorialStep += 1;
				}
			}
			if (reloadPending) {
				holdTimer += 1;
				if (holdTimer > 150) {
					holdTimer = 0;
					reloadPending = false;
					runTutorialStep += 1;
				}
			}
		}
	}

	/**
	 * A fresh dialog starts with both busy and done flags cleared.
	 */
	public static void initDialog() {
		dialog = new BillingGame();
		dialogBusy = dialogDone = false;
	}

	public static void resetHint() {
		hintTimer = 0;
		hintVisible = false;
	}

	/**
	 * Empties the popup list and loads the three UI images if absent, so it can run at the start
	 * of every level.
	 */
	public static void initPopups() {
		if (popups == null) {
			popups = new Vector();
		}
		popups.clear();

		if (uiJImage == null) {
			uiJImage = Utils.loadImage("ui_j");
		}
		if (uiSImage == null) {
			uiSImage = Utils.loadImage("ui_s");
		}
		if (uiBsImage == null) {
			uiBsImage = Utils.loadImage("ui_bs");
		}

	}

	/**
	 * After a removal i-- keeps the index on the element that slid into place: with popups
	 * A(done), B, index 0 removes A and then checks B at index 0.
	 */
	public static void removePopups() {
		for (int i = 0; i < popups.size(); i++) {
			if (((ScorePopup) popups.get(i)).isDone()) {
				popups.remove(i--);
			}
		}
	}

	/**
	 * The five shop images load together only when smsBgImage is null. The areas are offsets
	 * inside the background drawn centred at (266, 160): a 300 px wide background has its left
	 * edge at 116, so gold1Area starts at x 274.
	 */
	public static void loadShopAssets() {

		if (smsBgImage == null) {
			gold1Image = Utils.loadImage("sms/gold_1");
			gold2Image = Utils.loadImage("sms/gold_2");
			buy5Image = Utils.loadImage("sms/buy_5");
			buy6Image = Utils.loadImage("sms/buy_6");
			smsBgImage = Utils.loadImage("sms/bg");
		}

		buyArea = new Rect2(403, 30, 108, 35);
		gold1Area = new Rect2(266 - smsBgImage.getWidth() / 2 + 158, 160 - smsBgImage.getHeight() / 2 + 75, 94, 29);
		gold2Area = new Rect2(266 - smsBgImage.getWidth() / 2 + 158, 160 - smsBgImage.getHeight() / 2 + 114, 94, 29);
		closeArea = new Rect2(266 - smsBgImage.getWidth() / 2 + 235, 160 - smsBgImage.getHeight() / 2, 50, 50);
		selectedOption = -1;

		if (gunNumberImage == null) {
			gunNumberImage = Utils.loadImage("gun/shuzi");
		}
		gunNumberRect = new short[] { 246, 6, 100, 16 };

	}

	/**
	 * Recycles without null checks, so loadShopAssets() must have run first.
	 */
	public static void releaseShopAssets() {
		gold1Image.recycle();
		gold2Image.recycle();
		buy5Image.recycle();
		buy6Image.recycle();
		smsBgImage.recycle();
		gold1Image = null;
		gold2Image = null;
		buy5Image = null;
		buy6Image = null;
		smsBgImage = null;
		buyArea = null;
		gold2Area = null;
		gold1Area = null;
		closeArea = null;
		gunNumberImage.recycle();
		gunNumberImage = null;
		gunNumberRect = null;
	}

	/**
	 * Opening the panel pauses updateGame() and sends game touches to handlePanelTouch() until the
	 * close area is released.
	 */
	public static void openPanel() {
		panelOpen = true;
		panelTimer = 0;
		selectedOption = -1;
	}

	/**
	 * Both hit rectangles are offsets inside the message image drawn centred at (266, 160); the
	 * first closes the message in handleUiClick(), and drawMessage() blinks a button on the
	 * second.
	 */
	public static void loadSmsAssets() {
		sms01Image = Utils.loadImage("sms/01");
		sms02Image = Utils.loadImage("sms/02");
		sms03Image = Utils.loadImage("sms/03");
		sms03Image = Utils.loadImage("sms/03");

		smsGetImage = Utils.loadImage("sms/get");
		smsHitRects = new int[] { 266 - sms01Image.getWidth() / 2 + 265, 160 - sms01Image.getHeight() / 2 + 8, 27, 28 };

		menuHitRects = new int[] { 266 - sms01Image.getWidth() / 2 + 92, 160 - sms01Image.getHeight() / 2 + 248, 126, 58 };
		menuCommand = -1;
	}

	/**
	 * Closing the menu lets paint() update the screen again and returns presses to the screen.
	 */
	public static void clearSelection() {
		menuOpen = false;
		menuCommand = -1;
	}

	/**
	 * Runs one loading step per call and returns the new progress. Work is done only at progress
	 * 1, 15, 25, 59 and 80, in an order later steps rely on: the old level is unloaded before the
	 * new map loads, and the indices read at 25 are needed to load sprites at 59. Other values
	 * only advance the counter so the percentage keeps moving.
	 */
	private int loadStep() {
		if (loadProgress == 1) {
			unloadLevel(false);
			// At step 1 the sprites of the previous level, lastLoadId, are refreshed before the
			// background is released.
			if (lastLoadId != -1) {
				dataCache = AnimationData.getSequenceIndices(lastLoadId);
				AnimationData.updateSprites(dataCache, ConfigData.items, ConfigData.units);
			}
			StageState.releaseBackground();
			System.gc();
		} else if (loadProgress == 15) {
			TileMap tileMap = TileMap.getInstance();
			tileMap.load(loadArg, "data/m.bin");
			mapData = new TileSettings(tileMap);
		} else if (loadProgress == 20) {
		} else if (loadProgress == 25) {
			loadedData = AnimationData.getActiveIndices(loadArg);
		} else if (loadProgress == 59) {
			AnimationData.loadSprites("data/a.bin", loadedData, ConfigData.items, ConfigData.units);
			AnimationData.setSprites(ConfigData.units);
		} else if (loadProgress == 80) {
			ConfigData.loadStage(loadArg);
		}

		loadProgress++;
		return loadProgress;
	}

	/**
	 * Links all 220 slots in index order into the free list and empties the active list; actors[]
	 * must already be filled, because each slot's actor gets slot -1 here.
	 */
	private static void resetActorPool() {
		if (Debug.traceEnabled) {
			Debug.activeActorCount = 0;
		}
		for (int i = 0; i < 220; i++) {
			nextIndex[i] = (short) (i + 1);
			prevIndex[i] = (short) (i - 1);
			actors[i].slot = -1;
		}
		// End markers: slot 0 has no previous free slot and slot 219 no next one.
		prevIndex[0] = -1;
		nextIndex[219] = -1;
		activeHead = -1;
		freeHead = 0;
	}

	/**
	 * Syncs live actors with the view, then updates each active actor. A stage entry is wanted
	 * when its flag 0x4 is set, or when both its cell mask and its exact rectangle meet the view;
	 * wanted entries without an actor are spawned, and unwanted ones with an actor are removed and
	 * disposed.
	 */
	private static void updateActors() {
		long viewMask = buildCollisionMask(ViewState.viewRect);
		for (int slot = ConfigData.stageCount - 1; slot >= 0; slot--) {
			short flags = ConfigData.stageData[ConfigData.stageOffsets[slot] + 2];
			boolean alwaysActive = (flags & 0x4) == 4;
			// The cell mask is a quick test; the rectangle test from the entry's stored rectangle
			// settles the case.
			boolean inMask = ((actorMasks[slot] & viewMask) != 0L);
			boolean inView = (Utils.rectsIntersect(ViewState.viewRect, fillShortFieldsFromOffset(slot, Actor.sharedBufA)));
			boolean shouldBeActive = (alwaysActive || (inMask && inView));
			boolean shouldBeRemoved = !shouldBeActive;
			short dataSlot = actorSlots[slot];
			if (shouldBeActive) {// 进入屏幕
				if (dataSlot < 0) {
					Actor actor = spawnActor(slot, false);
					if (actor != null) {
						try {
							actor.reset();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (shouldBeRemoved) {
				if (dataSlot >= 0) {
					Actor actor = removeActor(dataSlot);
					if (actor != null) {
						actor.dispose();
					}
				}
				// Only when both bits 0x80 and 0x02 are set does an entry leaving the view get
				// tile attribute 2 written with bit 0x02 cleared.
				if ((flags & 0x82) == 130) {
					Actor.setTileAttr(slot, (short) 2, flags & ~2);
				}
			}
		}

		// drawIndex holds the next slot before tick() runs, because tick() may unlink the current
		// one. Screen 32 ticks every actor but the hero; screen 30 ticks only the first active
		// actor.
		for (int i = activeHead; i >= 0; i = drawIndex) {
			drawIndex = nextIndex[i];
			Actor actor = actors[i];
			actor.updateFrame();
			if (screenId == 32) {
				if (actor != hero) {
					actor.tick();
				}
			} else {
				actor.tick();
				if (screenId == 30) {
					break;
				}
			}
		}
	}

	/** Bitmask of the map cells covered by the rectangle. */
	public static long buildCollisionMask(short[] rect) {
		int rightBorder = (mapData.tileMap.fullW - 1 >> 8);
		int bottomBorder = (mapData.tileMap.fullH - 1 >> 8);
		int rightTile = rect[2] >> 8;
		if (rightTile > rightBorder) {
			rightTile = rightBorder;
		}
		int bottomTile = rect[3] >> 8;
		if (bottomTile > bottomBorder) {
			bottomTile = bottomBorder;
		}
		int topTile = rect[1] >> 8;
		if (topTile < 0) {
			topTile = 0;
		}
		int leftTile = rect[0] >> 8;
		if (leftTile < 0) {
			leftTile = 0;
		}
		int totalColumns = rightBorder + 1;
		long mask = 0L;
		long bit = 1L << (topTile * totalColumns);
		for (int r = topTile; r <= bottomTile; r++) {
			for (int c = leftTile; c <= rightTile; c++) {
				mask |= (bit << c);
			}
			bit <<= totalColumns;
		}

		return mask;
	}

	/**
	 * Takes the slot at the head of the free list, lets allocateActor() choose its class, and
	 * copies stage entry slot (from stageOffsets[slot] up to stageOffsets[slot + 1]) into attrsA.
	 * If spawnAt() accepts, the slot moves from the free head to the active head, is recorded in
	 * actorSlots and is returned; otherwise null is returned and the lists are left unchanged.
	 */
	public static Actor spawnActor(int slot, boolean force) {
		short actorId = (short) freeHead;
		allocateActor(slot, actorId, force);
		int actorCount = ConfigData.stageOffsets[slot + 1] - ConfigData.stageOffsets[slot];
		actors[actorId].attrsA = new short[actorCount];
		for (int i = 0; i < actors[actorId].attrsA.length; i++) {
			actors[actorId].attrsA[i] = ConfigData.stageData[ConfigData.stageOffsets[slot] + i];
		}
		Actor actor;
		if (actorId < 0) {
			actor = null;
		} else if (actors[actorId].spawnAt(actorId, slot, force)) {
			if (slot >= 0) {
				actorSlots[slot] = actorId;
			}
			freeHead = nextIndex[actorId];
			if (freeHead >= 0) {
				prevIndex[freeHead] = -1;
			}
			nextIndex[actorId] = activeHead;
			if (activeHead >= 0) {
				prevIndex[activeHead] = actorId;
			}
			activeHead = actorId;

			Debug.incrementActorCount();

			actor = actors[actorId];
		} else {
			actor = null;
		}
		return actor;
	}

	/**
	 * Only records the request; switchScreen() acts on it during the next paint.
	 */
	public static void setScreen(byte screenId) {
		MainCanvas.nextScreenId = screenId;
	}

	/**
	 * Picks the class for actors[slot] from the type id of stage entry dataIndex, or from
	 * pendingSlot when dataIndex is negative and force is set. Without force, an entry with flag
	 * 0x2 keeps the slot's current object.
	 */
	public static final void allocateActor(int dataIndex, int slot, boolean force) {
		if (dataIndex < 0 && !force) {
			return;
		}

		int typeId = pendingSlot;
		if (dataIndex >= 0) {
			short stageSettings = ConfigData.stageData[ConfigData.stageOffsets[
					dataIndex] + 2];
			if ((force || (stageSettings & 0x2) == 0)) {
				typeId = ConfigData.getFrameY(
						ConfigData.stageData[ConfigData.stageOffsets[dataIndex]
								+ 0]);
			} else {
				return;
			}
		}

		if (typeId < 0) {
		} else {
			// Type ids 1-5 give Player, 6-20 Shooter, 21-24 Bomber, 25-30 Hero, 31-40 Patroller
			// (also registered with PopupManager), 41-60 Banner; 0 and 71 or more give a plain
			// Actor unless the slot holds the hero, and 61-70 keep the current object.
			if (typeId >= 1 && typeId < 6) {
				actors[slot] = new Player();
			} else if (typeId >= 6 && typeId < 21) {
				actors[slot] = new Shooter();
			} else if (typeId >= 21 && typeId < 25) {
				actors[slot] = new Bomber();
			} else if (typeId >= 25 && typeId < 31) {
				actors[slot] = new Hero();
			} else if (typeId >= 31 && typeId < 41) {
				actors[slot] = new Patroller();
				PopupManager.addPopup((Patroller) actors[slot]);
			} else if (typeId >= 41 && typeId < 61) {
				actors[slot] = new Banner();
			} else if (typeId < 61 || typeId >= 71) {
				if (!(actors[slot] == hero)) {
					actors[slot] = new Actor();
				}
			}

			actors[slot].slot = -1;
			if (pendingSlot >= 0) {
				pendingSlot = -1;
			}
		}
	}

	/**
	 * Resets the clip to the full 533 x 320 canvas and fills it with rgb.
	 */
	public static void drawFrame(CanvasPainter g1, int rgb) {
		g1.setColor(rgb);
		g1.clipTo(0, 0, 533, 320);
		g1.fillRect(0, 0, 533, 320);
	}

	/**
	 * Drops the stage arrays and map data; deep also frees item and unit data. Loading step 1
	 * calls it with deep false.
	 */
	public static void unloadLevel(boolean deep) {
		ConfigData.stageData = null;
		ConfigData.stageOffsets = null;
		actorSlots = null;
		actorMasks = null;
		if (mapData != null) {
			mapData.tileMap.reset(deep);
		}
		releaseDataArrays(deep);
		System.gc();
	}

	public static short[] fillShortFieldsFromOffset(int slot, short[] out) {
		// Copies the four rectangle values stored at offset 10 of a stage entry into out, and
		// returns out. Callers pass the shared Actor.sharedBufA, so the result is only valid until
		// the next call.
		System.arraycopy(ConfigData.stageData, ConfigData.stageOffsets[slot] + 10, out, 0, 4);
		return out;
	}

	/**
	 * Works like spawnActor(), but uses stage entry slot only as the template and records the
	 * actor under entry pos, which is also written into attribute 1 before spawnAt().
	 */
	public static Actor spawnActorAt(int pos, int slot, boolean force) {
		short actorId = (short) freeHead;
		allocateActor(slot, actorId, force);
		int size = ConfigData.stageOffsets[slot + 1] - ConfigData.stageOffsets[slot];
		actors[actorId].attrsA = new short[size];
		for (int i = 0; i < actors[actorId].attrsA.length; i++) {
			actors[actorId].attrsA[i] = ConfigData.stageData[ConfigData.stageOffsets[slot] + i];
		}
		actors[actorId].setAttr((short) 1, pos);
		Actor actor;
		if (actorId < 0) {
			actor = null;
		} else if (actors[actorId].spawnAt(actorId, pos, force)) {
			if (pos >= 0) {
				actorSlots[pos] = actorId;
			}
			freeHead = nextIndex[actorId];
			if (freeHead >= 0) {
				prevIndex[freeHead] = -1;
			}
			nextIndex[actorId] = activeHead;
			if (activeHead >= 0) {
				prevIndex[activeHead] = actorId;
			}
			activeHead = actorId;
			Debug.incrementActorCount();
			actor = actors[actorId];
		} else {
			actor = null;
		}

		return actor;
	}

	/**
	 * Only a deep release frees item and unit objects and tile flags; otherwise it does nothing.
	 */
	public static void releaseDataArrays(boolean deep) {
		if (deep) {
			for (int i = 0; i < ConfigData.itemCount; i++) {
				if (ConfigData.items[i] != null) {
					ConfigData.items[i].releaseData();
					ConfigData.items[i] = null;
				}
			}
			for (int i = 0; i < ConfigData.units.length; i++) {
				if (ConfigData.units[i] != null) {
					ConfigData.units[i].release();
					ConfigData.units[i] = null;
				}
			}
			TileMap.flags = null;
		}
	}

	/**
	 * Always returns true after opening the menu with command screenId.
	 */
	public static boolean enterScreen(byte screenId) {
		showMenu(screenId);
		return true;
	}

	/**
	 * Handles HUD taps and returns true when the touch is consumed. actionType 0 is a press and 1
	 * a release, as sent by pointerPressed() and pointerReleased(). A release in run phase 0 skips
	 * the phase timer and places the phase 1 highlight.
	 */
	public static boolean handleTouchAction(int x, int y, int actionType) {
		boolean handled = true;
		if (actionType == 1 && runTutorial && runTutorialStep == 0) {
			runTutorialStep = 1;
			runTargetX = (hero.posX >> 8) - ViewState.offsetX + 100;
			runTargetY = (hero.posY >> 8) - ViewState.offsetY - 50;
		} else if (actionType == 0) {
			// Outside the run tutorial the pause button buys a full heal for 6000 of
			// StageState.fieldX when that is enough: 7500 becomes 1500 and a popup shows 6000;
			// with less the shop panel opens. At full health nothing happens, but the tap is still
			// consumed.
			if (!runTutorial && pauseButton.bounds.contains(x, y)) {
				if (hero.attrs[15] < hero.attrs[16]) {
					if (StageState.fieldX >= 6000) {
						hero.attrs[15] = hero.attrs[16];
						StageState.fieldX -= 6000;
						SaveSync.saveGameGold();
						addPopup(166, 290, 6000);
					} else {
						openPanel();
					}
				}
				return true;
			}

			if (menuButton.bounds.contains(x, y)) {
				setScreen((byte) 12);
				return true;
			}

			if (weaponButton.bounds.contains(x, y)) {
				// The weapon button cycles weaponSlot 0 to 3. It skips weapon 1 when machineGun is -1
				// and weapon 2 when shotGun is -1, and wraps past 3 back to 0. Run phases 10
				// and 14 do the same and also advance the phase.
				if (runTutorial && runTutorialStep == 10) {
					StageState.weaponSlot += 1;
					runTutorialStep += 1;
					if (StageState.weaponSlot == 1 && StageState.machineGun == -1) {
						StageState.weaponSlot += 1;
					}
					if (StageState.weaponSlot == 2 && StageState.shotGun == -1) {
						StageState.weaponSlot += 1;
					}
					if (StageState.weaponSlot > 3) {
						StageState.weaponSlot = 0;
					}
					return true;
				}
				if (runTutorial && runTutorialStep == 14) {
					StageState.weaponSlot += 1;
					runTutorialStep += 1;
					if (StageState.weaponSlot == 1 && StageState.machineGun == -1) {
						StageState.weaponSlot += 1;
					}
					if (StageState.weaponSlot == 2 && StageState.shotGun == -1) {
						StageState.weaponSlot += 1;
					}
					if (StageState.weaponSlot > 3) {
						StageState.weaponSlot = 0;
					}
					return true;
				}
				// In these run-tutorial phases a weapon tap is consumed without changing weapon.
				// In any other state the cycle runs: with machineGun -1 and shotGun 0, a tap from
				// slot 0 skips to 2, then goes to 3, then wraps to 0.
				if ((runTutorial && (runTutorialStep == 0 || runTutorialStep == 1 || runTutorialStep == 2))
						|| (runTutorial && (runTutorialStep == 3 || runTutorialStep == 4 || runTutorialStep == 5))
						|| (runTutorial && (runTutorialStep == 6 || runTutorialStep == 7 || runTutorialStep == 8))
						|| (runTutorial && (runTutorialStep == 9 || runTutorialStep == 11 || runTutorialStep == 12 || runTutorialStep == 13))
						|| (runTutorial && (runTutorialStep == 15))) {
					return true;
				} else {
					SoundManager.getInstance().play(11);
				}
				StageState.weaponSlot += 1;
				if (StageState.weaponSlot == 1 && StageState.machineGun == -1) {
					StageState.weaponSlot += 1;
				}
				if (StageState.weaponSlot == 2 && StageState.shotGun == -1) {
					StageState.weaponSlot += 1;
				}
				if (StageState.weaponSlot > 3) {
					StageState.weaponSlot = 0;
				}
				// At intro tutorial step 6 a weapon change starts the 50-frame countdown in
				// updateTutorial().
				if (tutorialStep == 6) {
					pendingTransition = true;
					transitionTimer = 0;
				}
				return true;
			}
			handled = false;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Later draws cover earlier ones: world, effect layers 1, 2, 0 and 4, bullets, HUD, then
	 * overlays and the shop panel. Effect layer 3 is drawn inside drawActors().
	 */
	public static void drawGameScreen(CanvasPainter g1) {
		drawWorld(g1);
		EffectManager.drawLayer(g1, 1);
		EffectManager.drawLayer(g1, 2);
		EffectManager.drawLayer(g1, 0);
		EffectManager.drawLayer(g1, 4);
		BulletPool.renderBullets(g1);
		drawHud(g1);
		StageState.drawGoBanner(g1);
		drawRunOverlay(g1);
		drawHint(g1);
		drawPopups(g1);
		drawBonusPanel(g1);
	}

	/**
	 * The level loaded so far becomes lastLoadId, so loading step 1 can refresh its sprites before
	 * switching to the loading screen.
	 */
	public static void setPendingScreen(int loadArg) {
		lastLoadId = MainCanvas.loadArg;
		MainCanvas.loadArg = loadArg;
		setScreen((byte) 7);
	}

	public static void addPopup(int x, int y, int value) {
		ScorePopup popup = new ScorePopup(x, y, value);
		popups.add(popup);
	}

	/**
	 * Besides drawing, refills ammo and advances the shotgun counter, so these counters move once
	 * per rendered game frame.
	 */
	public static void drawHud(CanvasPainter g1) {
		g1.drawBitmap(runBackground, 0, 320, 36);
		if (introDone) {
			g1.drawBitmap(pauseImage, menuButton.bounds.getCenterX(), menuButton.bounds.getCenterY(), 3);
		}
		g1.drawBitmap(gunImages[StageState.weaponSlot], weaponButton.bounds.getCenterX(), weaponButton.bounds.getCenterY(), 3);
		g1.drawBitmap(leiIcon, jumpButton.bounds.getCenterX(), jumpButton.bounds.getCenterY(), 6);
		g1.drawBitmap(comboImage, bombButton.bounds.getCenterX(), bombButton.bounds.getCenterY(), 6);
		Utils.drawNumberStringVertical(g1, numberFont, new StringBuilder(String.valueOf(StageState.bombCount)).toString(), 14, 13, comboFontColors, true);
		// HP bar is drawn clipped to the remaining health
		g1.clipTo(hpBar.bounds.getX(), hpBar.bounds.getY(), hpIcon.getWidth() * hero.attrs[15] / hero.attrs[16], hpBar.bounds.getHeight());
		g1.drawBitmap(hpIcon, hpBar.bounds.getCenterX(), hpBar.bounds.getCenterY(), 3);
		g1.clipTo(0, 0, 533, 320);
		if (StageState.weaponSlot < 3) {
			g1.scaleCanvas(0.6F, 0.6F, 447, 296);
			g1.drawBitmap(gunImages[StageState.weaponSlot], 483, 302, 3);
			g1.resetMatrix();
		}
		if (StageState.weaponSlot == 1) {
			// Each machine-gun round shows 2 px, so the full 75 rounds span 150 px.
			g1.clipTo(270, 293, StageState.machineGunAmmo * 2, 12);
			g1.drawBitmap(machBulletImages[StageState.machineGun], 271, 305, 36);
			g1.clipTo(0, 0, 533, 320);
		}
		if (StageState.weaponSlot == 2) {
			// shotGunAmmo counts up from a negative value toward 0, one step every 19 frames.
			// shotGunAmmo + 5 icons are drawn, so -5 shows none.
			for (int i = 0; i < StageState.shotGunAmmo + 5; i++) {
				g1.drawBitmap(shotBulletImages[StageState.shotGun], i * 29 + 271, 310, 36);
			}
		}
		if (bonusActive) {
			// While a bonus is active, machineGunAmmo refills by one per frame up to its cap of 75.
			// The bonus ends once the counter is full.
			if (StageState.machineGunAmmo < 75) {
				StageState.machineGunAmmo++;
				bonusTimer = 0;
				if (StageState.machineGunAmmo >= 75) {
					StageState.machineGunAmmo = 75;
				}
			} else {
				bonusActive = false;
				bonusTimer = 0;
			}
		}
		bonusFrame++;
		if (bonusFrame > 18 && StageState.shotGunAmmo < 0) {
			StageState.shotGunAmmo++;
			bonusFrame = 0;
		}
	}

	/**
	 * Removes the actor from the active list, updating activeHead if it was first, and pushes the
	 * slot onto the front of the free list. If clearSlot() fails, the lists are left unchanged and
	 * null is returned.
	 */
	public static Actor removeActor(int slot) {
		int dataIndex = actors[slot].dataIndex;
		Actor actor;
		if (actors[slot].clearSlot()) {
			if (dataIndex >= 0) {
				actorSlots[dataIndex] = -1;
			}
			if (prevIndex[slot] >= 0) {
				nextIndex[prevIndex[slot]] = nextIndex[slot];
			} else {
				activeHead = nextIndex[slot];
			}
			if (nextIndex[slot] >= 0) {
				prevIndex[nextIndex[slot]] = prevIndex[slot];
			}
			prevIndex[slot] = -1;
			nextIndex[slot] = freeHead;
			if (freeHead >= 0) {
				prevIndex[freeHead] = (short) slot;
			}
			freeHead = (short) slot;
			Debug.activeActorCount--;
			if (Debug.traceEnabled) {
				Debug.trace(" -- _active_actors_count " + Debug.activeActorCount);
			}
			actor = actors[slot];
		} else {
			actor = null;
		}
		return actor;
	}

	/**
	 * Units are set before any actor draws so frames come from the current level's sprites.
	 */
	public static void drawWorld(CanvasPainter g1) {
		AnimationData.setSprites(ConfigData.units);
		drawActors(g1);
	}

	/**
	 * Spawns count actors from spawnTableAlt after the stage's own entries, as spawnWave() does,
	 * but all in mode 0 with an entry delay of 1.
	 */
	public static void spawnFixedActors(int count) {
		for (int i = ConfigData.stageCount; i < ConfigData.stageCount + count; i++) {
			Actor actor = spawnActorAt(i, spawnTableAlt[i - ConfigData.stageCount], false);
			if (actor != null) {
				actor.setMode((byte) 0);
				actor.setEntryDelay(1);
				actor.reset();
				actor.removeState(-2147483616);
				actor.addState(-2147483640);
			} else {
				System.out.println("对象创建失败");
			}
		}
	}

	/** Sorts the visible actors by draw layer and draws them. */
	public static void drawActors(CanvasPainter g1) {
		int slot = activeHead;
		int head = -1;
		// Builds a singly linked draw order in drawOrder by insertion: the walk stops at the first
		// actor whose layer is not below the new one, so an actor goes in front of others of its
		// layer. Actors with a negative layer or without that state are not drawn.
		for (; slot >= 0; slot = nextIndex[slot]) {
			int layer = actors[slot].drawLayer;
			if (layer >= 0 && actors[slot].hasState(-2147483640)) {
				int prev = -1;
				int cur;
				int next;
				for (cur = head; cur >= 0 && actors[cur].drawLayer < layer; cur = next) {
					next = drawOrder[cur];
					prev = cur;
				}
				if (prev < 0) {
					head = slot;
				} else {
					drawOrder[prev] = slot;
				}
				drawOrder[slot] = cur;
			}
		}
		drawIndex = head;
		while (drawIndex >= 0) {
			// Effect layer 3 is drawn just before each GameScene actor, so those effects sit under
			// it and over lower layers.
			if (actors[drawIndex] instanceof GameScene) {
				EffectManager.drawLayer(g1, 3);
			}
			actors[drawIndex].draw(g1);
			drawIndex = drawOrder[drawIndex];
		}
	}

	/**
	 * While menuOpen, paint() stops updating the screen and pointerPressed() sends presses to
	 * handleUiClick().
	 */
	public static void showMenu(int menuCommand) {
		MainCanvas.menuCommand = menuCommand;
		menuOpen = true;
	}

	/**
	 * Restarts the 10-frame flash of the attack hint from drawHint().
	 */
	public static void showHint(int hintX, int hintY) {
		hintTimer = 0;
		hintVisible = true;
		MainCanvas.hintX = hintX;
		MainCanvas.hintY = hintY;
	}

	/**
	 * Draws the run-tutorial hints for the current phase. Phases 1 to 4 darken the whole screen
	 * except a 50 x 60 window around runTargetX, runTargetY, using four clipped fills of
	 * translucent black.
	 */
	public static void drawRunOverlay(CanvasPainter g1) {
		if (!runTutorial) {
		} else {
			if (runTutorialStep == 0) {
				g1.drawBitmap(buHpImage, buHpPos[0], buHpPos[1], 0x14);
				g1.drawBitmap(curGunImage, changeRunPos[0], changeRunPos[1], 0x14);
				g1.drawBitmap(curHpImage, curGunPos[0], curGunPos[1], 0x14);
			} else if (runTutorialStep == 1) {
				g1.clipTo(0, 0, 533, runTargetY - 10);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);
				g1.clipTo(0, (runTargetY + 50), 533, 320);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);
				g1.clipTo(0, (runTargetY - 10), (runTargetX - 25), 60);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo((runTargetX + 25), (runTargetY - 10), 533, 60);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);
				g1.clipTo(0, 0, 533, 320);

				// blinkTimer runs 1 to 11; the arrow sits 5 px right for 6 frames and 5 px left
				// for 5, so it seems to nudge. Phases 2 and 4 turn it 180 degrees and show the
				// left-hand touch image.
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}
				blinkTimer += 1;
				if (blinkTimer > 5) {
					g1.drawBitmap(goImage, runTargetX + 5, runTargetY, 17);
				} else {
					g1.drawBitmap(goImage, runTargetX - 5, runTargetY, 17);
				}
				g1.drawBitmap(runTouchRightImage, runTargetX, runTargetY, 33);
			} else if (runTutorialStep == 2) {
				g1.clipTo(0, 0, 533, runTargetY - 10);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo(0, (runTargetY + 50), 533, 320);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo(0, (runTargetY - 10), (runTargetX - 25), 60);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo((runTargetX + 25), (runTargetY - 10), 533, 60);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo(0, 0, 533, 320);

				if (blinkTimer > 10) {
					blinkTimer = 0;
				}
				blinkTimer += 1;
				if (blinkTimer > 5) {
					g1.drawRotatedBitmapAt(goImage, runTargetX + 5, runTargetY, 180, 17);
				} else {
					g1.drawRotatedBitmapAt(goImage, runTargetX - 5, runTargetY, 180, 17);
				}
				g1.drawBitmap(runTouchLeftImage, runTargetX, runTargetY, 33);
			} else if (runTutorialStep == 3) {
				g1.clipTo(0, 0, 533, runTargetY - 10);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo(0, (runTargetY + 50), 533, 320);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo(0, (runTargetY - 10), (runTargetX - 25), 60);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo((runTargetX + 25), (runTargetY - 10), 533, 60);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);
				g1.clipTo(0, 0, 533, 320);

				if (blinkTimer > 10) {
					blinkTimer = 0;
				}
				blinkTimer += 1;
				if (blinkTimer > 5) {
					g1.drawBitmap(goImage, runTargetX + 5, runTargetY, 17);
				} else {
					g1.drawBitmap(goImage, runTargetX - 5, runTargetY, 17);
				}
				g1.drawBitmap(runDtouchRightImage, runTargetX, runTargetY, 33);
			} else if (runTutorialStep == 4) {
				g1.clipTo(0, 0, 533, runTargetY - 10);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo(0, (runTargetY + 50), 533, 320);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo(0, (runTargetY - 10), (runTargetX - 25), 60);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);

				g1.clipTo((runTargetX + 25), (runTargetY - 10), 533, 60);
				Utils.fillRect(g1, 0, 0, 533, 320, 0x50000000);
				g1.clipTo(0, 0, 533, 320);

				if (blinkTimer > 10) {
					blinkTimer = 0;
				}
				blinkTimer += 1;
				if (blinkTimer > 5) {
					g1.drawRotatedBitmapAt(goImage, runTargetX + 5, runTargetY, 180, 17);
				} else {
					g1.drawRotatedBitmapAt(goImage, runTargetX - 5, runTargetY, 180, 17);
				}
				g1.drawBitmap(runDtouchLeftImage, runTargetX, runTargetY, 33);
			} else {
				if (runTutorialStep == 6) {
					g1.drawBitmap(runShootImage, runTargetX, runTargetY, 33);
				} else if (runTutorialStep == 10) {
					g1.drawBitmap(changeRunImage, changeRunPos[0], changeRunPos[1], 0x14);
					weaponSprite.draw(g1);
				} else if (runTutorialStep == 14) {
					g1.drawBitmap(changeRunImage, changeRunPos[0], changeRunPos[1], 0x14);
					weaponSprite.draw(g1);
				} else if (runTutorialStep == 15) {
					g1.drawBitmap(runLeiImage, 266, 50, 17);
				}
			}
		}
	}

	/**
	 * Only used while the menu is open. A press on the first rectangle closes the message, and for
	 * command 4 it also requests screen 9; a press on the second passes menuCommand to the dialog,
	 * whose result handleDialogResult() applies. Presses elsewhere leave the message open.
	 */
	public static void handleUiClick(int x, int y) {
		boolean rect = Utils.pointInIntRect(smsHitRects, x, y);
		if (rect) {
			switch (menuCommand) {
			case 4:
				setScreen((byte) 9);
				GameScene.retryQueued = false;
				break;

			default:
				break;
			}
			clearSelection();
		} else if (Utils.pointInIntRect(menuHitRects, x, y)) {
			dialog.setState((byte) menuCommand);
			clearSelection();
		}

	}

	/**
	 * The hint lasts 10 frames and is hidden when the timer is a multiple of 3, so it shows on
	 * frames 1, 2, 4, 5, 7, 8 and 10.
	 */
	public static void drawHint(CanvasPainter g1) {
		if (hintVisible) {
			hintTimer += 1;
			if (hintTimer > 10) {
				resetHint();
			} else if (hintTimer % 3 != 0) {
				g1.drawBitmap(attackDisImage, 266, 80, 3);
			}
		}
	}

	public static void drawPopups(CanvasPainter g1) {
		for (int i = 0; i < popups.size(); i++) {
			((ScorePopup) popups.get(i)).draw(g1);
		}
	}

	/**
	 * Drawn only while shopOpen: the StageState.fieldX counter, and with panelOpen the shop
	 * background and the pressed image for selectedOption.
	 */
	public static void drawBonusPanel(CanvasPainter g1) {
		if (!shopOpen) {

		} else {
			g1.drawBitmap(uiBsImage, gunNumberRect[0], -2, 24);

			Utils.drawNumberStringVertical(g1, gunNumberImage, StageState.fieldX + "", 12, 16, gunNumberRect, true);
			if (panelOpen) {
				g1.drawBitmap(smsBgImage, 266, 160, 3);
				switch (selectedOption) {
				case 0:
					g1.drawBitmap(buy5Image, gold1Area.getCenterX(), gold1Area.getCenterY(), 3);
					break;
				case 1:
					g1.drawBitmap(buy6Image, gold2Area.getCenterX(), gold2Area.getCenterY(), 3);
					break;
				}
			}
		}
	}

	/**
	 * Commands 0, 3 and 4 choose the message image; smsFrame cycles 1 to 5, and the button image
	 * on the second rectangle shows on frames 3 to 5.
	 */
	public static void drawMessage(CanvasPainter g1) {
		switch (menuCommand) {
		case 0:
			g1.drawBitmap(sms01Image, 266, 160, 3);
			break;
		case 3:
			g1.drawBitmap(sms03Image, 266, 160, 3);
			break;
		case 4:
			g1.drawBitmap(sms02Image, 266, 160, 3);
			break;
		}
		if (smsFrame > 4) {
			smsFrame = 0;
		}
		smsFrame += 1;
		if (smsFrame > 2) {
			g1.drawBitmap(smsGetImage, menuHitRects[0] + menuHitRects[2] / 2, menuHitRects[1] + menuHitRects[3] / 2, 3);
		}
	}

	/**
	 * Each image or sprite loads only if its field is null, so repeat calls keep what is loaded;
	 * the colour table is read again on every call.
	 */
	public static void loadGameSprites() {
		if (runBossTkImage == null) {
			runBossTkImage = Utils.loadImage("run/boss_tk");
		}
		if (runBossTImage == null) {
			runBossTImage = Utils.loadImage("run/boss_t");
		}
		if (runBackground == null) {
			runBackground = Utils.loadImage("run/run_di");
		}
		if (pauseImage == null) {
			pauseImage = Utils.loadImage("run/pause");
		}

		if (comboImage == null) {
			comboImage = Utils.loadImage("run/cheng");
		}
		if (numberFont == null) {
			numberFont = Utils.loadImage("run/num");
		}
		if (attackDisImage == null) {
			attackDisImage = Utils.loadImage("attackdis");
		}
		if (gunImages == null) {
			gunImages = new BitmapHolder[4];
			// Gun icon names depend on the current selection, so these images stay correct only
			// while handGun, machineGun and shotGun match the values at load time.
			gunImages[0] = Utils.loadImage("run/gun0" + (int) StageState.handGun);
			gunImages[1] = Utils.loadImage("run/gun1" + (int) StageState.machineGun);
			gunImages[2] = Utils.loadImage("run/gun2" + (int) StageState.shotGun);
			gunImages[3] = Utils.loadImage("run/gun3");
		}
		if (leiIcon == null) {
			leiIcon = Utils.loadImage("run/icon_lei");
		}
		if (hpIcon == null) {
			hpIcon = Utils.loadImage("run/xue");
		}
		if (menuButton == null) {
			menuButton = new TextSprite(2, 3);
		}
		if (weaponButton == null) {
			weaponButton = new TextSprite(2, 2);
		}
		if (jumpButton == null) {
			jumpButton = new TextSprite(2, 6);
		}

		if (skillButton == null) {
			skillButton = new TextSprite(2, 4);
		}

		if (hpBar == null) {
			hpBar = new TextSprite(2, 5);
		}
		if (pauseButton == null) {
			pauseButton = new TextSprite(2, 7);
		}
		if (bombButton == null) {
			bombButton = new TextSprite(2, 8);
		}

		// Layout data (2, 9) is passed as the colour table for the bomb counter digits in
		// drawHud().
		comboFontColors = SpriteData.getRectData(2, 9);

		if (hurtImage == null) {
			hurtImage = Utils.loadImage("hurt");
		}

		if (bulletImages == null) {
			bulletImages = new BitmapHolder[3];
			for (int j = 0; j < bulletImages.length; j++) {
				bulletImages[j] = Utils.loadImage("zidan" + j);
			}
		}

		if (machBulletImages == null) {
			machBulletImages = new BitmapHolder[3];
			for (int j = 0; j < machBulletImages.length; j++) {
				machBulletImages[j] = Utils.loadImage("run/mach_bullet" + j);
			}
		}

		if (shotBulletImages == null) {
			shotBulletImages = new BitmapHolder[2];
			for (int j = 0; j < shotBulletImages.length; j++) {
				shotBulletImages[j] = Utils.loadImage("run/shot_bullet" + j);
			}
		}
	}

	/**
	 * Recycles without null checks, so loadGameSprites() must have run since the last unload.
	 */
	public static void unloadGameSprites() {
		runBossTImage.recycle();
		runBossTImage = null;

		runBossTkImage.recycle();
		runBossTkImage = null;
		runBackground.recycle();
		runBackground = null;

		pauseImage.recycle();
		pauseImage = null;

		for (int i = 0; i < gunImages.length; i++) {
			if (gunImages[i] != null) {
				gunImages[i].recycle();
				gunImages[i] = null;
			}
		}
		gunImages = null;

		leiIcon.recycle();
		leiIcon = null;

		hpIcon.recycle();
		hpIcon = null;
		menuButton.dispose();
		menuButton = null;

		weaponButton.dispose();
		weaponButton = null;

		jumpButton.dispose();
		jumpButton = null;

		skillButton.dispose();
		skillButton = null;

		hpBar.dispose();
		hpBar = null;

		pauseButton.dispose();
		pauseButton = null;

		hurtImage.recycle();
		hurtImage = null;

		bombButton.dispose();
		bombButton = null;
		comboFontColors = null;

		numberFont.recycle();
		numberFont = null;

		comboImage.recycle();
		comboImage = null;

		for (int i = 0; i < bulletImages.length; i++) {
			bulletImages[i].recycle();
			bulletImages[i] = null;
		}
		bulletImages = null;
		for (int i = 0; i < machBulletImages.length; i++) {
			machBulletImages[i].recycle();
			machBulletImages[i] = null;
		}
		machBulletImages = null;

		machBulletImages = null;
		for (int i = 0; i < shotBulletImages.length; i++) {
			shotBulletImages[i].recycle();
			shotBulletImages[i] = null;
		}
		shotBulletImages = null;
	}

	/**
	 * Frees level data, HUD images, effects, popups and bullets; the run-tutorial step does
	 * something only while runTutorial is set, and the shop step needs loadShopAssets() to have
	 * run.
	 */
	public static void releaseAll() {
		unloadLevel(true);
		unloadGameSprites();
		EffectManager.clearAll();
		PopupManager.clearPopups();
		BulletPool.clearBullets();
		unloadRunAssets();
		releaseShopAssets();
	}

	/**
	 * Clearing running ends the loop in run() on its next check.
	 */
	public static void stopGame() {
		running = false;
		GameActivity.instance.exitApp();
		GameActivity.instance.shutdown(true);
	}

	/**
	 * Called by updateLoading() once progress reaches 99, and again every frame until the
	 * requested screen switch happens. It resets per-level counters and ammo, loads popup and shop
	 * images, and starts the run tutorial when level 0 is loaded.
	 */
	public static void initLevel() {
		StageState.resetCounters();
		Player.prevX = 0;
		Player.lastX = 0;
		Player.deltaX = 0;
		StageState.weaponSlot = 0;

		GameScene.flashing = false;
		GameScene.flashTicks = 0;
		StageState.fieldY = 0;
		StageState.hitCount = 0;
		StageState.idleTicks = 0;
		StageState.jumpHeight = 0;

		StageState.machineGunAmmo = 75;
		bonusActive = false;
		StageState.shotGunAmmo = 0;
		StageState.hasNextStage = false;
		StageState.transitionActive = false;

		initPopups();
		loadShopAssets();

		// Level 0 is the run tutorial. It saves the player's gun selection into the saved
		// fields and forces a fixed selection; unloadRunAssets() restores it.
		if (loadArg == 0) {
			runTutorial = true;
			runTutorialStep = 0;
			StageState.savedMachineGun = StageState.machineGun;
			StageState.savedHandGun = StageState.handGun;
			StageState.savedShotGun = StageState.shotGun;
			StageState.machineGun = 1;
			StageState.handGun = 0;
			StageState.shotGun = -1;
		} else {
			runTutorial = false;
			runTutorialStep = -1;
		}

		ViewState.reset();
		StageState.resetCounters();
		// PopupManager starts with true only while dieCount is 0 or 1.
		if (StageState.dieCount <= 1) {
			PopupManager.start(true);
		} else {
			PopupManager.start(false);
		}
		EffectManager.clearIfNotEmpty();
		BulletPool.clearIfNonEmpty();
		// lastScreenId chooses the restart: 0 builds the level, calls hero.onCreate() and goes to
		// the intro tutorial (15) until introDone is set, then to the game (8); 1 and 2 build it
		// and go to 8. Screen 30 keeps cases 0 and 1 from switching. Any other value builds
		// nothing and leaves the screen unchanged.
		switch (lastScreenId) {
		case 0:
			resetLevel();
			hero.onCreate();
			if (screenId != 30) {
				if (!introDone) {
					setScreen((byte) 15);
				} else {
					setScreen((byte) 8);
				}

				// Death counts 0 to 3 all play sound 3; higher counts play none.
				switch (StageState.dieCount) {
				case 0:
					SoundManager.getInstance().play(3);
					break;
				case 1:
					SoundManager.getInstance().play(3);
					break;
				case 2:
					SoundManager.getInstance().play(3);
					break;
				case 3:
					SoundManager.getInstance().play(3);
					break;
				}
			}
			break;
		case 1:
			resetLevel();
			if (screenId != 30) {
				setScreen((byte) 8);
			}
			break;
		case 2:
			resetLevel();
			setScreen((byte) 8);
			break;
		}
		InputState.reset();
	}

	/**
	 * The order matters: resetActors() fills the slots that resetActorPool() relinks, the cell
	 * masks must exist before updateActors() tests them, and stage entry stageIndex (kept at 0
	 * here) is spawned with force before the first pass.
	 */
	public static void resetLevel() {
		resetActors();
		resetActorPool();
		for (int i = 0; i < ConfigData.stageCount; i++) {
			actorSlots[i] = (short) -1;
			fillShortFieldsFromOffset(i, Actor.sharedBufA);
			actorMasks[i] = buildCollisionMask(Actor.sharedBufA);
		}
		spawnActor(stageIndex, true);
		hero.reset();
		updateActors();
	}

	/**
	 * Runs one actor pass; the game and tutorial updates call it every frame.
	 */
	public static void flushActors() {
		updateActors();
		actorsEnabled = false;
	}

	/**
	 * Enters the intro tutorial screen with the circle hint at (346, 240) and loads the seven step
	 * images.
	 */
	public void loadTutorial() {
		ViewState.reset();
		StageState.resetCounters();
		loadGameSprites();
		hero.loadAssets();
		tutorialStep = 0;
		studyImages = new BitmapHolder[7];
		for (int i = 0; i < studyImages.length; i++) {
			studyImages[i] = Utils.loadImage("study/" + (i + 1));
		}
		shouImage = Utils.loadImage("study/shou");
		quanImage = Utils.loadImage("study/quan");
		menuTargetX = 346;
		menuX = 346;
		menuTargetY = 240;
		menuY = 240;
		menuDragging = false;
		ViewState.updateRect();
		// The tutorial forces gun selection 0/0/0. The real values are restored when the
		// transition completes in updateTutorial().
		savedHandGun = StageState.handGun;
		savedMachineGun = StageState.machineGun;
		savedShotGun = StageState.shotGun;
		StageState.handGun = 0;
		StageState.machineGun = 0;
		StageState.shotGun = 0;
	}

	/**
	 * Releases the tutorial images; tutorialStep -1 marks the intro tutorial as inactive.
	 */
	public void unloadTutorial() {
		StageState.releaseGoImage();
		if (studyImages != null) {
			for (int i = 0; i < studyImages.length; i++) {
				if (studyImages[i] != null) {
					studyImages[i].recycle();
					studyImages[i] = null;
				}
			}
			studyImages = null;
		}
		if (shouImage != null) {
			shouImage.recycle();
			shouImage = null;
		}
		if (quanImage != null) {
			quanImage.recycle();
			quanImage = null;
		}
		tutorialStep = -1;
	}

	/**
	 * Step 0 ends when the hero passes x 346 to the right, and the hint moves to x 186; step 1
	 * ends when it passes that to the left, and the hint moves to x 266. Each change calls
	 * hero.act(0, -1, true).
	 */
	public void updateTutorial() {
		flushActors();
		EffectManager.updateLayer(1);
		EffectManager.updateLayer(2);
		EffectManager.updateLayer(0);
		EffectManager.updateLayer(3);
		BulletPool.updateBullets();

		if (tutorialStep == 0 && hero.posX >> 8 > menuTargetX) {
			tutorialStep = 1;
			menuDragging = false;
			menuTargetX = 186;
			menuX = 186;
			menuTargetY = 240;
			menuY = 240;
			hero.act(0, -1, true);
		}
		if (tutorialStep == 1 && hero.posX >> 8 < menuTargetX) {
			tutorialStep = 2;
			menuDragging = false;
			menuTargetX = 266;
			menuX = 266;
			menuTargetY = 240;
			menuY = 240;

			hero.act(0, -1, true);
		}
		// 50 frames after the weapon tap, the real guns come back, the intro is marked done and
		// saved, and level 0 starts loading.
		if (pendingTransition) {
			transitionTimer += 1;
			if (transitionTimer > 50) {
				StageState.handGun = savedHandGun;
				StageState.machineGun = savedMachineGun;
				StageState.shotGun = savedShotGun;
				introDone = true;
				SaveSync.saveStudy();
				setPendingScreen(0);
				setScreen((byte) 7);
			}
		}
	}

	/**
	 * Runs on each paint while a dialog exists. getState() 1 applies the reward for
	 * getPendingState() 0 to 4, and getState() 2 acts only on pending state 4, which requests
	 * screen 9. Either way reset() follows, so a result is applied once.
	 */
	public void handleDialogResult() {
		if (dialog != null) {
			if (dialog.getState() == 1) {
				switch (dialog.getPendingState()) {
				case 0:
					bossDefeated = true;
					StageState.bombCount += 3;
					GunManager.unlockedFlags[1] = true;
					SaveSync.savePay();
					SaveSync.saveGunOpen();
					setScreen((byte) 6);
					break;
				case 1:
					StageState.fieldX += 60000;
					SaveSync.saveGameGold();
					break;
				case 2:
					StageState.fieldX += 50000;
					SaveSync.saveGameGold();
					break;
				case 3:
					StageState.bombCount += 15;
					SaveSync.savePay();
					break;
				// Pending state 4 restores full health, adds two bombs and clears retryQueued.
				case 4: {
					GameScene.retryQueued = false;
					StageState.bombCount += 2;
					SaveSync.savePay();
					hero.attrs[15] = hero.attrs[16];
					hero.act(0, -1, true);
					break;
				}
				}
				dialog.reset();
			} else if (dialog.getState() == 2) {
				switch (dialog.getPendingState()) {
				case 4:
					setScreen((byte) 9);
					GameScene.retryQueued = false;
					break;
				}
				dialog.reset();
			}
		}
	}

	/**
	 * Drags go to the current screen as action 2, but not while a switch is pending or the menu is
	 * open.
	 */
	@Override
	public void pointerDragged(int x, int y) {
		if (nextScreenId == screenId && !menuOpen && currentScreen != null) {
			currentScreen.onTouch(x, y, (byte) 2);
		}
	}

	/**
	 * Screens 7, 8 and 15 have touch handlers; other ids ignore touches.
	 */
	@Override
	public void onTouch(int x, int y, byte action) {
		switch (screenId) {
		case 7:
			handleLoadingTouch(x, y, (int) action);
			break;
		case 8:
			handleGameTouch(x, y, action);
			break;
		case 15:
			handleTutorialTouch(x, y, action);
			break;
		default:
			break;
		}
	}

	public void handleLoadingTouch(int x, int y, int action) {
	}

	/**
	 * Game logic runs inside paint(): it clears the frame, applies dialog results, switches
	 * screens, updates (unless a dialog or the menu is showing), renders, and draws the menu
	 * message on top.
	 */
	@Override
	protected void paint(CanvasPainter g1) {
		boolean dialogShowing = false;
		drawFrame(g1, 0);
		painter = g1;
		if (dialog != null) {
			handleDialogResult();
			dialogShowing = dialog.isActive();
		}
		switchScreen();
		if (currentScreen != null) {
			if (!dialogShowing && !menuOpen) {
				currentScreen.update();
			}
			currentScreen.render(g1);
		}
		if (menuOpen) {
			drawMessage(g1);
		}
	}

	@Override
	public void keyPressed(int keyCode) {
		// Each key sets its own bit in lastState. Key-down uses the absolute key code.
		InputState.lastState = InputState.keyMask(Math.abs(keyCode)) | InputState.lastState;
	}

	/**
	 * Presses are dropped while a switch is pending; an open menu takes them before the screen.
	 */
	@Override
	protected void pointerPressed(int x, int y) {
		if (nextScreenId == screenId) {
			if (menuOpen) {
				handleUiClick(x, y);
			} else if (currentScreen != null) {
				currentScreen.onTouch(x, y, (byte) 0);
			}
		}
	}

	/**
	 * The shop panel takes all touches while open; otherwise HUD buttons come first, and the hero
	 * gets what they do not consume.
	 */
	public void handleGameTouch(int x, int y, int action) {
		if (panelOpen) {
			handlePanelTouch(x, y, action);
		} else if (!handleTouchAction(x, y, action)) {
			hero.onTouchEvent(x, y, action);
		}
	}

	@Override
	public void render(CanvasPainter g1) {
		switch (screenId) {
		case 7:
			drawLoading(g1);
			break;
		case 8:
			drawGameScreen(g1);
			break;
		case 15:
			drawTutorial(g1);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the key's bit from lastState.
	 */
	@Override
	public void keyReleased(int keyCode) {
		InputState.lastState = ~InputState.keyMask(keyCode) & InputState.lastState;
	}

	/**
	 * Releases go to the current screen as action 1, on the same terms as drags.
	 */
	@Override
	protected void pointerReleased(int x, int y) {
		if (nextScreenId == screenId && !menuOpen && currentScreen != null) {
			currentScreen.onTouch(x, y, (byte) 1);
		}
	}

	/**
	 * The ring turns 15 degrees per frame, and the percentage is loadProgress itself, since
	 * loading ends at 99. loadFrame cycles 1 to 16, showing one dot for 1-5, two for 6-10 and
	 * three for 11-16.
	 */
	public void drawLoading(CanvasPainter g1) {
		drawFrame(g1, 0);
		g1.drawRotatedBitmap(loadRingImage, 383.0F, 260.0F, rotationAngle, 3);
		if (rotationAngle < 360) {
			rotationAngle += 15;
		} else {
			rotationAngle = 0;
		}
		Utils.drawNumberString(g1, loadNumberImage, new StringBuilder(String.valueOf(loadProgress)).toString(), 16, 20, barRect);
		g1.drawBitmap(loadPercentImage, barRect[0] + barRect[2] + 5, barRect[1] + barRect[3] / 2, 6);
		g1.drawBitmap(loadingImage, 473, 310, 40);
		if (loadFrame > 15) {
			loadFrame = 0;
		}
		loadFrame++;
		if (loadFrame > 10) {
			g1.drawBitmap(loadDotImage, 478, 310, 36);
			g1.drawBitmap(loadDotImage, 487, 310, 36);
			g1.drawBitmap(loadDotImage, 496, 310, 36);
		} else if (loadFrame > 5) {
			g1.drawBitmap(loadDotImage, 478, 310, 36);
			g1.drawBitmap(loadDotImage, 487, 310, 36);
		} else {
			g1.drawBitmap(loadDotImage, 478, 310, 36);
		}
	}

	/**
	 * Step 0 accepts presses only at or right of the hero, step 1 only at or left of it, and both
	 * only at y 220 or below; other presses and drags return before the hero sees them. At step 6
	 * the HUD handler gets the touch first, so the weapon button can start the transition.
	 */
	public void handleTutorialTouch(int x, int y, int action) {
		if (action == 1) {
			menuDragging = false;
		} else if (action == 0) {
			if (tutorialStep == 0) {
				if (x < hero.posX >> 8 || y < 220) {
					return;
				}
				menuDragging = true;
				menuX = x;
				menuY = y;
			}
			if (tutorialStep == 1) {
				if (x > hero.posX >> 8 || y < 220) {
					return;
				}
				menuDragging = true;
				menuX = x;
				menuY = y;
			}
		} else {
			if (tutorialStep == 0 && (x < hero.posX >> 8 || y < 220)) {
				menuDragging = false;
				return;
			}
			if (tutorialStep == 1 && (x > hero.posX >> 8 || y < 220)) {
				menuDragging = false;
				return;
			}
		}
		if (tutorialStep != 6 || !handleTouchAction(x, y, action)) {
			hero.onTouchEvent(x, y, action);
		}
	}

	@Override
	public void hideNotify() {
		// Clearing running and gameThread ends the loop in run(), even when showNotify() sets
		// running again first. Because paused is true, run() skips shutdown, and showNotify()
		// starts a new thread.
		running = false;
		paused = true;
		if (gameThread != null) {
			gameThread = null;
			if (soundManager != null) {
				SoundManager.getInstance().pauseMusic();
			}
		}
	}

	/**
	 * Press and drag only mark the option under the finger. A release sets dialog state 2 over
	 * gold1Area or 1 over gold2Area, or closes the panel over closeArea.
	 */
	public void handlePanelTouch(int x, int y, int action) {
		switch (action) {
		case 0:
			if (gold1Area.contains(x, y)) {
				selectedOption = 0;
				break;
			}
			if (gold2Area.contains(x, y)) {
				selectedOption = 1;
				break;
			}
			selectedOption = -1;
			break;
		case 1:
			selectedOption = -1;
			if (gold1Area.contains(x, y)) {
				dialog.setState((byte) 2);
				break;
			}
			if (gold2Area.contains(x, y)) {
				dialog.setState((byte) 1);
				break;
			}
			if (closeArea.contains(x, y)) {
				panelOpen = false;
			}
			break;
		case 2:
			if (gold1Area.contains(x, y)) {
				selectedOption = 0;
				break;
			}
			if (gold2Area.contains(x, y)) {
				selectedOption = 1;
				break;
			}
			selectedOption = -1;
			break;
		default:
			break;
		}
	}

	/**
	 * A new thread starts only when hideNotify() cleared the old one, so two loops never run at
	 * once.
	 */
	@Override
	public void showNotify() {
		running = true;
		paused = false;
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
			if (soundManager != null) {
				SoundManager.getInstance().resumeMusic();
			}
		}
	}

	/**
	 * Steps 0 and 1 pulse the circle through menuScales while a drag is held and hold it at scale
	 * 0.5 otherwise. Steps 2 and 3 slide the hint 5 px per frame up to 50 px right or left of the
	 * target, then snap back. The hand is drawn 35 px left of the circle.
	 */
	public void drawTutorial(CanvasPainter g1) {
		drawWorld(g1);
		EffectManager.drawLayer(g1, 1);
		EffectManager.drawLayer(g1, 2);
		EffectManager.drawLayer(g1, 0);
		BulletPool.renderBullets(g1);
		drawHud(g1);
		switch (tutorialStep) {
		case 0:
			if (menuDragging) {
				menuScaleIndex++;
				if (menuScaleIndex >= menuScales.length) {
					menuScaleIndex = 0;
				}
			} else {
				menuScaleIndex = 5;
			}
			g1.drawBitmap(studyImages[tutorialStep], 266, 160, 3);
			g1.scaleCanvas(menuScales[menuScaleIndex], menuScales[menuScaleIndex], menuX, menuY);
			g1.drawBitmap(quanImage, menuX, menuY, 3);
			g1.resetMatrix();
			g1.drawBitmap(shouImage, menuX - 35, menuY, 17);
			break;
		case 1:
			if (menuDragging) {
				menuScaleIndex++;
				if (menuScaleIndex >= menuScales.length) {
					menuScaleIndex = 0;
				}
			} else {
				menuScaleIndex = 5;
			}
			g1.drawBitmap(studyImages[tutorialStep], 266, 160, 3);
			g1.scaleCanvas(menuScales[menuScaleIndex], menuScales[menuScaleIndex], menuX, menuY);
			g1.drawBitmap(quanImage, menuX, menuY, 3);
			g1.resetMatrix();
			g1.drawBitmap(shouImage, menuX - 35, menuY, 17);
			break;
		case 2:
			if (menuX < menuTargetX + 50) {
				menuX += menuSpeed;
			} else {
				menuX = menuTargetX;
			}
			menuScaleIndex = 5;
			g1.drawBitmap(studyImages[tutorialStep], 266, 160, 3);
			g1.scaleCanvas(menuScales[menuScaleIndex], menuScales[menuScaleIndex], menuX, menuY);
			g1.drawBitmap(quanImage, menuX, menuY, 3);
			g1.resetMatrix();
			g1.drawBitmap(shouImage, menuX - 35, menuY, 17);
			break;
		case 3:
			if (menuX > menuTargetX - 50) {
				menuX -= menuSpeed;
			} else {
				menuX = menuTargetX;
			}
			menuScaleIndex = 5;
			g1.drawBitmap(studyImages[tutorialStep], 266, 160, 3);
			g1.scaleCanvas(menuScales[menuScaleIndex], menuScales[menuScaleIndex], menuX, menuY);
			g1.drawBitmap(quanImage, menuX, menuY, 3);
			g1.resetMatrix();
			g1.drawBitmap(shouImage, menuX - 35, menuY, 17);
			break;
		case 4:
			menuScaleIndex = 5;
			g1.drawBitmap(studyImages[tutorialStep], 266, 160, 3);
			g1.scaleCanvas(menuScales[menuScaleIndex], menuScales[menuScaleIndex], menuX, menuY);
			g1.drawBitmap(quanImage, menuX, menuY, 3);
			g1.resetMatrix();
			g1.drawBitmap(shouImage, menuX - 35, menuY, 17);
			break;
		case 5:
			g1.drawBitmap(studyImages[tutorialStep], 166, 60, 3);
			break;
		case 6:
			// Step 6 reuses study images 5 and 6; the other steps draw the image whose index
			// matches the step.
			g1.drawBitmap(studyImages[5], 126, 60, 3);
			menuScaleIndex = 5;
			g1.drawBitmap(studyImages[6], 423, 20, 24);
			g1.scaleCanvas(menuScales[menuScaleIndex], menuScales[menuScaleIndex], menuX, menuY);
			g1.drawBitmap(quanImage, menuX, menuY, 3);
			g1.resetMatrix();
			g1.drawBitmap(shouImage, menuX - 35, menuY, 17);
			break;
		default:
			break;
		}
	}

	/**
	 * The old screen unloads before the new one loads. screenId changes only after enter(), so
	 * enter() reads nextScreenId and exit() reads screenId.
	 */
	public void switchScreen() {
		if (nextScreenId != screenId) {
			// The old screen becomes prevScreenId before the new one is created.
			prevScreenId = screenId;
			if (currentScreen != null) {
				currentScreen.exit();
				currentScreen = null;
			}
			currentScreen = SceneFactory.create(nextScreenId);
			if (currentScreen == null) {
				System.out.println("current screen is null, plz check ScreenFactory Class");
			}
			if (currentScreen != null) {
				currentScreen.enter();
			}
			screenId = nextScreenId;
		}
	}

	/**
	 * Runs before screenId changes, so it must read nextScreenId.
	 */
	@Override
	public void enter() {
		switch (nextScreenId) {
		case 7:
			loadLoadingScreen();
			break;
		case 8:
			loadGame();
			break;
		case 15:
			loadTutorial();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs while screenId still holds the screen being left.
	 */
	@Override
	public void exit() {
		switch (screenId) {
		case 7:
			unloadLoadingScreen();
			break;
		case 8:
			unloadGame();
			break;
		case 15:
			unloadTutorial();
			break;
		default:
			break;
		}
	}

	@Override
	public void update() {
		switch (screenId) {
		case 7:
			updateLoading();
			break;
		case 8:
			updateGame();
			break;
		case 15:
			updateTutorial();
			break;
		default:
			break;
		}
	}

	/**
	 * Restarts loadStep() at 0 and loads the loading-screen images; unloadLoadingScreen() releases
	 * all five.
	 */
	public void loadLoadingScreen() {
		loadProgress = 0;
		loadNumberImage = Utils.loadImage("load/laodshu");
		loadingImage = Utils.loadImage("load/loading");
		loadPercentImage = Utils.loadImage("load/loadbaifen");
		loadRingImage = Utils.loadImage("load/huan");
		loadDotImage = Utils.loadImage("load/dian");
		loadFrame = 0;
		rotationAngle = 0;
	}

	public void unloadLoadingScreen() {
		loadNumberImage.recycle();
		loadNumberImage = null;
		loadingImage.recycle();
		loadingImage = null;
		loadPercentImage.recycle();
		loadPercentImage = null;
		loadRingImage.recycle();
		loadRingImage = null;
		loadDotImage.recycle();
		loadDotImage = null;
	}

	/**
	 * One loading step per frame, so a level takes about 99 frames before initLevel() runs.
	 */
	public void updateLoading() {
		loadStep();
		if (loadProgress >= 99) {
			initLevel();
		}
	}

	/**
	 * skipRunInit skips run-tutorial loading once and then clears itself. Hero input flags are
	 * cleared so a touch held before the switch does not carry over.
	 */
	public void loadGame() {
		loadGameSprites();
		hero.loadAssets();
		if (!skipRunInit) {
			loadRunAssets();
		} else {
			skipRunInit = false;
		}
		hero.leftPressed = false;
		hero.rightPressed = false;
		hero.holdTicks = 0;
	}

	/**
	 * Releases the attack hint image that loadGameSprites() loads, which unloadGameSprites()
	 * leaves alone.
	 */
	public void unloadGame() {
		StageState.releaseGoImage();
		if (attackDisImage != null) {
			attackDisImage.recycle();
			attackDisImage = null;
		}
	}

	/**
	 * Each frame updates input and paints synchronously, then yields until frameDelay ms after the
	 * frame began, so a frame takes the delay or its work time, whichever is longer. The loop ends
	 * when running is cleared or gameThread is replaced.
	 */
	@Override
	public void run() {
		while (running && gameThread == Thread.currentThread()) {
			long deadline = System.currentTimeMillis() + frameDelay;
			InputState.update();
			repaint();
			serviceRepaints();
			while (deadline > System.currentTimeMillis()) {
				Thread.yield();
			}
		}
		// The app exits only when the loop stopped without a pause; a pause leaves showNotify()
		// free to restart it.
		if (!running && !paused) {
			StageState.releaseUpDownImages();
			GameActivity.instance.exitApp();
		}
	}

	/**
	 * Frozen while gameOverFlag is set or the shop panel is open. The order is run-tutorial
	 * timers, wave control, actors, effects, bullets, popups, then the removal of finished popups.
	 */
	public void updateGame() {
		if (!gameOverFlag && !panelOpen) {
			updateRunTimers();
			updateStageFlow();
			flushActors();
			EffectManager.updateLayer(1);
			EffectManager.updateLayer(2);
			EffectManager.updateLayer(0);
			EffectManager.updateLayer(3);
			BulletPool.updateBullets();
			PopupManager.update();
			removePopups();
		}
	}
}
