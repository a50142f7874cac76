/**
 * An image sheet with a frame table of 8 shorts per frame: srcX, srcY, width, height, offsetX,
 * offsetY, frameWidth, frameHeight. The part width by height at srcX, srcY is drawn at offsetX,
 * offsetY inside a frame box of frameWidth by frameHeight. A font's glyphs are its frames.
 */
public class Hint {
	public ClipRegion image;
	public short[] data;
	// The glyph table of a font, shared with its TextLayout; null for other hints.
	public short[] glyphTable;
	// The region a font was last rendered to (SoundPlayer.setRenderTarget).
	public ClipRegion target;

	public void load(ObjectReader reader) {
		image = ModeController.toClip(reader.readValue((byte) -20, true, false));
		// The frame table is type 52, a short count followed by that many shorts.
		data = MainGame.toShortArray(reader.readValue((byte) 52, false, false));
	}

	public short srcX(int frame) {
		// The eight shorts of frame f start at f * 8; the shift by 3 is that multiply.
		return data[frame << 3];
	}

	public short srcY(int frame) {
		return data[(frame << 3) + 1];
	}

	public short width(int frame) {
		return data[(frame << 3) + 2];
	}

	public short height(int frame) {
		return data[(frame << 3) + 3];
	}

	public short offsetX(int frame) {
		return data[(frame << 3) + 4];
	}

	public short offsetY(int frame) {
		return data[(frame << 3) + 5];
	}

	public int frameWidth(int frame) {
		return data[(frame << 3) + 6];
	}

	public int frameHeight(int frame) {
		return data[(frame << 3) + 7];
	}

	public short getHeight(int frame) {
		return (short) frameHeight(frame);
	}

	// Nine-patch frames are the slices 0 to 8.
	public int sliceCount() {
		// Counts every frame of data at eight shorts each. For example, 72 shorts give 9 slices.
		return data.length >> 3;
	}

	public int glyphCount() {
		// Only for fonts; glyphTable is null for other hints.
		return glyphTable.length >> 3;
	}

	/**
	 * Draws the frame with its top-left at x, y plus the frame's offsets. The advance and code of
	 * a glyph are not needed to draw it; glyphs are drawn unmirrored (TextLayout passes false for
	 * both flips).
	 */
	public void drawGlyph(int frame, ClipRegion region, short x, short y, short advance, short code,
			boolean mirrorX, boolean mirrorY) {
		// Only the source part, width by height, is drawn. frameWidth, frameHeight, advance, code
		// and both flip flags change nothing here.
		region.drawRegion(image, (short) (x + offsetX(frame)), (short) (y + offsetY(frame)), srcX(frame),
				srcY(frame), width(frame), height(frame));
	}
}
