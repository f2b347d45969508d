/*
 * Shows the chapter map with five level rows per chapter, lets the player drag the map sideways
 * between four chapter pages, and launches the chosen level. onTouch routes press, release and
 * drag events into the shared drag fields. update calls updateScroll every tick, which applies the
 * drag to scrollX, snaps to a page after a release and derives the chapter index idx from the
 * offset. render draws the rows for idx; once a selected button finishes its press animation,
 * render stores the chapter and row in StageState and switches screen. enter must run first, since
 * it builds every sprite and image the other methods use.
 */
package app.gun.shop;

import game.sound.SoundManager;
import game.sprite.AnimatedSprite;
import game.sprite.SpriteData;
import game.sprite.TextSprite;
import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.MainCanvas;
import game.StageState;
import game.Utils;

public class LevelScreen implements Screen {

	// chapter the map is scrolled to when the screen is entered
	public static int savedMap = 0;

	// current chapter
	int idx;

	int prevX; // previous drag x position
	int prevY; // previous drag y position
	/**
	 * Pointer x last applied to scrollX. It only catches up with dragReleaseX once the gap exceeds
	 * 3 px, so smaller moves add up instead of being lost.
	 */
	int dragedX; 
	int dragedY;
	/**
	 * Latest pointer position, written by handlePress and handleDrag.
	 */
	int dragReleaseX;
	int dragReleaseY;
	boolean dragined; // whether cursor is being dragged
	/**
	 * Set on release or when a drag leaves the map area; every snap branch clears it, so one
	 * adjustment runs per release.
	 */
	boolean shouldSnap; // whether to do snapping adjustment
	byte snapDir; // scroll snap direction: 1 = left, 2 = right

	/**
	 * -1 means no row; otherwise it is the row whose press animation render plays before launching
	 * that level.
	 */
	int selected; // Currently selected entry

	AnimatedSprite backButton;

	// position of the tutorial "to shop" hint
	short[] toShopPos;
	// position of the tutorial "to game" hint
	short[] toGamePos;
	BitmapHolder toGameImage;
	BitmapHolder toShopImage;

	// map images, one per chapter, scrolled horizontally
	BitmapHolder[] mapImages;
	// frame drawn over the map
	BitmapHolder frameImage;
	// chapter title
	AnimatedSprite chapterTitle;
	
	// Left scroll sprite
	AnimatedSprite leftArrow;
	// Right scroll sprite
	AnimatedSprite rightArrow;
	// tutorial hint sprite
	AnimatedSprite haveGold;
	AnimatedSprite shopButton;
	// Array of in-game level entries
	AnimatedSprite[] levelButtons;
	// shown for unlocked levels
	AnimatedSprite[] unlockedMarks;
	// shown for locked levels
	AnimatedSprite[] beKilled;
	// shown for unlocked levels
	AnimatedSprite[] vanished;
	// shown for locked levels
	AnimatedSprite[] chaos;
	// shown for locked levels
	AnimatedSprite[] lockedLabels;
	// stars not yet earned
	AnimatedSprite[][] gold;
	// earned stars
	AnimatedSprite[][] spawn;
	// shown for unlocked levels
	AnimatedSprite[] holegame;
	// shown for locked levels
	AnimatedSprite[] lockedMarks;
	
	/**
	 * Its bounds are the drag hit area, the clip rectangle for the map, and the x origin that
	 * scrollX is measured from.
	 */
	TextSprite mapArea;
	// horizontal scroll offset of the map
	int scrollX;
	
	// Entry position spacing
	int delta = 40;

	// scale steps of the pressed level button
	public float[] pressScale = { 1.0F, 0.8F, 0.6F, 0.8F, 1.0F };
	/**
	 * Index into pressScale, advanced once per render of the selected button.
	 */
	public int scaleStep = 0;

	public void updateScroll() {
		// A rightward drag raises scrollX and records snapDir 2; a leftward drag records 1.
		// snapDir keeps its last value until another drag sets it.
		if (dragined && Math.abs(dragReleaseX - dragedX) > 3) {
			if (dragReleaseX - dragedX > 0) {
				scrollX += Math.abs(dragReleaseX - dragedX);
				dragedX = dragReleaseX;
				snapDir = 2;
			} else {
				scrollX -= Math.abs(dragReleaseX - dragedX);
				dragedX = dragReleaseX;
				snapDir = 1;
			}
		}

		// Snapping uses offset = scrollX minus the area x, with w the width of map image 0. Page n
		// sits at offset -n*w, so all four pages are assumed to have that width.
		if (shouldSnap) {
			// Clamp first: past the first page snaps to offset 0, and beyond the fourth page snaps
			// to -3w.
			if (scrollX > mapArea.bounds.getX()) {
				scrollX = mapArea.bounds.getX();
				shouldSnap = false;
			} else if (scrollX + mapImages[0].getWidth() * 3 < mapArea.bounds.getX()) {
				scrollX = mapArea.bounds.getX() - mapImages[0].getWidth() * 3;
				shouldSnap = false;
			} else
			if (snapDir == 1) {
				if (Math.abs((scrollX - mapArea.bounds.getX()) % mapImages[0].getWidth()) >= 80) {
					scrollX = -(Math.abs((scrollX - mapArea.bounds.getX()) / mapImages[0].getWidth()) + 1) * mapImages[0].getWidth() + mapArea.bounds.getX();
					shouldSnap = false;
				} else {
					scrollX += Math.abs((scrollX - mapArea.bounds.getX()) % mapImages[0].getWidth());
					shouldSnap = false;
				}
			} else if (snapDir == 2) {
				// A rightward drag returns to page p unless r exceeds w - 80. Example: w 400,
				// offset -500 gives r 100, which is at most 320, so scrollX grows by 100 to offset
				// -400, which is page 1.
				if (Math.abs((scrollX - mapArea.bounds.getX()) % mapImages[0].getWidth())  <= mapImages[0].getWidth() - 80) {
					scrollX += Math.abs((scrollX - mapArea.bounds.getX()) % mapImages[0].getWidth());
					shouldSnap = false;
				} else {
					scrollX = -(Math.abs((scrollX - mapArea.bounds.getX()) / mapImages[0].getWidth()) + 1) * mapImages[0].getWidth() + mapArea.bounds.getX();
					shouldSnap = false;
				}
			} else {
				
				// While snapDir is still 0, an r of 20 px or more goes to page p+1; anything less
				// goes back to page p.
				if (Math.abs((scrollX - mapArea.bounds.getX()) % mapImages[0].getWidth())  >= 20) {
					scrollX = -(Math.abs((scrollX - mapArea.bounds.getX()) / mapImages[0].getWidth()) + 1) * mapImages[0].getWidth() + mapArea.bounds.getX();
					shouldSnap = false;
				} else {
					scrollX = -Math.abs((scrollX - mapArea.bounds.getX()) / mapImages[0].getWidth()) * mapImages[0].getWidth() + mapArea.bounds.getX();
					shouldSnap = false;
				}
				
			}
		}

		// Truncating division maps any offset inside a page to that page, e.g. -500 with w 400
		// gives 1.
		idx = Math.abs((scrollX - mapArea.bounds.getX()) / mapImages[0].getWidth());

		chapterTitle.startAnimation(idx);

		for (int i = 0; i < 5; i++) {
			vanished[i].startAnimation(idx);
			lockedLabels[i].startAnimation(idx);
		}
	}

	/**
	 * Select entry to activate
	 */
	public void handlePress(int pressedX, int pressedY) {

		// The start, previous and latest points are all set equal, so updateScroll sees no
		// movement until handleDrag reports a new position.
		if (mapArea.bounds.contains(pressedX, pressedY)) {
			dragined = true;
			dragedX = pressedX;
			prevX = pressedX;
			dragReleaseX = pressedX;

			dragedY = pressedY;
			prevY = pressedY;
			dragReleaseY = pressedY;
		}

		if (shopButton.bounds.contains(pressedX, pressedY)) {
			SoundManager.getInstance().play(11);
			MainCanvas.setScreen((byte) 13);
		}
		if (backButton.bounds.contains(pressedX, pressedY)) {
			SoundManager.getInstance().play(11);
			MainCanvas.setScreen((byte) 1);
		}

		// Any press clears the selection first, so a press that misses every reached row cancels a
		// launch still animating.
		selected = -1;
		for (int i = 0; i < levelButtons.length; i++) {
			if (levelButtons[i].bounds.contains(pressedX, pressedY)) {
				SoundManager.getInstance().play(11);

			if (MainCanvas.introDone) {
					if (idx >= 0) {
						// After the intro, while MainCanvas.bossDefeated is false, rows from index
						// 1 up call enterScreen(0) and end the press handling.
						if (i >= 1 && MainCanvas.bossDefeated == false) {
							MainCanvas.enterScreen((byte)0);
							return;
						}
					}
				}

				// Only rows reached in the current chapter start the press animation; other rows
				// show a message and leave selected at -1.
				if (StageState.reachedFlags[idx][i] == true) {
					scaleStep = 0;
					selected = i;
				} else {
					Utils.showMessage("未解锁", false);
				}

			}
		}

	}

	@Override
	public void onTouch(int pressedX, int pressedY, byte actionType) {
		// tutorial steps 0 and 5 only accept a press on the highlighted button
		if (MainCanvas.lastMenuState == 0) {
			// Tutorial step 0 opens screen 13 from the shop button and advances lastMenuState to
			// 1.
			if (actionType == 0) {
				if (shopButton.bounds.contains(pressedX, pressedY)) {
					SoundManager.getInstance().play(11);
					MainCanvas.setScreen((byte) 13);
					MainCanvas.lastMenuState++;
				}
			}
		} else if (MainCanvas.lastMenuState == 5) {
			if (actionType == 0) {
				// Step 5 selects row 0 without checking reachedFlags, and setting lastMenuState to
				// -1 sends later touches down the normal path.
				if (levelButtons[0].bounds.contains(pressedX, pressedY)) {
					SoundManager.getInstance().play(11);
					scaleStep = 0;
					selected = 0;
					MainCanvas.lastMenuState = -1;
				}
			}
		} else {

			switch (actionType) {
			case 0:
				handlePress(pressedX, pressedY);
				break;

			case 1:
				handleRelease(pressedX, pressedY);
				break;

			case 2:
				handleDrag(pressedX, pressedY);
				break;

			default:
				break;
			}
		}

	}

	public void drawMap(CanvasPainter g) {
		g.setColor(0xff0000);

		// Pages sliding past the area are cut off 2 px inside its sides and 3 px inside its top
		// and bottom.
		g.clipTo(mapArea.bounds.getX() + 2, mapArea.bounds.getY() + 3, mapArea.bounds.getWidth() - 4, mapArea.bounds.getHeight() - 6);

		for (int i = 0; i < mapImages.length; i++) {
			// Page i is drawn at scrollX + i*w, so scrollX is the left edge of page 0 and the four
			// pages form one strip.
			g.drawBitmap(mapImages[i], scrollX + mapImages[0].getWidth() * i, mapArea.bounds.getY() + 10, 20);
		}

		// The clip is reset to the full 533 by 320 surface before drawing the frame, so the frame
		// is not cut.
		g.clipTo(0, 0, 533, 320);

		g.drawBitmap(frameImage, mapArea.bounds.getCenterX(), mapArea.bounds.getCenterY(), 3);
	}

	public void handleDrag(int pressedX, int pressedY) {
		if (mapArea != null) {
			// leaving the map area ends the drag and snaps the map
			if ((mapArea.bounds.contains(pressedX, pressedY))) {
				// A drag that starts outside the area, or comes back in after leaving, begins
				// fresh here instead of jumping by the distance moved outside.
				if (dragined == false) {
					dragined = true;
					dragedX = pressedX;
					prevX = pressedX;
					dragReleaseX = pressedX;

					dragedY = pressedY;
					prevY = pressedY;
					dragReleaseY = pressedY;
				} else {
					// dragedX is left untouched here; updateScroll advances it when it applies the
					// movement.
					prevX = dragReleaseX;
					prevY = dragReleaseY;
					dragReleaseX = pressedX;
					dragReleaseY = pressedY;
				}

			} else {
				dragined = false;
				shouldSnap = true;
			}
		}

	}

	/**
	 * Render entries
	 */
	@Override
	public void render(CanvasPainter g) {

		StageState.drawStageBackground(g);
		StageState.drawUpDownButtons(g);

		// There is no left arrow on chapter 0 and no right arrow on chapter 3, the last page.
		if (idx > 0)
			leftArrow.draw(g);
		if (idx < 3)
			rightArrow.draw(g);

		drawMap(g);

		g.clipTo(0, 0, 533, 320);

		for (int i = 0; i < levelButtons.length; i++) {
			if (i == selected) {
				// Scaling is about the button centre, and the matrix is reset so later sprites
				// draw unscaled.
				g.scaleCanvas(pressScale[scaleStep], pressScale[scaleStep], levelButtons[i].bounds.getCenterX(), levelButtons[i].bounds.getCenterY());
				levelButtons[i].draw(g);
				g.resetMatrix();

				// The animation takes five renders (1.0, 0.8, 0.6, 0.8, 1.0). scaleStep is held at
				// 4 so pressScale stays in range.
				if (scaleStep >= pressScale.length - 1) {
					scaleStep = pressScale.length - 1;

					StageState.dieCount = idx;
					StageState.elapsedTicks = i;
					if (MainCanvas.introDone == false) {
						MainCanvas.setPendingScreen(20);
					} else {
						// The pending value is chapter*5 + row, e.g. chapter 2, row 3 gives 13; it
						// is 20 while introDone is false.
						MainCanvas.setPendingScreen(StageState.dieCount * 5 + StageState.elapsedTicks);
					}
					MainCanvas.setScreen((byte) 7);
				} else {
					scaleStep++;
				}

			} else {
				levelButtons[i].draw(g);
			}

			if (StageState.reachedFlags[idx][i] == true) {
				vanished[i].draw(g);
				unlockedMarks[i].draw(g);
				holegame[i].draw(g);
				// Stars draw only for a score above 0: the first score positions use spawn and the
				// rest use gold, e.g. score 2 draws spawn 0, spawn 1 and gold 2.
				if (StageState.scoreGrid[idx][i] > 0) {

					for (int j = 0; j < 3; j++) {
						if (j < StageState.scoreGrid[idx][i]) {
							spawn[i][j].draw(g);
						} else {
							gold[i][j].draw(g);
						}
					}

				}

			} else {
				lockedLabels[i].draw(g);
				beKilled[i].draw(g);
				chaos[i].draw(g);
				lockedMarks[i].draw(g);
			}
		}

		shopButton.draw(g);
		backButton.draw(g);

		// The hint images exist only if enter ran while lastMenuState was at least 0.
		if (MainCanvas.lastMenuState == 0) {
			g.drawBitmap(toShopImage, toShopPos[0], toShopPos[1], 20);
			
			haveGold.draw(g);
		}

		if (MainCanvas.lastMenuState == 5) {
			g.drawBitmap(toGameImage, toGamePos[0], toGamePos[1], 20);
		}

	}

	public void handleRelease(int pressedX, int pressedY) {

		// A release anywhere ends the drag; the snap itself runs on the next update.
		dragined = false;
		shouldSnap = true;
		 
	}

	/**
	 * Preload assets
	 */
	@Override
	public void enter() {
		mapImages = new BitmapHolder[4];

		for (int i = 0; i < mapImages.length; i++) {
			mapImages[i] = Utils.loadImage("map/map" + i);
		}
		
		frameImage = Utils.loadImage("map/map");

		chapterTitle = new AnimatedSprite(1, 6);
		// Starts on StageState.dieCount, which render sets to the chapter of a launched level;
		// updateScroll switches the title to idx on the next update.
		chapterTitle.startAnimation(StageState.dieCount);

		leftArrow = new AnimatedSprite(1, 7);
		leftArrow.startAnimation(1);

		rightArrow = new AnimatedSprite(1, 8);
		rightArrow.startAnimation(0);

		shopButton = new AnimatedSprite(1, 9);
		backButton = new AnimatedSprite(1, 10);

		backButton.startAnimation(0);

		levelButtons = new AnimatedSprite[5];
		holegame = new AnimatedSprite[5];
		chaos = new AnimatedSprite[5];
		unlockedMarks = new AnimatedSprite[5];
		beKilled = new AnimatedSprite[5];
		vanished = new AnimatedSprite[5];
		lockedLabels = new AnimatedSprite[5];
		gold = new AnimatedSprite[5][3];
		spawn = new AnimatedSprite[5][3];
		lockedMarks = new AnimatedSprite[5];

		// Each row moves down by delta * i, so row 4 sits 160 px below row 0.
		for (int i = 0; i < 5; i++) {

			levelButtons[i] = new AnimatedSprite(1, 4);
			levelButtons[i].startAnimation(0);
			levelButtons[i].bounds.setY(levelButtons[i].bounds.getY() + delta * i);

			holegame[i] = new AnimatedSprite(1, 11);
			holegame[i].startAnimation(i);
			holegame[i].bounds.setY(holegame[i].bounds.getY() + delta * i);

			chaos[i] = new AnimatedSprite(1, 2);
			chaos[i].startAnimation(i);
			chaos[i].bounds.setY(chaos[i].bounds.getY() + delta * i);

			unlockedMarks[i] = new AnimatedSprite(1, 13);
			unlockedMarks[i].bounds.setY(unlockedMarks[i].bounds.getY() + delta * i);

			beKilled[i] = new AnimatedSprite(1, 1);
			beKilled[i].bounds.setY(beKilled[i].bounds.getY() + delta * i);

			vanished[i] = new AnimatedSprite(1, 3);
			vanished[i].bounds.setY(vanished[i].bounds.getY() + delta * i);

			lockedLabels[i] = new AnimatedSprite(1, 14);
			lockedLabels[i].bounds.setY(lockedLabels[i].bounds.getY() + delta * i);

			lockedMarks[i] = new AnimatedSprite(1, 18);
			lockedMarks[i].bounds.setY(lockedMarks[i].bounds.getY() + delta * i);

			spawn[i][0] = new AnimatedSprite(1, 15);
			spawn[i][1] = new AnimatedSprite(1, 16);
			spawn[i][2] = new AnimatedSprite(1, 17);

			gold[i][0] = new AnimatedSprite(1, 15);
			gold[i][1] = new AnimatedSprite(1, 16);
			gold[i][2] = new AnimatedSprite(1, 17);

			// Earned and unearned stars share sprite ids 15 to 17 and differ only by animation: 0
			// for spawn, 1 for gold.
			for (int j = 0; j < 3; j++) {
				spawn[i][j].startAnimation(0);
				gold[i][j].startAnimation(1);
				spawn[i][j].bounds.setY(spawn[i][j].bounds.getY() + delta * i);
				gold[i][j].bounds.setY(gold[i][j].bounds.getY() + delta * i);

			}

			if (MainCanvas.lastMenuState >= 0) {
				haveGold = new AnimatedSprite(1, 20);
				toShopPos = SpriteData.getRectData(1, 21);
				toGamePos = SpriteData.getRectData(1, 22);
				toGameImage = Utils.loadImage("study/l_togame");
				toShopImage = Utils.loadImage("study/l_toshop");
			}

		}

		mapArea = new TextSprite(1, 5);
		// x moves right by 20 and width shrinks by 40, narrowing the area by 20 px on each side.
		mapArea.bounds.setX(mapArea.bounds.getX() + 20);
		mapArea.bounds.setWidth(mapArea.bounds.getWidth() - 40);

		idx = savedMap;

		// Example: savedMap 2, w 400 and area x 60 give scrollX -740.
		scrollX = -idx * mapImages[0].getWidth() + mapArea.bounds.getX();

		for (int i = 0; i < 5; i++) {
			vanished[i].startAnimation(idx);
			lockedLabels[i].startAnimation(idx);
		}

		StageState.loadBackground();
		
		selected = -1;

	}

	@Override
	public void exit() {
		// Bitmaps are recycled and nulled so the next enter reloads them; that enter also builds
		// new sprites.
		if (mapImages != null) {
			for (int i = 0; i < mapImages.length; i++) {
				if (mapImages[i] != null) {
					mapImages[i].recycle();
					mapImages[i] = null;
				}
			}
			mapImages = null;
		}

		if (frameImage != null) {
			frameImage.recycle();
			frameImage = null;

		}
		
		haveGold = null;
		toShopPos = null;
		toGamePos = null;

		if (toGameImage != null) {
			toGameImage.recycle();
			toGameImage = null;
		}

		if (toShopImage != null) {
			toShopImage.recycle();
			toShopImage = null;
		}

	}

	@Override
	public void update() {
		StageState.scrollBackground();
		// All drag and snap work happens here on the update tick, not in the touch handlers.
		updateScroll();

	}
}
