/*
 * Starts the game on the simulated phone and checks what a player sees and does from the main
 * menu. The tests cover the loading screen and the menu, sound loading that fails without leaking
 * open files, the menu buttons and their back buttons, and the volume screen. They also cover
 * hiding and showing the screen in quick succession, and cancelling the exit dialog. Each test
 * waits for screenId 1, the main menu, before acting. Taps go to game coordinates, either as fixed
 * points or as the centres of SpriteData layout rectangles.
 */
package game.gbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import game.GameScreen;
import game.MainCanvas;
import game.host.OnPhone;
import game.host.Phone;
import game.sound.SoundEntry;
import game.sound.SoundManager;
import game.sprite.SpriteData;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class StartTest extends OnPhone {

    @Test
    public void startShowsLoadingThenMainMenu() {
        Phone phone = Phone.start();
        // After one second the game is still on screen 0, loading. The posted frame has the
        // 533-pixel game width.
        phone.run(1000);
        assertEquals(0, MainCanvas.screenId);
        Bitmap loading = phone.screen();
        assertEquals(533, loading.getWidth());
        // The loading ring turns at the lower right, on a black screen.
        assertEquals(0xff000000, loading.getPixel(20, 20));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        // Half a second more lets the menu draw fully before its pixels are compared.
        phone.run(500);
        Bitmap menu = phone.screen();
        // The first menu button stands apart from the background.
        assertNotEquals(menu.getPixel(20, 20), menu.getPixel(215, 86));
    }

    @Test
    public void soundLoadingClosesItsFilesAndAnUnplayableTrackLeavesTheMenuRunning() {
        Phone phone = Phone.start();
        // The phone's player takes none of the music files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        Bitmap frame = phone.screen();
        // Each posted frame is a fresh copy, so a different object shows the loop is still drawing
        // after the tracks failed to play.
        assertTrue(phone.runUntil(() -> phone.screen() != frame, 3000));
        // Robolectric's CloseGuard records resources dropped while still open, with the stack
        // where they were opened. No such stack may pass through SoundEntry.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement at : open.getStackTrace()) {
                assertNotEquals(SoundEntry.class.getName(), at.getClassName());
            }
        }
    }

    @Test
    public void menuButtonsOpenTheirScreensAndBackReturns() {
        Phone phone = Phone.start();
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        // Each row holds a menu button's y, the screen id it opens and the y of that screen's back
        // button. Buttons are tapped at x 266 and back buttons at x 492.
        int[][] buttonScreenBack = {{206, 2, 286}, {166, 3, 305}, {126, 5, 286}};
        for (int[] entry : buttonScreenBack) {
            phone.tap(266, entry[0]);
            assertTrue(phone.runUntil(() -> MainCanvas.screenId == entry[1], 3000));
            phone.tap(492, entry[2]);
            assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 3000));
        }
    }

    @Test
    public void volumeStepsDownToSilenceAndUpAgain() {
        Phone phone = Phone.start();
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        // Layout rectangle (0, 7) is the menu button that opens screen 5, the volume screen.
        phone.tap(SpriteData.getRectData(0, 7));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 5, 3000));
        SoundManager sound = SoundManager.getInstance();
        float level = sound.effectVolume;
        // From the top level, six steps down reach the bottom one.
        for (int step = 0; step < 6; step++) {
            phone.tap(SpriteData.getRectData(7, 2));
            // The check accepts zero as well as a drop, so a step taken at the bottom, where the
            // level cannot fall further, still passes.
            assertTrue(sound.effectVolume < level || sound.effectVolume == 0f);
            // Music volume must equal effect volume exactly after every step.
            assertEquals(sound.effectVolume, sound.musicVolume, 0f);
            level = sound.effectVolume;
        }
        assertEquals(0f, sound.musicVolume, 0f);
        phone.tap(SpriteData.getRectData(7, 3));
        assertTrue(sound.effectVolume > 0f);
        assertEquals(sound.effectVolume, sound.musicVolume, 0f);

        // Entered again, the screen starts at the level of the volume kept: from two steps up one
        // step down does not reach silence.
        phone.tap(SpriteData.getRectData(7, 3));
        // Rectangle (1, 10) leaves the volume screen for the main menu.
        phone.tap(SpriteData.getRectData(1, 10));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 3000));
        phone.tap(SpriteData.getRectData(0, 7));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 5, 3000));
        phone.tap(SpriteData.getRectData(7, 2));
        assertTrue(sound.effectVolume > 0f);
    }

    @Test
    public void showRightAfterHideLeavesOneLoop() {
        Phone phone = Phone.start();
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        // The loop thread is taken before the hide, so the test can check afterwards that this
        // thread stopped and a new one took its place.
        Thread loop = MainCanvas.gameThread;
        // The screen is hidden and shown again before the loop has come round.
        GameScreen.canvas.hideNotify();
        GameScreen.canvas.showNotify();
        phone.run(500);
        // Half a second after the show, the old loop has ended and exactly the current gameThread
        // is alive.
        assertFalse(loop.isAlive());
        assertTrue(MainCanvas.gameThread.isAlive());
    }

    @Test
    public void cancelledExitKeepsTheMainMenuRunning() {
        Phone phone = Phone.start();
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        phone.tap(SpriteData.getRectData(0, 4));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        phone.pressDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        Bitmap frame = phone.screen();
        // After the cancel, new frames still come, the screen stays at 1 and the Activity is not
        // finishing.
        assertTrue(phone.runUntil(() -> phone.screen() != frame, 3000));
        assertEquals(1, MainCanvas.screenId);
        assertFalse(phone.activity.isFinishing());
    }
}
