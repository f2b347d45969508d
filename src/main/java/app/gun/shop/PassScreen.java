/*
 * Runs the level-clear screen: enter unlocks the next level, computes a score and a 1 to 3 star
 * grade, raises hitCount and deals six hidden cards with random faces. Two gauges slide in, then
 * render counts the score and bonus up one per frame and grows the stars one after another. A
 * press on a card flips it and adds its points to StageState.fieldX; update then reveals every
 * card and, once the stars are done, moves to screen 6. Results sit in StageState statics that
 * enter writes and render reads.
 */
package app.gun.shop;

import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.sprite.FadingSprite;
import game.sprite.SlidingSprite;
import game.sprite.SpriteData;
import game.MainCanvas;
import game.StageState;
import game.Utils;
import save.SaveSync;

public class PassScreen implements Screen {

	/**
	 * Six card sprites that start on the shared back image; cardIndex gives the face, 0 to 3, each
	 * turns to.
	 */
	FadingSprite[] cards;
	SlidingSprite scoreGauge;
	SlidingSprite bonusGauge;
	SlidingSprite[] stars;
	short[] bonusLabelPos;
	short[] scoreLabelPos;
	
	BitmapHolder background;
	BitmapHolder dialImage;
	BitmapHolder scoreImage;
	BitmapHolder cardImage;	// Cards-Back
	BitmapHolder[] cardImages;
	BitmapHolder numImage;
	BitmapHolder starImage;
	
	/**
	 * Face index per card, drawn at random in enter; it selects both the face image and the
	 * cardPoints entry.
	 */
	int[] cardIndex = new int[6];
	boolean flipping = false;
	int flipTimer = 0;
	
	boolean revealed = false;
	int revealTimer = 0;
	
	/**
	 * Counters that roll up by one per render toward StageState.fieldY and StageState.hitCount.
	 */
	int scoreShown;
	int bonusShown;
	
	/**
	 * Star animation state: stage is the star now growing and frameIndex its place in scales; the
	 * 12 entries give one render each, so a star shrinks from 1.5 to 1.0 over 12 renders, two per
	 * step.
	 */
	int stage = 0;
	int frameIndex = 0;
	
	/**
	 * Raised by render when the grade's last star finishes; update waits on it before leaving.
	 */
	boolean bonusReady = false;
	int bonusTimer = 0;
	
	boolean finished;
	
	BitmapHolder noteImage;
	short[] notePos;
	
	//star scale per frame
	float[] scales = {
			1.5f, 1.5f,
			1.4f, 1.4f, 
			1.3f, 1.3f, 
			1.2f, 1.2f,
			1.1f, 1.1f,
			1.0f, 1.0f
	};
	/**
	 * Points added to StageState.fieldX per face index: face 0 gives 1000, face 3 gives 100.
	 */
	int[] cardPoints = {
			1000, 500, 300, 100
	};
	
	@Override
	public void onTouch(int x, int y, byte event) {
		// Touches are ignored while a flip is running and once the cards are revealed, so only one
		// card is picked per clear.
		if (flipping || revealed) return;
		switch (event) {
		case 0:
			// The loop does not stop at the first hit: each card whose bounds contain the point
			// flips and adds its points.
			for (int index = 0; index < cards.length; index++) {
				if (cards[index].bounds.contains(x, y)) {
					flipping = true;
					flipTimer = 0;
					
					cards[index].setFadeImage(cardImages[cardIndex[index]], true);
					cards[index].startFade();
					
					// Example: a card with face 2 adds cardPoints[2] = 300 to fieldX, which is
					// saved right away through saveGameGold.
					StageState.fieldX += cardPoints[cardIndex[index]];
					SaveSync.saveGameGold();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void update() {
		if (flipping) {
			flipTimer++;
			// After 41 updates of flipping every card is turned face up, the picked one included,
			// and touches stay ignored because revealed is now set.
			if (flipTimer > 40) {
				//reveal cards
				revealed = true;
				revealTimer = 0;
				
				flipping = false;
				flipTimer = 0;
				for (int j = 0; j < cards.length; j++) {
					cards[j].setFadeImage(cardImages[cardIndex[j]], true);
					cards[j].startFade();
				}
			}
		}
		if (revealed) {
			revealTimer++;
			// Leaving needs a picked card, since only a flip sets revealed, plus more than 30
			// updates since the reveal and bonusReady; bonusTimer must then pass 15. If the stars
			// are already done, the switch comes on the 46th update after the reveal.
			if (revealTimer > 30 && bonusReady) {
				bonusTimer++;
				if (bonusTimer > 15) {
					MainCanvas.setScreen((byte) 6);
				}
			}
		}
	}

	@Override
	public void render(CanvasPainter g) {
		g.drawBitmap(background, 266, 160, 3);
		
		for (int index = 0; index < cards.length; index++) {
			cards[index].draw(g);
		}
		scoreGauge.draw(g);
		bonusGauge.draw(g);
		// Nothing below is drawn until the bonus gauge has slid into place; the score then rolls
		// first and the bonus starts only once the score has reached fieldY.
		if (bonusGauge.isArrived()) {
			//number rolling
			if (scoreShown < StageState.fieldY) {
				scoreShown++;
			}
			Utils.drawNumberStringVertical(g, numImage, 
					scoreShown + 
					"", 28, 38, scoreLabelPos, true);
			
			if (scoreShown >= StageState.fieldY) {
				if (bonusShown < StageState.hitCount) {
					bonusShown++;
				}
				Utils.drawNumberStringVertical(g, numImage, 
						bonusShown + 
						"", 28, 38, bonusLabelPos, true);
			}
			
			// With both counters done, the grade enter stored in scoreGrid at row dieCount, column
			// elapsedTicks decides whether 3, 2 or 1 stars play.
			if (bonusShown >= StageState.hitCount) {
				//show stars
				if (StageState.scoreGrid[StageState.dieCount][StageState.elapsedTicks] > 2) {
					//3
					if (stage == 0) {
						g.scaleCanvas(scales[frameIndex], scales[frameIndex], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
						frameIndex++;
						if (frameIndex >= scales.length) {
							stage++;
							frameIndex = 0;
						}
					}
					// The stage checks are separate ifs, not else-ifs, so when one star finishes
					// the next starts growing in the same render with no missing frame; finished
					// stars are redrawn at the last scale, 1.0.
					if (stage == 1) {
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
						
						g.scaleCanvas(scales[frameIndex], scales[frameIndex], stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY());
						g.drawBitmap(starImage, stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY(), 3);
						g.resetMatrix();
						frameIndex++;
						if (frameIndex >= scales.length) {
							stage++;
							frameIndex = 0;
						}
					}
					if (stage == 2) {
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
						
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY());
						g.drawBitmap(starImage, stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY(), 3);
						g.resetMatrix();
						
						g.scaleCanvas(scales[frameIndex], scales[frameIndex], stars[2].bounds.getCenterX(), stars[2].bounds.getCenterY());
						g.drawBitmap(starImage, stars[2].bounds.getCenterX(), stars[2].bounds.getCenterY(), 3);
						g.resetMatrix();
						frameIndex++;
						if (frameIndex >= scales.length) {
							stage++;
							frameIndex = 0;
							// bonusReady is raised on the last star of each grade, so update can
							// leave only after every star for that grade has played.
							bonusReady = true;
							bonusTimer = 0;
						}
					}
					// Final stage for three stars: all are drawn at full size on every render from
					// now on.
					if (stage == 3) {
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
						
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY());
						g.drawBitmap(starImage, stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY(), 3);
						g.resetMatrix();
						
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[2].bounds.getCenterX(), stars[2].bounds.getCenterY());
						g.drawBitmap(starImage, stars[2].bounds.getCenterX(), stars[2].bounds.getCenterY(), 3);
						g.resetMatrix();
					}
				} else if (StageState.scoreGrid[StageState.dieCount][StageState.elapsedTicks] > 1) {
					//2
					if (stage == 0) {
						g.scaleCanvas(scales[frameIndex], scales[frameIndex], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
						frameIndex++;
						if (frameIndex >= scales.length) {
							stage++;
							frameIndex = 0;
						}
					}
					if (stage == 1) {
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
						
						g.scaleCanvas(scales[frameIndex], scales[frameIndex], stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY());
						g.drawBitmap(starImage, stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY(), 3);
						g.resetMatrix();
						frameIndex++;
						if (frameIndex >= scales.length) {
							stage++;
							frameIndex = 0;
							bonusReady = true;
							bonusTimer = 0;
						}
					}
					if (stage == 2) {
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
						
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY());
						g.drawBitmap(starImage, stars[1].bounds.getCenterX(), stars[1].bounds.getCenterY(), 3);
						g.resetMatrix();
					}
				} else {
					//1
					if (stage == 0) {
						g.scaleCanvas(scales[frameIndex], scales[frameIndex], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
						frameIndex++;
						if (frameIndex >= scales.length) {
							stage++;
							frameIndex = 0;
							bonusReady = true;
							bonusTimer = 0;
						}
					}
					if (stage == 1) {
						g.scaleCanvas(scales[scales.length - 1], scales[scales.length - 1], stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY());
						g.drawBitmap(starImage, stars[0].bounds.getCenterX(), stars[0].bounds.getCenterY(), 3);
						g.resetMatrix();
					}
				}
			}
			
			//note
			g.drawBitmap(noteImage, notePos[0], notePos[1], 20);
			
		}
	}

	@Override
	public void enter() {
		MainCanvas.releaseAll();
		
		background = Utils.loadImage("pass/bg");
		dialImage = Utils.loadImage("pass/di");
		scoreImage = Utils.loadImage("pass/score");
		cardImage = Utils.loadImage("pass/card");
		cardImages = new BitmapHolder[4];
		for (int index = 0; index < cardImages.length; index++) {
			cardImages[index] = Utils.loadImage("pass/card" + index);
		}
		numImage = Utils.loadImage("pass/num");
		starImage = Utils.loadImage("pass/star");
		
		
		cards = new FadingSprite[6];
		cards[0] = new FadingSprite(5, 6);
		cards[1] = new FadingSprite(5, 5);
		cards[2] = new FadingSprite(5, 9);
		cards[3] = new FadingSprite(5, 10);
		cards[4] = new FadingSprite(5, 7);
		cards[5] = new FadingSprite(5, 8);
		for (int index = 0; index < cards.length; index++) {
			cards[index].setImage(cardImage);
		}
		
		stars = new SlidingSprite[3];
		stars[0] = new SlidingSprite(5, 3);
		stars[1] = new SlidingSprite(5, 4); 
		stars[2] = new SlidingSprite(5, 2);

		for (int index = 0; index < stars.length; index++) {
			stars[index].setImage(starImage);
		}
		
		// Both gauges start at x 533 and slide toward the x their sprite data gave; render checks
		// isArrived on the bonus gauge only.
		scoreGauge = new SlidingSprite(5, 1);
		scoreGauge.setVelocity(-1);
		scoreGauge.setStep(12);
		scoreGauge.setTarget(scoreGauge.bounds.getX());
		scoreGauge.bounds.setX(533);
		scoreGauge.setImage(dialImage);
		
		bonusGauge = new SlidingSprite(5, 11);
		bonusGauge.setVelocity(-1);
		bonusGauge.setStep(12);
		bonusGauge.setTarget(bonusGauge.bounds.getX());
		bonusGauge.bounds.setX(533);
		bonusGauge.setImage(scoreImage);
		
		scoreLabelPos = SpriteData.getRectData(5, 12);
		bonusLabelPos = SpriteData.getRectData(5, 13);
		
		flipping = false;
		flipTimer = 0;
		revealTimer = 0;
		
		// Each card gets its own random face, so two cards can share a face.
		for (int index = 0; index < cardIndex.length; index++) {
			cardIndex[index] = Utils.randomInRange(0, 3);
		}
		
		//unlock the next level
		if (StageState.dieCount < 3) {
			if (StageState.elapsedTicks < 4) {
				StageState.reachedFlags[StageState.dieCount][StageState.elapsedTicks + 1] = true;
				LevelScreen.savedMap = StageState.dieCount;
			} else {
				StageState.reachedFlags[StageState.dieCount + 1][0] = true;
				LevelScreen.savedMap = StageState.dieCount + 1;
			}
		}
		// Row 3 has no next row, so after its column 4 nothing is unlocked and savedMap stays 3.
		if (StageState.dieCount == 3) {
			if (StageState.elapsedTicks < 4) {
				StageState.reachedFlags[StageState.dieCount][StageState.elapsedTicks + 1] = true;
			}
			LevelScreen.savedMap = 3;
		}
		// fieldY = 380 + idleTicks - min(jumpHeight, 300) + randomInRange(0, 40). Example:
		// idleTicks 0, jumpHeight 200 and a roll of 10 give 190.
		StageState.fieldY = (380 + (StageState.idleTicks)) - (StageState.jumpHeight < 300 ? StageState.jumpHeight : 300) + Utils.randomInRange(0, 40);
		
		// Grades fieldY: above 240 gives 3 stars, above 120 gives 2, otherwise 1; the 190 from the
		// example gives 2. The value replaces whatever scoreGrid held for this slot.
		if (StageState.fieldY > 240) {
			StageState.scoreGrid[StageState.dieCount][StageState.elapsedTicks] = 3;
		} else {
			if (StageState.fieldY > 120) {
				StageState.scoreGrid[StageState.dieCount][StageState.elapsedTicks] = 2;
			} else {
				StageState.scoreGrid[StageState.dieCount][StageState.elapsedTicks] = 1;
			}
		}
		// Runs after both reachedFlags and scoreGrid have been updated above.
		SaveSync.saveLevelOpen();
		
		// Starting 50 below fieldY makes the score roll in render last 50 renders.
		scoreShown = StageState.fieldY - 50;
		bonusShown = 0;
		
		// hitCount grows by randomInRange(3, 6) on each entry, and the bonus counter rolls from 0
		// up to the new total.
		StageState.hitCount += Utils.randomInRange(3, 6);
		
		bonusReady = false;
		bonusTimer = 0;
		
		finished = false;
		
		//note
		if (noteImage == null) {
			noteImage = Utils.loadImage("note");
		}
		notePos = SpriteData.getRectData(5, 14);
	}

	@Override
	public void exit() {
		// Disposes every sprite and recycles every image from enter; the fields are null
		// afterwards, so render must not run until enter runs again.
		for (int index = 0; index < cards.length; index++) {
			cards[index].dispose();
			cards[index] = null;
		}
		cards = null;
		
		scoreGauge.dispose();
		scoreGauge = null;
		
		bonusGauge.dispose();
		bonusGauge = null;
		
		for (int index = 0; index < stars.length; index++) {
			stars[index].dispose();
			stars[index] = null;
		}
		stars = null;
		scoreLabelPos = null;
		bonusLabelPos = null;
		
		background.recycle();
		background = null;
		
		dialImage.recycle();
		dialImage = null;
		
		scoreImage.recycle();
		scoreImage = null;
		
		cardImage.recycle();
		cardImage = null;
		
		for (int index = 0; index < cardImages.length; index++) {
			cardImages[index].recycle();
			cardImages[index] = null;
		}
		cardImages = null;
		
		numImage.recycle();
		numImage = null;
		
		starImage.recycle();
		starImage = null;
		
		// Guarded because noteImage is the only image enter loads conditionally.
		if (noteImage != null) {
			noteImage.recycle();
			noteImage = null;
		}
		notePos = null;
	}

}
