package game.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.cmgame.billing.api.GameInterface;
import game.GunManager;
import game.MainCanvas;
import game.StageState;
import game.host.OnPhone;
import game.host.Phone;

import org.junit.Before;
import org.junit.Test;

/** Purchases through the game's own dialog: setState, the posted update, the loop's handleDialogResult. */
public class BillingTest extends OnPhone {

    /**
     * A new phone starts before each test; OnPhone's endGame ends it and sets billing back to
     * unpaid.
     */
    private Phone phone;

    @Before
    public void startAtMenu() {
        phone = Phone.start();
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
    }

    /** Starts a purchase and lets the game run until the dialog has handled its answer. */
    private void buy(int item) {
        MainCanvas.dialog.setState((byte) item);
        // A pending state of -1 marks the purchase as answered. Up to five seconds are allowed for
        // the loop to pass the posted result to handleDialogResult.
        assertTrue(phone.runUntil(() -> MainCanvas.dialog.getPendingState() == -1, 5000));
        assertFalse(MainCanvas.dialog.isActive());
    }

    @Test
    public void unpaidPurchaseGrantsNothing() {
        int gold = StageState.fieldX;
        int grenades = StageState.bombCount;
        // Items 0 to 3 are each bought once while unpaid, covering every item that the paid test
        // grants.
        for (int item = 0; item < 4; item++) {
            buy(item);
        }
        assertEquals(gold, StageState.fieldX);
        assertEquals(grenades, StageState.bombCount);
        assertFalse(MainCanvas.bossDefeated);
        assertFalse(GunManager.unlockedFlags[1]);
        assertEquals(1, MainCanvas.screenId);
    }

    @Test
    public void paidPurchaseGrantsItsItem() {
        // From here every doBilling call answers paid and getActivateFlag returns true.
        GameInterface.setPaidForTest(true);
        int gold = StageState.fieldX;
        int grenades = StageState.bombCount;
        buy(1);
        // Gold adds up across purchases: item 1 gives 60000, item 2 a further 50000, for 110000
        // over the start.
        assertEquals(gold + 60000, StageState.fieldX);
        buy(2);
        assertEquals(gold + 110000, StageState.fieldX);
        buy(3);
        // Item 3 adds 15 grenades. Item 0 then adds 3 more, for 18 in all, sets bossDefeated and
        // unlocks gun 1.
        assertEquals(grenades + 15, StageState.bombCount);
        buy(0);
        assertTrue(MainCanvas.bossDefeated);
        assertTrue(GunManager.unlockedFlags[1]);
        assertEquals(grenades + 18, StageState.bombCount);
        // After item 0 the game leaves the menu for screen 6 on its own, within three seconds.
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 6, 3000));
    }
}
