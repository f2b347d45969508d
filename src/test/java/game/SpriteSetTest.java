/*
 * Writes two sprite-set records back to back and reads them with SpriteSet.read. It draws their
 * modules into a small bitmap and checks that each read consumes exactly one record. It also
 * checks that a module past the image edge is clipped, and that setPaletteFrom picks another set's
 * palette or falls back to its first.
 */
package game;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.render.CanvasPainter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteSetTest {

    /** A 4x2 image: left half `left`, right half `right`. */
    private static byte[] png(int left, int right) {
        // Erasing fills all 8 pixels with left; columns 2 and 3 are then overwritten with right.
        Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(left);
        for (int y = 0; y < 2; y++) {
            image.setPixel(2, y, right);
            image.setPixel(3, y, right);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** One record: module 0 the left half, module 1 the right half (3 wide), two palettes. */
    private static void record(DataOutputStream out) throws Exception {
        // Two modules as (x, y, w, h): (0,0,2,2) and (2,0,3,2); the second reaches column 4 of a
        // 4-wide image.
        out.writeShort(2);
        out.writeShort(0); out.writeShort(0); out.writeShort(2); out.writeShort(2);
        out.writeShort(2); out.writeShort(0); out.writeShort(3); out.writeShort(2);
        out.writeByte(2);
        for (byte[] palette : new byte[][] {png(Color.RED, Color.GREEN), png(Color.BLUE, Color.YELLOW)}) {
            out.writeInt(palette.length);
            out.write(palette);
        }
    }

    @Test
    public void recordsReadBackToBackAndDrawTheirModulesInTheChosenPalette() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        record(out);
        record(out);
        // A trailing marker: reading it back as 1234 shows each read stopped at its record's end.
        out.writeShort(1234);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        SpriteSet first = SpriteSet.read(in);
        SpriteSet second = SpriteSet.read(in);
        assertEquals(1234, in.readShort());
        assertEquals(3, second.getWidth(1));
        assertEquals(2, second.getHeight(1));

        Bitmap screen = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        CanvasPainter g = new CanvasPainter(new Canvas(screen));
        // Anchor 20 draws from the top-left, so module 1 covers x 5 to 7, of which x 7 maps to
        // image column 4.
        first.draw(g, 1, 5, 5, 20, 0);
        assertEquals(Color.GREEN, screen.getPixel(5, 5));
        assertEquals(Color.GREEN, screen.getPixel(6, 6));
        // The module runs past the image's edge: it is cut there, not stretched.
        assertEquals(0, screen.getPixel(7, 5));

        // Palette 1 of the second set is blue and yellow, so module 0, the left half, draws blue.
        first.setPaletteFrom(second, 1);
        first.draw(g, 0, 0, 0, 20, 0);
        assertEquals(Color.BLUE, screen.getPixel(1, 1));
        // A palette the source does not have falls back to its first one.
        first.setPaletteFrom(second, 7);
        first.draw(g, 0, 0, 0, 20, 0);
        assertEquals(Color.RED, screen.getPixel(1, 1));
    }
}
