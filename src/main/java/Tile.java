/**
 * A container tile whose packed int holds a depth value in the high bits and a four-bit rank in
 * the low bits; any change to packed moves the tile among its parent's children so they stay
 * sorted by that value. Positions are stored relative to offsetX and offsetY: moveTo adds the
 * offset, and copyFrom reads another tile's relative position and depth. Frames come from
 * tile-reader entries attached as a child that sets the tile's size, and applyStatsAt also shows
 * one flag widget per stat.
 */
public final class Tile extends ContainerNode {
    public byte kind;
    public short offsetX;
    public short offsetY;
    public int packed;
    public int index;

    public final void setKind(int newKind) {
        setPackedKind(newKind);
    }

    // The kind set here is the low four bits (a tint or a rank, the order among tiles of the same
    // depth); the high bits, which moveTo sets, stay.
    private void setPackedKind(int kind) {
        updatePacked(getKindBits(), kind);
    }

    // the first value goes to the high bits, the second to the low four bits
    private void setPacked(int kind, int pos) {
        int oldValue = packed;
        // pos is not masked, so it must stay within 0 to 15 to leave the high bits alone; kind 2
        // with pos 3 packs to 35.
        int newValue = kind << 4 | pos;
        this.packed = newValue;
        // Reordering runs only when the value actually changes.
        if (oldValue != newValue) {
            onPackedChange(oldValue, newValue);
        }
    }

    private void updatePacked(int kind, int pos) {
        setPacked(kind, pos);
    }

    private void onPackedChange(int oldPacked, int newPacked) {
        reorder(oldPacked, newPacked);
    }

    private void setOffset(short x, short y) {
        offsetX = x;
        offsetY = y;
    }

    // keeps the parent's tiles ordered by their packed value
    private void reorder(int oldPacked, int newPacked) {
        ContainerNode parent = this.parent;
        if (parent == null) {
            return;
        }

        short count = parent.countChildren();
        // Scans from the end for this tile's index and stops at 0 if it is not found.
        int index = count - 1;
        while (parent.childAt(index) != this && index > 0) {
            --index;
        }
        // A smaller value moves the tile before the first earlier sibling with a larger value; a
        // larger value moves it after the last later sibling with a smaller value. With siblings
        // 16, 32 and 48, this tile at 48 changed to 20 goes before 32.
        if (newPacked < oldPacked) {
            Tile sibling;
            for (int i = 0; i < index; ++i) {
                sibling = (Tile) parent.childAt(i);
                if (sibling.getPacked() <= newPacked)
                    continue;
                parent.moveBefore(this, sibling);
                break;
            }
        } else {
            for (int i = count - 1; i > index; --i) {
                Tile sibling = (Tile) parent.childAt(i);
                if (sibling.getPacked() >= newPacked)
                    continue;
                parent.moveAfter(this, sibling);
                break;
            }
        }
    }

    private int lowBits() {
        return packed & 0xF;
    }

    private int unpackKind() {
        return packed >> 4;
    }

    private int getKindBits() {
        return unpackKind();
    }

    private int getPacked() {
        return packed;
    }

    private void initPosition(short x, short y, int pos) {
        this.setOffset(x, y);
        // The starting high bits are the same constant resetPacked restores.
        updatePacked(67108864, pos);
    }

    private void setOffsetFor(short x, short y) {
        setOffset(x, y);
    }

    public Tile(short x, short y, int pos, int kind) {
        this.kind = (byte) kind;
        this.initPosition(x, y, pos);
    }

    private void initDefault() {
        this.initPosition((short) -28, (short) -45, 9);
        index = -1;
    }

    private void initAlt() {
        this.initPosition((short) -28, (short) -37, 0);
    }

    /**
     * Mode 2 starts with rank 0 and index 0; any other mode starts with rank 9 and index -1.
     */
    public Tile(int mode) {
        this.kind = (byte) mode;
        if (mode != 2) {
            this.initDefault();
        } else {
            this.initAlt();
        }
    }

    public final void placeChild(Widget child) {
        this.attachTo(child);
    }

    private void attachTo(Widget child) {
        // The tile takes the child's size before attaching it.
        resize(child.width, child.height);
        child.setParent(this);
    }

    // Points this tile at the other one; a null tile leaves it where it is.
    public final void setTile(ContainerNode other) {
        if (other != null)
            this.copyFrom((Tile) other);
    }

    public final void readFrom(ObjectReader reader, int i) {
        this.attachFrom(reader, i);
    }

    private void attachFrom(ObjectReader reader, int v) {
        this.placeChild(Engine.toWidget(reader.getEntry(v)));
    }

    private void loadFrame(int v) {
        this.readFrame(v);
    }

    private void readFrame(int v) {
        this.readFrom(Engine.getTileReader(), v);
    }

    private void copyFrom(Tile other) {
        // Only the other tile's depth bits are copied; this tile keeps its rank. Another tile at
        // posX 10 with offset -28 has delta 38, which puts this tile, with offset -18, at posX 20.
        this.moveTo(other.getDeltaX(), other.getDeltaY(), other.getKindBits());
    }

    private short getDeltaX() {
        return this.computeDeltaX();
    }

    private short computeDeltaX() {
        return (short) (posX - offsetX);
    }

    private short getDeltaY() {
        return this.computeDeltaY();
    }

    private short computeDeltaY() {
        return (short) (posY - offsetY);
    }

    public final void moveTo(short x, short y, int kind) {
        this.moveBy(x, y, kind);
    }

    private void moveBy(short dx, short dy, int kind) {
        // Repacks first, keeping the rank, so the sibling order updates before the move;
        // setPosition runs only when the position differs.
        updatePacked(kind, packedLow());
        short newX = (short) (dx + offsetX);
        short newY = (short) (dy + offsetY);
        if (newX != posX || newY != posY) {
            setPosition(newX, newY);
        }
    }

    public final void setTile(int frame, int kind) {
        this.placeTile(frame, kind);
    }

    private void placeTile(int frame, int kind) {
        // Kind 0 moves the offset before the frame loads, and the low four bits are then cleared
        // to 0 while the high bits are kept.
        if (kind == 0) {
            this.setOffsetFor((short) -18, (short) -28);
        }
        // Frame entries for this path start at 53.
        this.loadFrame(53 + frame);
        this.setKind(0);
    }

    private int packedLow() {
        return this.lowBits();
    }

    public final void reset() {
        this.resetPacked();
    }

    private void resetPacked() {
        this.updatePacked(67108864, this.packedLow());
    }

    public final void update() {
        this.refresh();
    }

    public final void refresh() {
        this.checkState();
    }

    private void checkState() {
        // Tiles of kind 1 are never scheduled here.
        if (kind != 1) {
            this.release();
        }
    }

    public final void release() {
        Engine.schedule(this);
    }

    public final void loadStats(PlayerStats stats) {
        this.applyStats(stats);
    }

    private void applyStats(PlayerStats stats) {
        // Walks n from 5 down to 0, so each of the six stat flags is set.
        int n = 5;
        while (n >= 0) {
            int flag = Game.statKey(n);
            this.applyFlag(flag, stats.isSet(flag));
            --n;
        }
    }

    public final void loadStatsAt(PlayerStats stats, int slot, int phase) {
        this.applyStatsAt(stats, slot, phase);
    }

    private void applyStatsAt(PlayerStats stats, int slot, int phase) {
        // index is set first because setSlotFlag uses it to find the flag widgets.
        index = slot;
        this.loadFrame(49 + slot);
        this.setKind(Engine.rankKind(stats.rank));
        // Only phase 0 shifts the offset and adds the stat node and flags; other phases load just
        // the frame and rank.
        if (phase == 0) {
            this.setOffsetFor((short) -18, (short) -28);
            ObjectReader reader = Game.loadReader(172053);
            Game.loadNode(reader, 92 + slot).setParent(this);
            this.loadStats(stats);
        }
    }

    private void applyFlag(int stat, boolean shown) {
        this.setSlotFlag(stat, shown);
    }

    private void setSlotFlag(int stat, boolean shown) {
        // The widget entry is 96 + index * 6 + stat, so index 1 with stat 2 uses entry 104.
        Engine.findWidget(Game.loadReader(172053), 96 + index * 6 + stat).setVisible(shown);
    }

    @Override
    public final void handleCommand(int n, boolean s, Movable source) {
        this.applyCommand(n, s, source);
    }

    private void applyCommand(int n, boolean s, Movable source) {
        // Only command 1 with the flag set moves the tile to the sender's position, kept relative
        // to the offset and with its depth bits; everything else goes to the base class.
        if (!s || n != 1) {
            super.handleCommand(n, s, source);
            return;
        }
        this.moveTo(source.getX(), source.getY(), this.getKindBits());
    }
}
