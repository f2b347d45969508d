/*
 * Plays one level as a returning player on a simulated phone. Setup saves an owned hand gun and a
 * passed first level, then completes a purchase with the paid flag on to reach the level map, and
 * starts the second-row level. The tests pass the level by shooting, check the right-edge walk
 * limit and a grenade's landing, and test revival with and without payment. They also cover the
 * pause menu, a two-finger lift, and removal from the bullet and popup lists. The last one stops
 * and restarts the loop. centre and walkToOrShoot are shared with FirstRunTest.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.game.Actor;
import app.game.Bullet;
import app.game.Shooter;
import app.render.CanvasPainter;
import app.render.DisplaySurface;
import app.view.ViewState;
import cn.cmgame.billing.api.GameInterface;
import game.gbox.CSfklm_GBox;
import game.host.OnPhone;
import game.host.Phone;
import game.sprite.SpriteData;
import save.SaveSync;

import org.junit.Before;
import org.junit.Test;

public class LevelTest extends OnPhone {

    private Phone phone;

    @Before
    public void startLevel() {
        // A returning player: the shop's first visit is over, the first hand gun is owned and the
        // first level is passed.
        phone = Phone.startAfter(() -> {
            MainCanvas.shopOpen = true;
            SaveSync.saveStudy();
            GunManager.unlockedFlags[0] = true;
            SaveSync.saveGunOpen();
            StageState.reachedFlags[0][1] = true;
            SaveSync.saveLevelOpen();
        });
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        // Levels past the first open only after a paid purchase, which lands on the level map.
        GameInterface.setPaidForTest(true);
        MainCanvas.dialog.setState((byte) 0);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 6, 5000));
        GameInterface.setPaidForTest(false);
        phone.run(500);
        short[] level = SpriteData.getRectData(1, 4);
        // Centre of the second-row level button, 40 px below the first.
        phone.tap(level[0] + level[2] / 2, level[1] + 40 + level[3] / 2);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 8, 30000));
    }

    private void pause() {
        phone.tap(MainCanvas.menuButton.bounds);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 12, 3000));
    }

    /** The screen position of the centre of an actor's hit box. */
    static int[] centre(Actor actor) {
        short[] box = new short[4];
        actor.copyBounds(1, box);
        // The box holds two corners, so the midpoint is their mean, shifted by the view offset
        // into screen space: box {100, 40, 140, 80} with offsetX 30 gives x 90.
        return new int[] {(box[0] + box[2]) / 2 - ViewState.offsetX, (box[1] + box[3]) / 2 - ViewState.offsetY};
    }

    /**
     * Shoots the enemy, or, out of the gun's reach, walks towards it holding a touch beside the
     * hero's hit box (lower, at its feet, lie the HUD's buttons).
     */
    static void walkToOrShoot(Phone phone, Actor enemy) {
        int[] at = centre(enemy);
        int[] hero = centre(MainCanvas.hero);
        // Beyond 150 px the hero walks: a touch 60 px to the enemy's side of his centre is held
        // for 300 ms. Within 150 px the enemy's centre is tapped.
        if (Math.abs(at[0] - hero[0]) > 150) {
            int x = at[0] > hero[0] ? hero[0] + 60 : hero[0] - 60;
            phone.touch(MotionEvent.ACTION_DOWN, x, hero[1]);
            phone.run(300);
            phone.touch(MotionEvent.ACTION_UP, x, hero[1]);
        } else {
            phone.tap(at[0], at[1]);
        }
    }

    private Shooter firstEnemy() {
        for (int i = MainCanvas.activeHead; i > 0; i = MainCanvas.nextIndex[i]) {
            if (MainCanvas.actors[i] instanceof Shooter) {
                return (Shooter) MainCanvas.actors[i];
            }
        }
        return null;
    }

    @Test
    public void shootingTheWaveDownPassesTheLevel() {
        // The level starts with attributes 15 and 16 equal, the same equality the revival test
        // waits for.
        assertEquals(MainCanvas.hero.attrs[16], MainCanvas.hero.attrs[15]);
        assertTrue(phone.runUntil(() -> firstEnemy() != null, 20000));
        long end = System.currentTimeMillis() + 90000;
        // Each pass targets the first shooter in the active list and runs 100 ms. The loop ends
        // when the level screen 8 is left or after 90 seconds.
        while (MainCanvas.screenId == 8 && System.currentTimeMillis() < end) {
            Shooter enemy = firstEnemy();
            if (enemy != null) {
                walkToOrShoot(phone, enemy);
            }
            phone.run(100);
        }
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 10, 10000));
    }

    /** The hero's grenade, once thrown (the shooters' shots are bullets of mode 0). */
    private static Bullet grenade() {
        // Iterates a copy of the list taken by toArray.
        for (Object bullet : BulletPool.bullets.toArray()) {
            if (((Bullet) bullet).hitMode == 1) {
                return (Bullet) bullet;
            }
        }
        return null;
    }

    @Test
    public void theHeroWalksRightToTheMarginAndAGrenadeLandsWhereItIsThrown() {
        // While the wave holds the view, walking right stops 20 pixels before its edge.
        assertTrue(ViewState.isPaused());
        int[] hero = centre(MainCanvas.hero);
        phone.touch(MotionEvent.ACTION_DOWN, hero[0] + 60, hero[1]);
        phone.run(8000);
        phone.touch(MotionEvent.ACTION_UP, hero[0] + 60, hero[1]);
        // posX keeps 8 fraction bits: 133376 >> 8 is 521, and with offsetX 0 that lies in the
        // allowed 513 to 522.
        int x = (MainCanvas.hero.posX >> 8) - ViewState.offsetX;
        assertTrue(x >= 533 - 20 && x < 533 - 10);

        StageState.bombCount = 1;
        // At most four taps cycle the weapon slots; if slot 3 never comes, the next assertion
        // fails instead of looping on.
        for (int i = 0; i < 4 && StageState.weaponSlot != 3; i++) {
            phone.tap(MainCanvas.weaponButton.bounds);
        }
        assertEquals(3, StageState.weaponSlot);
        // 150 px left of the hero and 100 px down, in the screen's upper half.
        phone.tap(x - 150, 100);
        assertTrue(phone.runUntil(() -> grenade() != null, 5000));
        Bullet grenade = grenade();
        assertTrue(phone.runUntil(() -> grenade.state == Bullet.STATE_HIT, 5000));
        // The grenade must stop within 1 px of where it was aimed to land.
        assertEquals(grenade.landingX, grenade.x, 1f);
    }

    @Test
    public void deathOffersARevivalThatOnlyAPaymentGrants() {
        GameInterface.setPaidForTest(true);
        // Waits up to three minutes for the hero to die and the menu to show command 4.
        assertTrue(phone.runUntil(() -> MainCanvas.menuOpen && MainCanvas.menuCommand == 4, 180000));
        phone.tap(MainCanvas.menuHitRects);
        // Paid, the tap restores the equality of attributes 15 and 16 and play goes on.
        assertTrue(phone.runUntil(() -> MainCanvas.hero.attrs[15] == MainCanvas.hero.attrs[16], 5000));
        assertEquals(8, MainCanvas.screenId);

        GameInterface.setPaidForTest(false);
        assertTrue(phone.runUntil(() -> MainCanvas.menuOpen && MainCanvas.menuCommand == 4, 180000));
        phone.tap(MainCanvas.menuHitRects);
        // Unpaid, the same tap leads to screen 9.
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 9, 5000));
    }

    @Test
    public void pauseMenuResumesShowsHelpAndAsksBeforeLeaving() {
        int level = MainCanvas.loadArg;
        int heroX = MainCanvas.hero.posX;
        pause();
        // Resuming keeps the level and the hero's position.
        phone.tap(SpriteData.getRectData(3, 2));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 8, 3000));
        assertEquals(level, MainCanvas.loadArg);
        assertEquals(heroX, MainCanvas.hero.posX);

        pause();
        phone.tap(SpriteData.getRectData(3, 1));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 2, 3000));
        phone.tap(SpriteData.getRectData(1, 10));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 12, 3000));

        // Leaving asks first: the negative button stays on the pause screen, the positive returns
        // to screen 1.
        phone.tap(SpriteData.getRectData(3, 3));
        phone.pressDialog(AlertDialog.BUTTON_NEGATIVE);
        phone.run(500);
        assertEquals(12, MainCanvas.screenId);
        phone.tap(SpriteData.getRectData(3, 3));
        phone.pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 3000));
    }

    /** A two-finger touch event: the first finger at (x, y), the second at the top of the screen. */
    private void twoFingers(int action, int x, int y) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Logical 533 by 320 coordinates are scaled to the real screen: with a width of 1066, x
        // 300 becomes 600.
        at[0].x = x * CSfklm_GBox.screenWidth / 533f;
        at[0].y = y * CSfklm_GBox.screenHeight / 320f;
        // The second finger's y stays at its default of 0, so it sits at the top centre.
        at[1].x = CSfklm_GBox.screenWidth / 2f;
        long now = SystemClock.uptimeMillis();
        // Pointer count 2, with both properties and coordinates; the event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        DisplaySurface.currentInstance().dispatchTouchEvent(event);
        event.recycle();
        phone.run(100);
    }

    @Test
    public void liftingTheWalkingFingerWhileAnotherStaysDownStopsTheHero() {
        int[] hero = centre(MainCanvas.hero);
        int start = MainCanvas.hero.posX;
        phone.touch(MotionEvent.ACTION_DOWN, hero[0] + 60, hero[1]);
        // Index 1 shifted into the action marks the second finger going down.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, hero[0] + 60, hero[1]);
        phone.run(300);
        // Without a shifted index this is pointer 0, the walking finger, lifting while the second
        // stays down.
        twoFingers(MotionEvent.ACTION_POINTER_UP, hero[0] + 60, hero[1]);
        int stopped = MainCanvas.hero.posX;
        assertTrue(stopped > start);
        // Half a second more must not move the hero.
        phone.run(500);
        assertEquals(stopped, MainCanvas.hero.posX);
    }

    @Test
    public void finishedBulletsAndPopupsLeaveTheOnesBehindThemInStep() {
        // With the loop stopped, only this test updates and draws the level's lists.
        phone.stop();
        Bullet finished = new Bullet();
        finished.done = true;
        Bullet next = new Bullet();
        BulletPool.bullets.clear();
        BulletPool.bullets.add(finished);
        BulletPool.bullets.add(next);
        BulletPool.updateBullets();
        // Read while the loop is stopped: the bullet behind a finished one must have been updated
        // once in the same pass.
        int nextTicks = next.wait;

        MainCanvas.popups.clear();
        MainCanvas.addPopup(100, 100, 5);
        MainCanvas.addPopup(200, 100, 5);
        CanvasPainter painter = new CanvasPainter(new Canvas(Bitmap.createBitmap(533, 320, Bitmap.Config.ARGB_8888)));
        // A popup fades out in 51 frames; both finish in the same one.
        for (int frame = 0; frame < 51; frame++) {
            MainCanvas.drawPopups(painter);
        }
        MainCanvas.removePopups();
        boolean popupsCleared = MainCanvas.popups.isEmpty();
        // Restarting before the assertions leaves the loop running even when one of them fails.
        phone.restart();
        assertEquals(1, nextTicks);
        assertTrue(popupsCleared);
    }

    @Test
    public void stoppedGamePostsNoFrameAndResumesTheSameLevel() {
        int level = MainCanvas.loadArg;
        Thread loop = MainCanvas.gameThread;
        phone.stop();
        // After stop, the screen bitmap must stay the same object for a second and the loop thread
        // must have ended.
        Bitmap frame = phone.screen();
        phone.run(1000);
        assertSame(frame, phone.screen());
        assertFalse(loop.isAlive());

        phone.restart();
        // After restart a new frame appears and the same level is still loaded.
        assertTrue(phone.runUntil(() -> phone.screen() != frame, 3000));
        assertEquals(8, MainCanvas.screenId);
        assertEquals(level, MainCanvas.loadArg);
    }
}
