/*
 * Plays one key of an AnimationData. frameIndex picks the key, whose steps start at
 * keyStart[frameIndex] in seqData, and sequenceIndex picks the current step. Each advance adds to
 * a timer and, once the step's duration is reached, moves one step forward, or backward under flag
 * 2, then refreshes the twelve partOverrides slots from the step's two boxes through
 * computeTransforms. Flag 4 is set when the steps run out, flag 8 then holds the end step instead
 * of wrapping, and flag 1 stops the timer. Drawing writes per-entry part choices into the shared
 * AnimationData.sortedIds, then drawPart draws every rect of the step's frame.
 */
package game.animation;

import app.render.CanvasPainter;
import game.SpriteSet;

public abstract class AnimationPlayer {
    public static boolean fastMode;
    /**
     * Static, so shared by every player; getBox returns these arrays directly, and a result is
     * overwritten by the next getBox call of the same type.
     */
    private static short[] secondBox = new short[4];
    private static short[] bodyBox = new short[4];

    /**
     * Ticks spent in the current step; set to 0 on every step change and to -1 by startSequence
     * under flag 1.
     */
    private int timer;
    /**
     * Extra duration units added to the current step's threshold; cleared once that step's
     * threshold is reached.
     */
    private int frameOffset;
    /**
     * Key index; a negative value makes advance do nothing.
     */
    public int frameIndex;
    public int sequenceIndex;
    public int phase;
    public int flags;
    /**
     * -1 mirrors drawing in SpriteActor and makes computeTransforms negate and swap the horizontal
     * box values.
     */
    private int direction;
    public short[] partOverrides = new short[12];
    public AnimationData animData;

    public AnimationPlayer(AnimationData animData) {
        this.animData = animData;
    }

    /**
     * The timer grows by this value per advance against a threshold of duration * 3, so a 4-unit
     * step lasts 4 calls at speed 3 and 12 calls in fast mode.
     */
    public static int getFrameSpeed() {
        return AnimationPlayer.fastMode ? 1 : 3;
    }

    public void releaseBuffer() {
        if (partOverrides != null) {
            partOverrides = null;
        }
    }

    public void addFlags(int mask) {
        flags |= mask;
    }

    public void setPartOverride(int index, int value) {
        partOverrides[index] = (short) value;
    }

    public void drawPart(CanvasPainter g, int frame, int sequence, float x, float y, boolean flipped) {
        // Only bits 0-9 of the step's first short name the frame; its rects run from
        // frameStart[frameId], frameIndexData[frameId] of them.
        int frameId = animData.seqData[animData.keyStart[frame] + (sequence << 1)] >> 0 & 0x3FF;
        for (int part = 0; part < animData.frameIndexData[frameId]; ++part) {
            int rectIndex = animData.frameStart[frameId] + part;
            // packed rect: bits 28-30 transform, 18-27 offset index, 9-17 signed dx, 0-8 signed dy
            int offsetIndex = animData.rectOffsets[rectIndex] >> 18 & 0x3FF;
            int dx = animData.rectOffsets[rectIndex] >> 9 & 0x1FF;
            int dy = animData.rectOffsets[rectIndex] & 0x1FF;
            int transform = animData.rectOffsets[rectIndex] >> 28 & 7;
            // Sign-extends the 9-bit offsets: 0x1F0 has bit 8 set and becomes -16.
            if ((dx & 256) != 0) {
                dx |= 0xFFFFFE00;
            }
            if ((dy & 256) != 0) {
                dy |= 0xFFFFFE00;
            }
            int spriteId = animData.offsets[offsetIndex] >> 16 & 0xFFFF;
            int imageIndex = animData.offsets[offsetIndex] & 0xFFFF;
            SpriteSet sprite = animData.findSprite(spriteId);
            if (sprite == null) continue;
            // Mirroring remaps each transform to its horizontally flipped one and reflects dx
            // around the origin. Rotated transforms 1, 3, 6 and 7 use the image height as the width.
            if (flipped) {
                if (transform == 0) {
                    transform = 4;
                } else if (transform == 4) {
                    transform = 0;
                } else if (transform == 2) {
                    transform = 5;
                } else if (transform == 5) {
                    transform = 2;
                } else if (transform == 1) {
                    transform = 6;
                } else if (transform == 3) {
                    transform = 7;
                } else if (transform == 6) {
                    transform = 1;
                } else if (transform == 7) {
                    transform = 3;
                }
                // Example: dx 5 on a 10-wide image covers 5 to 15; mirrored, dx becomes -15,
                // covering -15 to -5.
                dx = transform == 1 || transform == 3 || transform == 6 || transform == 7 ? -dx - sprite.getHeight(imageIndex) : -dx - sprite.getWidth(imageIndex);
            }
            sprite.draw(g, imageIndex, dx + x, y + dy, 20, transform);
        }
    }

    /**
     * @param g        target painter
     * @param frame    keyframe index
     * @param sequence sequence index
     * @param x        horizontal position
     * @param y        vertical position
     * @param flipped  whether the frame is mirrored
     * @param overrides per-part override codes, or null to use the cached transforms
     */
    public void drawFrame(CanvasPainter g, int frame, int sequence, float x, float y, boolean flipped, short[] overrides) {
        if (overrides == null) {
            // A code of 0 keeps the base sprite and palette 0.
            overrides = animData.transformCache;
        }
        int i = 0;
        while (i < animData.getSpriteCount()) {
            // Code 0x0203 selects partSlots[i][1] with palette index 3, while part choice 0 keeps
            // spriteIds[i]. The array must hold at least getSpriteCount codes.
            int partChoice = overrides[i] >> 8 & 0xFF;
            int paletteIndex = overrides[i] & 0xFF;
            short[] sortedIds = animData.sortedIds;
            int slot = i;
            short spriteId = partChoice == 0 ? animData.spriteIds[i] : animData.partSlots[i][partChoice - 1];
            // The choice is written into the AnimationData itself, so every player of that data
            // sees it until the next drawFrame; findSprite in drawPart reads it.
            sortedIds[slot] = spriteId;
            // Calls setPaletteFrom on the chosen sprite set, passing the entry's base sprite set
            // and the low-byte index.
            AnimationData.sprites[animData.sortedIds[i]].setPaletteFrom(AnimationData.sprites[animData.spriteIds[i]], paletteIndex);
            ++i;
        }
        this.drawPart(g, frame, sequence, x, y, flipped);
    }

    /**
     * Takes the frame id from the step as drawPart does; type 1 uses the frame's first box byte
     * and bodyBoxes, type 2 its second byte and secondBoxes, and any other type returns null.
     */
    public short[] getBox(byte type, int frame, int sequence) {
        int frameId = animData.seqData[animData.keyStart[frame] + (sequence << 1)] >> 0 & 0x3FF;
        short[] result = null;
        switch (type) {
            case 1: {
                // The frameBoxes byte is a body box index; times 4 gives its start, so index 3
                // starts at 12.
                int offset = (animData.frameBoxes[frameId << 1] & 0xFF) << 2;
                System.arraycopy(animData.bodyBoxes, offset, AnimationPlayer.bodyBox, 0, 4);
                return AnimationPlayer.bodyBox;
            }
            case 2: {
                // Box bytes are read unsigned, so box indices run 0 to 255.
                int offset = (animData.frameBoxes[(frameId << 1) + 1] & 0xFF) << 2;
                System.arraycopy(animData.secondBoxes, offset, AnimationPlayer.secondBox, 0, 4);
                return AnimationPlayer.secondBox;
            }
        }
        return result;
    }

    public boolean hasFlag(int mask) {
        // True only if every bit of mask is set, so hasFlag(3) needs both 1 and 2.
        return (flags & mask) == mask;
    }

    public boolean isPartVisible(int frame, int sequence) {
        // Reads the step's second short; any nonzero value counts as visible.
        return animData.seqData[animData.keyStart[frame] + ((sequence << 1) + 1)] != 0;
    }

    /**
     * Clears flags 1, 2, 4 and 8 and rewinds step, timer, frame offset and direction; frameIndex
     * is kept, so the next advance resumes at step 0 of the same key.
     */
    public void reset() {
        clearFlags(15);
        sequenceIndex = 0;
        timer = 0;
        frameOffset = 0;
        direction = 0;
    }

    public void clearFlags(int mask) {
        flags &= ~mask;
    }

    public void setPartPriority(int frame, int sequence) {
        getPartDepth(frame, sequence);
    }

    public int getPartPalette(int frame, int sequence) {
        // Bits 8-11 of the step's second short: 0x3A00 gives 10.
        return (animData.seqData[animData.keyStart[frame] + ((sequence << 1) + 1)] & 0xF00) >> 8;
    }

    /**
     * Fills override slots 0-11 from both boxes; on direction -1 the horizontal values are
     * negated and swapped so the bounds stay ordered.
     */
    public void computeTransforms() {
        // Both results stay valid together because the two calls fill different static arrays.
        short[] transform1 = this.getBox((byte) 1, this.frameIndex, this.sequenceIndex);
        short[] transform2 = this.getBox((byte) 2, this.frameIndex, this.sequenceIndex);
        this.setPartOverride(1, transform1[1]);
        this.setPartOverride(3, transform1[3]);
        this.setPartOverride(5, transform2[1]);
        this.setPartOverride(7, transform2[3]);
        // + binds tighter than >>, so this stores the floored mean: values -20 and 0 give -10.
        this.setPartOverride(11, transform1[1] + transform1[3] >> 1);
        if (this.getDirection() == -1) {
            // With box 1 = {-4, -20, 6, 0} mirrored, slot 0 gets -6, slot 2 gets 4 and slot 10
            // gets -((-4 + 6) >> 1) = -1.
            setPartOverride(0, -transform1[2]);
            setPartOverride(2, -transform1[0]);
            setPartOverride(4, -transform2[2]);
            setPartOverride(6, -transform2[0]);
            setPartOverride(8, -transform1[2]);
            setPartOverride(9, -transform1[0]);
            setPartOverride(10, -(transform1[0] + transform1[2] >> 1));
        } else {
            setPartOverride(0, transform1[0]);
            setPartOverride(2, transform1[2]);
            setPartOverride(4, transform2[0]);
            setPartOverride(6, transform2[2]);
            setPartOverride(8, transform1[2]);
            setPartOverride(9, transform1[0]);
            setPartOverride(10, transform1[0] + transform1[2] >> 1);
        }
    }

    public void setSequenceIndex(int sequenceIndex) {
        this.sequenceIndex = sequenceIndex;
    }

    public int getDirection() {
        return direction;
    }

    public int getPartDepth(int frame, int sequence) {
        // Bits 12-15 of the same short: 0x3A00 gives 3; masking before the shift keeps the result
        // 0 to 15 even for negative shorts.
        return (animData.seqData[animData.keyStart[frame] + ((sequence << 1) + 1)] & 0xF000) >> 12;
    }

    /**
     * Starts playing the given animation frame.
     *
     * @param frameIndex Animation frame to start
     * @return True if the index was non-negative and the frame was started
     */
    public boolean startSequence(int frameIndex) {
        boolean success = false;
        if (frameIndex >= 0) {
            phase = 0;
            this.frameIndex = frameIndex;

            // Under flag 2 play runs backward, so it starts on the last step.
            if (hasFlag(2)) {
                sequenceIndex = animData.stepCounts[this.frameIndex] - 1;
            } else {
                sequenceIndex = 0;
            }

            if (hasFlag(1)) {
                // Under flag 1 the timer starts at -1 and advance no longer increments it.
                timer = -1;
            } else {
                timer = 0;
            }

            // Clearing flag 4 lets callers detect the end of this run; computeTransforms fills
            // partOverrides for the first step before any advance.
            clearFlags(4);
            computeTransforms();
            success = true;
        }

        return success;
    }

    public int getTick() {
        return timer;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }


    public int getSequenceIndex() {
        return sequenceIndex;
    }

    public void setFrameOffset(int frameOffset) {
        this.frameOffset = frameOffset;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public byte[] getInfoBytes() {
        byte[] sourceArray = this.animData.clipData;
        // Copies the first 4 bytes of the key's 5-byte clip record into a new array: clip 3 yields
        // clipData bytes 15 to 18.
        int srcPos = this.animData.clipIndices[this.frameIndex] * 5;
        byte[] destArray = new byte[4];
        int destPos = 0;
        int length = destArray.length;
        System.arraycopy(sourceArray, srcPos, destArray, destPos, length);
        return destArray;
    }

    public void advance() {
        if (frameIndex >= 0) {
            if (!hasFlag(2)) {
                if (!hasFlag(1)) {
                    timer += getFrameSpeed();
                } else {
                    // Under flag 1 the timer is frozen and flag 4 is raised on every call.
                    this.addFlags(4);
                }

                int start = animData.keyStart[frameIndex];

                try {
                    // The threshold is the duration from bits 10-14 (0 to 31) plus frameOffset,
                    // times 3. With duration 4 at speed 3 the timer reads 3, 6, 9, 12, and the
                    // step changes on the fourth call.
                    if (timer < ((animData.seqData[start + (sequenceIndex << 1)] >> 10 & 0x1F) + frameOffset) * 3) {
                        return;
                    }
                    frameOffset = 0;
                } catch (Exception e) {
                    // A failed table read is printed, and the step still changes below.
                    e.printStackTrace();
                }

                timer = 0;
                sequenceIndex++;

                if (sequenceIndex < (animData.stepCounts[frameIndex] & 0xFF)) {
                    computeTransforms();
                } else {
                    // Past the last step flag 4 marks the end; flag 8 holds on the last step,
                    // otherwise play wraps to step 0.
                    this.addFlags(4);
                    if (this.hasFlag(8)) {
                        --sequenceIndex;
                    } else {
                        sequenceIndex = 0;
                        computeTransforms();
                    }
                }
            } else {
                if (!hasFlag(1)) {
                    timer += getFrameSpeed();
                } else {
                    this.addFlags(4);
                }

                int start = animData.keyStart[frameIndex];

                try {
                    if (timer < ((animData.seqData[start + (sequenceIndex << 1)] >> 10 & 0x1F) + frameOffset) * 3) {
                        return;
                    }
                    frameOffset = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                timer = 0;
                sequenceIndex--;

                if (sequenceIndex >= 0) {
                    computeTransforms();
                } else {
                    // Below step 0 the same end rules apply in mirror: flag 8 holds step 0,
                    // otherwise play wraps to the last step.
                    addFlags(4);

                    if (hasFlag(8)) {
                        sequenceIndex++;
                    } else {
                        // Wraps to the last step.
                        sequenceIndex = animData.stepCounts[frameIndex] - 1;
                        computeTransforms();
                    }
                }
            }
        }
    }

    /**
     * Steps exactly as advance does, branch for branch.
     */
    public void advanceLoop() {
        if (frameIndex >= 0) {
            if (!hasFlag(2)) {
                if (!hasFlag(1)) {
                    timer += getFrameSpeed();
                } else {
                    this.addFlags(4);
                }

                int start = animData.keyStart[frameIndex];

                try {
                    if (timer < ((animData.seqData[start + (sequenceIndex << 1)] >> 10 & 0x1F) + frameOffset) * 3) {
                        return;
                    }
                    frameOffset = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                timer = 0;
                sequenceIndex++;

                if (sequenceIndex < (animData.stepCounts[frameIndex] & 0xFF)) {
                    computeTransforms();
                } else {
                    this.addFlags(4);
                    if (this.hasFlag(8)) {
                        --sequenceIndex;
                    } else {
                        sequenceIndex = 0;
                        computeTransforms();
                    }
                }
            } else {
                if (!hasFlag(1)) {
                    timer += getFrameSpeed();
                } else {
                    this.addFlags(4);
                }

                int start = animData.keyStart[frameIndex];

                try {
                    if (timer < ((animData.seqData[start + (sequenceIndex << 1)] >> 10 & 0x1F) + frameOffset) * 3) {
                        return;
                    }
                    frameOffset = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                timer = 0;
                sequenceIndex--;

                if (sequenceIndex >= 0) {
                    computeTransforms();
                } else {
                    addFlags(4);

                    if (hasFlag(8)) {
                        sequenceIndex++;
                    } else {
                        sequenceIndex = animData.stepCounts[frameIndex] - 1;
                        computeTransforms();
                    }
                }
            }
        }
    }

    public AnimationData getSprite() {
        return animData;
    }

    public boolean isLastFrame() {
        // Compares with the last index in table order, whichever way play runs.
        return sequenceIndex == animData.stepCounts[frameIndex] - 1;
    }
}
