/*
 * Draws the main menu over the shared scrolling stage background and turns touches on its five
 * buttons into screen changes. A press highlights the button under the finger and sets activated.
 * While activated, drags move the highlight. A release clears every highlight and calls activate
 * for the button under the release point, so lifting off all buttons cancels. activate plays the
 * click sound and then switches screen, exits the game or opens help. A press in the bottom-left
 * corner calls the dialog's showMoreGames, separately from the buttons.
 */
package app.gun.shop;

import game.sound.SoundManager;
import game.sprite.AnimatedSprite;
import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.MainCanvas;
import game.StageState;
import game.Utils;

/**
 * Main menu screen
 */
public class MainMenuScreen implements Screen {

	AnimatedSprite newGameButton;
	AnimatedSprite soundButton;
	AnimatedSprite aboutButton;
	AnimatedSprite exitButton;
	AnimatedSprite helpButton;
	AnimatedSprite titleIcon;
	AnimatedSprite hintButton;

	/**
	 * True between a press on a button and the next release; drag and release do nothing while it
	 * is false.
	 */
	boolean activated;

	BitmapHolder background;
	BitmapHolder footerImage;


	public void activate(int option) {
		switch (option) {
		case 0:
			SoundManager.getInstance().play(11);
			// Resets the level screen to its first chapter page before opening it.
			LevelScreen.savedMap = 0;
			MainCanvas.setScreen((byte) 6);
			break;

		case 1:
			SoundManager.getInstance().play(11);
			MainCanvas.setScreen((byte) 5);
			break;

		case 2:
			SoundManager.getInstance().play(11);
			MainCanvas.setScreen((byte) 3);
			break;

		case 3:
			SoundManager.getInstance().play(11);
			MainCanvas.dialog.exitGame();
			break;

		case 4:
			SoundManager.getInstance().play(11);
			// Option 4 plays the sound without changing screen.
			break;

		case 5:
			SoundManager.getInstance().play(11);

			HelpScreen.mode = 0;
			MainCanvas.setScreen((byte) 2); 
			break;
		}
	}

	public void press(int x, int y) {
		if (newGameButton.bounds.contains(x, y)) {
			activated = true;
			newGameButton.startAnimation(1);
		} else if (soundButton.bounds.contains(x, y)) {
			activated = true;
			soundButton.startAnimation(1);
		} else if (aboutButton.bounds.contains(x, y)) {
			activated = true;
			aboutButton.startAnimation(1);
		} else if (exitButton.bounds.contains(x, y)) {
			activated = true;
			exitButton.startAnimation(1);
		} else if (helpButton.bounds.contains(x, y)) {
			activated = true;
			helpButton.startAnimation(1);
		}else {
			// A press off every button leaves activated false, so a drag started here highlights
			// nothing.
			activated = false;
			newGameButton.startAnimation(0);
			soundButton.startAnimation(0);
			aboutButton.startAnimation(0);
			exitButton.startAnimation(0);
			helpButton.startAnimation(0);
		}
		
	
		
		// bottom-left corner, where the footer image is drawn
		if(x < 55 && y > 260) {
			// This check runs after the button checks, so a corner press also clears any
			// highlights before asking the dialog.
			if(MainCanvas.dialog != null) {
				MainCanvas.dialog.showMoreGames();
			}
		}
		
		
	}
	
	

	@Override
	public void onTouch(int x, int y, byte action) {
		
		switch (action) {
		case 0:
			press(x , y);
			break;

		case 1:
			release(x , y);
			break;

		case 2:
			drag(x , y);
			break;

		default:
			break;
		}
		
	}
	
	public void drag(int x, int y) {
		
    	if(activated) {
			if (newGameButton.bounds.contains(x, y)) {
				newGameButton.startAnimation(1);
			} else if (soundButton.bounds.contains(x, y)) {
				soundButton.startAnimation(1);
			} else if (aboutButton.bounds.contains(x, y)) {
				aboutButton.startAnimation(1);
			} else if (exitButton.bounds.contains(x, y)) {
				exitButton.startAnimation(1);
			} else if (helpButton.bounds.contains(x, y)) {
				helpButton.startAnimation(1);
			}else {
				newGameButton.startAnimation(0);
				soundButton.startAnimation(0);
				aboutButton.startAnimation(0);
				exitButton.startAnimation(0);
				helpButton.startAnimation(0);
			}
		
    	}
	}

	@Override
	public void render(CanvasPainter g) {

		StageState.drawStageBackground(g);
		
		
		g.drawBitmap(background, 266, 160, 3);	
		
		newGameButton.draw(g);
		helpButton.draw(g);
		soundButton.draw(g);
		aboutButton.draw(g);
		exitButton.draw(g);
		
		g.drawBitmap(footerImage , 2, 318, 36);
	}

	public void release(int x, int y) {
        // The release point, not the press point, picks the option: pressing new game and
        // releasing on help opens help.
        if (activated == true) {
            activated = false;
			newGameButton.startAnimation(0);
			soundButton.startAnimation(0);
			aboutButton.startAnimation(0);
			exitButton.startAnimation(0);
			helpButton.startAnimation(0);
			
			if (newGameButton.bounds.contains(x, y)) {
				activate(0);
			} else if (soundButton.bounds.contains(x, y)) {
				activate(1);
			} else if (aboutButton.bounds.contains(x, y)) {
				activate(2);
			} else if (exitButton.bounds.contains(x, y)) {
				activate(3);
			} else if (helpButton.bounds.contains(x, y)) {
				// The help button opens the help screen in mode 0, which returns to screen 1.
				activate(5);
			}
		}

	}

	@Override
	public void enter() {
		// Loaded only when null. exit recycles and nulls the images, so each enter after an exit
		// reloads them.
		if (background == null) {
			background = Utils.loadImage("menu");
		}

		StageState.loadBackground();
 
		newGameButton = new AnimatedSprite(0, 2);
		newGameButton.startAnimation(0);

		helpButton = new AnimatedSprite(0, 3);
		helpButton.startAnimation(0);

		soundButton = new AnimatedSprite(0, 7);
		soundButton.startAnimation(0);

		aboutButton = new AnimatedSprite(0, 6);
		aboutButton.startAnimation(0);

		exitButton = new AnimatedSprite(0, 4);
		exitButton.startAnimation(0);

		titleIcon = new AnimatedSprite(0, 1);
		// Moves the title icon 50 px right and 25 px up from its sprite position.
		titleIcon.bounds.setPosition(titleIcon.bounds.getX() + 50, titleIcon.bounds.getY() - 25);

		hintButton = new AnimatedSprite(0, 8);

		if (footerImage == null) {
			footerImage = Utils.loadImage("zhangdan");
		}

		// Starting disarmed means a release without a prior button press does nothing.
		activated = false;
	}

	@Override
	public void exit() {

		if (background != null) {
			background.recycle();
			background = null;
		}

		if (footerImage != null) {
			footerImage.recycle();
			footerImage = null;
		}

		// Sprites are disposed as well, because enter builds new ones each time.
		if (newGameButton != null) {
			newGameButton.dispose();
			newGameButton = null;
		}

		if (soundButton != null) {
			soundButton.dispose();
			soundButton = null;
		}

		if (aboutButton != null) {
			aboutButton.dispose();
			aboutButton = null;
		}

		if (exitButton != null) {
			exitButton.dispose();
			exitButton = null;
		}

		if (helpButton != null) {
			helpButton.dispose();
			helpButton = null;
		}

		if (titleIcon != null) {
			titleIcon.dispose();
			titleIcon = null;
		}

		if (hintButton != null) {
			hintButton.dispose();
			hintButton = null;
		}

	}

	@Override
	public void update() {
		// Only the shared background moves each tick; the buttons change only on touch.
		StageState.scrollBackground();

	}

}
