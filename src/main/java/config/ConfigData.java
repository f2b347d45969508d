/*
 * Reads the packed game data file data/data.bin and the key file keyArray.bin into static fields
 * that other classes read directly. loadHeader must run first: it fills the entry offset table,
 * the per-entry short groups and the frame table, and sizes the tile, unit and item arrays.
 * loadStage then uses entryOffsets to find one stage record, loads its offset table and short
 * data, sizes the MainCanvas actor arrays, and may chain into loadKeys. Each loader catches its
 * own exceptions, so a failed read leaves fields filled only as far as reading got.
 */
package config;

import game.tilemap.TileMap;
import game.SpriteSet;
import game.animation.AnimationData;
import game.Debug;
import game.MainCanvas;
import game.Utils;

import java.io.DataInputStream;
import java.io.IOException;

public class ConfigData {
   public static short[] stageOffsets;
   public static int[][] keys;
   public static int entryCount;
   public static int[] entryOffsets;
   public static int itemCount;
   public static short objectCount;
   public static short unitCount;
   public static int frameCount;
   public static short[] frameX;
   public static short[] frameY;
   public static byte[] frameType;
   public static byte[] frameExtra;
   public static short headerShortA;
   public static short headerShortB;
   public static short headerShortC;
   public static short headerShortD;
   public static AnimationData[] items;
   public static SpriteSet[] units;
   public static short[][] shortGroups;
   public static byte[] frameFlag;
   public static int stageId;
   public static int keyIndex;
   public static int stageTime;
   public static short stageLevel;
   public static int stageCount;
   public static short[] stageData;
   public static AnimationData[] itemPool = new AnimationData[100];
   public static SpriteSet[] unitPool = new SpriteSet[100];

   public static void loadHeader() {
      DataInputStream stream = null;

      try {
         stream = Utils.openStream("data/data.bin");
         // The first section is skipped by its int length prefix, and the int after it is read and
         // discarded.
         stream.skip(stream.readInt());
         stream.readInt();
         // The count is a signed byte, so at most 127 entries, and the offset table takes one more
         // int than that.
         entryCount = stream.readByte();
         entryOffsets = new int[entryCount + 1];

         for(int i = 0; i < entryOffsets.length; ++i) {
            entryOffsets[i] = stream.readInt();
         }

         headerShortA = stream.readShort();
         headerShortB = stream.readShort();
         headerShortC = stream.readShort();
         headerShortD = stream.readShort();
         itemCount = stream.readShort();
         objectCount = stream.readShort();
         unitCount = stream.readShort();
         // subMaps is rebuilt on every call, while units and items are allocated only on the first
         // call, so a later header with larger counts keeps the old array sizes.
         TileMap.subMaps = new SpriteSet[objectCount];
         if(units == null) {
            units = new SpriteSet[unitCount];
         }

         if(items == null) {
            items = new AnimationData[itemCount];
         }

         shortGroups = new short[entryCount][];

         // Each group is a short length followed by that many shorts.
         for(int i = 0; i < entryCount; ++i) {
            shortGroups[i] = new short[stream.readShort()];

            for(int j = 0; j < shortGroups[i].length; ++j) {
               shortGroups[i][j] = stream.readShort();
            }
         }

         // Each frame record is 7 bytes (two shorts, then three bytes), spread over parallel
         // arrays indexed by frame number.
         frameCount = stream.readByte();
         frameX = new short[frameCount];
         frameY = new short[frameCount];
         frameType = new byte[frameCount];
         frameFlag = new byte[frameCount];
         frameExtra = new byte[frameCount];

         for(int i = 0; i < frameCount; ++i) {
            frameX[i] = stream.readShort();
            frameY[i] = stream.readShort();
            frameType[i] = stream.readByte();
            frameFlag[i] = stream.readByte();
            frameExtra[i] = stream.readByte();
         }
      } catch (Exception e) {
         // Errors are printed only when debug logging is on; otherwise the load fails silently.
         if(Debug.logEnabled) {
            System.out.println("config.binis  failing Load");
            e.printStackTrace();
         }
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               System.out.println("关闭流文件失败");
            }
         }
      }
   }

   /**
    * Needs entryOffsets from loadHeader; index picks the stage record, whose offset counts bytes
    * from the point after the seven sections and the int that follows them.
    */
   public static void loadStage(int index) {
      DataInputStream stream;
      stream = null;

      try {
         stream = Utils.openStream("data/data.bin");
         // skip the seven leading sections, each prefixed by its length
         stream.skip(stream.readInt());
         stream.skip(stream.readInt());
         stream.skip(stream.readInt());
         stream.skip(stream.readInt());
         stream.skip(stream.readInt());
         stream.skip(stream.readInt());
         stream.skip(stream.readInt());
         // Read and discarded so the skip below starts at the stage area.
         stream.readInt();
         stream.skip(entryOffsets[index]);
         stageId = stream.readShort();
         keyIndex = stream.readShort();
         stageTime = stream.readInt();
         stageLevel = stream.readShort();
         stageCount = stream.readShort();
         MainCanvas.spawnCount = stageCount - 1;
         // Holds 12 slots beyond one per stage element.
         MainCanvas.actorSlots = new short[stageCount + 12];
         int[] byteOffsets = new int[stageCount + 1];
         stageOffsets = new short[stageCount + 1];
         MainCanvas.actorMasks = new long[stageCount];

         int i;
         // byte offsets halved into indices of the short data
         for(i = 0; i < byteOffsets.length; ++i) {
            byteOffsets[i] = stream.readInt();
            stageOffsets[i] = (short)(byteOffsets[i] >> 1);
         }

         // The last offset is the total byte size of the data. For example, stageCount 2 with
         // offsets 0, 10, 24 gives stageOffsets 0, 5, 12 and a 12-short stageData.
         stageData = new short[byteOffsets[stageCount] >> 1];

         for(i = 0; i < stageData.length; ++i) {
            stageData[i] = stream.readShort();
         }

         // A negative key index loads nothing, so keys keeps whatever the last load left in it.
         if(keyIndex >= 0) {
            loadKeys(keyIndex);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }

   /**
    * The file starts with a short count n and n + 1 int offsets, and offsets[index] is measured in
    * bytes from the end of that table.
    */
   public static void loadKeys(int index) {
      DataInputStream stream = null;

      try {
         stream = Utils.openStream("keyArray.bin");
         int[] offsets = new int[stream.readShort() + 1];

         short count;
         int i;
         for(i = 0; i < offsets.length; ++i) {
            offsets[i] = stream.readInt();
         }

         stream.skip(offsets[index]);
         count = stream.readShort();
         keys = new int[count][];

         for(i = 0; i < count; ++i) {
            // each entry holds four ints
            short length = (short)(stream.readShort() * 4);
            keys[i] = new int[length];

            for(int j = 0; j < length; ++j) {
               keys[i][j] = stream.readInt();
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }

   /**
    * Valid only after loadHeader and for 0 <= index < frameCount; the short is widened to int.
    */
   public static int getFrameY(int index) {
      return frameY[index];
   }
}
