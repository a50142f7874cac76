/**
 * Answers board-layout questions by reading a little-endian byte table in data or, for some kinds,
 * by computing the answer instead. The header holds the cell count at offset 2, the bounds at
 * offsets 4 to 10, and a per-cell offset table from offset 16. Each cell record holds a column
 * short, a row short, and tile type, zone code and link count bytes, followed by two-byte links
 * from offset 7. kind decides the source: kind 1 computes the cell count and neighbours through
 * ModeController, kind 3 fills several answers from mode and index, and other kinds read data.
 */
public final class StateTable {
	public byte[] data;
	public byte kind;
	public int mode;
	public int index;

	/**
	 * mode goes into the shared MainGame.globalMode rather than this table's mode field, which
	 * stays 0 like index.
	 */
	public StateTable(int mode, int kind) {
		this.kind = (byte) kind;
		setMode(mode);
	}

	public StateTable(int mode, int index, int kind) {
		this.kind = (byte) kind;
		// init drops any data and stores mode and index on this table.
		init(mode, index);
	}

	private int slotBase(short slot) {
		return getOffsetFor(slot);
	}

	public final int strideOf(short slot) {
		return getStride(slot);
	}

	public final int sizeOf(short slot) {
		return getSizeFor(slot);
	}

	public final boolean isPassableAt(short slot) {
		return isPassable(slot);
	}

	public final short resolve(short id, boolean currentflag) {
		return resolveSlot(id, currentflag);
	}

	public final int cellColumn(short id) {
		return getColumn(id);
	}

	public final int cellRow(short slot) {
		return getIndex(slot);
	}

	/**
	 * Writes this table's state into bs through writeMode, and restore below reads it back.
	 */
	public final void read(PacketBuffer bs) {
		writeState(bs);
	}

	public final void restore(PacketBuffer bs) {
		readState(bs);
	}

	private void clearData() {
		data = null;
		data = null;
	}

	private void init(int mode, int index) {
		clearData();
		this.mode = mode;
		this.index = index;
	}

	public final int mapLeft() {
		return readLeft();
	}

	public final int mapTop() {
		return readTop();
	}

	public final int mapRight() {
		return readRight();
	}

	public final int mapBottom() {
		return readBottom();
	}

	public final int getColIndex() {
		return mode;
	}

	public final int getRowIndex() {
		return index;
	}

	public final boolean hasDynamicSlots() {
		return hasDynamic();
	}

	public final int getGlobalMode() {
		return getMode();
	}

	public final int getAdjustedOf(short slot) {
		return getAdjusted(slot);
	}

	public final int getSizeAll() {
		return getSize();
	}

	public final int getCountAll() {
		return getCount();
	}

	public final short getNextAt() {
		return getNext();
	}

	public final short resolveDeltaAt(short slot, int flag) {
		return resolveDeltaFor(slot, flag);
	}

	public final boolean hasFlagAt(short slot) {
		return hasFlag(slot);
	}

	public final boolean isFlaggedAt(short slot) {
		return isFlagged(slot);
	}

	public final boolean isSpecialAt(short slot) {
		return isSpecial(slot);
	}

	public final int getResolvedAt(short slot) {
		return getResolved(slot);
	}

	public final int getZoneAt(short slot) {
		return getZoneOf(slot);
	}

	public final int linkCountAt(short slot) {
		return getLinkCount(slot);
	}

	// As a set, the board holds its cells 0 to getCountAll() - 1; index is the current cell.
	public final boolean contains(short cell) {
		// Cells are numbered 0 to count - 1, so with 30 cells, cell 29 is contained and cell 30 is
		// not.
		return cell >= 0 && cell < getCountAll();
	}

	public final int levelAt(short cell) {
		return getResolvedAt(cell);
	}

	public final int size() {
		return getCountAll();
	}

	public final int valueAt(short position) {
		return position;
	}

	public final int selected() {
		return index;
	}

	public final short current() {
		return (short) index;
	}

	// Cells that cannot be stood on are taken; the classic board (kind 1) has none.
	public final boolean containsValue(short cell) {
		return kind != 1 && !isPassableAt(cell);
	}

	// The next free cell after (or before) the given one, wrapping around the board.
	public final short nextValue(short cell, boolean forward) {
		int count = getCountAll();
		short next = cell;
		// The loop ends on the first free cell or when it is back at the start cell, which is then
		// returned even if it is taken.
		do {
			// Adding count - 1 steps back one without going negative. With 10 cells, forward from
			// 9 gives 0 and backward from 0 gives 9.
			next = (short) ((next + (forward ? 1 : count - 1)) % count);
		} while (next != cell && containsValue(next));
		return next;
	}

	public final boolean isFull() {
		// True only when nextValue came all the way round and the current cell itself is taken.
		return containsValue(nextValue(current(), true));
	}

	// The bounds of the cell grid: columns from cellColumn, rows from cellRow.
	public final int firstColumn() {
		return bound(true, false);
	}

	public final int firstRow() {
		return bound(false, false);
	}

	public final int lastColumn() {
		return bound(true, true);
	}

	public final int lastRow() {
		return bound(false, true);
	}

	private int bound(boolean column, boolean last) {
		// Starts from cell 0 and keeps the smallest or largest value over the other cells, so the
		// board needs at least one cell.
		int result = column ? cellColumn((short) 0) : cellRow((short) 0);
		for (short cell = 1; cell < getCountAll(); cell++) {
			int value = column ? cellColumn(cell) : cellRow(cell);
			if (last ? value > result : value < result) {
				result = value;
			}
		}
		return result;
	}

	// private: helper methods
	private short resolveSlot(short id, boolean currentFlag) {
		short returnValue = -1;
		// Type 2 reads link 0 or 1 depending on the flag, and type 0 gives -1. Any other type
		// reads link 0 only when ModeController.currentFlag() equals the flag, and gives -1
		// otherwise.
		int type = ModeController.wrap(getAdjustedOf(id));
		switch (type) {
		case 2:
			returnValue = currentFlag
					? resolveEntry(id, 0)
					: resolveEntry(id, 1);
			break;
		case 0:
			// returnValue 是 -1
			break;
		default:
			returnValue = ModeController.currentFlag() == currentFlag
					? resolveEntry(id, 0)
					: -1;
			break;
		}
		return returnValue;
	}

	private short resolveEntry(short id, int index) {
		return resolveAt(id, index);
	}

	private byte byteAt(int offset) {
		return data[offset];
	}

	/** Little-endian 16-bit value at the given offset. */
	private short readShort(int offset) {
		// Low byte first: bytes 0x34 then 0x12 give 0x1234.
		return ((short) ((data[offset + 0] & 0xFF) << (0 * 8)
				| (data[offset + 1] & 0xFF) << (1 * 8)));
	}

	private short shortAt(int offset) {
		return readShort(offset);
	}

	private short resolveAt(short id, int index) {
		// Reading starts just after the cell's links, and a wrapped type of -1 shifts it one byte
		// further. With record base 40 and 2 links, entry 1 is read at 40 + 7 + 4 + 2 = 53, or at
		// 54.
		int offset = slotOffsetOf(id);
		if (ModeController.wrap(getAdjustedOf(id)) == -1) {
			offset++;
		}
		return shortAt(offset + index * 2);
	}

	private static int mapKind(int kind) {
		// Kind 6 is replaced by MainGame.resolveSpecialKind(), and other values pass through.
		if (kind == 6) {
			kind = MainGame.resolveSpecialKind();
		}
		return kind;
	}

	private short resolveDeltaFor(short id, int flag) {
		return resolveDelta(id, flag);
	}

	private short resolveDelta(short id, int flag) {
		// Kind 1 computes the neighbour, while other kinds read the link short at record offset 7
		// + flag * 2.
		return kind != 1 ? readChained(id, flag) : computeStep(id, flag);
	}

	private short computeStep(short id, int flag) {
		short returnValue;
		if (id == 0) {
			// Cell 0 gives 1 + flag * 5: 1 for flag 0, 6 for flag 1 and 11 for flag 2.
			returnValue = ((short) (1 + flag * 5));
		} else {
			int cellKind = ModeController.kindOf(id);
			int step = ModeController.stepOf(id);
			int rank = ModeController.rankOf(id);
			// For cell kind 1, flag 0 shifts the rank by +1, flag 1 shifts it by -1, and any other
			// flag lowers the step by one.
			if (cellKind == 1) {
				if (flag == 0) {
					rank = ModeController.shift(rank, 1);
				} else {
					if (flag == 1) {
						rank = ModeController.shift(rank, -1);
					} else {
						step--;
					}
				}
			} else
			if (cellKind == 2 || (cellKind == 0 && step == 6)) {
				if (flag == 0) {
					rank = ModeController.shift(rank, 1);
				} else {
					rank = ModeController.shift(rank, -1);
				}
			} else {
				// Any other cell steps up for flag 0, and stepping down from step 1 lands on step
				// 0 with rank 0.
				if (flag == 0) {
					step++;
				} else {
					if (step == 1) {
						step = 0;
						rank = 0;
					} else {
						step--;
					}
				}
			}
			// The rank and step are packed back into a cell id by MainGame.cellOf.
			returnValue = ((short) MainGame.cellOf(rank, step));
		}
		return returnValue;
	}

	private static boolean isTypeTwo(short id) {
		return (ModeController.kindOf(id) == 2);
	}

	private short readChained(short id, int flag) {
		return shortAt(positionOf(id, flag));
	}

	private static short getDefaultShort() {
		return ModeController.hubCell();
	}

	private short getNextValue() {
		// Kind 3 always gives 1, and other kinds give the hub cell from ModeController.
		if (kind != 3) {
			return getDefaultShort();
		}
		return defaultOneShort();
	}

	private boolean hasFlag(short slot) {
		return (hasFlagOf(slot));
	}

	private static int getDefaultLimit() {
		return AiTable.CELLS;
	}

	private static int getDefaultCount() {
		return MainGame.bitRange(0, 16);
	}

	private static int getDefaultSize() {
		return MainGame.bitRange(0, 16);
	}

	private static boolean isReady() {
		return (MainGame.isReadyFlag());
	}

	private static boolean isNever() {
		return false;
	}

	private static int defaultZero() {
		return 0;
	}

	private static int defaultOne() {
		return 1;
	}

	private int readCellCount() {
		return shortAt(2);
	}

	private int readLeft() {
		return shortAt(4);
	}

	private int readTop() {
		return shortAt(6);
	}

	private int readRight() {
		return shortAt(8);
	}

	private int readBottom() {
		return shortAt(10);
	}

	private static void setMode(int mode) {
		MainGame.globalMode = mode;
	}

	private static int getMode() {
		return MainGame.globalMode;
	}

	private boolean hasDynamic() {
		boolean result = false;
		// Scans every cell from the last one down, and any zone code 7 or 8 makes the result true.
		for (short slot = (short) (getCountAll() - 1); slot >= 0; slot--) {
			int type = getCodeOf(slot);
			if (type == 7 || type == 8) {
				result = true;
			}
		}
		return result;
	}

	private int getSize() {
		return getSizeNow();
	}

	private int getCount() {
		return getCountNow();
	}

	private boolean hasExtra() {
		return (index != 6);
	}

	private static boolean isEnabled() {
		return ModeController.hasExtraFlag();
	}

	private int getKind(short slot) {
		int type = getCodeOf(slot);
		// Zone code 7 is replaced by index and code 8 by mode, while other codes stay as read.
		if (type == 7) {
			type = getRowIndex();
		} else {
			if (type == 8) {
				type = getColIndex();
			}
		}
		return type;
	}

	/** Three-bit field of the packed flag table. */
	private static int getFlags(short slot) {
		// Each table entry packs ten 3-bit fields. Slot 23 reads entry 2, shifted right by 9 and
		// masked to 0..7.
		return MainGame.flagTable[slot / 10] >> slot % 10 * 3 & 7;
	}

	private boolean isFlagged(short slot) {
		return (isFlaggedOf(slot));
	}

	private static boolean isAllowed(short id) {
		boolean result = false;
		int type = ModeController.kindOf(id);
		// Global mode 0 allows only cell kind 1, and any other mode allows kinds 0, 1 and 3.
		if (MainGame.globalMode == 0) {
			result = type == 1;
		} else {
			if (type == 0 || type == 1 || type == 3) {
				result = true;
			}
		}
		return result;
	}

	private static boolean isNotTypeTwo(short id) {
		return (ModeController.kindOf(id) != 2);
	}

	private int resolveKind(int type) {
		int returnValue = type;
		switch (type) {
		case 7:
			returnValue = getRowIndex();
			break;
		case 8:
			returnValue = getColIndex();
			break;
		default:
			returnValue = mapKind(type);
			break;
		}
		return returnValue;
	}

	private int resolveMapped(int type) {
		// Kind 3 also swaps zone codes 7 and 8 for index and mode, and every kind sends 6 through
		// mapKind.
		return kind != 3 ? mapKind(type) : resolveKind(type);
	}

	private int getZoneOf(short slot) {
		return getZone(slot);
	}

	private int getZone(short slot) {
		// Kind 3 takes the zone from the cell's zone code byte, and other kinds take it from the
		// packed flag table.
		return kind != 3 ? getFlags(slot) : getKind(slot);
	}

	private static int getBase(short id) {
		return MainGame.extractSize(MainGame.rowOf(id),
				ModeController.stepOf(id));
	}

	private static int getWeight(short id) {
		return MainGame.extractBits(MainGame.rowOf(id),
				ModeController.stepOf(id));
	}

	private int getOffsetFor(short key) {
		// The offset table starts at 16 with two bytes per cell, so cell 5's record offset is read
		// at 26.
		return shortAt(16 + key * 2);
	}

	private int slotOffsetOf(short slot) {
		return getSlotOffset(slot);
	}

	private int getSlotOffset(short slot) {
		// Passing the link count as the flag gives the position just past the last link.
		return positionOf(slot, linkCountAt(slot));
	}

	private int getAdjusted(short slot) {
		int adjusted = getTileType(slot);
		int type = getCodeOf(slot);
		// Zone code 7 reports tile type 2 while index is 6, and zone code 8 reports 8 while mode
		// is 6. Otherwise the stored tile type stands.
		if (type == 7 && !hasExtraState()) {
			adjusted = 2;
		} else {
			if (type == 8 && !isActiveState()) {
				adjusted = 8;
			}
		}
		return adjusted;
	}

	private static int getKindOf(short id) {
		return MainGame.bitCount(ModeController.kindOf(id));
	}

	private short getRawOf(short slot) {
		return getRaw(slot);
	}

	private int getSizeOf(short slot) {
		return kind != 3 ? getBase(slot) : getDefaultSize();
	}

	private int getCountNow() {
		// Kind 1 uses the fixed AiTable.CELLS, and other kinds use the header short at offset 2.
		return kind != 1 ? readCellCount() : getDefaultLimit();
	}

	private int getSizeNow() {
		// Kind 3 reports 1, and every other kind reports 0.
		return kind != 3 ? defaultZero() : defaultOne();
	}

	private boolean hasExtraState() {
		return (hasExtra());
	}

	private short getRaw(short slot) {
		return shortAt(slotBase(slot) + 2);
	}

	private int readTileType(short slot) {
		return readByte(slotBase(slot) + 4);
	}

	private byte readZoneCode(short slot) {
		return readByte(slotBase(slot) + 5);
	}

	private int readLinkCount(short slot) {
		return readByte(slotBase(slot) + 6);
	}

	private byte readByte(int index) {
		return byteAt(index);
	}

	private int getResolved(short index) {
		return resolveMapped(getZoneAt(index));
	}

	private boolean isActiveState() {
		return (isActive());
	}

	private boolean isPassable(short slot) {
		return (MainGame.isPassableFlag(getAdjustedOf(slot)));
	}

	private int getLinkCountOf(short slot) {
		// Kind 1 derives the link count from the bit count of the cell's kind, and other kinds
		// read byte 6 of the record.
		return kind != 1 ? readLinkCount(slot) : getKindOf(slot);
	}

	private int getTileType(short slot) {
		return readTileType(slot);
	}

	private int getCodeOf(short slot) {
		return getCode(slot);
	}

	private static short defaultOneShort() {
		return 1;
	}

	private int positionOf(short slot, int flag) {
		return getPositionFor(slot, flag);
	}

	private int getPositionFor(short key, int flag) {
		// Links start at record offset 7, two bytes each, so link 2 of a record at 100 is read at
		// 111.
		return slotBase(key) + 7 + flag * 2;
	}

	private int getIndex(short slot) {
		return getRawOf(slot);
	}

	private int getStride(short slot) {
		return getStrideOf(slot);
	}

	private int getSizeFor(short slot) {
		return getSizeOf(slot);
	}

	private boolean isFlaggedOf(short id) {
		// Kind 3 never flags a cell, and other kinds use isAllowed.
		return (kind != 3 ? isAllowed(id) : isNever());
	}

	private boolean isSpecialOf(short slot) {
		return (kind != 3 ? isTypeTwo(slot) : isReady());
	}

	private int getCode(short slot) {
		return getByteOf(slot);
	}

	private int getLinkCount(short slot) {
		return getLinkCountOf(slot);
	}

	private int getStrideOf(short slot) {
		return kind != 3 ? getWeight(slot) : getDefaultCount();
	}

	private short getValue(short id) {
		return shortAt(slotBase(id) + 0);
	}

	private int getColumn(short slot) {
		return getValueOf(slot);
	}

	private short getValueOf(short id) {
		return getValue(id);
	}

	private short getNext() {
		return getNextValue();
	}

	private boolean hasFlagOf(short index) {
		return kind != 3 ? isNotTypeTwo(index) : isEnabled();
	}

	private boolean isActive() {
		return mode != 6;
	}

	private byte getByteOf(short slot) {
		return readZoneCode(slot);
	}

	private boolean isSpecial(short slot) {
		return isSpecialOf(slot);
	}

	private void readHeader(PacketBuffer buffer) {
		// Without the flag set, mode and index keep their values.
		if (buffer.flag) {
			mode = buffer.readByte();
			index = buffer.readByte();
		}
	}

	private void writeHeader(PacketBuffer buffer) {
		buffer.writeByteValue(mode);
		buffer.writeByteValue(index);
		buffer.setFlag(true);
	}

	private void writeState(PacketBuffer bs) {
		writeMode(bs);
	}

	private void readState(PacketBuffer bs) {
		readMode(bs);
	}

	private void writeMode(PacketBuffer bs) {
		// Kind 1 stores the shared global mode as an int, and kind 3 stores its mode and index as
		// bytes. Other kinds write nothing and do not set the flag.
		switch (kind) {
		case 1:
			writeDefaults(bs);
			break;
		case 3:
			writeHeader(bs);
			break;
		}
	}

	private void readMode(PacketBuffer bs) {
		switch (kind) {
		case 1:
			readDefaults(bs);
			break;
		case 3:
			readHeader(bs);
			break;
		}
	}

	private static void writeDefaults(PacketBuffer buffer) {
		buffer.writeInt(MainGame.globalMode);
		buffer.setFlag(true);
	}

	private static void readDefaults(PacketBuffer buffer) {
		if (buffer.flag) {
			MainGame.globalMode = buffer.readInt();
		}
	}

}
