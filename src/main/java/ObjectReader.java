/**
 * Loads a resource's object table in steps and serves its objects by index. commitRead opens the
 * owner's file, seeks to this reader's tagged offset when a load starts, and runs readStages,
 * which reads a flag, skips a list of shorts, sizes the slot and pending tables, then decodes
 * count values into objects. Each value starts with a compact short code: a new object decoded by
 * MainGame.readObject, null, or a reference into the children's objects or into pending. The stage
 * byte tracks progress: 0 unloaded, 1 started, 2 or 3 header, 4 reading objects, 6 loaded.
 */
public final class ObjectReader {
    public int objectsRead;
    public int objectCount;
    public Object[] objects;
    public short tag;
    public int slotCount;
    public ResourceLoader owner;
    public Object[] pending;
    public ResourceReader source;
    public int cursor;
    public ObjectReader[] children;
    public byte stage = 0;
    public int childCount;
    public int readIndex;

    public final int readId() {
        return MainGame.resolveId(this.readRawInt());
    }

    private void readStages(ResourceReader reader) {
        // source is set only for the length of this pass and cleared again at its end.
        this.source = reader;

        if (this.stage == 1) {
            // Either flag goes on to the header, which stages 2 and 3 read alike.
            if (this.readFlag()) {
                this.stage = 2;
            } else {
                this.stage = 3;
            }
        }
        int count = 0;
        if (this.stage == 2 || this.stage == 3) {
            // The leading int counts compact shorts that are read and dropped.
            int skipped = this.readInt();
            for (int i = 0; i < skipped; ++i) {
                this.readShort();
            }
            count = this.readInt();
            // count sizes objects and slotCount, the range that a parent reader resolves
            // references into; objectCount sizes pending, the table for values decoded inline.
            this.allocSlots(count);
            this.objectCount = this.readInt();
            this.pending = new Object[this.objectCount];
            this.cursor = 0;
            this.objectsRead = 0;
            this.stage = 4;
        }
        if (this.stage == 4) {
            while (this.objectsRead < count) {
                // For example, if count is 3, objects 0 to 2 are read in order. Reading resumes at
                // objectsRead if it stops partway.
                this.objects[this.objectsRead] = this.readValue((byte) 0, true, true);
                this.objectsRead++;
            }
            // Resets the sequential cursor used by getObject(-1) and drops pending once every
            // object has been read.
            this.readIndex = 0;
            this.pending = null;
            this.stage = 6;
        }
        this.source = null;
    }

    public final void allocChildren(int count) {
        this.childCount = count;
        // Child order fixes the reference ranges in readValueOf: earlier children take the lower
        // codes.
        this.children = new ObjectReader[this.childCount];
    }

    public final void setChild(int index, ObjectReader reader) {
        this.children[index] = reader;
    }

    public final void load(boolean async) {
        if (MainGame.gcEnabled) {
            Runtime.getRuntime().gc();
        }
        // An async load is queued with the session's entries and returns at once; a sync load
        // starts at stage 1 and reads the whole table now.
        if (async) {
            ModeController.enqueueLoad(this, MainGame.currentSession().entries);
            return;
        }
        this.stage = 1;
        this.commitRead();
    }

    public final void unload() {
        // A load still in progress is cancelled through MainGame; objects are only dropped when
        // the reader is not loading.
        if (this.isLoading()) {
            MainGame.cancelLoad(this, MainGame.currentSession().entries);
            this.stage = 0;
            return;
        }
        this.objects = null;
        this.stage = 0;
    }

    public final boolean isLoaded() {
        return this.stage == 6;
    }

    public final boolean isLoading() {
        // True for any stage other than 0 (unloaded) and 6 (loaded).
        return this.stage != 6 && this.stage != 0;
    }

    public static boolean canLoad() {
        return true;
    }

    public static boolean alwaysTrue() {
        return true;
    }

    // An index of -1 reads the next object in sequence
    public final Object getObject(int index) {
        if (index == -1) {
            // Post-increment: with readIndex 3 this returns object 3 and leaves readIndex at 4.
            index = this.readIndex++;
        }
        return this.objects[index];
    }

    public final int getInt(int index) {
        // Unboxes the slot, so it must hold an Integer; a null slot or another type throws.
        return (Integer) this.getObject(index);
    }

    public final Object getEntry(int index) {
        return this.getObject(index);
    }

    public final Object read(int index) {
        return this.getObject(index);
    }

    public final Widget get(int index) {
        return (Widget) this.getObject(index);
    }

    public final TextBuffer getString(int index) {
        return (TextBuffer) this.getObject(index);
    }

    public final Object readValue(byte type, boolean explicitType, boolean flag) {
        return this.readValueOf(type, explicitType, flag);
    }

    private byte readRawByte() {
        return this.source.readByte();
    }

    private int readRawInt() {
        return this.source.readInt();
    }

    public final boolean readFlag() {
        ModeController.ensureReady();
        return this.readRawFlag();
    }

    public final boolean readBoolean() {
        return this.readFlag();
    }

    private boolean readRawFlag() {
        ModeController.ensureReady();
        return this.readRawByte() != 0;
    }

    private short readCompactShort() {
        // Variable-length encoding: the low bit of a byte flags that another byte follows
        byte b0 = this.readByte();
        // Example: bytes 5 then 4 give value 2, the low bit of 5 asks for b1, and b1 adds 4 << 6 =
        // 256, for 258; the low bit of 4 is clear, so no third byte is read.
        int value = b0 >> 1;
        if ((b0 & 1) != 0) {
            byte b1 = this.readByte();
            // The mask clears b1's own continuation bit (shifted to bit 6), so b1 bits 1 to 7 land
            // in bits 7 to 13 above the 7 bits from b0.
            value = (b1 << 6) & ~0x7F | (value & 0x7F);
            if ((b1 & 1) != 0) {
                byte b2 = this.readByte();
                value = (b2 << 13) & ~0x3FFF | (value & 0x3FFF);
            }
        }
        // The cast keeps the low 16 bits of the up to 21 assembled bits.
        return (short) value;
    }

    public final byte readByte() {
        ModeController.ensureReady();
        return this.readByteDirect();
    }

    private byte readByteDirect() {
        ModeController.ensureReady();
        return this.readRawByte();
    }

    public final short readShort() {
        ModeController.ensureReady();
        return this.readShortDirect();
    }

    private short readShortDirect() {
        ModeController.ensureReady();
        return this.readCompactShort();
    }

    public final int readInt() {
        ModeController.ensureReady();
        return this.readIntDirect();
    }

    // A group's time scale, 16.16 fixed point.
    public final int readRefIndex() {
        return this.readInt();
    }

    private int readIntDirect() {
        ModeController.ensureReady();
        return this.readRawInt();
    }

    public final byte[] readBytes(int length) {
        ModeController.ensureReady();
        return this.readBytesRaw(length);
    }

    public final short[] readShorts(int length) {
        ModeController.ensureReady();
        return this.readShortsRaw(length);
    }

    private byte[] readBytesRaw(int length) {
        ResourceReader reader = this.source;
        byte[] bytes = new byte[length];
        reader.read(bytes, 0, length);
        return bytes;
    }

    private short[] readShortsRaw(int length) {
        short[] values = new short[length];
        for (int i = 0; i < length; ++i) {
            values[i] = this.readCompactShort();
        }
        return values;
    }

    public final void markDirty() {
        // Stage 1 makes the next commitRead seek to the tag's offset and read the table from its
        // start.
        this.stage = 1;
    }

    public final void commitRead() {
        ResourceLoader loader = this.owner;
        loader.open();
        ResourceReader reader = loader.file;
        if (this.stage == 1) {
            // Only a fresh load seeks; at any other stage reading continues from the file's
            // current position.
            reader.seekTo(loader.offsets[this.tag]);
        }
        this.readStages(reader);
        if (MainGame.gcEnabled) {
            Runtime.getRuntime().gc();
        }
    }

    // 0 = new value, 1 = null, otherwise an index into the children's objects, then into pending
    private Object readValueOf(byte type, boolean explicitType, boolean flag) {
        short code = this.readShort();
        if (code == 0) {
            return this.readNewValue(type, explicitType);
        }
        if (code == 1) {
            return null;
        }
        // Example: code 5 gives index 3; with a first child of 2 slots and a second of 4, index
        // becomes 1 and the second child's objects[1] is returned. Null children take no range.
        short index = (short) (code - 2);
        int count = this.childCount;
        for (int i = 0; i < count; i++) {
            ObjectReader child = this.children[i];
            if (child != null) {
                if (index < child.slotCount) {
                    return child.objects[index];
                }
                index -= child.slotCount;
            }
        }
        // Past all children the index selects a value decoded inline so far; past that the result
        // is null.
        if (index < this.objectCount) {
            return this.pending[index];
        }
        return null;
    }

    // Reads a new value and stores it in the next pending slot.
    private Object readNewValue(byte typeHint, boolean explicitType) {
        // When explicit-type flag set read the type byte first (replaces typeHint)
        if (explicitType) {
            typeHint = this.readByte();
        }
        // The slot is reserved before readObject runs, so any new values it reads in turn take the
        // slots after this one.
        int idx = this.cursor;
        this.cursor = idx + 1;
        Object[] table = this.pending;
        Object result = MainGame.readObject(this, typeHint);
        table[idx] = result;
        return result;
    }

    private void allocSlots(int count) {
        this.slotCount = count;
        this.objects = new Object[count];
    }

    public final int readInto(byte[] buffer, int offset, int length) {
        return this.source.read(buffer, offset, length);
    }
}
