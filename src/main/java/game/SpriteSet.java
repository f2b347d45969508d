package game;

import app.render.BitmapHolder;
import app.render.CanvasPainter;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One image set (sheet) of the animation banks data/u.bin and data/a.bin and of the map objects
 * in data/m.bin. A record, big-endian, consumed whole by read():
 * <pre>
 * short n                      module count
 * n x (short x, y, w, h)       module i = rectangle of every palette image
 * byte p                       palette count (at least 1)
 * p x (int len, len bytes)     palette images, PNG bytes of one size; palette k recolours the set
 * </pre>
 * Module i is drawn from the palette chosen by setPaletteFrom, by default this set's palette 0.
 */
public class SpriteSet {

  private short[] modules;
  private BitmapHolder[] palettes;
  private BitmapHolder current;
  private boolean active;

  public static SpriteSet read(DataInputStream in) throws IOException {
    SpriteSet set = new SpriteSet();
    int count = in.readShort();
    // Each module takes four shorts: x, y, w, h. For example, 3 modules give 12 entries, and
    // module 2 starts at index 8.
    set.modules = new short[count * 4];
    for (int i = 0; i < set.modules.length; ++i) {
      set.modules[i] = in.readShort();
    }
    // The count is read as a signed byte, so at most 127 palettes.
    set.palettes = new BitmapHolder[in.readByte()];
    for (int i = 0; i < set.palettes.length; ++i) {
      byte[] png = new byte[in.readInt()];
      in.readFully(png);
      set.palettes[i] = BitmapHolder.fromBytes(png, 0, png.length);
    }
    // Palette 0 must exist; a count of 0 throws ArrayIndexOutOfBoundsException here.
    set.current = set.palettes[0];
    return set;
  }

  public int getWidth(int imageIndex) {
    return modules[imageIndex * 4 + 2];
  }

  public int getHeight(int imageIndex) {
    return modules[imageIndex * 4 + 3];
  }

  /** Draws with src's palette p; a palette index past src's count keeps its first palette. */
  public void setPaletteFrom(SpriteSet src, int paletteIndex) {
    // The bitmap is shared, not copied, so once src is released this set must not draw.
    current = src.palettes[paletteIndex < src.palettes.length ? paletteIndex : 0];
  }

  public void draw(CanvasPainter g, int imageIndex, float x, float y, int anchor, int transform) {
    int m = imageIndex * 4;
    MainCanvas.framePainter.drawFrame(g, current, modules[m], modules[m + 1], modules[m + 2], modules[m + 3],
        x, y, anchor, transform);
  }

  public void setActive(boolean on) {
    active = on;
  }

  public void release() {
    for (int i = 0; i < palettes.length; ++i) {
      // Only this set's own palettes are recycled; no draw may follow.
      palettes[i].recycle();
    }
  }
}
