package game.gbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import game.MainCanvas;
import game.host.OnPhone;
import game.host.Phone;

import org.junit.Test;

public class StartTest extends OnPhone {

    @Test
    public void startShowsLoadingThenMainMenu() {
        Phone phone = Phone.start();
        phone.run(1000);
        assertEquals(0, MainCanvas.screenId);
        Bitmap loading = phone.screen();
        assertEquals(533, loading.getWidth());
        // The loading ring turns at the lower right, on a black screen.
        assertEquals(0xff000000, loading.getPixel(20, 20));
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        phone.run(500);
        Bitmap menu = phone.screen();
        // The first menu button stands apart from the background.
        assertNotEquals(menu.getPixel(20, 20), menu.getPixel(215, 86));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndBackReturns() {
        Phone phone = Phone.start();
        assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 60000));
        int[][] buttonScreenBack = {{206, 2, 286}, {166, 3, 305}, {126, 5, 286}};
        for (int[] entry : buttonScreenBack) {
            phone.tap(266, entry[0]);
            assertTrue(phone.runUntil(() -> MainCanvas.screenId == entry[1], 3000));
            phone.tap(492, entry[2]);
            assertTrue(phone.runUntil(() -> MainCanvas.screenId == 1, 3000));
        }
    }
}
