package engine.system.storage;

import app.core.GameActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named record store: records numbered from 1, kept in the file NAME.rms of the app's files
 * directory as an int count followed by (int length, bytes) per record. The file is read on open and
 * rewritten on every change.
 */
public class SaveFile {

    private final File file;
    private final List<byte[]> records = new ArrayList<byte[]>();

    private SaveFile(File file) {
        this.file = file;
    }

    /** Returns null when the store does not exist and may not be created. */
    public static SaveFile open(String name, boolean createIfNecessary) throws IOException {
        // GameActivity.instance must already have had init, or the files directory cannot be
        // found.
        File file = new File(GameActivity.instance.getContext().getFilesDir(), name + ".rms");
        SaveFile store = new SaveFile(file);
        if (file.exists()) {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // A count of zero or less reads no records. A file cut short ends in an
                // EOFException from readInt or readFully.
                for (int count = in.readInt(); count > 0; --count) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    store.records.add(data);
                }
            } finally {
                in.close();
            }
        } else if (!createIfNecessary) {
            return null;
        } else {
            // A new store is written at once as a count of 0, so the file exists for later opens.
            store.save();
        }
        return store;
    }

    public int size() {
        return records.size();
    }

    public byte[] readRecord(int recordId) {
        // Ids start at 1, so id 0 or an id past size() throws IndexOutOfBoundsException. The
        // caller gets a copy and cannot change the stored bytes.
        byte[] data = records.get(recordId - 1);
        return Arrays.copyOf(data, data.length);
    }

    /** Returns the new record's id. */
    public int append(byte[] data, int offset, int length) throws IOException {
        // Only the range is kept, as a copy. For example, offset 2 and length 3 store data[2..4].
        records.add(Arrays.copyOfRange(data, offset, offset + length));
        save();
        // The id is the new size; the first record gets 1.
        return records.size();
    }

    public void writeRecord(int recordId, byte[] data, int offset, int length) throws IOException {
        records.set(recordId - 1, Arrays.copyOfRange(data, offset, offset + length));
        save();
    }

    /**
     * Every change is already on disk through save(), so there is nothing to flush.
     */
    public void close() {
    }

    private void save() throws IOException {
        // The whole list is written on every change, so each write costs the total size of the
        // store.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(records.size());
            for (byte[] data : records) {
                out.writeInt(data.length);
                out.write(data);
            }
        } finally {
            out.close();
        }
    }
}
