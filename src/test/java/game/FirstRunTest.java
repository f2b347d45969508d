package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;

import app.game.Actor;
import app.game.Shooter;
import app.gun.GunData;
import app.gun.shop.LevelScreen;
import game.host.OnPhone;
import game.host.Phone;
import game.sprite.SpriteData;

import java.util.Arrays;

import org.junit.Test;

public class FirstRunTest extends OnPhone {

    /** The gold a card on the pass screen can hold (PassScreen.cardPoints). */
    private static final int[] CARD_POINTS = {1000, 500, 300, 100};

    private Phone phone;

    /** A shooter that has walked in and is not dying, or null. */
    private static Shooter fighting() {
        // The walk starts at activeHead, follows nextIndex and stops at index 0, so slot 0 never
        // holds an actor.
        for (int i = MainCanvas.activeHead; i > 0; i = MainCanvas.nextIndex[i]) {
            Actor actor = MainCanvas.actors[i];
            // frameIndex 0 is the wait before walking in, and 6 is dying.
            if (actor instanceof Shooter && actor.frameIndex != 0 && actor.frameIndex != 6) {
                return (Shooter) actor;
            }
        }
        return null;
    }

    /** Every shooter of the level has walked in (state 0 is the wait before it does). */
    private static boolean allWalkedIn() {
        for (int i = MainCanvas.activeHead; i > 0; i = MainCanvas.nextIndex[i]) {
            if (MainCanvas.actors[i] instanceof Shooter && MainCanvas.actors[i].frameIndex == 0) {
                return false;
            }
        }
        // At least one fighter is also required, so an empty list does not count as all walked in.
        return fighting() != null;
    }

    /**
     * A run tutorial step, in the box the game marks around runTargetX/Y: one press walks, two
     * presses dash. The touch is held until the step is done.
     */
    private void playStep(int phase, int presses) {
        assertEquals(phase, MainCanvas.runTutorialStep);
        int x = MainCanvas.runTargetX;
        // 20 px below the target point, inside the marked box.
        int y = MainCanvas.runTargetY + 20;
        // Several DOWNs with no UP between them count as several presses; two dash.
        for (int i = 0; i < presses; i++) {
            phone.touch(MotionEvent.ACTION_DOWN, x, y);
        }
        assertTrue(phone.runUntil(() -> MainCanvas.runTutorialStep == phase + 1, 10000));
        phone.touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Shoots the shooters that have walked in until the tutorial reaches the phase. */
    private void fightUntil(int phase) {
        // A wall-clock limit of two minutes keeps a stuck fight from hanging the test, and the
        // assert below reports it.
        long end = System.currentTimeMillis() + 120000;
        while (MainCanvas.runTutorialStep < phase && System.currentTimeMillis() < end) {
            Shooter enemy = fighting();
            if (enemy == null) {
                phone.run(100);
            } else {
                LevelTest.walkToOrShoot(phone, enemy);
            }
        }
        assertTrue(MainCanvas.runTutorialStep >= phase);
    }

    @Test
    public void firstRunPlaysTheTutorialsAndPassesTheFirstLevel() {
        phone = Phone.start();
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        assertFalse(MainCanvas.shopOpen);
        assertEquals(0, MainCanvas.lastMenuState);
        // A fresh save starts with 2000 gold.
        assertEquals(2000, StageState.fieldX);

        // START; on the level map only the shop button answers.
        phone.tap(SpriteData.getRectData(0, 2));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 6, 5000));
        phone.tap(SpriteData.getRectData(1, 9));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 13, 5000));
        // lastMenuState counts the shop tutorial: 1 on entering the shop, up to 5 after leaving
        // it.
        assertEquals(1, MainCanvas.lastMenuState);

        // The shop: buy the first hand gun, equip it, back to the map.
        phone.tap(SpriteData.getRectData(6, 8));
        assertEquals(2, MainCanvas.lastMenuState);
        phone.pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, MainCanvas.lastMenuState);
        assertTrue(GunManager.unlockedFlags[0]);
        // Column 3 of the first hand gun's row is its price.
        assertEquals(2000 - Integer.parseInt(GunData.handGuns[0][3]), StageState.fieldX);
        phone.tap(SpriteData.getRectData(6, 8));
        assertEquals(4, MainCanvas.lastMenuState);
        assertEquals(0, StageState.handGun);
        phone.tap(SpriteData.getRectData(6, 11));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 6, 5000));
        assertEquals(5, MainCanvas.lastMenuState);
        assertTrue(MainCanvas.shopOpen);

        // The first level is the run tutorial: a release ends its wait, then walk and dash.
        phone.tap(SpriteData.getRectData(1, 4));
        // -1 once the level is started, after the shop tutorial's last step.
        assertEquals(-1, MainCanvas.lastMenuState);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 8, 30000));
        assertTrue(MainCanvas.runTutorial);
        int[] hero = LevelTest.centre(MainCanvas.hero);
        // This tap on the hero is the release that ends the tutorial's wait.
        phone.tap(hero[0], hero[1]);
        playStep(1, 1);
        playStep(2, 1);
        // Steps 3 and 4 are dashes, so each takes two presses.
        playStep(3, 2);
        playStep(4, 2);

        // An enemy walks in to be shot, then the waves, with a switch to the next gun.
        assertTrue(phone.runUntil(() -> MainCanvas.runTutorialStep == 6, 20000));
        fightUntil(7);
        fightUntil(10);
        assertEquals(10, MainCanvas.runTutorialStep);
        phone.tap(MainCanvas.weaponButton.bounds);
        assertEquals(11, MainCanvas.runTutorialStep);
        // The first switch moves to slot 1; the second, below, reaches slot 3, the grenade.
        assertEquals(1, StageState.weaponSlot);
        fightUntil(12);

        // The second switch selects the grenade; a tap in the upper half throws the only one.
        assertTrue(phone.runUntil(() -> MainCanvas.runTutorialStep == 14, 30000));
        phone.tap(MainCanvas.weaponButton.bounds);
        assertEquals(15, MainCanvas.runTutorialStep);
        assertEquals(3, StageState.weaponSlot);
        assertTrue(phone.runUntil(FirstRunTest::allWalkedIn, 30000));
        int[] enemy = LevelTest.centre(fighting());
        phone.tap(enemy[0], enemy[1]);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 10, 30000));

        // A card adds its points to the gold; the map then shows the stars and the next level.
        int gold = StageState.fieldX;
        phone.tap(SpriteData.getRectData(5, 5));
        int gain = StageState.fieldX - gold;
        // The gain must be one card's value, such as 300.
        assertTrue(Arrays.stream(CARD_POINTS).anyMatch(points -> points == gain));
        // Once the flip is over and the cards are shown, another card adds nothing.
        phone.run(3000);
        assertEquals(10, MainCanvas.screenId);
        phone.tap(SpriteData.getRectData(5, 6));
        assertEquals(gold + gain, StageState.fieldX);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 6, 30000));
        // Still on chapter 0; the first level has stars, and the second level is now reached.
        assertEquals(0, LevelScreen.savedMap);
        assertTrue(StageState.scoreGrid[0][0] > 0);
        assertTrue(StageState.reachedFlags[0][1]);
    }
}
