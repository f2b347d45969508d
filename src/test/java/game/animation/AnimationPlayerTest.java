/*
 * Tests SpriteActor playback and drawing over an animation built in memory: loadAnimation writes a
 * sprite sheet and an animation in their binary layouts, reads them back through SpriteSet.read
 * and AnimationData.readFrom, and places an actor at x 100, y 50. The static
 * MainCanvas.framePainter is swapped for a recorder, so each test reads what would be drawn from
 * the drawn list rather than from pixels. The tests step sequences forward and backward, draw a
 * frame by number, and mirror rotated modules.
 */
package game.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import game.MainCanvas;
import game.SpriteSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationPlayerTest {

    /** Per module drawn: source x, screen x, transform. */
    private final List<int[]> drawn = new ArrayList<>();
    /**
     * Rebuilt before every test, so each test starts with no sequence running and no flags set.
     */
    private SpriteActor actor;

    /**
     * Wraps the bytes written so far, so the readers take them as they would take a stored file.
     */
    private static DataInputStream in(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * One sheet of two 2x3 modules, and an animation of three actions: 0 = three steps of frame 0,
     * 1 = one step of frame 1, 2 = frames 2 and 3. Frame 0 draws module 0, frame 1 module 1, frames
     * 2 and 3 module 0 at dx 4 with the rotated transforms 6 and 7. Every step lasts one tick.
     */
    @Before
    public void loadAnimation() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Two module records follow, each x, y, width, height: 2x3 modules at source x 0 and x 2
        // of one sheet.
        out.writeShort(2);
        out.writeShort(0); out.writeShort(0); out.writeShort(2); out.writeShort(3);
        out.writeShort(2); out.writeShort(0); out.writeShort(2); out.writeShort(3);
        out.writeByte(1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 4x3 bitmap holds both 2-wide modules side by side and goes in as PNG bytes, preceded
        // by their length.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        out.writeInt(png.size());
        out.write(png.toByteArray());
        // The sprite sets are registered in static state before the animation is read and the
        // actor is built.
        AnimationData.setSprites(new SpriteSet[] {SpriteSet.read(in(bytes))});

        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeShort(1); out.writeShort(0); out.writeShort(0); out.writeByte(0);
        out.writeShort(2); out.writeInt(0); out.writeInt(1);
        out.writeShort(4); out.write(new byte[8]); out.write(new byte[] {1, 1, 1, 1});
        for (int start = 0; start <= 4; start++) out.writeShort(start);
        out.writeShort(4);
        out.writeInt(0);
        out.writeInt(1 << 18);
        out.writeInt(6 << 28 | 4 << 9);
        out.writeInt(7 << 28 | 4 << 9);
        out.writeShort(3); out.write(new byte[3]); out.write(new byte[] {3, 1, 2});
        for (int start : new int[] {0, 6, 8, 12}) out.writeShort(start);
        out.writeShort(6);
        for (int frame : new int[] {0, 0, 0, 1, 2, 3}) {
            out.writeShort(frame | 0x0400);
            out.writeShort(0);
        }
        out.writeShort(1); out.writeShort(1);
        for (int i = 0; i < 8; i++) out.writeShort(0);
        out.writeShort(1); out.write(new byte[5]);
        AnimationData data = new AnimationData();
        data.readFrom(in(bytes));

        // The recorder ignores the canvas, which is why the tests can draw with null. It keeps the
        // source x to tell modules apart, plus the screen x and transform to check placement and
        // mirroring.
        MainCanvas.framePainter = (canvas, sprite, srcX, srcY, w, h, x, y, anchor, transform) ->
            drawn.add(new int[] {srcX, (int) x, transform});
        actor = new SpriteActor(data, 100, 50);
    }

    /**
     * Flag 2 is set before the sequence starts, and the three-step action 0 is run both through
     * advance and through advanceLoop. After three ticks each path must land on step index 2.
     */
    @Test
    public void reversePlayWrapsFromTheFirstStepToTheLast() {
        actor.addFlags(2);
        actor.startSequence(0);
        for (int i = 0; i < 3; i++) actor.advance();
        assertEquals(2, actor.getSequenceIndex());
        actor.startSequence(0);
        for (int i = 0; i < 3; i++) actor.advanceLoop();
        assertEquals(2, actor.getSequenceIndex());
    }

    @Test
    public void aFrameAskedForIsDrawn() {
        // Frame 1 draws module 1, so the source x recorded is 2, that module's x on the sheet.
        actor.drawAtFrame(null, 1);
        assertEquals(2, drawn.get(0)[0]);
    }

    @Test
    public void mirroringTurnsTransforms6And7BackTo1And3() {
        // Action 2 holds frames 2 and 3. Drawing, advancing one tick and drawing again records one
        // entry per frame, under direction -1.
        actor.startSequence(2);
        actor.setDirection(-1);
        actor.draw(null);
        actor.advance();
        actor.draw(null);
        // Mirrored about x 100: dx 4 and the turned module's width, its height 3, lie left of it.
        assertArrayEquals(new int[] {0, 93, 1}, drawn.get(0));
        assertArrayEquals(new int[] {0, 93, 3}, drawn.get(1));
    }
}
