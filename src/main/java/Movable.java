/**
 * Keeps twelve integer slots for a value with up to four parts and pushes them to a listener
 * through handleCommand. Slots 0 to 3 hold the base values, 4 to 7 the offsets, and 8 to 11 a
 * saved copy of the offsets that sync uses. When useOffset is set, the readers (getX, getY,
 * readValues, toShorts, toShorts4) return base plus offset; otherwise they return the base alone.
 * attach, markDirty and a change through setUseOffset set dirty to 0, which makes the next sync
 * send one extra unflagged notification before its change check. start puts the object alone on an
 * ActorGroup clock of its own.
 */
public abstract class Movable extends Listener2 {
    static final byte OFF_BASE = 4;
    static final byte OFF_LIMIT = 8;

    public int[] slots = new int[12];
    public Listener2 listener;
    public int listenerId;
    public byte dirty;
    public byte useOffset;
    public ActorGroup clock;

    public abstract void onTap(int tick, int frames);

    /**
     * The cast to short keeps the low 16 bits, so a sum above 32767 wraps to a negative value.
     */
    public final short getX() {
        int[] s = slots;
        return (useOffset != 0)
                ? (short) (s[0] + s[OFF_BASE])
                : (short) s[0];
    }

    public final short getY() {
        int[] s = slots;
        return (useOffset != 0)
                ? (short) (s[1] + s[OFF_BASE + 1])
                : (short) s[1];
    }

    public final int getXFull() {
        int[] s = slots;
        return (useOffset != 0) ? s[0] + s[OFF_BASE] : s[0];
    }

    public final boolean isXOdd() {
        return (getXFull() & 1) != 0;
    }

    public final void setOffset(short dx, short dy) {
        slots[OFF_BASE] = dx;
        slots[OFF_BASE + 1] = dy;
    }

    public final void setOffsets(short dx, short dy, short dz, short dw) {
        int[] s = slots;
        s[OFF_BASE] = dx;
        s[OFF_BASE + 1] = dy;
        s[OFF_BASE + 2] = dz;
        s[OFF_BASE + 3] = dw;
    }

    public final void setFlagX(boolean flag) {
        slots[OFF_BASE] = flag ? 1 : 0;
    }

    public final void setOffsetX(int dx) {
        slots[OFF_BASE] = dx;
    }

    /**
     * Each entry is base i, plus offset i while useOffset is set; for example, base 10 with offset
     * -3 gives 7.
     */
    public final void readValues(int[] out, int count) {
        for (int i = 0; i < count; i++) {
            out[i] = slots[i];
            if (useOffset != 0) out[i] += slots[OFF_BASE + i];
        }
    }

    /**
     * Only the offset slots are written; the bases stay as they were.
     */
    public final void writeValues(int[] in, int count) {
        for (int i = 0; i < count; i++) slots[OFF_BASE + i] = in[i];
    }

    /**
     * dirty set to 0 makes the next sync send the new listener an initial notification.
     */
    public final void attach(Listener2 l, int id) {
        listener = l;
        listenerId = id;
        dirty = 0;
    }

    public final void attach(Listener2 l) {
        // The current listenerId is kept.
        attach(l, listenerId);
    }

    /**
     * Passing true stores 1, so the readers that test useOffset != 0 apply offsets.
     */
    public final void setUseOffset(boolean on) {
        boolean cur = useOffset != 0;
        if (on != cur) {
            useOffset = (byte) (on ? 1 : 0);
            dirty = 0;
        }
    }

    public final void markDirty() {
        dirty = 0;
    }

    // New values go to the listener.
    public final void refresh() {
        sync();
    }

    /**
     * Plays this object from time 0 on a clock of its own, which the platform's clock runs; a
     * new start drops the clock of the last one.
     */
    public final void start() {
        if (clock != null) clock.unregister();
        clock = new ActorGroup();
        // The new group holds only this object.
        clock.add(this);
        clock.register();
    }

    // Slot 0 as a progress in hundredths of a percent (10000 is the whole way).
    public final int progress() {
        return getXFull();
    }

    public void load(ObjectReader r) {
        // The listener is resolved first; setUseOffset then resets dirty only if the flag actually
        // changed.
        listener = MainGame.resolveListener(r.readValue((byte) -1, true, false));
        listenerId = r.readInt();
        setUseOffset(r.readFlag());
    }

    public final void sync() {
        if (listener == null) return;

        // The first sync after attach, markDirty or a useOffset change sends an extra notification
        // and then sets dirty to 1.
        if (dirty == 0) {
            notifyListener();
            dirty = 1;
        }

        boolean changed = false;
        // slots 8..11 keep a copy of the offsets while the listener updates them
        if (useOffset == 1) copyRange(OFF_LIMIT, OFF_BASE);
        // The listener is told without the changed flag and may write the slots. Each offset is
        // then checked against its base plus the saved offset. Example with useOffset 1: base 5,
        // saved offset 2 and offset 7 match, but an offset of 6 marks a change.
        notifyListener();

        for (int i = 0; i < 4; i++) {
            int target = slots[i];
            // The comparison target adds the saved offset for the same index.
            if (useOffset == 1) target += slots[OFF_LIMIT + i];
            if (slots[OFF_BASE + i] != target) changed = true;
        }

        // The saved copy is written back over the offsets, undoing what the listener wrote, before
        // the flagged call.
        if (useOffset == 1) copyRange(OFF_BASE, OFF_LIMIT);
        // The flagged call goes out only when at least one of the four checks differed.
        if (changed) listener.handleCommand(listenerId, true, this);
    }

    public final void notifyListener() {
        listener.handleCommand(listenerId, false, this);
    }

    /**
     * Copies four consecutive slots; sync uses it both ways between the offsets and the saved
     * copy.
     */
    public final void copyRange(int dst, int src) {
        for (int i = 0; i < 4; i++) slots[dst + i] = slots[src + i];
    }

    /**
     * Only the first three offsets are set; offset 3 keeps its value.
     */
    public final void setFromShorts(short[] data) {
        int[] s = slots;
        s[OFF_BASE] = MainGame.getVecX(data);
        s[OFF_BASE + 1] = ModeController.getVecY(data);
        s[OFF_BASE + 2] = ModeController.getVecZ(data);
    }

    /**
     * Each value is cut to a byte before fromByte, so anything outside -128..127 wraps; for
     * example, 200 becomes -56.
     */
    public final short[] toShorts() {
        int[] s = slots;
        short[] out = ModeController.newVec();
        if (useOffset != 0) {
            ModeController.setVecX(ModeController.fromByte((byte)(s[0] + s[OFF_BASE])), out);
            ModeController.setVecY(ModeController.fromByte((byte)(s[1] + s[OFF_BASE + 1])), out);
            MainGame.setVecZ(ModeController.fromByte((byte)(s[2] + s[OFF_BASE + 2])), out);
        } else {
            ModeController.setVecX(ModeController.fromByte((byte)s[0]), out);
            ModeController.setVecY(ModeController.fromByte((byte)s[1]), out);
            MainGame.setVecZ(ModeController.fromByte((byte)s[2]), out);
        }
        return out;
    }

    /**
     * Unlike toShorts, the four values are kept as shorts, not cut to bytes.
     */
    public final short[] toShorts4() {
        int[] s = slots;
        if (useOffset != 0) {
            return MainGame.makeVec4(
                (short)(s[0] + s[OFF_BASE]),
                (short)(s[1] + s[OFF_BASE + 1]),
                (short)(s[2] + s[OFF_BASE + 2]),
                (short)(s[3] + s[OFF_BASE + 3])
            );
        }
        return MainGame.makeVec4(
            (short)s[0],
            (short)s[1],
            (short)s[2],
            (short)s[3]
        );
    }
}
