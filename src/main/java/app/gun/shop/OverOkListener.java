/*
 * Confirms OverScreen's dialog with the same steps as MenuOkListener: dismiss, screen 1,
 * MainCanvas.releaseAll, sound 0.
 */
package app.gun.shop;

import android.content.DialogInterface;

import game.sound.SoundManager;
import game.MainCanvas;

class OverOkListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MainCanvas.setScreen((byte) 1);
		MainCanvas.releaseAll();
		SoundManager.getInstance().play(0);
	}

}
