/*
 * Checks TextSprite's vertical placement of several lines. For each of three alignments, the
 * middle of three lines must fall on the middle of the text box.
 */
package game.sprite;

import static org.junit.Assert.assertEquals;

import app.render.CanvasPainter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextSpriteTest {

    @Test
    public void threeLinesCentredUpAndDownHaveTheMiddleLineOnTheBoxMiddle() {
        List<Integer> tops = new ArrayList<>();
        // The override records the y of each line passed to drawText and draws nothing, so only
        // the layout is tested.
        TextSprite text = new TextSprite() {
            @Override
            public void drawText(CanvasPainter canvas, String textContent, int x, int y, int opacity) {
                tops.add(y);
            }
        };
        // The box starts at y 10 and is 100 high, so its middle is at y 60.
        text.bounds = new Rect2(0, 10, 100, 100);
        for (int alignment : new int[] {3, 6, 10}) {
            tops.clear();
            text.layoutLines(new String[] {"one", "two", "three"}, 0, 10, alignment);
            // The second line's top plus half a line height is that line's centre, which must be
            // 60 whichever of alignments 3, 6 or 10 is used.
            assertEquals("alignment " + alignment, 60, tops.get(1) + text.lineHeight / 2);
        }
    }
}
