/*
 * Drives the gun shop on a simulated phone, with gold read from StageState.fieldX throughout.
 * Setup saves a state before start, then taps the menu's new-game button and the level map's shop
 * button to reach the shop screen. The one test buys a machine gun the gold covers and equips it.
 * It then tries a shot gun the gold does not cover, and runs both offers of the panel that opens.
 */
package app.gun.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import app.gun.GunData;
import game.GunManager;
import game.MainCanvas;
import game.StageState;
import game.host.OnPhone;
import game.host.Phone;
import game.sprite.Rect2;
import save.SaveSync;

import org.junit.Before;
import org.junit.Test;

public class GunShopTest extends OnPhone {

    private Phone phone;

    @Before
    public void openShop() {
        // A returning player: the shop's first visit is over and 25000 gold is saved.
        phone = Phone.startAfter(() -> {
            // Run before the game starts; each value is set and then saved, so the game begins
            // from this saved state.
            MainCanvas.shopOpen = true;
            SaveSync.saveStudy();
            StageState.fieldX = 25000;
            SaveSync.saveGameGold();
        });
        // Screen 1 is the main menu, whose new-game button is tapped next; the first start is
        // given up to 60 seconds.
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        phone.tap(((MainMenuScreen) MainCanvas.currentScreen).newGameButton.bounds);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 6, 10000));
        // Half a second more on the new screen before its button is tapped.
        phone.run(500);
        phone.tap(((LevelScreen) MainCanvas.currentScreen).shopButton.bounds);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 13, 10000));
        phone.run(500);
    }

    /** Presses BUY and confirms the dialog it opens. */
    private void buyAndConfirm(GunShopScene shop) {
        phone.tap(shop.buyBadge.bounds);
        phone.pressDialog(AlertDialog.BUTTON_POSITIVE);
        phone.run(200);
    }

    @Test
    public void buyingSpendsGoldOrOffersMore() {
        GunShopScene shop = (GunShopScene) MainCanvas.currentScreen;
        assertEquals(25000, StageState.fieldX);

        // Machine guns: the first costs 20000, which the gold covers.
        phone.tap(shop.machineTab.bounds);
        assertTrue(phone.runUntil(() -> shop.tabIndex == 1 && shop.selectedM == 0, 2000));
        assertFalse(GunManager.slotUnlocked[0]);
        buyAndConfirm(shop);
        // Column 3 of a gun's row is its price as text: 25000 - 20000 leaves 5000.
        assertEquals(25000 - Integer.parseInt(GunData.machineGuns[0][3]), StageState.fieldX);
        assertTrue(GunManager.slotUnlocked[0]);
        assertFalse(shop.buyPanelOpen);
        // The same button now equips it.
        phone.tap(shop.buyBadge.bounds);
        assertTrue(phone.runUntil(() -> StageState.machineGun == 0, 2000));

        // Shot guns: the first costs 20000, more than the 5000 left.
        int gold = StageState.fieldX;
        phone.tap(shop.shotTab.bounds);
        assertTrue(phone.runUntil(() -> shop.tabIndex == 2 && shop.selectedS == 0, 2000));
        buyAndConfirm(shop);
        // With too little gold the buy neither spends nor unlocks, and opens the panel of offers
        // instead.
        assertEquals(gold, StageState.fieldX);
        assertFalse(GunManager.modeUnlocked[0]);
        assertTrue(shop.buyPanelOpen);

        // Unpaid, neither offer adds gold; the panel stays open until its X is pressed.
        for (Rect2 offer : new Rect2[] {shop.buyOption1Area, shop.buyOption2Area}) {
            phone.tap(offer);
            // An offer is over when the dialog has no pending state (-1) and is no longer active.
            assertTrue(phone.runUntil(() -> MainCanvas.dialog.getPendingState() == -1
                    && !MainCanvas.dialog.isActive(), 5000));
            assertEquals(gold, StageState.fieldX);
            assertTrue(shop.buyPanelOpen);
        }
        // Closing the panel keeps the shop on screen 13.
        phone.tap(shop.buyCloseArea);
        assertFalse(shop.buyPanelOpen);
        assertEquals(13, MainCanvas.screenId);
    }
}
