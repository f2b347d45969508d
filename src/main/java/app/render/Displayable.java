/*
 * Stores the size recorded by setSize and a shown flag read by isShown; BaseCanvas overrides all
 * four of these members and reads its size from the surface buffer instead.
 */
package app.render;

public abstract class Displayable {

    private int width;
    private int height;

    private boolean shown;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isShown() {
        return shown;
    }

    protected void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
