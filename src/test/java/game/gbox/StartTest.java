package game.gbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import game.MainCanvas;
import game.host.Phone;
import game.host.ShadowScreenSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-mdpi", shadows = ShadowScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void end() {
        Phone.end();
    }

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
}
