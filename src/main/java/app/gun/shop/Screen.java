/*
 * Methods every screen here implements: enter sets up fields and loads images that exit frees,
 * while onTouch, update and render act on that state.
 */
package app.gun.shop;

import app.render.CanvasPainter;

public interface Screen {
	
	public abstract void onTouch(int x, int y, byte event);
	
	public abstract void render(CanvasPainter g);
	
	public abstract void enter();
	public abstract void exit();
	
	public abstract void update();
}
