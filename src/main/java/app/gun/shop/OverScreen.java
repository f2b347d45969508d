/*
 * Draws a dimmed overlay with a blinking image, a board image and two buttons, retry and menu.
 * Touches go from onTouch to pressAt, dragAt and releaseAt, which share the pressed flag so only a
 * press that began on a button can trigger a choice on release. Retry restarts through
 * MainCanvas.initLevel; menu opens a confirmation dialog answered by OverOkListener or
 * OverCancelListener.
 */
package app.gun.shop;

import game.gbox.CSfklm_GBox;

import android.app.AlertDialog;

import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.sound.SoundManager;
import game.sprite.AnimatedSprite;
import game.sprite.TextSprite;
import game.MainCanvas;
import game.StageState;
import game.Utils;

public class OverScreen implements Screen {

	AnimatedSprite retryButton;
	AnimatedSprite menuButton;
	
	TextSprite statsBoard;
	
	BitmapHolder titleImage;
	BitmapHolder[] overFrames;
	int frame;
	
	boolean pressed;
	
	/**
	 * Builds the dialog on CSfklm_GBox.instance as its context; setCancelable(false) means back
	 * presses and outside touches do not close it, only its two buttons.
	 */
	public static void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CSfklm_GBox.instance);
        builder.setMessage("是否返回主菜单");
        builder.setTitle("温馨提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new OverOkListener());
        builder.setNegativeButton("取消", new OverCancelListener());
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	public void onChoice(int which) {
		switch (which) {
		case 0:
			SoundManager.getInstance().play(11);
			MainCanvas.lastScreenId = 0;
			MainCanvas.initLevel();
			break;
		case 1:
			SoundManager.getInstance().play(11);
			showExitDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A press on either button highlights it with animation 1 and arms pressed; a press elsewhere
	 * disarms and returns both buttons to animation 0.
	 */
	public void pressAt(int x, int y) {
		if (retryButton.bounds.contains(x, y)) {
			pressed = true;
			retryButton.startAnimation(0x01);
		} else if (menuButton.bounds.contains(x, y)) {
			pressed = true;
			menuButton.startAnimation(0x01);
		} else {
			pressed = false;
			retryButton.startAnimation(0x00);
			menuButton.startAnimation(0x00);
			
		}
	}
	
	public void dragAt(int x, int y) {
		if (pressed) {
			if (retryButton.bounds.contains(x, y)) {
				retryButton.startAnimation(0x01);
			} else if (menuButton.bounds.contains(x, y)) {
				menuButton.startAnimation(0x01);
			} else {
				retryButton.startAnimation(0x00);
				menuButton.startAnimation(0x00);
			}
		}
	}
	
	/**
	 * Acts only when armed: both buttons are reset first, then the button under the release point
	 * picks the choice, so a press released off both buttons does nothing.
	 */
	public void releaseAt(int x, int y) {
		if (pressed) {
			pressed = false;
			retryButton.startAnimation(0x00);
			menuButton.startAnimation(0x00);
			if (retryButton.bounds.contains(x, y)) {
				onChoice(0);
			} else if (menuButton.bounds.contains(x, y)) {
				onChoice(1);
			}
		}
	}
	
	@Override
	public void onTouch(int x, int y, byte event) {
		
		switch (event) {
		case 0:
			pressAt(x, y);
			break;
		case 1:
			releaseAt(x, y);
			break;
		case 2:
			dragAt(x, y);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void update() {
	}

	@Override
	public void render(CanvasPainter g) {
		// the overlay frame blinks over a 6-frame cycle
		if (frame >= 6) frame = 0;
		
		// Dims the whole 533 by 320 area with black at alpha 0xCC before the rest is drawn on top.
		Utils.drawRect(g, 0, 0, 533, 320, 0xCC000000);
		
		if (frame == 0 || frame == 1 || frame == 3)
			g.drawBitmap(overFrames[0], 266, 160, 3);
		frame++;
		
		StageState.drawUpDownButtons(g);
		
		//draw board
		g.drawBitmap(titleImage, statsBoard.bounds.getCenterX(), statsBoard.bounds.getCenterY(), 3);
		
		//draw buttons
		retryButton.draw(g);
		menuButton.draw(g);
	}

	@Override
	public void enter() {
		retryButton = new AnimatedSprite(4, 1);
		retryButton.startAnimation(0x00);
		
		menuButton = new AnimatedSprite(4, 2);
		menuButton.startAnimation(0x00);
		
		statsBoard = new TextSprite(4, 3);
		pressed = false;
		
		titleImage = Utils.loadImage("over/over");
		// Holds one overlay frame, loaded as over/over0, which is the only entry render uses.
		overFrames = new BitmapHolder[1];
		for (int index = 0; index < overFrames.length; index++) {
			overFrames[index] = Utils.loadImage("over/over" + index);
		}
		frame = 0;
		
		//play sounds
		SoundManager.getInstance().play(2);
	}

	@Override
	public void exit() {
		retryButton.dispose();
		retryButton = null;
		
		statsBoard.dispose();
		statsBoard = null;
		
		menuButton.dispose();
		menuButton = null;
	}

}
