/*
 * Stand-in for the device screen behind a SurfaceView, for the Robolectric host. Robolectric's own
 * surface holder locks no canvas, so nothing would be drawn; this holder locks a canvas over a bitmap
 * of the view's size and keeps a copy of the frame that was posted last.
 */
package game.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {

    private static volatile Bitmap postedFrame;

    @RealObject
    private SurfaceView view;

    private final ScreenHolder holder = new ScreenHolder();

    /** The frame posted last, or null before the first one. */
    public static Bitmap postedFrame() {
        return postedFrame;
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private class ScreenHolder extends FakeSurfaceHolder {
        private Bitmap screen;

        @Override
        public Canvas lockCanvas() {
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return null;
            }
            if (screen == null || screen.getWidth() != view.getWidth() || screen.getHeight() != view.getHeight()) {
                screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            postedFrame = screen.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
