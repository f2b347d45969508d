/*
 * Shows a pause overlay: the game screen under a dark layer, the shared up/down buttons, and three
 * buttons for resume, help and menu. Touches follow the same press, drag and release flow as
 * OverScreen, with the pressed flag deciding whether a release may call onMenuChoice. Resume sets
 * skipRunInit and switches to screen 8, help sets HelpScreen.mode to 1 and switches to screen 2,
 * and menu opens a confirmation dialog answered by MenuOkListener or MenuCancelListener.
 */
package app.gun.shop;

import game.gbox.CSfklm_GBox;

import android.app.AlertDialog;

import app.render.CanvasPainter;
import game.sound.SoundManager;
import game.sprite.AnimatedSprite;
import game.MainCanvas;
import game.StageState;
import game.Utils;

public class PauseScreen implements Screen {
	
	AnimatedSprite resumeButton;
	AnimatedSprite helpButton;
	AnimatedSprite menuButton;
	
	boolean pressed;
	
	@Override
	public void onTouch(int x, int y, byte event) {
		
		// Event 0 goes to pressAt, 1 to releaseAt and 2 to dragAt; any other code is ignored.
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
	 * The same non-cancellable dialog as OverScreen.showExitDialog, wired to MenuOkListener and
	 * MenuCancelListener.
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
			MainCanvas.skipRunInit = true;
			MainCanvas.setScreen((byte) 8);
			break;
		case 1:
			SoundManager.getInstance().play(11);
			// Mode 1 makes HelpScreen's button lead to screen 12 instead of screen 1.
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
	 * Tests the buttons in resume, help, menu order; the first whose bounds hold the point is
	 * highlighted and arms pressed.
	 */
	public void pressAt(int x, int y) {
		if (resumeButton.bounds.contains(x, y)) {
			pressed = true;
			resumeButton.startAnimation(0x01);
		} else if (helpButton.bounds.contains(x, y)) {
			pressed = true;
			helpButton.startAnimation(0x01);
		} else if (menuButton.bounds.contains(x, y)) {
			pressed = true;
			menuButton.startAnimation(0x01);
		} else {
			pressed = false;
			resumeButton.startAnimation(0x00);
			helpButton.startAnimation(0x00);
			menuButton.startAnimation(0x00);
		}
	}
	
	public void dragAt(int x, int y) {
		if (pressed) {
			if (resumeButton.bounds.contains(x, y)) {
				resumeButton.startAnimation(0x01);
			} else if (helpButton.bounds.contains(x, y)) {
				helpButton.startAnimation(0x01);
			} else if (menuButton.bounds.contains(x, y)) {
				menuButton.startAnimation(0x01);
			} else {
				resumeButton.startAnimation(0x00);
				helpButton.startAnimation(0x00);
				menuButton.startAnimation(0x00);
			}
		}
	}
	
	/**
	 * All three highlights are reset before acting, so the buttons are idle even when the choice
	 * opens a dialog or changes screen.
	 */
	public void releaseAt(int x, int y) {
		if (pressed) {
			pressed = false;
			resumeButton.startAnimation(0x00);
			helpButton.startAnimation(0x00);
			menuButton.startAnimation(0x00);
			if (resumeButton.bounds.contains(x, y)) {
				onMenuChoice(0);
			} else if (helpButton.bounds.contains(x, y)) {
				onMenuChoice(1);
			} else if (menuButton.bounds.contains(x, y)) {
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
		// Dims the game drawn just before with black at alpha 0xCC over the 533 by 320 area, so
		// the paused scene stays visible beneath.
		Utils.drawRect(g, 0, 0, 533, 320, 0xCC000000);
			
		StageState.drawUpDownButtons(g);
		
		//draw buttons
		resumeButton.draw(g);
		helpButton.draw(g);
		menuButton.draw(g);
	}

	@Override
	public void enter() {
		resumeButton = new AnimatedSprite(3, 2);
		resumeButton.startAnimation(0x00);
		
		helpButton = new AnimatedSprite(3, 1);
		helpButton.startAnimation(0x00);
		
		menuButton = new AnimatedSprite(3, 3);
		menuButton.startAnimation(0x00);
	
		pressed = false;
	}

	@Override
	public void exit() {
		resumeButton.dispose();
		resumeButton = null;
		
		helpButton.dispose();
		helpButton = null;
		
		menuButton.dispose();
		menuButton = null;
	}

}
