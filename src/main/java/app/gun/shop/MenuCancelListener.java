/*
 * Closes the confirmation dialog built by PauseScreen without changing screens.
 */
package app.gun.shop;

import android.content.DialogInterface;

class MenuCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
