/*
 * Runs start-up loading as a fixed sequence of update ticks while drawing a spinner, a percentage
 * and animated dots. Each update calls advance, which increments step and loads one group of game
 * data on steps 1, 5, 10, 20, 35 and 40. step then keeps counting, and update switches to screen 1
 * when it reaches 99. enter resets step and frameCount, so entering again repeats the whole
 * sequence. The win and fail flags choose other images and delays instead of the loading display.
 */
package app.gun.shop;

import game.sound.SoundManager;
import game.sprite.SpriteData;
import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.GunManager;
import game.MainCanvas;
import game.StageState;
import game.Utils;
import app.game.FrameSequence;
import config.ConfigData;
import save.SaveSync;

public class LoadingScreen implements Screen {

	private int frameCount;
	private int step;
	/**
	 * The number drawn is step itself, so the display reads from 0 up to 99.
	 */
	private final int finalStep = 99;
	private boolean winFlag;
	private boolean failFlag;

	private BitmapHolder winImage;
	private BitmapHolder failImage;

	BitmapHolder numImage;
	BitmapHolder loadingImage;
	BitmapHolder percentImage;
	BitmapHolder dotImage;
	BitmapHolder lightImage;

	int dotFrame;
	int spinAngle = 0;

	short[] barBounds = new short[] { 388, 260, 60, 20 };

	public LoadingScreen() {
		winFlag = false;
		failFlag = false;
		frameCount = 0;
		step = 0;
	}

	// loads one part of the game data per step
	private void advance() {
		step++;

		if (step == 1) {
			MainCanvas.initDialog();
			ConfigData.loadHeader();
		} else if (step == 5) {
			new SpriteData();
		} else if (step == 10) {
			StageState.loadUpDownImages();
		} else if (step == 15) {

		} else if (step == 20) {
			SaveSync.loadLevelOpen();
			SaveSync.loadGameGold();
			SaveSync.loadStudy();
			// With the shop flag false, the tutorial starts at state 0 and fieldX is set to 2000;
			// otherwise lastMenuState -1 skips the tutorial.
			if (MainCanvas.shopOpen == false) {
				MainCanvas.lastMenuState = 0;
				StageState.fieldX = 2000;
			} else {
				MainCanvas.lastMenuState = -1;
			}

			MainCanvas.introDone = true;
			GunManager.resetSelection();
			SaveSync.loadPay();
		} else if (step == 25) {

		} else if (step == 30) {

		} else if (step == 35) {
			MainCanvas.soundManager = SoundManager.getInstance();

			// The dialog's music setting picks 0.9 or 0, and that value is then applied to both
			// music and effect volume.
			if (MainCanvas.dialog.isMusicOn()) {
				SoundManager.getInstance().effectVolume = 0.9f;
			} else {
				SoundManager.getInstance().effectVolume = 0f;
			}

			SoundManager.getInstance().setMusicVolume(SoundManager.getInstance().effectVolume);
			SoundManager.getInstance().setEffectVolume(SoundManager.getInstance().effectVolume);

		} else if (step == 40) {
			FrameSequence.loadFrames();
			MainCanvas.loadSmsAssets();
		}
	}

	@Override
	public void onTouch(int x, int y, byte action) {
	}

	@Override
	public void render(CanvasPainter g) {
		// With winFlag the win image appears only after 35 frames; failFlag shows the fail image
		// at once.
		if (winFlag && frameCount >= 35) {
			MainCanvas.drawFrame(g, 0xffffff);
			g.drawBitmap(winImage, 266, 160, 3);
		} else if (failFlag) {
			MainCanvas.drawFrame(g, 0xffffff);
			g.drawBitmap(failImage, 266, 160, 3);
		} else {

			MainCanvas.drawFrame(g, 0x000000);

			g.drawRotatedBitmap(dotImage, 383.0F, 260.0F, spinAngle, 3);

			// Turns 15 degrees per render and wraps to 0 after reaching 360.
			if (spinAngle < 360) {
				spinAngle += 15;
			} else {
				spinAngle = 0;
			}

			Utils.drawNumberString(g, numImage, step + "", 16, 20, barBounds);
			// The percent sign sits 5 px right of the number box, at x 453, and is vertically
			// centred at 270.
			g.drawBitmap(percentImage, barBounds[0] + barBounds[2] + 5, barBounds[1] + barBounds[3] / 2,
					6);

			g.drawBitmap(loadingImage, 473, 310, 40);

			// dotFrame cycles from 1 to 16: values 1 to 5 light one dot, 6 to 10 two dots, and 11
			// to 16 three dots.
			if (dotFrame > 15)
				dotFrame = 0;

			dotFrame++;

			if (dotFrame > 10) {
				g.drawBitmap(lightImage, 478, 310, 36);
				g.drawBitmap(lightImage, 487, 310, 36);
				g.drawBitmap(lightImage, 496, 310, 36);
			} else if (dotFrame > 5) {
				g.drawBitmap(lightImage, 478, 310, 36);
				g.drawBitmap(lightImage, 487, 310, 36);
			} else {
				g.drawBitmap(lightImage, 478, 310, 36);
			}
		}

	}

	@Override
	public void enter() {

		if (winFlag) {
			winImage = Utils.loadImage("cp");
			failImage = Utils.loadImage("sp");
		} else if (failFlag) {
			failImage = Utils.loadImage("sp");
		} else {
			numImage = Utils.loadImage("load/laodshu");
			loadingImage = Utils.loadImage("load/loading");
			percentImage = Utils.loadImage("load/loadbaifen");
			dotImage = Utils.loadImage("load/huan");
			lightImage = Utils.loadImage("load/dian");

			dotFrame = 0;
			spinAngle = 0;
		}

		frameCount = 0;
		step = 0;
	}

	@Override
	public void exit() {

		if (failImage != null) {
			failImage.recycle();
			failImage = null;
		}

		if (winImage != null) {
			winImage.recycle();
			winImage = null;
		}

		if (numImage != null) {
			numImage.recycle();
			numImage = null;
		}

		if (loadingImage != null) {
			loadingImage.recycle();
			loadingImage = null;
		}

		if (percentImage != null) {
			percentImage.recycle();
			percentImage = null;
		}

		if (dotImage != null) {
			dotImage.recycle();
			dotImage = null;
		}

		if (lightImage != null) {
			lightImage.recycle();
			lightImage = null;
		}

		// Sound 0 starts only after step 99, so the volumes set at step 35 already apply.
		SoundManager.getInstance().play(0);
	}

	@Override
	public void update() {
		advance();
		frameCount++;
		if (step >= finalStep) {
			// A win waits until frame 70 and a fail until frame 35; otherwise the switch happens
			// on the update that reaches step 99.
			if (winFlag == true) {
				if (frameCount >= 70) {
					MainCanvas.setPendingScreen(0);
					MainCanvas.setScreen((byte) 1);
				}
			} else if (failFlag == true) {
				if (frameCount >= 35) {
					MainCanvas.setPendingScreen(0);
					MainCanvas.setScreen((byte) 1);
				}
			} else {
				MainCanvas.setPendingScreen(0);
				MainCanvas.setScreen((byte) 1);
			}

		}
	}

}
