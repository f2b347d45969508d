/*
 * Handles the dialog's positive button. It spends the cost from StageState.fieldX and grants the
 * active tab's item, or opens the gold panel when the balance is short.
 */
package app.gun.shop;

import android.content.DialogInterface;

import game.StageState;
import game.MainCanvas;
import game.GunManager;
import save.SaveSync;

class PurchaseYesListener implements DialogInterface.OnClickListener {
   final GunShopScene owner;
   private final int cost;

   PurchaseYesListener(GunShopScene owner, int cost) {
      this.owner = owner;

      this.cost = cost;
   }

   
   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      // A cost equal to the balance counts as affordable: a cost of 500 with 500 gold leaves 0.
      if(this.cost > StageState.fieldX) {
         this.owner.openBuyPanel();
      } else {
         StageState.fieldX -= this.cost;
         // Tabs 0 to 2 set the unlock flag at the tab's selected index and save only once the shop
         // has been opened; tab 3 adds one bomb and always saves.
         switch(this.owner.tabIndex) {
         case 0:
            GunManager.unlockedFlags[this.owner.selectedH] = true;
            if(MainCanvas.shopOpen) {
               SaveSync.saveGunOpen();
               SaveSync.saveGameGold();
            }
            break;
         case 1:
            GunManager.slotUnlocked[this.owner.selectedM] = true;
            if(MainCanvas.shopOpen) {
               SaveSync.saveGunOpen();
               SaveSync.saveGameGold();
            }
            break;
         case 2:
            GunManager.modeUnlocked[this.owner.selectedS] = true;
            if(MainCanvas.shopOpen) {
               SaveSync.saveGunOpen();
               SaveSync.saveGameGold();
            }
            break;
         case 3:
            StageState.bombCount++;
            SaveSync.savePay();
         }
      }

      // Runs whether or not the purchase went through, moving state 2 on to 3.
      if(MainCanvas.lastMenuState == 2) {
         MainCanvas.lastMenuState++;
      }

   }
}
