/*
 * Closes the dialog, switches the canvas to screen 9 and clears the queued retry.
 */
package app.game;

import android.content.DialogInterface;
import game.MainCanvas;

class QuitDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MainCanvas.setScreen((byte) 9);
		GameScene.retryQueued= false;
	}
}
