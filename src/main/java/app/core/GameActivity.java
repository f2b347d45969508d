package app.core;

import android.app.Activity;
import android.content.Context;

import game.gbox.CSfklm_GBox;

/**
 * The game object that the host Activity creates and drives, as a MIDlet is driven by its phone:
 * start() starts it, pause() pauses it, shutdown(boolean) destroys it, exitApp() asks the host to close.
 */
public abstract class GameActivity {

    public static GameActivity instance;

    private Activity activity;

    protected GameActivity() {
        // The newest game object becomes instance; SaveFile.open reads its context, so one must be
        // constructed and given init before any store is opened.
        instance = this;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        // Null until init has run.
        return activity;
    }

    /** Called from the game thread; the host closes on its own thread. */
    public void exitApp() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((CSfklm_GBox) activity).exitApp();
            }
        });
    }

    public abstract void start();

    public abstract void pause();

    public abstract void shutdown(boolean unconditional);
}
