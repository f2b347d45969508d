package game.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.render.DisplaySurface;
import game.GameScreen;
import game.gbox.CSfklm_GBox;
import game.sprite.Rect2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's part around the game under Robolectric: starts the Activity, keeps its main looper
 * running in step with the clock, and passes on touches, keys and dialog presses.
 * Tests that use it extend OnPhone.
 */
public final class Phone {

    public final CSfklm_GBox activity;

    private final ActivityController<CSfklm_GBox> controller;

    private Phone(ActivityController<CSfklm_GBox> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Creates, starts and resumes the Activity; its game loop then runs on its own thread. */
    public static Phone start() {
        // Robolectric's MediaPlayer refuses a source it has no media info for. Every sound lasts an
        // hour: its stand-in doubles the pending events each time a looping track comes round.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // setup creates, starts and resumes the Activity and makes it visible.
        return new Phone(Robolectric.buildActivity(CSfklm_GBox.class).setup());
    }

    /**
     * Starts the game over the records that an earlier run saved: earlierRun sets and saves them
     * while only the Activity is created, as that run would have.
     */
    public static Phone startAfter(Runnable earlierRun) {
        // Only the Activity is created, so no game loop runs while earlierRun writes the records.
        // end drops that instance, so start builds a new one that reads them back.
        create();
        earlierRun.run();
        end();
        return start();
    }

    /** The game goes to the background: the Activity pauses and stops, then its surface is destroyed. */
    public void stop() {
        // The Activity pauses and stops before the surface goes, in the order a phone uses.
        controller.pause().stop();
        DisplaySurface surface = DisplaySurface.currentInstance();
        surface.surfaceDestroyed(surface.getHolder());
        run(100);
    }

    /** The game comes back: the Activity restarts and resumes, then its new surface is created and sized. */
    public void restart() {
        controller.restart().resume();
        run(100);
        DisplaySurface surface = DisplaySurface.currentInstance();
        // The new surface is created, then sized to the view's current size.
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        run(100);
    }

    /** Lets the game run for ms milliseconds while the main looper runs what is posted to it. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // The main looper's clock moves 10 ms for each 10 ms of real sleep, so posted work
            // keeps pace with the game thread. The do-while runs at least one step, even for ms 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the game until the condition holds, for at most maxMs milliseconds; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        // Polls every 20 ms. The condition is checked once more at the end, so one that holds at
        // the deadline still counts.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(20);
        }
        return condition.getAsBoolean();
    }

    /** A touch at game coordinates (533x320), scaled to the screen; action is a MotionEvent action. */
    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Scaled from the 533x320 game: on a 1066-wide screen, x 266 becomes 532.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                x * CSfklm_GBox.screenWidth / 533f, y * CSfklm_GBox.screenHeight / 320f, 0);
        DisplaySurface.currentInstance().dispatchTouchEvent(event);
        event.recycle();
        run(100);
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Each touch runs the game for 100 ms, so a tap takes 200 ms.
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A tap at the centre of an area: a sprite's bounds. */
    public void tap(Rect2 area) {
        tap(area.getCenterX(), area.getCenterY());
    }

    /** A tap at the centre of a layout record's rectangle {x, y, width, height} (SpriteData.getRectData). */
    public void tap(short[] rect) {
        tap(new Rect2(rect));
    }

    /** A tap at the centre of a hit rectangle {x, y, width, height}. */
    public void tap(int[] rect) {
        tap(new Rect2(rect[0], rect[1], rect[2], rect[3]));
    }

    public void key(int keyCode) {
        // Key down and key up, with 100 ms of play after each.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        run(100);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(100);
    }

    /** Presses a button of the dialog shown last, e.g. AlertDialog.BUTTON_POSITIVE. */
    public void pressDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        run(100);
    }

    /** The screen as it was last posted. */
    public Bitmap screen() {
        return ShadowScreenSurface.postedFrame();
    }

    public void save(String pngFile) throws IOException {
        try (OutputStream out = new FileOutputStream(pngFile)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Creates the Activity only: the game object and its surface exist, no game loop runs. */
    public static CSfklm_GBox create() {
        return Robolectric.buildActivity(CSfklm_GBox.class).create().get();
    }

    /**
     * Ends the game as a stopped phone drops its surface, without the exit path that ends the JVM,
     * and forgets the singletons that a new process would not have.
     */
    public static void end() {
        // Marks the game paused and releases the surface, then clears the canvas so the next start
        // makes a new one. Idling the looper runs whatever work is still posted.
        CSfklm_GBox.instance.paused = true;
        DisplaySurface.currentInstance().release();
        GameScreen.canvas = null;
        shadowOf(Looper.getMainLooper()).idle();
    }
}
