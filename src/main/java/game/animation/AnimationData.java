/*
 * Loads binary animation records and the sprite sets they reference, and tracks which sprites are
 * in use. loadSprites reads a file that starts with a table of animation record offsets. It parses
 * only the requested records with readFrom and skips the rest. It then sets one bit per sprite id
 * those records reference, through markUsed, and reads only the marked sprite sets. updateSprites
 * works the other way: it marks the same bits, drops each record's drawing tables with releaseData
 * and releases the marked sprites. The group helpers turn a ConfigData group into an ascending
 * list of distinct ids.
 */
package game.animation;

import game.SpriteSet;
import game.MainCanvas;
import game.Utils;
import config.ConfigData;

import java.io.DataInputStream;
import java.io.IOException;

public class AnimationData {
    /**
     * Shared by every instance and by AnimationPlayer.drawFrame, indexed by sprite id; it is set
     * through setSprites, while loadSprites fills the array passed to it instead.
     */
    public static SpriteSet[] sprites;

    /**
     * Two shorts per rect, read only in the 9999 format; in the plain format they stay zero.
     */
    protected short[] extraFlags;
    private short entryCount;
    protected short[] spriteIds;
    protected short[][] partIds;
    /**
     * Alternative sprite ids per entry; drawFrame picks partSlots[i][n - 1] for part choice n, and
     * markUsed marks them so their sprite sets get loaded too.
     */
    protected short[][] partSlots;

    protected short offsetCount;
    /**
     * Packed pairs read by drawPart: bits 16-31 give the sprite id, bits 0-15 the image index
     * inside that sprite set.
     */
    protected int[] offsets;

    protected short frameCount;
    protected byte[] frameBoxes;
    /**
     * Number of rects in each frame; drawPart draws that many rects starting at frameStart[frame].
     */
    protected byte[] frameIndexData;
    protected short[] frameStart;

    protected short rectCount;
    protected int[] rectOffsets;

    public short keyCount;
    protected byte[] clipIndices;
    /**
     * Number of steps in each key; playback wraps or holds once the step index leaves 0 to count -
     * 1.
     */
    protected byte[] stepCounts;
    /**
     * Start of each key's steps within seqData: step s of key k begins at keyStart[k] + 2s.
     */
    protected short[] keyStart;

    protected short seqCount;
    /**
     * Two shorts per step. In the first, bits 0-9 hold the frame id and bits 10-14 the duration;
     * the second is zero for a hidden step and carries the palette in bits 8-11 and the depth in
     * bits 12-15.
     */
    protected short[] seqData;

    protected short bodyBoxCount;
    protected short secondBoxCount;
    protected short[] bodyBoxes;
    protected short[] secondBoxes;

    protected short clipCount;
    protected byte[] clipData;
    /**
     * Sprite id actually looked up for each entry; starts equal to spriteIds and is overwritten by
     * drawFrame with the chosen part slot.
     */
    protected short[] sortedIds;
    /**
     * Per-entry codes used when drawFrame gets null: high byte selects the part, low byte the
     * palette index. Created zero-filled, which keeps the base sprite and palette 0.
     */
    protected short[] transformCache;

    /**
     * In-place bubble sort: each pass walks from the end, swapping adjacent out-of-order pairs and
     * carrying the smallest remaining value down to index i - 1. For {3, 1, 2} the first pass
     * gives {1, 3, 2} and the second {1, 2, 3}.
     */
    public static void sortAscending(int[] nums) {
        for (int i = 1; i < nums.length; ++i) {
            for (int j = nums.length - 1; j >= i; --j) {
                if (nums[j] >= nums[j - 1])
                    continue;
                int tmp = nums[j - 1];
                nums[j - 1] = nums[j];
                nums[j] = tmp;
            }
        }
    }

    public static void updateSprites(int[] indices, AnimationData[] list, SpriteSet[] sprites) {
        int i = 0;
        // One bit per sprite id, in word id / 64 at bit id % 64, so id 70 is bit 6 of word 1 and
        // 130 sprites need three words.
        long[] spriteMask = new long[sprites.length / 64 + 1];
        for (int j = 0; j < indices.length; ++j) {
            if (list[indices[j]] == null)
                continue;
            list[indices[j]].markUsed(spriteMask);
            list[indices[j]].releaseData();
        }
        while (i < sprites.length) {
            if ((spriteMask[i / 64] & 1L << i % 64) != 0L) {
                sprites[i].release();
            }
            ++i;
        }
    }

    public static void setSprites(SpriteSet[] sprites) {
        AnimationData.sprites = sprites;
    }

    public static AnimationData[] loadSprites(String path, int[] indices, AnimationData[] list, SpriteSet[] sprites) {
        // Any failure while reading is printed and the list is returned as far as it was filled.
        try (DataInputStream dis = Utils.openStream(path)) {
            int i;
            int j;
            dis.readInt();
            dis.readInt();
            long[] spriteMask = new long[sprites.length / 64 + 1];
            int count = dis.readShort();
            int spriteCount = dis.readShort();
            // count + 1 offsets, so record i spans animOffsets[i + 1] - animOffsets[i] bytes and
            // can be skipped without parsing.
            int[] animOffsets = new int[count + 1];
            for (i = 0; i < animOffsets.length; ++i) {
                animOffsets[i] = dis.readInt();
            }
            // Sorts the caller's array in place so the cursor j can move through the requested
            // indices in step with i.
            AnimationData.sortAscending(indices);
            j = 0;
            for (i = 0; i < list.length; ++i) {
                if (indices.length > 0 && i == indices[j]) {
                    list[i] = new AnimationData();
                    list[i].readFrom(dis);
                    // j stops at the last index so indices[j] stays in range after the final
                    // match. With {2, 5, 7}, j is 1 after slot 2, 2 after slot 5, and stays 2
                    // after slot 7.
                    if (++j >= indices.length - 1) {
                        j = indices.length - 1;
                    }
                    continue;
                }
                // Slots past the file's record count have nothing to read or skip.
                if (i >= count) continue;
                dis.skip(animOffsets[i + 1] - animOffsets[i]);
            }
            int[] spriteOffsets = new int[spriteCount + 1];
            for (i = 0; i < spriteOffsets.length; ++i) {
                spriteOffsets[i] = dis.readInt();
            }
            for (i = 0; i < indices.length; ++i) {
                list[indices[i]].markUsed(spriteMask);
            }
            // Sprites are read in file order; unmarked ones are skipped by their recorded length
            // and keep whatever the array already held.
            for (i = 0; i < sprites.length && i < spriteOffsets.length - 1; ++i) {
                if ((spriteMask[i / 64] & 1L << i % 64) != 0L) {
                    sprites[i] = SpriteSet.read(dis);
                    if (MainCanvas.activateLoadedSprites) {
                        sprites[i].setActive(true);
                    }
                    continue;
                }
                dis.skip(spriteOffsets[i + 1] - spriteOffsets[i]);
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
    }

    public static SpriteSet[] getSprites() {
        return AnimationData.sprites;
    }

    /**
     * Returns the distinct ids of ConfigData.shortGroups[group] in ascending order by setting one
     * bit per id, counting the set bits, then collecting them. Duplicates collapse, so {5, 2, 5}
     * yields {2, 5}; only ids below ConfigData.itemCount are scanned.
     */
    public static int[] getActiveIndices(int group) {
        int index = 0;
        long[] useTiles = null;
        long[] tileMask = null;

        if (useTiles == null) {
            useTiles = new long[ConfigData.itemCount / 64 + 1];
        }

        for (int j = 0; j < useTiles.length; ++j) {
            useTiles[j] = 0L;
        }

        if (tileMask == null) {
            tileMask = new long[ConfigData.unitCount / 64 + 1];
        }

        for (int j = ConfigData.shortGroups[group].length - 1; j >= 0; --j) {
            short id = ConfigData.shortGroups[group][j];
            useTiles[id / 64] |= 1L << id % 64;
        }

        int total = 0;
        for (int i = 0; i < ConfigData.itemCount; ++i) {
            if ((useTiles[i / 64] & 1L << i % 64) != 0L) {
                ++total;
            }
        }
        int[] result = new int[total];
        for (int i = 0; i < ConfigData.itemCount; ++i) {
            if ((useTiles[i / 64] & 1L << i % 64) != 0L) {
                result[index] = i;
                ++index;
            }
        }
        return result;
    }

    /**
     * Same result as getActiveIndices with one collecting pass: matches go into an itemCount-sized
     * scratch array that is then trimmed to count. A group of -1 gives null.
     */
    public static int[] getSequenceIndices(int group) {
        if (group != -1) {
            long[] useTiles = new long[ConfigData.itemCount / 64 + 1];

            for (int j = ConfigData.shortGroups[group].length - 1; j >= 0; --j) {
                short id = ConfigData.shortGroups[group][j];
                useTiles[id / 64] |= 1L << id % 64;
            }

            int[] indices = new int[ConfigData.itemCount];
            int count = 0;
            for (int i = 0; i < ConfigData.itemCount; ++i) {
                if ((1L << i % 64 & useTiles[i / 64]) != 0L) {
                    indices[count] = i;
                    ++count;
                }
            }
            int[] result = new int[count];
            System.arraycopy(indices, 0, result, 0, count);
            return result;
        }
        return null;
    }

    /**
     * Finds the first entry whose spriteIds value matches, then takes the sprite set from that
     * entry's sortedIds value, so a part chosen by drawFrame is drawn in place of the base sprite.
     */
    protected SpriteSet findSprite(int spriteId) {
        int i;
        for (i = 0; i < entryCount && spriteIds[i] != spriteId; ++i) {
        }
        return AnimationData.sprites[sortedIds[i]];
    }

    /**
     * Reads fields in exactly the order they were written, each count before its table; changing
     * the order misaligns every later read.
     */
    public void readFrom(DataInputStream dis) throws IOException {
        int i;
        short header = dis.readShort();
        // 9999 marks the extended format with an extra header value and per-rect flags
        if (header == 9999) {
            // The extra header value is discarded; the real entry count follows it.
            dis.readShort();
            entryCount = dis.readShort();
        } else {
            entryCount = header;
        }
        spriteIds = new short[entryCount];
        sortedIds = new short[entryCount];
        partIds = new short[entryCount][];
        partSlots = new short[entryCount][];
        for (i = 0; i < entryCount; ++i) {
            spriteIds[i] = dis.readShort();
            sortedIds[i] = spriteIds[i];
        }
        for (i = 0; i < entryCount; ++i) {
            short partCount = dis.readShort();
            partIds[i] = new short[partCount];
            int j = 0;
            while (j < partCount) {
                partIds[i][j] = dis.readShort();
                ++j;
            }
        }
        for (i = 0; i < entryCount; ++i) {
            // Slot counts are single bytes, unlike the short part counts above.
            byte slotCount = dis.readByte();
            partSlots[i] = new short[slotCount];
            int k = 0;
            while (k < slotCount) {
                partSlots[i][k] = dis.readShort();
                ++k;
            }
        }
        offsetCount = dis.readShort();
        offsets = new int[offsetCount];
        int index = 0;
        while (index < offsetCount) {
            offsets[index] = dis.readInt();
            ++index;
        }
        frameCount = dis.readShort();
        // Two bytes per frame, one box index per box type used by AnimationPlayer.getBox.
        frameBoxes = new byte[frameCount << 1];
        dis.readFully(frameBoxes);
        frameIndexData = new byte[frameCount];
        dis.readFully(frameIndexData);
        frameStart = new short[frameCount + 1];
        for (i = 0; i < frameStart.length; ++i) {
            frameStart[i] = dis.readShort();
        }
        rectCount = dis.readShort();
        rectOffsets = new int[rectCount];
        extraFlags = new short[rectCount << 1];
        for (i = 0; i < rectCount; ++i) {
            rectOffsets[i] = dis.readInt();
            if (header == 9999) {
                extraFlags[i << 1] = dis.readShort();
                extraFlags[(i << 1) + 1] = dis.readShort();
            }
        }
        keyCount = dis.readShort();
        clipIndices = new byte[keyCount];
        dis.readFully(clipIndices);
        stepCounts = new byte[keyCount];
        dis.readFully(stepCounts);
        keyStart = new short[keyCount + 1];
        for (i = 0; i < keyStart.length; ++i) {
            keyStart[i] = dis.readShort();
        }
        seqCount = dis.readShort();
        seqData = new short[seqCount << 1];
        for (i = 0; i < seqData.length; ++i) {
            seqData[i] = dis.readShort();
        }
        bodyBoxCount = dis.readShort();
        secondBoxCount = dis.readShort();
        // Four shorts per body box and per second box, matching the 4-value copies in getBox.
        bodyBoxes = new short[bodyBoxCount << 2];
        secondBoxes = new short[secondBoxCount << 2];
        for (i = 0; i < bodyBoxes.length; ++i) {
            bodyBoxes[i] = dis.readShort();
        }
        for (i = 0; i < secondBoxes.length; ++i) {
            secondBoxes[i] = dis.readShort();
        }
        clipCount = dis.readShort();
        // Five bytes per clip record.
        clipData = new byte[clipCount * 5];
        dis.readFully(clipData);
        // Allocates the zero-filled transformCache; the returned copy is discarded.
        this.copyTransforms();
    }

    /**
     * Sets the bit for each entry's base sprite id and each of its part slots, so every sprite
     * drawFrame could pick is covered; the mask needs a word for the largest id.
     */
    public void markUsed(long[] mask) {
        int i = 0;
        while (i < spriteIds.length) {
            mask[spriteIds[i] / 64] |= 1L << spriteIds[i] % 64;
            int j = 0;
            while (j < partSlots[i].length) {
                mask[partSlots[i][j] / 64] |= 1L << partSlots[i][j] % 64;
                ++j;
            }
            ++i;
        }
    }

    /**
     * Drops the tables used for drawing and stepping. spriteIds, partSlots, sortedIds, keyStart,
     * frameStart and transformCache remain, so markUsed still works, but drawing or advancing
     * afterwards reaches a null table.
     */
    public void releaseData() {
        offsets = null;
        frameBoxes = null;
        frameIndexData = null;
        rectOffsets = null;
        clipIndices = null;
        stepCounts = null;
        seqData = null;
        bodyBoxes = null;
        secondBoxes = null;
        clipData = null;
    }

    /**
     * Creates transformCache on first use and returns a fresh copy, so callers can edit the result
     * and pass it to drawFrame without changing the cached codes.
     */
    public short[] copyTransforms() {
        if (transformCache == null) {
            transformCache = new short[entryCount];
        }
        short[] copy = new short[entryCount];
        System.arraycopy(transformCache, 0, copy, 0, entryCount);
        return copy;
    }

    public int getSpriteCount() {
        return this.entryCount;
    }
}
