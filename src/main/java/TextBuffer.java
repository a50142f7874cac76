// Kind 2 keeps zero-terminated text in chars; any other kind keeps a growable int list in items.
public final class TextBuffer {
	public byte[] chars;
	/**
	 * Number of used slots in items for the int-list kinds. clear and truncate change only this,
	 * never items.
	 */
	public int count;
	/**
	 * Minimum step by which ensureCapacity grows items. It is 32 by default and is copied from the
	 * source by assign.
	 */
	public int growth;
	public byte kind;
	public int[] items;
	
	/**
	 * Kind 2 copies the source's text bytes. Other kinds copy its items, count and growth.
	 */
	public TextBuffer(TextBuffer buffer, int kind) {
		this.kind = (byte)kind;
		if (kind != 2) {
			resetFrom(buffer);
		} else {
			copyAll(buffer);
		}
	}
	
	private void resetFrom(TextBuffer buffer) {
		items = null;
		growth = 32;
		assign(buffer);
	}
	
	private void copyAll(TextBuffer buffer) {
		copyFromBytes(buffer.chars, 0, buffer.byteLengthText());
	}

	public TextBuffer(byte[] buffer, int kind) {
		this.kind = (byte)kind;
		appendBytes(buffer);
	}
	
	private void appendBytes(byte[] buffer) {
		copyFromBytes(buffer, 0, MainGame.lengthOf(buffer));
	}
	
	public TextBuffer(TextBuffer buffer, int position, int length, int kind) {
		this.kind = (byte)kind;
		copyFromBuffer(buffer, position, length);
	}
	
	private void copyFromBuffer(TextBuffer buffer, int position, int length) {
		copyFromBytes(buffer.chars, position, length);
	}

	public final void copyFromBytes(byte[] buffer, int off, int length) {
		// When the source is this buffer's own array, the text is left as it is.
		if (chars == buffer) return;
		
		chars = null;
		// length + 1 leaves room for the terminator written below. For example, off 2 and length 3
		// from "hello" gives l, l, o, 0.
		chars = new byte[length + 1];
		ModeController.copyInto(chars, buffer, 0, off, length);
		// getCapacity() is chars.length here only because kind is 2; for another kind this would
		// index by the int capacity.
		chars[getCapacity() - 1] = 0;
	}
	
	public final TextBuffer assign(TextBuffer source) {
		if (kind != 2) return assignBuffer(source);
		
		return copyFromText(source);
	}
	
	/**
	 * items is allocated at the source's capacity and the first count values are copied. A source
	 * with no items leaves items null and count 0.
	 */
	private TextBuffer assignBuffer(TextBuffer source) {
		count = 0;
		growth = source.growth;
		items = null;
		if (source.getCapacity() > 0) {
			items = new int[source.getCapacity()];
		}
				
		for (int i = 0; i < source.count; i++) {
			items[i] = source.get(i);
			++count;
		}
		
		return this;
	}
	
	private TextBuffer copyFromText(TextBuffer source) {
		copyFromBytes(source.chars, 0, source.byteLengthText());
		return this;
	}
	
	private TextBuffer copyWithTextOf(TextBuffer value) {
		return copyWithBytes(value.chars);
	}
	
	private TextBuffer copyWithBytes(byte[] bytes) {
		return copyWith(bytes);
	}
	
	private TextBuffer copyWith(byte[] bytes) {
		// concat appends to a new kind-2 copy of this text, so this buffer stays unchanged. append
		// grows this buffer in place.
		TextBuffer copy = new TextBuffer(chars, 2);
		return copy.concatBytes(bytes);
	}
	
	public final TextBuffer concat(TextBuffer value) {
		return copyWithTextOf(value);
	}
	
	public final TextBuffer append(TextBuffer value) {
		return appendFromBytesOf(value);
	}
	
	private TextBuffer appendFromBytesOf(TextBuffer value) {
		return concatBytes(value.chars);
	}
	
	private TextBuffer concatBytes(byte[] bytes) {
		return appendByteArray(bytes);
	}
	
	/**
	 * Copies contentLength + 1 bytes so the source's terminator comes along. Appending a buffer to itself
	 * returns it unchanged rather than doubling it.
	 */
	private TextBuffer appendByteArray(byte[] content) {
		if (chars == content) return this;
		
		int length = byteLengthText();
		int contentLength = MainGame.lengthOf(content);
		ensureBytes(length + contentLength);
		// Writing starts at the old terminator, so the first appended byte replaces it.
		ModeController.copyInto(chars, content, length, 0, contentLength + 1);
		return this;
	}
	
	private TextBuffer sliceImpl(int position, int length) {
		int textLength = byteLengthText();
		// A start at or past the end gives an empty buffer. A negative or too-long length is cut
		// to what remains: text of 5 bytes, position 3 and length 10 gives 2 bytes.
		if (position >= textLength) {
			return new TextBuffer(2);
		} else {
			int remaining = textLength - position;
			if (length < 0 || length > remaining) {
				length = remaining;
			}
	
			return new TextBuffer(this, position, length, 2);
		}
	}
	
	public final int byteLengthText() {
		return byteLength();
	}
	
	private int byteLength() {
		return MainGame.lengthOf(chars);
	}
	
	private void ensureBytes(int size) {
		ensureByteCapacity(size);
	}
	
	// Grows the byte array in steps of 16 so that size bytes and the terminator fit.
	private void ensureByteCapacity(int size) {
		int capacity = getCapacity();
		if (size + 1 > capacity) {
			byte[] old = chars;
			// Example: size 20 needs 21 bytes; 21 >> 4 is 1, plus 1 is 2, and << 4 gives 32.
			int newCapacity = (size + 1 >> 4) + 1 << 4;
			chars = new byte[newCapacity];
			ModeController.copyInto(chars, old);
		}
	}
	
	private void writeDecimalByte(byte value) {
		writeDecimalInt(value);
	}
	
	private void writeDecimalInt(int value) {
		writeDecimal(value);
	}
	
	// Replaces the text with the decimal form of value.
	private void writeDecimal(int value) {
		byte[] digits = new byte[16];
		int start = ModeController.encodeInt(digits, value);
		// The digits end at index 16 and begin at the returned index, so the text is digits from
		// start up to 16.
		int length = 16 - start;
		copyFromBytes(digits, start, length);
	}
	
	public TextBuffer(byte value, int kind) {
		this.kind = (byte)kind;
		writeDecimalByte(value);
	}
	
	public TextBuffer(short value, int kind) {
		this.kind = (byte)kind;
		writeDecimalShort(value);
	}
	
	/**
	 * This also stores the decimal text of value; the three-argument constructor is the one that
	 * sets a capacity.
	 */
	public TextBuffer(int value, int kind) {
		this.kind = (byte)kind;
		initDecimal(value);
	}
	
	private void initDecimal(int value) {
		writeDecimalInt(value);
	}
	
	/**
	 * Int-list form: capacity slots are allocated up front (none when 0) with the given growth
	 * step, and count starts at 0.
	 */
	public TextBuffer(int capacity, int growth, int kind) {
		this.kind = (byte)kind;
		init(capacity, growth);
	}
	
	private void init(int capacity, int growthStep) {
		items = null;
		growth = growthStep;
		if (capacity != 0) {
			items = new int[capacity];
		}
	}
	
	/**
	 * Empty buffer. Kind 2 holds only a terminator; other kinds have no items and growth 32.
	 */
	public TextBuffer(int kind) {
		this.kind = (byte)kind;
		if (kind != 2) {
			reset();
		} else {
			initEmpty();
		}
	}
	
	private void reset() {
		items = null;
		growth = 32;
	}
	
	private void initEmpty() {
		// Copying 0 bytes gives a one-byte chars array holding the terminator.
		copyFromBytes(new byte[]{0}, 0, 0);
	}
	
	public final boolean equals(Object other) {
		// Only kind 2 compares by text. Other kinds use Object.equals, which is identity.
		if (kind != 2) return super.equals(other);
		
		return equalsImpl(other);
	}
	
	private boolean equalsImpl(Object val) {
		if (!(val instanceof TextBuffer) || !ModeController.sameKind(((TextBuffer)val).kind, (byte) 2)) return false;

		return equalsText((TextBuffer)val);
	}
	
	public final boolean equalsText(TextBuffer val) {
		return equalsBuffer(val);
	}
	
	private boolean equalsBuffer(TextBuffer val) {
		// Lengths are compared first, then bytes one by one. Bytes past the terminator are never
		// looked at, so buffers with different capacities can be equal.
		int length = byteLengthText();
		if (val.byteLengthText() != length) return false;
	
		byte[] other = val.chars;
	
		for(int i = 0; i < length; ++i) {
			if (chars[i] != other[i]) return false;
		}

		return true;
	}

	public final int get(int index) {
		return getInt(index);
	}
	
	private int getInt(int index) {
		return items[index];
	}
	
	public final void set(int value, int index) {
		setInt(value, index);
	}
	
	private void setInt(int value, int index) {
		items[index] = value;
	}
	
	public final void lowerCaseText() {
		toLowerCase();
	}
	
	/**
	 * Only ASCII A to Z (65 to 90) are moved up by 32 to a to z. Every other byte, including
	 * negative ones, stays as it is.
	 */
	private void toLowerCase() {
		int length = byteLengthText();
	
		for(int i = 0; i < length; ++i) {
			byte ch = byteAtIndex(i);
			if (ch >= 65 && ch <= 90) {
				setByteAt(i, (byte)(ch - 65 + 97));
			}
		}
	}
	
	public final byte byteAtIndex(int index) {
		return byteAt(index);
	}
	
	public final byte byteAt(int position) {
		return chars[position];
	}
	
	private void setByteAt(int position, byte value) {
		setByte(position, value);
	}
	
	private void setByte(int position, byte value) {
		chars[position] = value;
	}
	
	public final void readFromStream(ObjectReader reader) {
		readFrom(reader);
	}
	
	private void readFrom(ObjectReader reader) {
		// chars is replaced by exactly the length bytes that follow the short length prefix.
		short length = reader.readShort();
		chars = null;
		chars = reader.readBytes(length);
	}
	
	public final void clear() {
		resetSize();
	}
	
	private void resetSize() {
		count = 0;
	}
	
	public final void truncate(int size) {
		setLength(size);
	}
	
	private void setLength(int size) {
		// items grows when size exceeds capacity, and then count is set. Slots between the old and
		// new count keep whatever they held.
		ensureIntSpace(size);
		count = size;
	}
	
	private void ensureIntSpace(int size) {
		ensureCapacity(size);
	}
	
	// Grows the int list by at least the growth step.
	public final void ensureCapacity(int size) {
		int capacity = getCapacity();
		if (capacity >= size) return;
		
		// Example: capacity 32 with growth 32 and size 33 gives 64 slots, while size 100 gives
		// exactly 100.
		if (size - capacity < growth) {
			size = capacity + growth;
		}
	
		int[] grown = new int[size];
		
		// Only the first count values are carried into the new array.
		for(int i = 0; i < count; ++i) {
			grown[i] = items[i];
		}
	
		items = grown;
	}
	
	public final void removeAtIndex(int index) {
		removeIndex(index);
	}
	
	private void removeIndex(int index) {
		if (index < 0 || index >= count) return;
		
		if (count > 0) {
			--count;
		}
	
		// Later items move left by one. The old last slot keeps its value, now beyond count.
		for(int i = index; i < count; ++i) {
			items[i] = items[i + 1];
		}
	}
	
	public final int length() {
		return usedLength();
	}
	
	private int usedLength() {
		// A fixed zero is subtracted, so length() equals size() for the int list, not the text
		// length.
		return size() - zeroSize();
	}
	
	private int zeroSize() {
		return defaultOffset();
	}

	private static int defaultOffset() {
		return 0;
	}
	
	public final int size() {
		return count;
	}
	
	public final int indexOfInt(int value) {
		return indexOfIntValue(value);
	}
	
	private int indexOfIntValue(int value) {
		for(int i = 0; i < count; ++i) {
			if (items[i] == value) return i;
		}
	
		return -1;
	}
	
	private void writeDecimalShort(short value) {
		writeDecimalInt(value);
	}
	
	public final int indexOf(byte value, int off) {
		return findByte(value, off);
	}
	
	private int findByte(byte value, int off) {
		for(int len = byteLengthText(); off < len; ++off) {
			if (chars[off] == value) return off;
		}
		return -1;
	}
	
	public final int append(int value) {
		return appendInt(value);
	}
	
	/**
	 * Returns the slot the value went into, which is the count before the call.
	 */
	private int appendInt(int value) {
		int oldCount = count;
		int newSize = oldCount + 1;
		ensureIntSpace(newSize);
		items[oldCount] = value;
		count = newSize;
		return oldCount;
	}
	
	public final boolean isEmptyText() {
		return startsWithTerminator();
	}
	
	private boolean startsWithTerminator() {
		// Empty text means a zero first byte, whatever follows it.
		if (chars[0] == 0) return true;
		return false;
	}
	
	/**
	 * Removes the one byte at position, shifting the rest of the text left.
	 */
	public final void removeByteAt(int position) {
		shiftFrom(position);
	}
	
	private void shiftFrom(int position) {
		shiftBy(position, 1);
	}
	
	private void shiftBy(int position, int distance) {
		shiftLeft(position, distance);
	}
	
	// Removes distance bytes at position by moving the rest of the text, terminator included, to the left.
	private void shiftLeft(int position, int distance) {
		do {
			chars[position] = chars[position + distance];
		} while(chars[position++] != 0);
	}
	
	public final int getCapacity() {
		if (kind != 2) return intCapacity();
		
		return byteCapacity();
	}
	
	private int byteCapacity() {
		return chars.length;
	}
	
	private int intCapacity() {
		if (items == null) return 0;
	
		return items.length;
	}
	
	private void removeValue(int value) {
		int index = indexOfInt(value);
		if (index >= 0) {
			removeAtIndex(index);
		}
	}
	
	public final void removeItem(int value) {
		removeValue(value);
	}
	
	public final void trimText() {
		trim();
	}
	
	/**
	 * Spaces, tabs, line feeds and carriage returns are skipped at both ends. For example, "  ab "
	 * gives start 2 and end 3 and becomes slice(2, 2), which is "ab". All-blank text becomes empty
	 * because slice starts at the length.
	 */
	private void trim() {
		int length = byteLengthText();
		int start = 0;
		int end = length - 1;
	
		byte ch;
		while(start < length) {
			ch = byteAtIndex(start);
			if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
				break;
			}
	
			++start;
		}
	
		while(end > start) {
			ch = byteAtIndex(end);
			if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
				break;
			}
	
			--end;
		}
	
		if (start > 0 || end < length - 1) {
			TextBuffer trimmed = slice(start, end - start + 1);
			assign(trimmed);
		}
	}
	
	private TextBuffer slice(int position, int length) {
		return sliceImpl(position, length);
	}
	
	public final void insertAt(int position, byte value) {
		insertByte(position, value);
	}
	
	private void insertByte(int position, byte value) {
		int length = byteLengthText();
		// A position past the end is ignored. Otherwise bytes from the terminator down to position
		// move up by one, opening a gap.
		if (position <= length) {
			ensureBytes(length + 1);
	
			for(int i = length + 1; i > position; --i) {
				chars[i] = chars[i - 1];
			}
	
			chars[position] = value;
		}
	}
	
	public final void replace(int position, TextBuffer text, int length) {
		replaceImpl(position, text, length);
	}
	
	// Overwrites length bytes at position with text, shrinking or growing the text to fit.
	private void replaceImpl(int position, TextBuffer text, int length) {
		int textLength = text.byteLengthText();
		// Example: "ab" written over 4 bytes puts a and b in place and then shifts the rest left
		// by 2. Text of 5 written over 2 bytes overwrites 2 and inserts the other 3 one at a time.
		if (textLength < length) {
			for (int i = 0; i < textLength; i++) {
				setByteAt(position + i, text.byteAtIndex(i));
			}
			shiftBy(position + textLength, length - textLength);
			return;
		}
		
		for (int i = 0; i < length; i++) {
			setByteAt(position + i, text.byteAtIndex(i));
		}
		for (int i = length; i < textLength; i++) {
			insertAt(position + i, text.byteAtIndex(i));
		}
	}
}
