/*
 * Keeps one save record as a byte array in the record store with the given name. Mode 0 loads
 * record 1 in the constructor and sets valid. Any other mode gives an empty buffer of the given
 * length that the caller fills, and close stores the bytes up to position. The int and byte-run
 * methods all move the same position, so a record has to be read back in the order it was written.
 */
import javax.microedition.rms.RecordStore;

/**
 * A save record in the record store named by the text: mode 0 reads the stored record (valid when
 * there is one), mode 1 collects the bytes written and stores them on close.
 */
public final class CompressedStream {
    public boolean valid;
    public String name;
    public byte mode;
    public byte[] data;
    public int position;

    public CompressedStream(TextBuffer name, byte mode, int length) {
        this.name = MainGame.bufferToString(name);
        this.mode = mode;
        if (mode == 0) {
            open();
        } else {
            data = new byte[length];
        }
    }

    // A missing store or record leaves the stream invalid.
    private void open() {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // Record ids in a RecordStore start at 1, so this is the first record.
                data = store.getRecord(1);
                valid = data != null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            valid = false;
        }
    }

    public final void close() {
        if (mode != 1) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // A new store gets its first record, which is id 1. Otherwise record 1 is
                // overwritten.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, position);
                } else {
                    store.setRecord(1, data, 0, position);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending: bytes 00 00 01 FF give
            // 511.
            value = value << 8 | data[position++] & 0xFF;
        }
        return value;
    }

    public final void read(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    public final void writeInt(int value) {
        // Most significant byte first, the order readInt expects.
        for (int shift = 24; shift >= 0; shift -= 8) {
            data[position++] = (byte) (value >> shift);
        }
    }

    public final void write(byte[] buffer, int offset, int length) {
        System.arraycopy(buffer, offset, data, position, length);
        position += length;
    }
}
