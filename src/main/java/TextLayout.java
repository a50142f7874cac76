/**
 * Holds font metrics read from a stream: glyph advances, a character map sized by an int, 17 flag
 * bytes and, when the first flag exceeds 3, kerning pairs sorted by a packed key. buildCharMap
 * fills the map once from a glyph table of eight shorts per glyph whose slot 7 holds the character
 * code. Until it runs, every code maps to 255, meaning no glyph. measureString and paintText walk
 * the text a byte at a time, normalizing line breaks, special spaces and soft hyphens, adding each
 * glyph's advance plus bearing and the kerning between neighbouring characters when pairs exist.
 */
public final class TextLayout extends Drawable {
	
	public short[] advances;
	public short[] charMap;
	public short pairCount;
	public byte[] flags;
	public int[][] kerning;
	
	public TextLayout() {
		charMap = null;
		flags = null;
		kerning = null;
	}
	
	public final Drawable read(ObjectReader reader) {
		advances = MainGame.toShortArray(reader.readValue((byte)52, false, false));
		int mapSize = reader.readInt();
		charMap = new short[mapSize];
		flags = reader.readBytes(17);
		if(getAscent() > 3) {
			pairCount = reader.readShort();
			if(pairCount > 0) {
				kerning = new int[pairCount][];
			}
	
			for(int i = 0; i < pairCount; ++i) {
				kerning[i] = ModeController.toIntArray(reader.readValue((byte)-88, false, false));
			}
		}
	
		return this;
	}
	
	// Builds the lookup from character code to glyph index; slot 0 holds the first code, slot 1 the range size.
	public final void buildCharMap(short[] glyphs, int glyphCount) {
		if(charMap[1] == 0) {
			int firstCode = glyphs[7] & 255;
			int lastCode = glyphs[(glyphCount - 1 << 3) + 7] & 255;
			short[] map = charMap;
	
			for(int code = firstCode; code <= lastCode; ++code) {
				map[2 + code - firstCode] = -1;
			}
	
			for(int glyph = 0; glyph < glyphCount; ++glyph) {
				map[2 + (glyphs[(glyph << 3) + 7] & 255) - firstCode] = (short)glyph;
			}
	
			map[0] = (short)firstCode;
			map[1] = (short)(lastCode - firstCode + 1);
		}
	}
	
	private int mapChar(byte code) {
		int offset = (code & 255) - (charMap[0] & 255);
		return offset >= 0 && offset < (charMap[1] & 255)?charMap[2 + offset] & 255:255;
	}
	
	private byte normalizeChar(byte code, boolean keepHyphen) {
		int value = code & 255;
			
		switch(value) {
		case 10:
		case 13:
		case 29:
		case 31:
		case 255:
			code = 0;
			break;
		case 160:
		case 30:
			code = 32;
			break;
		case 173:
			if(keepHyphen) {
				code = 45;
			} else {
				code = 0;
			}
		}
	
		return code;
	}
	
	private byte getAscent() {
		return flags[0];
	}
	
	public final byte getLineSpacing() {
		return flags[1];
	}
	
	public final byte getTopSpacing() {
		return flags[2];
	}
	
	public final int getBottomSpacing() {
		return flags[15] + flags[16];
	}
	
	// Binary search over the kerning pairs, which are sorted by their packed key.
	private int findKerning(short first, short second) {
		int key = second & '\uffff' | (first << 16 & -65536);
		int low = 0;
		int high = pairCount - 1;
	
		while(low <= high) {
			int mid = low + high >> 1;
			int pairKey = ModeController.unpackKey(kerning[mid]);
			if(key == pairKey) {
				return mid;
			}
	
			if(key < pairKey) {
				high = mid - 1;
				continue;
			}
	
			low = mid + 1;
		}
	
		return -1;
	}
	
	public final int measureChar(Hint font, byte code, boolean first, boolean last, boolean inkWidth) {
		short[] data = font.data;
		int glyph = mapChar(normalizeChar(code, last));
		int advance;
		if(glyph == 255) {
			advance = 0;
		} else {
			int base = glyph << 3;
			if(last && inkWidth) {
				advance = data[base + 2];
			} else {
				advance = data[base + 6];
			}
	
			if(!first) {
				advance += data[base + 4];
			}
		}
	
		return advance;
	}
	
	private short drawChar(Hint font, ClipRegion target, int glyph, short x, short y, boolean first) {
		short[] data = font.data;
		int base = glyph << 3;
		short advance = data[base + 6];
		short bearing = data[base + 4];
		if(first) {
			x = (short)(x - bearing);
		}
	
		font.drawGlyph(glyph, target, x, y, advance, data[base + 7], false, false);
		return (short)(x + advance + bearing);
	}
	
	public final int measureString(Hint font, TextBuffer text, int start, int count, boolean inkWidth, boolean first) {
		int total = 0;
		if(count < 0) {
			count = text.byteLengthText() - start;
		}
	
		if(count > 0) {
			byte tail;
			// Drop trailing characters that have no glyph.
			do {
				tail = text.byteAtIndex(start + count - 1);
			} while((tail == -1 || tail == 10 || mapChar(tail) == 255) && --count > 0);
	
			int next = start + 1;
			byte current = text.byteAtIndex(start);
	
			while(count-- > 1) {
				byte previous = current;
				current = text.byteAtIndex(next++);
				total += measureChar(font, previous, first, false, inkWidth);
				if(getAscent() > 3) {
					short left = normalizeChar(previous, false);
					boolean last = count == 1;
					int pair = findKerning(left, normalizeChar(current, last));
					if(pair != -1) {
						total += MainGame.readKerning(kerning[pair]);
					}
				}
	
				first = false;
			}
	
			total += measureChar(font, current, first, true, inkWidth);
		}
	
		return total;
	}
	
	public final void paintText(Hint font, ClipRegion target, TextBuffer text, short x, short y, int start, int count) {
		if(count == 0) {
			return;
		}
	
		if(count < 0) {
			count = text.byteLengthText() - start;
		}
	
		int position = start;
		boolean first = true;
		if(getAscent() > 3) {
			int next = start + 1;
			byte current = normalizeChar(text.byteAtIndex(start), count == 1);
	
			for(; count > 1; --count) {
				byte previous = current;
				byte raw = text.byteAtIndex(next++);
				current = normalizeChar(raw, count == 2);
				if(previous != 0) {
					int glyph = mapChar(previous);
					if(glyph != 255) {
						x = drawChar(font, target, glyph, x, y, first);
						first = false;
						int pair = findKerning(previous, current);
						if(pair != -1) {
							x += MainGame.readKerning(kerning[pair]);
						}
					}
				}
			}
	
			if(current != 0) {
				int glyph = mapChar(current);
				if(glyph != 255) {
					drawChar(font, target, glyph, x, y, first);
				}
			}
	
			return;
		}
	
		do {
			byte raw = text.byteAtIndex(position++);
			byte code = normalizeChar(raw, count == 1);
			if(code != 0) {
				int glyph = mapChar(code);
				if(glyph != 255) {
					x = drawChar(font, target, glyph, x, y, first);
					first = false;
				}
			}
		} while(--count != 0);
	}
}
