/*
 * Saves and loads groups of game progress, each as its own named record through the shared
 * SaveStore. A record is a bare sequence of values with no tags, so each load must read the same
 * types in the same order as its save. Array lengths at load time decide how many values are read:
 * if the record is shorter, the missing values come back as false or 0. A load does nothing when
 * its record is absent, so the current values stay.
 */
package save;

import game.GunManager;
import game.MainCanvas;
import game.StageState;

public class SaveSync {
   static SaveStore store = SaveStore.getInstance();

   /**
    * Sets dialogDone to true only if every flag in all three arrays is true, and stores it after
    * the flags. For example, one locked slot makes it false, both here and in MainCanvas.
    */
   public static void saveGunOpen() {
      store.beginWrite("CS_ChangeOne_Pay_GunOpen");
      MainCanvas.dialogDone = true;

      int index;
      for(index = 0; index < GunManager.unlockedFlags.length; ++index) {
         store.writeBoolean(GunManager.unlockedFlags[index]);
         if(!GunManager.unlockedFlags[index]) {
            MainCanvas.dialogDone = false;
         }
      }

      for(index = 0; index < GunManager.slotUnlocked.length; ++index) {
         store.writeBoolean(GunManager.slotUnlocked[index]);
         if(!GunManager.slotUnlocked[index]) {
            MainCanvas.dialogDone = false;
         }
      }

      for(index = 0; index < GunManager.modeUnlocked.length; ++index) {
         store.writeBoolean(GunManager.modeUnlocked[index]);
         if(!GunManager.modeUnlocked[index]) {
            MainCanvas.dialogDone = false;
         }
      }

      store.writeBoolean(MainCanvas.dialogDone);
      store.commitWrite();
   }

   public static void loadGunOpen() {
      if(store.hasRecord("CS_ChangeOne_Pay_GunOpen")) {
         store.beginRead("CS_ChangeOne_Pay_GunOpen");

         int index;
         for(index = 0; index < GunManager.unlockedFlags.length; ++index) {
            GunManager.unlockedFlags[index] = store.readBoolean();
         }

         for(index = 0; index < GunManager.slotUnlocked.length; ++index) {
            GunManager.slotUnlocked[index] = store.readBoolean();
         }

         for(index = 0; index < GunManager.modeUnlocked.length; ++index) {
            GunManager.modeUnlocked[index] = store.readBoolean();
         }

         // Takes the stored value instead of working it out again from the flags just read.
         MainCanvas.dialogDone = store.readBoolean();
         store.endRead();
      }
   }

   /**
    * Each cell is stored in row-major order as a boolean followed by a short, 3 bytes per cell.
    */
   public static void saveLevelOpen() {
      store.beginWrite("CS_ChangeOne_Pay_levelOpen");

      for(int row = 0; row < StageState.reachedFlags.length; ++row) {
         for(int col = 0; col < StageState.reachedFlags[row].length; ++col) {
            store.writeBoolean(StageState.reachedFlags[row][col]);
            store.writeShort(StageState.scoreGrid[row][col]);
         }
      }

      store.commitWrite();
   }

   public static void loadLevelOpen() {
      if(store.hasRecord("CS_ChangeOne_Pay_levelOpen")) {
         store.beginRead("CS_ChangeOne_Pay_levelOpen");

         // The row lengths of reachedFlags also set how many scoreGrid values are read, so both
         // grids must have the same shape.
         for(int row = 0; row < StageState.reachedFlags.length; ++row) {
            for(int col = 0; col < StageState.reachedFlags[row].length; ++col) {
               StageState.reachedFlags[row][col] = store.readBoolean();
               StageState.scoreGrid[row][col] = store.readShort();
            }
         }

         store.endRead();
      }
   }

   /**
    * The record is a single 4-byte int.
    */
   public static void saveGameGold() {
      store.beginWrite("CS_ChangeOne_Pay_gameGold");
      store.writeInt(StageState.fieldX);
      store.commitWrite();
   }

   public static void loadGameGold() {
      if(store.hasRecord("CS_ChangeOne_Pay_gameGold")) {
         store.beginRead("CS_ChangeOne_Pay_gameGold");
         StageState.fieldX = store.readInt();
         store.endRead();
      }
   }

   public static void saveStudy() {
      store.beginWrite("CS_ChangeOne_Pay_study");
      store.writeBoolean(MainCanvas.introDone);
      store.writeBoolean(MainCanvas.shopOpen);
      store.commitWrite();
   }

   public static void loadStudy() {
      if(store.hasRecord("CS_ChangeOne_Pay_study")) {
         store.beginRead("CS_ChangeOne_Pay_study");
         MainCanvas.introDone = store.readBoolean();
         MainCanvas.shopOpen = store.readBoolean();
         store.endRead();
      }
   }

   /**
    * The layout is boolean, int, boolean, 6 bytes in total, and loadPay reads it back in that
    * order.
    */
   public static void savePay() {
      store.beginWrite("CS_ChangeOne_Pay_Pay");
      store.writeBoolean(MainCanvas.bossDefeated);
      store.writeInt(StageState.bombCount);
      store.writeBoolean(MainCanvas.dialogBusy);
      store.commitWrite();
   }

   public static void loadPay() {
      if(store.hasRecord("CS_ChangeOne_Pay_Pay")) {
         store.beginRead("CS_ChangeOne_Pay_Pay");
         MainCanvas.bossDefeated = store.readBoolean();
         StageState.bombCount = store.readInt();
         MainCanvas.dialogBusy = store.readBoolean();
         store.endRead();
      }
   }
}
