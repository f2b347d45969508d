package app.gun.shop;

import game.gbox.CSfklm_GBox;

import android.app.AlertDialog;

import app.render.CanvasPainter;
import game.sound.SoundManager;
import game.sprite.AnimatedSprite;
import game.MainCanvas;
import game.StageState;
import game.Utils;

/**
 * Pause menu drawn over the running game, with three buttons: resume, help, and return to the main
 * menu.
 */
public class PauseScreen implements Screen {
	
	AnimatedSprite firstButton;
	AnimatedSprite secondButton;
	AnimatedSprite thirdButton;
	
	boolean pressed;
	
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
	
	/**
	 * The dialog is not cancelable, so the user must pick one of the two buttons; only the
	 * positive one leaves the game.
	 */
	public static void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CSfklm_GBox.instance);
        builder.setMessage("是否返回主菜单");
        builder.setTitle("温馨提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new MenuOkListener());
        builder.setNegativeButton("取消", new MenuCancelListener());
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	public void onMenuChoice(int which) {
		switch (which) {
		case 0:
			SoundManager.getInstance().play(11);
			// Set before switching to screen 8 so that screen can skip its run setup and continue
			// the paused game.
			MainCanvas.skipRunInit = true;
			MainCanvas.setScreen((byte) 8);
			break;
		case 1:
			SoundManager.getInstance().play(11);
			// Mode 1 makes the help screen's button return to screen 12 instead of screen 1.
			HelpScreen.mode = 1;
			MainCanvas.setScreen((byte) 2);
			break;
		case 2:	//ask before returning to the main menu
			SoundManager.getInstance().play(11);
			showExitDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A press outside all buttons clears pressed, so a later release does nothing.
	 */
	public void pressAt(int x, int y) {
		if (firstButton.bounds.contains(x, y)) {
			pressed = true;
			firstButton.startAnimation(0x01);
		} else if (secondButton.bounds.contains(x, y)) {
			pressed = true;
			secondButton.startAnimation(0x01);
		} else if (thirdButton.bounds.contains(x, y)) {
			pressed = true;
			thirdButton.startAnimation(0x01);
		} else {
			pressed = false;
			firstButton.startAnimation(0x00);
			secondButton.startAnimation(0x00);
			thirdButton.startAnimation(0x00);
		}
	}
	
	/**
	 * While dragging, the highlighted button follows the finger; outside every button all three go
	 * back to animation 0.
	 */
	public void dragAt(int x, int y) {
		if (pressed) {
			if (firstButton.bounds.contains(x, y)) {
				firstButton.startAnimation(0x01);
			} else if (secondButton.bounds.contains(x, y)) {
				secondButton.startAnimation(0x01);
			} else if (thirdButton.bounds.contains(x, y)) {
				thirdButton.startAnimation(0x01);
			} else {
				firstButton.startAnimation(0x00);
				secondButton.startAnimation(0x00);
				thirdButton.startAnimation(0x00);
			}
		}
	}
	
	/**
	 * A choice fires only when the release lands on a button and the press started on one; all
	 * highlights are cleared first.
	 */
	public void releaseAt(int x, int y) {
		if (pressed) {
			pressed = false;
			firstButton.startAnimation(0x00);
			secondButton.startAnimation(0x00);
			thirdButton.startAnimation(0x00);
			if (firstButton.bounds.contains(x, y)) {
				onMenuChoice(0);
			} else if (secondButton.bounds.contains(x, y)) {
				onMenuChoice(1);
			} else if (thirdButton.bounds.contains(x, y)) {
				onMenuChoice(2);
			}
		}
	}

	@Override
	public void update() {
	}

	@Override
	public void render(CanvasPainter g) {
		//game background under a dark overlay
		MainCanvas.drawGameScreen(g);
		// Full-screen fill with alpha 0xCC darkens the game view drawn beneath it.
		Utils.drawRect(g, 0, 0, 533, 320, 0xCC000000);
			
		StageState.drawUpDownButtons(g);
		
		//draw buttons
		firstButton.draw(g);
		secondButton.draw(g);
		thirdButton.draw(g);
	}

	@Override
	public void enter() {
		firstButton = new AnimatedSprite(3, 2);
		firstButton.startAnimation(0x00);
		
		secondButton = new AnimatedSprite(3, 1);
		secondButton.startAnimation(0x00);
		
		thirdButton = new AnimatedSprite(3, 3);
		thirdButton.startAnimation(0x00);
	
		pressed = false;
	}

	@Override
	public void exit() {
		firstButton.dispose();
		firstButton = null;
		
		secondButton.dispose();
		secondButton = null;
		
		thirdButton.dispose();
		thirdButton = null;
	}

}
