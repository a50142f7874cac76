/**
 * One chunk of a save record: the bytes that its saver writes and its loader reads back, in
 * big-endian order. flag tells a loader that the chunk holds data; dirty asks for the record to be
 * written.
 */
public final class PacketBuffer {
    public byte[] data = new byte[16];
    public int size;
    public int position;
    public boolean flag;
    public boolean dirty;

    // The bytes this chunk takes in the record: its length and its data.
    public final int getSize() {
        // Four bytes hold the int length that writeTo puts before the data. For example, 10 data
        // bytes take 14.
        return 4 + size;
    }

    public final void rewind() {
        position = 0;
    }

    public final void setFlag(boolean value) {
        flag = value;
        dirty = value;
    }

    public final void readFrom(CompressedStream stream) {
        size = stream.readInt();
        // The 16 spare bytes keep the array from being empty, so the doubling in put always makes
        // room. An empty chunk still gets 16.
        data = new byte[size + 16];
        stream.read(data, 0, size);
        position = 0;
        // A chunk read with length 0 reports no data. Reading starts again from byte 0.
        flag = size > 0;
    }

    public final void writeTo(CompressedStream stream) {
        stream.writeInt(size);
        stream.write(data, 0, size);
        // Only writing clears dirty. setFlag(true) sets it again.
        dirty = false;
    }

    // Writing starts at position and ends the data there.
    private void put(int value) {
        if (position == data.length) {
            // Doubling from 16 gives 32, 64 and so on. The length is never 0, since it starts at
            // 16 and readFrom adds 16.
            byte[] grown = new byte[data.length * 2];
            System.arraycopy(data, 0, grown, 0, position);
            data = grown;
        }
        data[position++] = (byte) value;
        // For example, after rewind a single writeInt leaves size 4, whatever size was before.
        size = position;
    }

    private int next() {
        // Reads stop only at the array's end, not at size.
        return data[position++];
    }

    public final void writeByte(byte value) {
        put(value);
    }

    public final void writeByteValue(int value) {
        put(value);
    }

    public final void writeBool(boolean value) {
        put(value ? 1 : 0);
    }

    public final void writeShort(short value) {
        // The high byte goes first. put keeps only the low 8 bits of each value.
        put(value >> 8);
        put(value);
    }

    public final void writeInt(int value) {
        put(value >> 24);
        put(value >> 16);
        put(value >> 8);
        put(value);
    }

    public final void writeBools(boolean[] values, int count) {
        for (int i = 0; i < count; i++) {
            writeBool(values[i]);
        }
    }

    public final void writeShorts(short[] values, int count) {
        for (int i = 0; i < count; i++) {
            writeShort(values[i]);
        }
    }

    public final byte readByte() {
        return (byte) next();
    }

    public final int readByteAsInt() {
        // This is masked to 0 to 255, while readByte keeps the sign.
        return next() & 0xFF;
    }

    public final boolean readBool() {
        return next() != 0;
    }

    public final short readShort() {
        // The high byte keeps its sign and the low byte is masked. For example, bytes 0xFF, 0x38
        // give -200.
        return (short) (next() << 8 | next() & 0xFF);
    }

    public final int readInt() {
        return next() << 24 | (next() & 0xFF) << 16 | (next() & 0xFF) << 8 | next() & 0xFF;
    }

    public final void readBools(boolean[] values, int count) {
        for (int i = 0; i < count; i++) {
            values[i] = readBool();
        }
    }

    public final void readShorts(short[] values, int count) {
        for (int i = 0; i < count; i++) {
            values[i] = readShort();
        }
    }
}
