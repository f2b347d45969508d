/*
 * Handles the dialog's negative button by dismissing it, and when MainCanvas.lastMenuState is 2,
 * stepping it back to 1 so the guided buy step repeats.
 */
package app.gun.shop;

import android.content.DialogInterface;

import game.MainCanvas;

class PurchaseNoListener implements DialogInterface.OnClickListener {
   final GunShopScene owner;

   PurchaseNoListener(GunShopScene owner) {
      this.owner = owner;
   }

   
   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      if(MainCanvas.lastMenuState == 2) {
         MainCanvas.lastMenuState--;
      }

   }
}
