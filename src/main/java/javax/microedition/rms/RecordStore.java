package javax.microedition.rms;

import com.solsatra.android.wrapper.AppContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * A record store of the J2ME record management system (RecordStore), kept in a file of the
 * application's private storage: the number of records, then each record's length and bytes.
 * Records are numbered from 1.
 */
public class RecordStore {
    private final File file;
    private final Vector records = new Vector();

    private RecordStore(File file) {
        this.file = file;
    }

    private static File fileOf(String name) {
        return new File(AppContext.getContext().getDir("rms", 0), name);
    }

    /** Opens a record store; one that does not exist is made when create is set, else there is none (null). */
    public static RecordStore openRecordStore(String name, boolean create) throws IOException {
        RecordStore store = new RecordStore(fileOf(name));
        if (!store.file.exists()) {
            return create ? store : null;
        }
        DataInputStream in = new DataInputStream(new FileInputStream(store.file));
        try {
            for (int count = in.readInt(); count > 0; count--) {
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                store.records.addElement(record);
            }
        } finally {
            in.close();
        }
        return store;
    }

    public int getNumRecords() {
        return records.size();
    }

    /** A copy of the record with this id. */
    public byte[] getRecord(int id) {
        return ((byte[]) records.elementAt(id - 1)).clone();
    }

    /** Adds a record and gives its id. */
    public int addRecord(byte[] data, int offset, int length) throws IOException {
        records.addElement(Arrays.copyOfRange(data, offset, offset + length));
        write();
        return records.size();
    }

    public void setRecord(int id, byte[] data, int offset, int length) throws IOException {
        records.setElementAt(Arrays.copyOfRange(data, offset, offset + length), id - 1);
        write();
    }

    /** The records are written as they change: closing has nothing left to do. */
    public void closeRecordStore() {
    }

    private void write() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(records.size());
            for (int i = 0; i < records.size(); i++) {
                byte[] record = (byte[]) records.elementAt(i);
                out.writeInt(record.length);
                out.write(record);
            }
        } finally {
            out.close();
        }
    }

    /** Deletes a record store (deleteRecordStore). */
    public static void deleteRecordStore(String name) throws IOException {
        if (!fileOf(name).delete()) {
            throw new IOException("no record store " + name);
        }
    }
}
