/*
 * Android SurfaceView that hosts the current BaseCanvas: it forwards touch and key events to that
 * canvas, draws it into the holder's surface and hands it the backing bitmap. A static instance,
 * made by getInstance and dropped by release, is reached from Display, BaseCanvas and AssetLoader.
 * Drawing locks the surface canvas, can scale it from the xOffset by yOffset frame to the screen
 * size, lets the canvas paint into an offscreen frame and then draws that frame. When scaled is
 * set, touch positions are divided back into a 533 by 320 range before dispatch.
 */
package app.render;

import game.gbox.CSfklm_GBox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.core.GameActivity;

import java.util.ArrayList;

public class DisplaySurface extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Set by every constructor call; AssetLoader reads it, so assets cannot be opened before a
     * surface exists.
     */
    public static Resources resources;
    private static DisplaySurface instance;
    /**
     * scaled switches both the draw transform in onDraw and the division of touch coordinates;
     * paintEnabled chooses between painting into the shared frame and using the canvas's own
     * painter.
     */
    public static boolean scaled = true, paintEnabled = true;
    KeyMapper keyMapper;
    public Canvas canvas;
    private BaseCanvas displayable;
    /**
     * Starting buffer; surfaceChanged replaces it and hands the new one to the current canvas, and
     * setDisplayable hands it to each canvas made current.
     */
    Bitmap buffer = Bitmap.createBitmap(320,455, Bitmap.Config.ARGB_8888);
    private ArrayList events = new ArrayList();
    /**
     * Created once by initFrame at xOffset by yOffset size and reused for every draw; graphics
     * paints into it and is what canvases receive while paintEnabled is set.
     */
    public BitmapHolder frame = null;
    public CanvasPainter graphics = null;
    /**
     * applyScale fills these in, so they stay 0 until the first scaled draw; for a 1280-wide
     * screen over a 640-wide frame, scaleX is 2 and inverseScaleX is 0.5.
     */
    public float scaleX = 0, scaleY = 0, inverseScaleX = 0, inverseScaleY = 0;
    byte[] lock = new byte[0];
    /**
     * Milliseconds the touch thread waits after each plain move event.
     */
    private int touchWaitMs = 65;


    public DisplaySurface(Context context) {
        super(context);
        resources = getResources();
        SurfaceHolder holder = this.getHolder();
        holder.addCallback(this);

        setOnTouchListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Builds the surface from the activity's context on the first call and returns it until
     * release clears it; a null activity throws even when an instance already exists.
     */
    public static DisplaySurface getInstance(GameActivity activity) {
        if (activity == null) {
            throw new NullPointerException("The first parameter is null but it must reference an object.");
        }
        if (instance == null) {
            instance = new DisplaySurface(activity.getContext());
        }
        return instance;
    }

    /**
     * With scaled set, view pixels are divided by screen size over 533 by 320; for example,
     * screenWidth 1066 gives widthScale 2, so x 400 arrives as 200, and the casts truncate
     * fractions. The other five dispatch methods repeat this mapping for their own hooks.
     */
    private void dispatchPressed(float x, float y) {
        if (displayable != null) {
            if (scaled) {
                float widthScale = CSfklm_GBox.screenWidth / 533.0F;
                float heightScale = CSfklm_GBox.screenHeight / 320.0F;
                displayable.pointerPressed((int) (x / widthScale), (int) (y / heightScale));
            } else {
                displayable.pointerPressed((int) x, (int) y);
            }
        }
    }

    private void dispatchReleased(float x, float y) {
        if (displayable != null) {
            if (scaled) {
                float widthScale = CSfklm_GBox.screenWidth / 533.0F;
                float heightScale = CSfklm_GBox.screenHeight / 320.0F;
                displayable.pointerReleased((int) (x / widthScale), (int) (y / heightScale));
            } else {
                displayable.pointerReleased((int) x, (int) y);
            }
        }
    }

    public static DisplaySurface currentInstance() {
        return instance;
    }

    private void dispatchDragged(float x, float y) {
        if (displayable != null) {
            if (scaled) {
                float widthScale = CSfklm_GBox.screenWidth / 533.0F;
                float heightScale = CSfklm_GBox.screenHeight / 320.0F;
                displayable.pointerDragged((int) (x / widthScale), (int) (y / heightScale));
            } else {
                displayable.pointerDragged((int) x, (int) y);
            }
        }
    }

    private void dispatchSecondPressed(float x, float y) {
        if (displayable != null) {
            if (scaled) {
                float widthScale = CSfklm_GBox.screenWidth / 533.0F;
                float heightScale = CSfklm_GBox.screenHeight / 320.0F;
                displayable.secondPointerPressed((int) (x / widthScale), (int) (y / heightScale));
            } else {
                displayable.secondPointerPressed((int) x, (int) y);
            }
        }
    }

    private void dispatchSecondReleased(float x, float y) {
        if (displayable != null) {
            if (scaled) {
                float widthScale = CSfklm_GBox.screenWidth / 533.0F;
                float heightScale = CSfklm_GBox.screenHeight / 320.0F;
                displayable.secondPointerReleased((int) (x / widthScale), (int) (y / heightScale));
            } else {
                displayable.secondPointerReleased((int) x, (int) y);
            }
        }
    }

    private void dispatchSecondDragged(float x, float y) {
        if (displayable != null) {
            if (scaled) {
                float widthScale = CSfklm_GBox.screenWidth / 533.0F;
                float heightScale = CSfklm_GBox.screenHeight / 320.0F;
                displayable.secondPointerDragged((int) (x / widthScale), (int) (y / heightScale));
            } else {
                displayable.secondPointerDragged((int) x, (int) y);
            }
        }
    }

    /**
     * Creates the frame only once, so later changes to xOffset or yOffset do not resize it.
     */
    public void initFrame() {
        if (frame == null) {
            frame = BitmapHolder.create(CSfklm_GBox.xOffset, CSfklm_GBox.yOffset);
            graphics = frame.getCanvas();
        }
    }

    /**
     * Clears anti-alias and bitmap-filter flags on the canvas and recomputes the forward and
     * inverse factors from the current screen and frame sizes. It then scales the canvas so frame
     * coordinates fill the screen; this runs on every scaled draw.
     */
    public void applyScale(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        scaleX   = (float) CSfklm_GBox.screenWidth / (float) CSfklm_GBox.xOffset;
        scaleY   = (float) CSfklm_GBox.screenHeight / (float) CSfklm_GBox.yOffset;
        inverseScaleX = CSfklm_GBox.xOffset/(float)CSfklm_GBox.screenWidth;
        inverseScaleY = CSfklm_GBox.yOffset/(float)CSfklm_GBox.screenHeight;
        canvas.scale(scaleX, scaleY);
    }

    /**
     * Hides the previous canvas only when a different one takes over, so re-setting the same
     * canvas, as surfaceCreated does, skips hide but repeats show. Passing null hides the old
     * canvas and leaves none current; postInvalidate queues a redraw in every case.
     */
    public void setDisplayable(BaseCanvas newCanvas) {
        if ((displayable != null) && (displayable != newCanvas)) {
            displayable.hide();
        }
        System.out.println("Setting currentCanvas to '" + newCanvas + "'");
        displayable = newCanvas;
        if (newCanvas != null) {
            newCanvas.setBuffer(buffer);
            newCanvas.show();
        }
        postInvalidate();
    }

    /**
     * Tears down only while the game reports paused: it hides the canvas, resets Display and drops
     * the static instance so the next getInstance builds a fresh surface. Otherwise everything
     * stays as it was.
     */
    public void release() {
        if (CSfklm_GBox.instance.paused) {
            if (displayable != null) {
                displayable.hide();
            }
            Display display = Display.current();
            if (display != null) {
                display.reset();
            }

            instance = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas2) {
        canvas = getHolder().lockCanvas();
        if (canvas == null || displayable == null) {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
            return;
        }

        // Keeps the canvas's own painter pointed at the canvas locked for this draw; that painter
        // is used directly when paintEnabled is off.
        if (displayable.graphics == null) {
            displayable.graphics = new CanvasPainter(canvas);
        } else {
            displayable.graphics.canvas = canvas;
        }
        try {
            if (scaled) {
                applyScale(canvas);
            }

            // With paintEnabled, the canvas paints into the offscreen frame, which is then drawn
            // at the origin under the scale set above.
            if (paintEnabled) {
                initFrame();
                displayable.paint(graphics);
                canvas.drawBitmap(frame.getBitmap(), 0, 0, null);
                // When CanvasPainter holds both a transform and a clip path, the frame is drawn a
                // second time through that matrix, clipped to the path after shifts built from
                // offsetLimitX, offsetLimitY, flags and scale.
                if ((CanvasPainter.transform != null) && (CanvasPainter.clipPath != null)) {
                    canvas.translate(CanvasPainter.offsetLimitX - CanvasPainter.flags, CanvasPainter.offsetLimitY - CanvasPainter.flags);
                    canvas.clipPath(CanvasPainter.clipPath);
                    canvas.translate(CanvasPainter.flags - CanvasPainter.offsetLimitX * CanvasPainter.scale, CanvasPainter.flags - CanvasPainter.offsetLimitY * CanvasPainter.scale);
                    canvas.drawBitmap(frame.getBitmap(), CanvasPainter.transform, null);
                }
            } else {
                displayable.paint(displayable.graphics);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(
                    "XXXWarning: unable to paint screen: " + displayable + ", dimension=" + displayable.getWidth() + "x" + displayable.getHeight() + ", isShown=" + displayable.isShown() + e);
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("AndroidDisplay.onKeyDown: keyCode=" + keyCode + ", flags=" + event.getFlags() + ", action=" + event.getAction() + ", isFromSoftKeyBoard=" + (
                (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == KeyEvent.FLAG_SOFT_KEYBOARD));
        boolean handled = false;
        if (displayable != null) {
            if (keyMapper == null) {
                keyMapper = new KeyMapper(event.getDeviceId());
            }
            int gbox_code = keyMapper.convert(keyCode, event, displayable);
            System.out.println("onKeyDown:converted android key code '" + keyCode + "' to ME code '" + gbox_code + "'");
            displayable.keyPressed(gbox_code);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        System.out.println("onMultiple: key event: characters=[" + event.getCharacters() + "], number=[" + event.getNumber() + "], unicode/meta=[" +
                event.getUnicodeChar(event.getMetaState()) + "], isSystem=" + event.isSystem() + ",  keyCode=[" + keyCode + "/" + event.getKeyCode() +
                "], action=" + event.getAction() + ", repeat=" + repeatCount + ", metaState=" + event.getMetaState() + ", describeContents=" +
                event.describeContents() + ", flags=" + event.getFlags());
        boolean handled = false;
        if (displayable != null) {
            if (keyMapper == null) {
                keyMapper = new KeyMapper(event.getDeviceId());
            }
            int gbox_code = keyMapper.convert(keyCode, event, displayable);
            if (repeatCount > 0) {
                displayable.keyRepeated(gbox_code);
            } else {
                if (gbox_code == 0) {
                    String chars = event.getCharacters();
                    if (chars != null) {
                        for (int i = 0; i < chars.length(); i++) {
                            gbox_code += chars.charAt(i);
                        }
                    }
                }
                displayable.keyPressed(gbox_code);
                displayable.keyReleased(gbox_code);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (displayable != null) {
            if (keyMapper == null) {
                keyMapper = new KeyMapper(event.getDeviceId());
            }
            int gbox_code = keyMapper.convert(keyCode, event, displayable);
            System.out.println("onKeyUp:converted android key code '" + keyCode + "' to ME code '" + gbox_code + "'");
            displayable.keyReleased(gbox_code);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        System.out.println("onRestoreInstanceState");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        System.out.println("onSaveInstanceState");
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean seen = false;
        int action = event.getAction();
        event.getX();
        event.getY();
        // Masks off the pointer index.
        int actionType = action & MotionEvent.ACTION_MASK;
        switch (actionType) {
            case MotionEvent.ACTION_DOWN: {
                dispatchPressed(event.getX(0), event.getY(0));
                seen = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                dispatchReleased(event.getX(0), event.getY(0));
                seen = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // With two or more pointers, a move drags both the primary and the second pointer;
                // pointers past index 1 are not reported.
                if (event.getPointerCount() > 1) {
                    dispatchDragged(event.getX(0), event.getY(0));
                    dispatchSecondDragged(event.getX(1), event.getY(1));
                } else {
                    dispatchDragged(event.getX(0), event.getY(0));
                }
                seen = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Secondary pointer presses always read index 1, whichever pointer actually
                // changed.
                dispatchSecondPressed(event.getX(1), event.getY(1));
                seen = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The first finger lifting while another stays down releases the primary press.
                if (event.getActionIndex() == 0) {
                    dispatchReleased(event.getX(0), event.getY(0));
                } else {
                    dispatchSecondReleased(event.getX(1), event.getY(1));
                }
                seen = true;
                break;
            }
            // Hover moves count as handled, but nothing is dispatched.
            case MotionEvent.ACTION_HOVER_MOVE: {
                seen = true;
            }
        }
        // throttle move events
        if (action == MotionEvent.ACTION_MOVE) {
            synchronized (lock) {
                try {
                    lock.wait(touchWaitMs);
                }
                catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return seen;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (displayable != null) {
            displayable.setBuffer(buffer);
            System.out.println("onSizeChanged with width '" + width + "' and height '" + height + "'");
            displayable.setSize(width, height);
        }
        CSfklm_GBox.instance.onKeyboardChanged(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setDisplayable(displayable);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }


}
