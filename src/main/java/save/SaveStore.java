/*
 * Buffers values in memory and stores them as record 1 of a named SaveFile store, through one
 * shared instance. Writing runs beginWrite, the write calls, then commitWrite; reading runs
 * hasRecord, beginRead, the read calls, then endRead. Only one write session and one read session
 * can be open at a time, because their streams and names live in shared fields. Errors from the
 * individual write and read calls are swallowed, and the reads return false or 0 instead.
 */
package save;

import engine.system.storage.SaveFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveStore {
   private static SaveStore instance;
   ByteArrayOutputStream outBuffer;
   ByteArrayInputStream inBuffer;
   DataOutputStream out;
   DataInputStream in;
   String writeName;
   String readName;

   private SaveStore() {
   }

   public static SaveStore getInstance() {
      if(instance == null) {
         instance = new SaveStore();
      }

      return instance;
   }

   /**
    * Without beginWrite, out is null and the value is silently dropped.
    */
   public void writeInt(int value) {
      try {
         this.out.writeInt(value);
      } catch (Exception e) {
      }

   }

   public void writeShort(short value) {
      try {
         this.out.writeShort(value);
      } catch (Exception e) {
      }

   }

   public void writeBoolean(boolean value) {
      try {
         this.out.writeBoolean(value);
      } catch (Exception e) {
      }

   }

   /**
    * True only when the store opens, holds at least one record, and record 1 reads as non-null;
    * the store is closed even on the early return.
    */
   public boolean hasRecord(String name) {
      byte[] record = null;

      try {
         SaveFile file = SaveFile.open(name, true);
         if(file == null) {
            return false;
         }

         try {
            if(file.size() < 1) {
               return false;
            }

            record = file.readRecord(1);
         } finally {
            file.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return record != null;
   }

   public void beginWrite(String name) {
      this.outBuffer = new ByteArrayOutputStream();
      this.out = new DataOutputStream(this.outBuffer);
      this.writeName = name;
   }

   /**
    * On success the buffer is handed to the store and the session fields are cleared. If the store
    * can't be opened or an exception occurs, it returns false and the buffer and name stay as they
    * were.
    */
   public boolean commitWrite() {
      boolean written = false;

      try {
         byte[] data = this.outBuffer.toByteArray();
         SaveFile file = SaveFile.open(this.writeName, true);
         if(file != null) {
            // record 1 has to exist before it can be overwritten
            if(file.size() <= 0) {
               // Appends a zero-length record so that record id 1 exists for writeRecord.
               file.append(new byte[1], 0, 0);
            }

            file.writeRecord(1, data, 0, data.length);
            file.close();
            this.out.close();
            this.outBuffer.close();
            this.out = null;
            this.outBuffer = null;
            this.writeName = "";
            written = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return written;
   }

   /**
    * Without an open read session, in is null, and the exception is only printed.
    */
   public void endRead() {
      try {
         this.in.close();
         this.inBuffer.close();
         this.in = null;
         this.inBuffer = null;
         this.readName = "";
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * A missing or empty store returns early and leaves the previous read fields untouched.
    */
   public void beginRead(String name) {
      try {
         SaveFile file = SaveFile.open(name, true);
         if(file == null) {
            return;
         }

         byte[] data;
         try {
            if(file.size() < 1) {
               return;
            }

            data = file.readRecord(1);
         } finally {
            file.close();
         }
         this.inBuffer = new ByteArrayInputStream(data);
         this.in = new DataInputStream(this.inBuffer);
         this.readName = name;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns false once the data runs out or when no read session is open; readShort and readInt
    * return 0 in the same cases.
    */
   public boolean readBoolean() {
      boolean value = false;

      try {
         value = this.in.readBoolean();
      } catch (Exception e) {
      }

      return value;
   }

   public short readShort() {
      short value = 0;

      try {
         value = this.in.readShort();
      } catch (Exception e) {
      }

      return value;
   }

   public int readInt() {
      int value = 0;

      try {
         value = this.in.readInt();
      } catch (Exception e) {
      }

      return value;
   }
}
