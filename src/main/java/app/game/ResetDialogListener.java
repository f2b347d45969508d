package app.game;

import android.content.DialogInterface;
import game.MainCanvas;

/**
 * On retry, restores the hero's health from attrs[16] and returns it to state 0.
 */
class ResetDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameScene.retryQueued= false;
		MainCanvas.hero.attrs[15]= MainCanvas.hero.attrs[16];
		MainCanvas.hero.act(0, -1, true);
	}
}
