/*
 * Checks two level-map behaviours on a simulated phone. Two messages asked for at once both reach
 * the toast queue. On the map, a locked level's tap opens a menu whose purchase path and SMS path
 * both leave the map in place. A horizontal drag then pages between chapters.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import app.gun.shop.LevelScreen;
import game.host.OnPhone;
import game.host.Phone;
import game.sprite.Rect2;
import game.sprite.SpriteData;
import save.SaveSync;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LevelMapTest extends OnPhone {

    private Phone phone;

    /** The chapter the level map shows. */
    private static int chapter() throws ReflectiveOperationException {
        // Reads LevelScreen's private idx from the current screen; getInt throws if that screen is
        // not a LevelScreen.
        Field idx = LevelScreen.class.getDeclaredField("idx");
        idx.setAccessible(true);
        return idx.getInt(MainCanvas.currentScreen);
    }

    private void drag(int fromX, int toX, int y) {
        phone.touch(MotionEvent.ACTION_DOWN, fromX, y);
        // Four moves at quarter steps between the ends: from 366 to 166 they land at 316, 266, 216
        // and 166. Half a second runs after the lift before the chapter is read.
        for (int step = 1; step <= 4; step++) {
            phone.touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, y);
        }
        phone.touch(MotionEvent.ACTION_UP, toX, y);
        phone.run(500);
    }

    @Test
    public void messagesAskedForTogetherEachShowTheirOwnText() {
        phone = Phone.start();
        Utils.showMessage("first", true);
        Utils.showMessage("second", true);
        // Exactly two toasts, each with its own text, not one text shown twice.
        assertTrue(phone.runUntil(() -> ShadowToast.shownToastCount() == 2, 3000));
        assertTrue(ShadowToast.showedToast("first"));
        assertTrue(ShadowToast.showedToast("second"));
    }

    @Test
    public void lockedLevelOffersTheFullGameAndADragTurnsTheChapter() throws Exception {
        // A returning player whose shop visit is over, without the full game.
        phone = Phone.startAfter(() -> {
            MainCanvas.shopOpen = true;
            SaveSync.saveStudy();
        });
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        phone.tap(SpriteData.getRectData(0, 2));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 6, 3000));

        // The second row's level button, 40 px below the first.
        Rect2 secondLevel = new Rect2(SpriteData.getRectData(1, 4));
        // The level button of the second row lies 40 px below the first.
        secondLevel.setY(secondLevel.getY() + 40);
        phone.tap(secondLevel);
        assertTrue(MainCanvas.menuOpen);
        assertEquals(0, MainCanvas.menuCommand);
        // Without a payment the purchase leaves the boss flag false and the map at chapter 0.
        phone.tap(MainCanvas.menuHitRects);
        assertTrue(phone.runUntil(() -> MainCanvas.dialog.getPendingState() == -1, 5000));
        phone.run(500);
        assertFalse(MainCanvas.menuOpen);
        assertFalse(MainCanvas.bossDefeated);
        assertEquals(6, MainCanvas.screenId);
        assertEquals(0, chapter());

        phone.tap(secondLevel);
        assertTrue(MainCanvas.menuOpen);
        // The SMS rectangle only closes the menu; the screen stays the map.
        phone.tap(MainCanvas.smsHitRects);
        assertFalse(MainCanvas.menuOpen);
        assertEquals(6, MainCanvas.screenId);

        short[] map = SpriteData.getRectData(1, 5);
        int centreX = map[0] + map[2] / 2;
        int centreY = map[1] + map[3] / 2;
        // A 200-pixel drag to the left pages forward, one to the right pages back.
        drag(centreX + 100, centreX - 100, centreY);
        assertEquals(1, chapter());
        drag(centreX - 100, centreX + 100, centreY);
        assertEquals(0, chapter());
    }
}
