/*
 * Closes the confirmation dialog built by OverScreen without changing screens.
 */
package app.gun.shop;

import android.content.DialogInterface;

class OverCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
