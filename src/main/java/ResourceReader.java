/*
 * Reads a resource split across numbered block files as one continuous byte stream, and separately
 * loads and saves a set of PacketBuffer chunks as one compressed record. The first constructor
 * builds a path prefix from the name, opens block 0, takes the block size and total size from its
 * first eight bytes, and seeks back to offset 0. After that, readInt, readByte and read move
 * through the blocks, closing each used-up stream and opening the next. The second constructor
 * only stores the chunks, which syncRecord reads or writes in order behind a marker int and a
 * counter kept in fileSize. Both uses share chunkCount: bytes in the current block, or the number
 * of chunks.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader extends StreamBase {

    private static final byte MODE_READ = 0;

    private static final byte MODE_WRITE = 1;

    /**
     * Stream of the open block; null after closeCurrent, or when the block's resource is missing.
     */
    public InputStream stream;

    /**
     * Index of the open block; its resource name is the header plus this index.
     */
    public int blockIndex;

    /**
     * Bytes already consumed from the open block; the readers compare it with chunkCount to decide
     * when to move to the next block.
     */
    public int chunkPos;

    /**
     * Total byte length in stream mode; in record mode, the counter stored after the marker,
     * raised by one on each save.
     */
    public int fileSize;

    public int chunkCount;

    public PacketBuffer[] chunks;

    public TextBuffer header;

    public byte[] buffer;

    /**
     * A value of 1 makes getLength use fileSize; any other value sums the chunk sizes.
     */
    public byte format;

    /**
     * Bytes per block; 0 until readHeader sets it, and while it is 0 loadBlock leaves chunkCount
     * unchanged.
     */
    public int blockSize;

    private int getLength() {
        if (this.format != 1) {
            return this.computeTotalSize();
        }
        return this.fileSize;
    }

    /**
     * Eight bytes for the marker and counter ints that writeRecord puts before the chunks, plus
     * each chunk's size: chunks of 10 and 20 give 38.
     */
    private int computeTotalSize() {
        int j = 8;
        for (int i = 0; i < this.chunkCount; ++i) {
            j += this.chunks[i].getSize();
        }

        return j;
    }

    public final void setHeader(TextBuffer name) {
        this.assignHeader(name);
    }

    private void assignHeader(TextBuffer newHeader) {
        this.header.assign(newHeader);
    }

    private void initBuffers(TextBuffer name) {
        this.buffer = new byte[4];
        this.header = new TextBuffer(2);
        this.initFrom(name);
    }

    public ResourceReader(TextBuffer name, int format) {
        this.format = (byte) format;
        this.initBuffers(name);
    }

    private void initFrom(TextBuffer name) {
        this.readHeader(name);
    }

    private void readHeader(TextBuffer name) {
        this.header.assign(
                MainGame.charText((byte) 47)
                        .concat(name)
                        .concat(MainGame.charText((byte) 46)));
        this.selectChunk(0);
        if (this.hasStreamOpen()) {
            // blockSize is still 0, so selectChunk(0) did not size the block; these large values
            // keep the two header reads below inside block 0.
            this.fileSize = 4096;
            this.chunkCount = this.fileSize;
            int storedBlockSize = this.readInt();
            int totalSize = this.readInt();
            // The two reads already moved chunkPos to 8; adding 8 makes it 16, so seekTo(0) finds
            // offset 0 behind the position and reopens block 0 from its start.
            this.chunkPos += 8;
            // A stored size of 0, or one larger than the total, means a single block: 1000 and
            // 2500 give 1000-byte blocks, while 0 and 2500 give one 2500-byte block.
            int size = storedBlockSize != 0 && totalSize >= storedBlockSize ?
                    storedBlockSize :
                    totalSize;
            this.chunkCount = size;
            this.fileSize = totalSize;
            this.blockSize = size;
            this.seekTo(0);
        }
    }

    public final TextBuffer getHeader() {
        return this.header;
    }

    public final int readInt() {
        return this.readIntFromBuffer();
    }

    private int readIntFromBuffer() {
        int value = 0;
        byte[] buf = this.buffer;
        this.read(buf, 0, 4);
        // Big-endian: bytes 00 00 01 02 give 258.
        value |= (buf[0] & 0xFF) << 24 |
                (buf[1] & 0xFF) << 16 |
                (buf[2] & 0xFF) << 8 |
                buf[3] & 0xFF;
        return value;
    }

    public final byte readByte() {
        return this.readByteFromStream();
    }

    public final int read(byte[] buf, int off, int len) {
        return this.readInto(buf, off, len);
    }

    public final void seekTo(int startIdx) {
        this.seek(startIdx);
    }

    /**
     * Fills len bytes and crosses into the following blocks as each is used up. With off 0, len 6
     * and 4 bytes left in the block, 4 bytes go to buf[0..3], then the next block opens and 2
     * bytes go to buf[4..5]. The result is the requested length.
     */
    private int readInto(byte[] buf, int off, int len) {
        int total = len;
        int end = off + total;
        int n;
        do {
            n = this.chunkCount - this.chunkPos;
            if (n <= 0) {
                this.closeCurrent();
                this.selectChunk(++this.blockIndex);
                n = this.chunkCount;
            }

            n = ModeController.min(len, n);

            try {
                int l = 0;
                while (true) {
                    // end - len is off plus the bytes copied in earlier passes; read may return
                    // fewer bytes than asked, so the loop accumulates until n bytes arrive.
                    l += this.stream.read(buf, end - len + l, n - l);
                    if (l == n) {
                        break;
                    }

                    if (l < 0) {
                        throw new IOException();
                    }
                }
            } catch (Exception unused) {
            }

            this.chunkPos += n;
            len -= n;
        } while (len > 0);
        return total;
    }

    private byte readByteFromStream() {
        if (this.chunkPos >= this.chunkCount) {
            this.closeCurrent();
            ++this.blockIndex;
            this.selectChunk(this.blockIndex);
        }

        int read;
        byte[] buf = this.buffer;
        try {
            while (true) {
                read = this.stream.read(buf, 0, 1);
                if (read >= 1) {
                    break;
                } else if (read < 0) {
                    throw new IOException();
                }
            }
        } catch (Exception unused) {
        }

        ++this.chunkPos;
        return buf[0];
    }

    /**
     * Maps idx to a block and an offset. With blockSize 1000, idx 1500 gives block 1, offset 500;
     * any idx at or past a length of 2500 is clamped to block 2, offset 500, the end of the data.
     * A forward move inside the open block skips only the difference; anything else reopens the
     * block and skips from 0.
     */
    private void seek(int idx) {
        int chunkIdx;
        int chunkOff;
        int length = this.getLength();
        int size = this.blockSize;
        if (idx >= length) {
            chunkIdx = (length - 1) / size;
            chunkOff = length - size * chunkIdx;
        } else {
            chunkIdx = idx / size;
            chunkOff = idx % size;
        }

        if (chunkIdx != this.blockIndex || chunkOff < this.chunkPos) {
            this.blockIndex = chunkIdx;
            this.closeCurrent();
            this.selectChunk(this.blockIndex);
        } else {
            chunkOff -= this.chunkPos;
        }

        int offset = 0;
        int skip = -1;
        try {
            // skip may move less than asked; a return of 0 ends the loop, so a stream that cannot
            // skip further does not spin.
            while (offset < chunkOff &&
                    skip != 0) {
                skip = (int) this.stream.skip(
                        chunkOff - offset);
                offset += skip;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.chunkPos += offset;
    }

    private InputStream openStream(int idx) {
        return this.openResource(idx);
    }

    private InputStream openResource(int idx) {
        // The name is the header followed by a TextBuffer built from idx; getResourceAsStream
        // returns null when no such resource exists.
        String name = MainGame.bufferToString(this.header.concat(new TextBuffer(idx, 2)));
        return System.out.getClass().getResourceAsStream(name);
    }

    private void selectChunk(int idx) {
        this.loadBlock(idx);
    }

    private void loadBlock(int idx) {
        if (this.blockSize > 0) {
            // every block is full except the last one
            int blockCount = this.fileSize / this.blockSize;
            // Example: fileSize 2500 and blockSize 1000 give blockCount 2, so blocks 0 and 1 hold
            // 1000 bytes and block 2 holds 500.
            this.chunkCount = idx < blockCount  ?
                    this.blockSize :
                    this.fileSize - blockCount * this.blockSize;
        }

        this.chunkPos = 0;
        InputStream opened = this.openStream(idx);
        if (opened == null) {
            this.stream = null;
        } else {
            this.stream = opened;
        }
    }

    private void closeCurrent() {
        this.closeStream();
    }

    private void closeStream() {
        try {
            this.stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.stream = null;
    }

    private boolean hasStreamOpen() {
        return this.hasStream();
    }

    private boolean hasStream() {
        return this.stream != null;
    }

    public final boolean syncRecord(int mode) {
        return this.transfer(mode);
    }

    private boolean transfer(int mode) {
        boolean result;
        // MODE_READ (0) loads; every other value saves.
        if (mode == MODE_READ) {
            result = this.loadRecord();
        } else {
            result = this.saveRecord();
        }

        return result;
    }

    private boolean loadRecord() {
        return this.fetchRecord();
    }

    private boolean fetchRecord() {
        // Loads only when checkHeader accepts the header; the result is true either way.
        if (ModeController.checkHeader(this.getHeader())) {
            CompressedStream record = new CompressedStream(this.getHeader(), MODE_READ, this.getLength());
            this.applyRecord(record);
            record.close();
        }

        return true;
    }

    private void applyRecord(final CompressedStream record) {
        this.validateRecord(record);
    }

    private void validateRecord(final CompressedStream record) {
        // Flags are cleared before the marker check, so they end up cleared even when the record
        // is invalid or the marker differs, in which case no chunk is read.
        this.clearChunkFlags();
        if (record.valid && record.readInt() == -1878730752) {
            int version = record.readInt();
            this.fileSize = version;
            for (int i = 0; i < this.chunkCount; ++i) {
                this.chunks[i].readFrom(record);
            }
        }
    }

    public final void clearChunkFlags() {
        this.resetChunks();
    }

    private void resetChunks() {
        for (int i = 0; i < this.chunkCount; ++i) {
            this.chunks[i].setFlag(false);
        }
    }

    private boolean saveRecord() {
        return this.storeRecord();
    }

    private boolean storeRecord() {
        // Nothing is written unless some chunk is dirty.
        if (this.hasDirtyChunks()) {
            CompressedStream record = new CompressedStream(this.getHeader(), MODE_WRITE, this.getLength());
            this.emitRecord(record);
            record.close();
        }

        return true;
    }

    private boolean hasDirtyChunks() {
        return this.anyChunkFlagged();
    }

    private boolean anyChunkFlagged() {
        for (int i = 0; i < this.chunkCount; ++i) {
            if (this.chunks[i].dirty) {
                return true;
            }
        }

        return false;
    }

    private void emitRecord(final CompressedStream record) {
        this.writeRecord(record);
    }

    /**
     * The field order must match validateRecord: marker, counter, then the chunks by index. The
     * counter is raised before it is written, so 4 becomes 5 in both fileSize and the record.
     */
    private void writeRecord(final CompressedStream record) {
        record.writeInt(-1878730752);
        this.fileSize = this.fileSize + 1;
        record.writeInt(this.fileSize);
        for (int i = 0; i < this.chunkCount; ++i) {
            this.chunks[i].writeTo(record);
        }
    }

    public final int getSize() {
        return this.fileSize;
    }

    public ResourceReader(TextBuffer name, PacketBuffer[] chunks, int count, int mode) {
        this.format = (byte) mode;
        this.initChunks(name, chunks, count);
    }

    private void initChunks(TextBuffer name, PacketBuffer[] chunks, int count) {
        this.chunks = null;
        this.header = new TextBuffer(name, 2);
        this.chunkCount = count;
        // The caller's array itself is kept; this constructor opens no stream.
        this.chunks = chunks;
    }

    public final PacketBuffer getChunk(int idx, int mode) {
        return this.loadChunk(idx);
    }

    private PacketBuffer loadChunk(int idx) {
        // Calls rewind on the stored chunk and returns that same instance.
        PacketBuffer chunk = this.chunks[idx];
        chunk.rewind();
        return chunk;
    }

}
