/*
 * Adds a drawing position to AnimationPlayer and keeps a ten-slot static pool of one-shot actors.
 * Each draw method passes posX and posY to drawFrame and mirrors when the direction is -1.
 * updateAndDrawPool advances and draws each occupied slot, then resets and frees the slot once
 * flag 4 reports the end of its steps.
 */
package game.animation;

import app.render.CanvasPainter;

public class SpriteActor extends AnimationPlayer {
    public static SpriteActor[] pool = new SpriteActor[10];
    public static int poolSize = 0;

    private short[] colors;
    private float posX;
    private float posY;

    public SpriteActor(AnimationData animationData) {
        super(animationData);
    }

    public SpriteActor(AnimationData animationData, float x, float y) {
        super(animationData);
        posX = x;
        posY = y;
    }

    public static void updateAndDrawPool(CanvasPainter g) {
        int i = 0;
        while (i < pool.length) {
            if (pool[i] != null) {
                // The actor is advanced and drawn before the end check, so its final step is drawn
                // once; under flag 1 it is removed after a single draw.
                pool[i].advance();
                pool[i].drawWithPalette(g, null);
                if (pool[i].hasFlag(4)) {
                    pool[i].reset();
                    pool[i] = null;
                }
            }
            ++i;
        }
    }

    @Override
    public void releaseBuffer() {
        super.releaseBuffer();
        if (colors != null) {
            colors = null;
        }
    }

    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public void draw(CanvasPainter g) {
        boolean flipped = this.getDirection() == -1;
        this.drawFrame(g, this.getFrameIndex(), this.getSequenceIndex(), this.posX, this.posY, flipped, null);
    }

    /**
     * Draws another key at the current step index, which must exist in that key.
     */
    public void drawAtFrame(CanvasPainter g, int frameIndex) {
        boolean flipped = this.getDirection() == -1;
        this.drawFrame(g, frameIndex, this.getSequenceIndex(), this.posX, this.posY, flipped, null);
    }

    public void drawWithOverrides(CanvasPainter g, short[] overrides) {
        boolean flipped = this.getDirection() == -1;
        this.drawFrame(g, super.frameIndex, super.sequenceIndex, this.posX, this.posY, flipped, overrides);
    }

    /**
     * The array is used as override codes (high byte part choice, low byte palette); null uses the
     * cached codes.
     */
    public void drawWithPalette(CanvasPainter g, short[] palette) {
        boolean flipped = this.getDirection() == -1;
        this.drawFrame(g, this.getFrameIndex(), this.getSequenceIndex(), this.posX, this.posY, flipped, palette);
    }

    public short[] getColors() {
        return colors;
    }
}
