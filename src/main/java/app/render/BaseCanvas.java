/*
 * Base for drawable screens hosted by the DisplaySurface instance. The surface calls show and hide
 * as canvases become current, forwards key and pointer events to the protected hooks, and calls
 * paint with a CanvasPainter. Width and height come from the surface's buffer bitmap, not from
 * Displayable's fields. repaint draws at once through the surface's onDraw.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import app.core.GameActivity;

public abstract class BaseCanvas extends Displayable {
    /**
     * DisplaySurface.onDraw creates this on the first draw, then only swaps its canvas for each
     * newly locked surface canvas.
     */
    public CanvasPainter graphics;
    protected Canvas canvas = new Canvas();
    private boolean shown;


    protected void pointerDragged(int x, int y) {}

    @Override
    public int getHeight() {
        return DisplaySurface.getInstance(GameActivity.instance).buffer.getHeight();
    }

    @Override
    public int getWidth() {
        int w = DisplaySurface.getInstance(GameActivity.instance).buffer.getWidth();
        System.out.println("AndroidDisplayable.getWidth:" + w);
        return w;
    }

    /**
     * A nonzero result marks a D-pad key, and KeyMapper.convert uses it for that test; for example
     * DPAD_RIGHT gives 5 and any other key gives 0.
     */
    public int mapKeyCode(int c) {
        switch (c) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 2;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 5;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 6;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                return 8;

            case KeyEvent.KEYCODE_DPAD_UP:
                return 1;

            default:
                return 0;

        }
    }

    protected void keyPressed(int keyCode) {
        System.out.println("keyPressed:" + keyCode);
    }

    protected void pointerPressed(int x, int y) {}

    /**
     * Points this canvas's own Canvas at the surface bitmap; DisplaySurface calls it when the
     * canvas becomes current and when the surface size changes.
     */
    public void setBuffer(Bitmap buffer) {
        canvas.setBitmap(buffer);
    }

    protected abstract void paint(CanvasPainter painter);

    protected void keyReleased(int keyCode) {}

    protected void pointerReleased(int x, int y) {}

    @Override
    public boolean isShown() {
        return shown;
    }

    /**
     * Draws synchronously on the caller's thread; onDraw locks its own canvas from the holder, so
     * the argument passed here is not what gets drawn to.
     */
    public final void repaint() {
        DisplaySurface display = DisplaySurface.currentInstance();
        if (display != null) {
            display.onDraw(display.canvas);
        } else {
            System.out.println("illegal call of Canvas.repaint(), canvas has no display, call setCurrent()");
        }
    }

    protected void keyRepeated(int keyCode) {}

    @Override
    protected void setSize(int width, int height) {}

    public final void serviceRepaints() {}

    protected void secondPointerDragged(int x, int y) {}

    protected void hideNotify() {}

    protected void secondPointerPressed(int x, int y) {}

    /**
     * hide and show are the only writers of shown, which isShown reports instead of Displayable's
     * own flag.
     */
    protected void hide() {
        shown = false;
        hideNotify();
    }

    protected void secondPointerReleased(int x, int y) {}

    protected void showNotify() {}

    protected void show() {
        shown = true;
        showNotify();
    }


}
