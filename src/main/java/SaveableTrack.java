/**
 * Keeps a tree of saveable tracks whose kind is set by mode: a root holding children (0), a slot
 * track that reads question text from a chunk resource (1), a group of six slot tracks with
 * per-slot counts (2), and a leaf holding a Stats counter and a group (any other). read, write and
 * tick dispatch on mode and recurse into the owned tracks, so the whole tree streams through one
 * PacketBuffer in a fixed order. A slot track loads the chunk for its position and level, decodes
 * four zero-terminated lines into an EncoderState, and advances phase and step through the chunk,
 * moving to the next level of its slot once step reaches the limit stored in the chunk.
 */
public final class SaveableTrack {
    /**
     * Chooses the initialiser in the constructor and the branch taken by read, write and tick.
     */
    public byte mode;
    public Stats counter;
    public SaveableTrack next;
    public SaveableTrack[] children;
    /**
     * Six per-slot counts, one per sub-track; touch increments an entry, and writeChunks stores
     * all six as shorts after the sub-tracks.
     */
    public short[] levels;
    public SaveableTrack[] subTracks;
    /**
     * Slot 0 to 5 whose chunks this track reads; 6 is the value used when no slot is assigned.
     */
    public int position;
    /**
     * Holds the level in use before the last selectLevel; tick restores it, and writeLevel saves
     * it in place of level.
     */
    public int pendingLevel;
    public int level;
    /**
     * Offset in the chunk bytes just past the last decoded line; -1 while no lines have been read.
     */
    public int step;
    /**
     * For a slot track, the offset where the next four lines start; for mode 0 it indexes
     * children, and otherwise it is only saved and restored.
     */
    public int phase;
    /**
     * Chunk for the current position and level; null until loadLevel assigns it and again after
     * releaseIfDone.
     */
    public CachedResource currentChunk;

    private void loadState(EncoderState question) {
        this.loadChunks(question);
    }

    private boolean canAdvance() {
        return this.hasMore();
    }

    private boolean hasChunk() {
        return this.isChunkLoaded();
    }

    private void redecode(EncoderState question) {
        this.readChunk(question);
    }

    private void selectLevel(int newLevel) {
        this.applyLevel(newLevel);
    }

    private void releaseChunk(boolean force) {
        this.releaseIfDone(force);
    }

    private void updateChunk(boolean force) {
        this.releaseAndReset(force);
    }

    private void resetPosition() {
        this.resetState();
    }

    private void advanceStep() {
        this.syncLevel();
    }

    private void loadLevelData(int levelIndex) {
        this.loadLevel(levelIndex);
    }

    private int chunkId(int slot, int index) {
        return this.buildChunkId(slot, index);
    }

    private int levelCount() {
        return this.currentSlotLevels();
    }

    private int levelBase(int slot) {
        return levelCountOf(slot);
    }

    /**
     * one() returns 1, so decodeBytes steps one byte per character and reads each character from a
     * single byte.
     */
    private int bytesPerChar() {
        return one();
    }

    private int phaseLimit() {
        return this.computeLimit();
    }

    private int readBits(int offset, int length) {
        return this.readLittleEndian(offset, length);
    }

    private void rewind() {
        this.stopChunk();
    }

    private int levelOffset(int slot) {
        return this.sumLevels(slot);
    }

    /**
     * Each reader below acts only when stream.flag is set, and each writer sets that flag after
     * writing, so read consumes fields in the same order write produced them.
     */
    public final void read(PacketBuffer stream) {
        switch (this.mode) {
            case 0:
                this.readChildren(stream);
                break;
            case 1:
                this.readLevel(stream);
                break;
            case 2:
                this.readChunks(stream);
                break;
            default:
                this.readCounter(stream);
        }

    }

    public final void write(PacketBuffer stream) {
        switch (this.mode) {
            case 0:
                this.writeChildren(stream);
                break;
            case 1:
                this.writeLevel(stream);
                break;
            case 2:
                this.writeChunks(stream);
                break;
            default:
                this.writeCounter(stream);
        }

    }

    /**
     * index picks one of the six sub-tracks, and subTracks is only allocated in mode 2, so these
     * public methods serve mode 2 tracks.
     */
    public final boolean isSet(int index) {
        return this.isChildSet(index);
    }

    public final void loadChunk(EncoderState question, int index) {
        this.loadChild(question, index);
    }

    public final void redecodeQuestion(EncoderState question, int index) {
        this.redecodeChild(question, index);
    }

    public final void setChild(int index, int newLevel) {
        this.setChildLevel(index, newLevel);
    }

    /**
     * Decodes the category's question into the current unit's state; its answers are the options,
     * and the unit's timer notes the card of the right one.
     */
    public final void apply(OptionSet options, int index) {
        // The order matters: the state is loaded from sub-track index before its card count and
        // answer card are copied out.
        EncoderState state = ModeController.currentUnit().currentState();
        this.loadChunk(state, index);
        options.size = state.cardCount;
        options.answer = true;
        ModeController.currentUnit().timer.level = state.answerCard();
    }

    /**
     * A slot track (mode 1) settles its pending level; any other mode goes to tickChildren, which
     * ticks the six sub-tracks.
     */
    public final void tick() {
        if (this.mode != 1) {
            this.tickChildren();
        } else {
            this.advanceLevel();
        }

    }

    public final void touch(int index) {
        this.bumpCount(index);
    }

    public final boolean isChunkSet(int index) {
        return this.isChildLoaded(index);
    }

    private void bumpCount(int index) {
        ++this.levels[index];
    }

    private boolean hasMore() {
        boolean result = false;
        // Ticks first so a pending level is settled before the chunk is checked.
        this.tick();
        if (this.currentChunk == null) {
            // With no chunk, loading of the current level starts and false is returned; a chunk
            // that is still loading also gives false.
            this.loadLevelData(this.level);
        } else if (this.currentChunk.isLoaded()) {
            if (this.currentChunk.isLoaded() && this.phase < this.phaseLimit() && this.step != -1) {
                result = true;
            }

            // Once loaded the result is true; when phase has reached the limit or no step exists,
            // phase and step are both set to 7 first.
            if (!result) {
                this.phase = 7;
                this.step = 7;
                result = true;
            }
        }

        return result;
    }

    /**
     * Here -1 means "none" for both step and pendingLevel. Position 6 is outside slots 0 to 5, so
     * buildChunkId returns -1 for it.
     */
    private void initCounters() {
        this.step = -1;
        this.pendingLevel = -1;
        this.position = 6;
    }

    private void initChildren() {
        this.children = Engine.createTracks(1);
        // phase 0 makes currentChild return children[0].
        this.phase = 0;
    }

    private void initLeaves() {
        this.phase = -1;
        this.counter = new Stats(1);
        // Each leaf owns a mode 2 group as next, which in turn builds six sub-tracks.
        this.next = new SaveableTrack(2);
    }

    private void initLevels() {
        this.levels = new short[6];
        this.subTracks = null;
        this.subTracks = MainGame.allocateTracks(6);

        // Each sub-track is moved to its own slot 0 to 5 and rewound, so it starts at level 0 with
        // phase 0 and step -1.
        for (int i = 0; i < 6; ++i) {
            this.levels[i] = 0;
            this.subTracks[i].moveToSlot(i);
        }

    }

    /**
     * Runs after each decode: phase catches up with step so the next load starts after the lines
     * just read; once step reaches the limit the chunk is dropped and the level advances
     * cyclically, so with 3 levels in the slot level 2 goes to 0.
     */
    private void syncLevel() {
        this.phase = this.step;
        if (this.step >= this.phaseLimit()) {
            this.rewind();
            this.level = (this.level + 1) % this.levelCount();
            this.loadLevelData(this.level);
        }

    }

    // Reads a little-endian value of the given byte length from the chunk data
    private int readLittleEndian(int offset, int length) {
        // Byte i is shifted left by 8*i, so bytes 0x10, 0x02 with length 2 give 0x0210 = 528;
        // masking with 255 stops negative bytes from sign-extending.
        byte[] data = MainGame.toBytes(Engine.wrap(this.currentChunk.resource.getObject(0)));
        int value = 0;

        for (int i = 0; i < length; ++i) {
            value |= (data[offset + i] & 255) << 8 * i;
        }

        return value;
    }

    private boolean isChildLoaded(int index) {
        return this.subTracks[index].hasChunk();
    }

    private void applyLevel(int newLevel) {
        // pendingLevel records the level used before this call even when it equals newLevel; a
        // different level force-releases the chunk so the new one is loaded below.
        this.pendingLevel = this.level;
        if (this.level != newLevel) {
            this.level = newLevel;
            this.releaseChunk(true);
        }

        if (this.currentChunk == null) {
            this.loadLevelData(newLevel);
        }

    }

    private void loadLevel(int levelIndex) {
        // The id depends on both the slot and the level; for position 6 it is -1.
        int id = this.chunkId(this.position, levelIndex);
        ResourceManager resources = Platform.getResources();
        // currentChunk is only assigned when the resource manager reports the id as not loaded;
        // otherwise it keeps its value.
        if (!resources.isLoaded(id)) {
            this.currentChunk = MainGame.loadResource(id);
        }

    }

    private void redecodeChild(EncoderState question, int index) {
        this.subTracks[index].redecode(question);
    }

    private boolean isChunkLoaded() {
        return this.currentChunk != null && this.currentChunk.isLoaded();
    }

    // Builds the resource code for the slot from its level offset
    private int buildChunkId(int slot, int index) {
        // base is the total level count of the slots before this one, so with earlier counts 3 and
        // 4, slot 2 shifts 54 + 7 = 61.
        int base = this.levelOffset(slot);
        int code;
        switch (slot) {
            case 0:
                // Addition binds tighter than shift and OR binds loosest, so each case is ((54 +
                // base) << 13) OR'd with the slot's own low constant and 0x8000000.
                code = 0x36 | 54 + base << 13 | 0x8000000 | 0;
                break;
            case 1:
                code = 0x38 | 54 + base << 13 | 0x8000000 | 0;
                break;
            case 2:
                code = 0x3a | 54 + base << 13 | 0x8000000 | 0;
                break;
            case 3:
                code = 0x3c | 54 + base << 13 | 0x8000000 | 0;
                break;
            case 4:
                code = 0x3e | 54 + base << 13 | 0x8000000 | 0;
                break;
            case 5:
                code = 0x40 | 54 + base << 13 | 0x8000000 | 0;
                break;
            default:
                return -1;
        }

        return MainGame.resourceId(code, index);
    }

    private int currentSlotLevels() {
        return this.levelBase(this.position);
    }

    /**
     * Limit is 7 plus the 4-byte little-endian value at byte 3 of the chunk, and 0 while no chunk
     * is loaded: bytes 10, 0, 0, 0 there give 17.
     */
    private int computeLimit() {
        int limit = 0;
        if (this.currentChunk != null && this.currentChunk.isLoaded()) {
            limit += 7 + this.readBits(3, 4);
        }

        return limit;
    }

    private void stopChunk() {
        this.updateChunk(false);
    }

    private void advanceLevel() {
        // Undoes a change made by applyLevel: a differing pending level force-releases the chunk
        // and becomes the level again, and pendingLevel is cleared to -1 either way.
        if (this.pendingLevel != -1) {
            if (this.pendingLevel != this.level) {
                this.releaseChunk(true);
                this.level = this.pendingLevel;
            }

            this.pendingLevel = -1;
        }

    }

    private void tickChildren() {
        for (int i = 0; i < 6; ++i) {
            this.subTracks[i].tick();
        }

    }

    /**
     * rewind calls this with force false: the chunk is dropped, then phase 0 and step -1 are
     * restored.
     */
    private void releaseAndReset(boolean force) {
        this.releaseChunk(force);
        this.resetPosition();
    }

    private void releaseIfDone(boolean force) {
        if (this.currentChunk != null) {
            // A chunk that is still loading is dropped without being passed to MainGame.release.
            if (this.currentChunk.isLoaded()) {
                ResourceManager resources = MainGame.getResourceManager();
                boolean release = force;
                // Without force, release happens only for a real slot whose id the manager reports
                // as loaded.
                if (!force) {
                    int id = this.chunkId(this.position, this.level);
                    if (this.position != 6 && resources.isLoaded(id)) {
                        release = true;
                    } else {
                        release = false;
                    }
                }

                if (release) {
                    MainGame.release(this.currentChunk);
                }
            }

            // Cleared on every path once a chunk was present.
            this.currentChunk = null;
        }

    }

    private static int levelCountOf(int slot) {
        return MainGame.levelCounts[slot];
    }

    private void resetCounter() {
        this.counter.resetMode();
    }

    private void moveToSlotAndReset(int newPosition) {
        this.position = newPosition;
        this.rewind();
        // Sets the slot, drops any chunk through rewind, and starts again from level 0.
        this.level = 0;
    }

    private void setChildLevel(int index, int newLevel) {
        this.subTracks[index].selectLevel(newLevel);
    }

    private boolean isChildSet(int index) {
        return this.subTracks[index].canAdvance();
    }

    private void resetState() {
        this.phase = 0;
        this.step = -1;
    }

    private static int one() {
        return 1;
    }

    // Sums the level counts of all slots before the given one
    private int sumLevels(int slot) {
        int sum = 0;
        // Cases fall through: slot 3 adds the counts of slots 2, 1 and 0, so counts 3, 4 and 5
        // give 12; slot 5 assigns slot 4's count first, slot 0 gives 0, and any other slot gives
        // -1.
        switch (slot) {
            case 0:
                break;
            case 5:
                sum = this.levelBase(4);
            case 4:
                sum += this.levelBase(3);
            case 3:
                sum += this.levelBase(2);
            case 2:
                sum += this.levelBase(1);
            case 1:
                sum += this.levelBase(0);
                break;
            default:
                return -1;
        }

        return sum;
    }

    private void loadChild(EncoderState question, int index) {
        this.subTracks[index].loadState(question);
    }

    /**
     * Decodes four zero-terminated lines starting at phase, leaving step just past the last one,
     * and then resets the question state.
     */
    private void loadChunks(EncoderState question) {
        // Dereferences currentChunk, so a chunk must be present; decoding starts at phase, and the
        // question is given the slot and starting phase first.
        byte[] data = MainGame.toBytes(Engine.wrap(this.currentChunk.resource.getObject(0)));
        this.step = this.phase;
        question.setLevel(this.position, this.phase);
        TextBuffer line = new TextBuffer(2);

        for (int i = 0; i < 4; ++i) {
            this.step = this.decodeChunk(data, this.step, line);
            question.setLine(i, line);
        }

        question.position = this.position;
        question.resetState();
        question.resetOrder();
        question.counter = 0;
        question.finished = false;
        question.dirty = false;
        // advanceStep copies step into phase, so the next call reads the following four lines or
        // moves on once the limit is reached.
        this.advanceStep();
    }

    private int decodeChunk(byte[] data, int offset, TextBuffer line) {
        return this.decodeBytes(data, offset, line);
    }

    // Copies the zero-terminated characters at offset into the line; returns the offset after the terminator
    private int decodeBytes(byte[] data, int offset, TextBuffer line) {
        // The line is cleared first; each byte before the zero terminator is inserted at the next
        // index, so bytes 0x41, 0x42, 0 at offset 10 fill two characters and return 13.
        line.assign(new TextBuffer(2));
        int count = 0;

        for (; data[offset] != 0; offset += this.bytesPerChar()) {
            byte value = 0;
            if (this.bytesPerChar() == 1) {
                value = (byte) (0xff & data[offset]);
            } else if (this.bytesPerChar() == 2) {
                value = (byte) ((data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8));
            }

            line.insertAt(count, value);
            count++;
        }

        return offset + this.bytesPerChar();
    }

    private void readLevel(PacketBuffer stream) {
        if (stream.flag) {
            this.phase = stream.readInt();
            this.step = stream.readInt();
            this.level = stream.readInt();
            this.position = MainGame.decodePosition(stream.readByteAsInt());
        }

    }

    private void writeLevel(PacketBuffer stream) {
        stream.writeInt(this.phase);
        stream.writeInt(this.step);
        // A pending level is written instead of level, so the stored state holds the level that
        // tick would restore.
        if (this.pendingLevel != -1) {
            stream.writeInt(this.pendingLevel);
        } else {
            stream.writeInt(this.level);
        }

        stream.writeByteValue(this.position);
        stream.setFlag(true);
    }

    private void readChildren(PacketBuffer stream) {
        SaveableTrack[] tracks = this.children;
        if (stream.flag) {
            // The loop runs once, for index 0 only, and phase is read after that child.
            for (int i = 0; i >= 0; --i) {
                tracks[i].read(stream);
            }

            this.phase = stream.readInt();
        }

    }

    private void writeChildren(PacketBuffer stream) {
        SaveableTrack[] tracks = this.children;

        // Same single pass as readChildren, writing child 0 and then phase.
        for (int i = 0; i >= 0; --i) {
            tracks[i].write(stream);
        }

        stream.writeInt(this.phase);
        stream.setFlag(true);
    }

    private void readCounter(PacketBuffer stream) {
        if (stream.flag) {
            this.phase = stream.readInt();
            this.counter.read(stream);
            this.next.read(stream);
        }

    }

    private void writeCounter(PacketBuffer stream) {
        stream.writeInt(this.phase);
        this.counter.write(stream);
        this.next.write(stream);
        stream.setFlag(true);
    }

    private void readChunks(PacketBuffer stream) {
        if (stream.flag) {
            // Sub-tracks are read in slot order 0 to 5 and then the six counts, matching
            // writeChunks.
            for (int i = 0; i < 6; ++i) {
                this.subTracks[i].read(stream);
            }

            stream.readShorts(this.levels, 6);
        }

    }

    private void writeChunks(PacketBuffer stream) {
        for (int i = 0; i < 6; ++i) {
            this.subTracks[i].write(stream);
        }

        stream.writeShorts(this.levels, 6);
        stream.setFlag(true);
    }

    /**
     * Re-decodes the four lines from the offset saved in question, without changing this track's
     * step.
     */
    private void readChunk(EncoderState question) {
        // Unlike loadChunks, the bytes come through MainGame.entryOf and the starting offset comes
        // from question.offset; rebuild runs once all four lines are set.
        byte[] data = MainGame.toBytes(MainGame.entryOf(this.currentChunk.resource, 0));
        TextBuffer line = new TextBuffer(2);
        int offset = question.offset;

        for (int i = 0; i < 4; ++i) {
            offset = this.decodeChunk(data, offset, line);
            question.setLine(i, line);
        }

        question.dirty = false;
        question.rebuild();
    }

    public final SaveableTrack getNext() {
        return this.next;
    }

    private SaveableTrack currentChild() {
        // phase must index an existing child; initChildren sets it to 0.
        return this.children[this.phase];
    }

    public final SaveableTrack getCurrentChild() {
        return this.currentChild();
    }

    public final void resetChildCounters() {
        this.resetCountersOfChildren();
    }

    public final Stats getCounter() {
        return this.counter;
    }

    private void moveToSlot(int newPosition) {
        this.moveToSlotAndReset(newPosition);
    }

    private void resetCountersOfChildren() {
        SaveableTrack[] tracks = this.children;

        // Only child 0 is visited, as in readChildren and writeChildren.
        for (int i = 0; i < 1; ++i) {
            tracks[i].resetAllCounters();
        }

    }

    private void resetAllCounters() {
        this.resetCounter();
    }

    public SaveableTrack(int trackMode) {
        this.mode = (byte) trackMode;
        switch (trackMode) {
            case 0:
                this.initChildren();
                break;
            case 1:
                this.initCounters();
                break;
            case 2:
                this.initLevels();
                break;
            default:
                this.initLeaves();
        }

    }
}
