package game.host;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The phone the game runs on: a 533x320 landscape screen that draws, unpaid billing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-mdpi", shadows = ShadowScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OnPhone {

    /**
     * Billing goes back to unpaid and the game is ended, so the next test starts as a new process
     * would.
     */
    @After
    public void endGame() {
        GameInterface.setPaidForTest(false);
        Phone.end();
    }
}
