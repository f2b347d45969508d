/*
 * Lazily created singleton that pairs the activity with the DisplaySurface singleton and makes
 * canvases current; only BaseCanvas instances are passed on, while null and other Displayables are
 * ignored. reset clears the static instance so the next getInstance builds a new one, which
 * DisplaySurface.release triggers.
 */
package app.render;

import app.core.GameActivity;

public class Display {

    private static Display instance;

    protected final GameActivity activity;

    private DisplaySurface surface;

    private Display(GameActivity activity, DisplaySurface surface) {
        this.activity = activity;
        this.surface = surface;
    }

    public static Display getInstance(GameActivity activity) {
        if (instance == null) {
            DisplaySurface surface = DisplaySurface.getInstance(activity);
            instance = new Display(activity, surface);
        }
        return instance;
    }

    public static Display current() {
        return instance;
    }

    public DisplaySurface getSurface() {
        return surface;
    }

    public void setCurrent(Displayable nextDisplayable) {
        if (nextDisplayable != null && nextDisplayable instanceof BaseCanvas) {
            surface.setDisplayable((BaseCanvas) nextDisplayable);
        }
    }

    public void reset() {
        instance = null;
    }
}
