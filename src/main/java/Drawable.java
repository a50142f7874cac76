public abstract class Drawable {

	/**
	 * Subclasses measure and draw text with the glyphs of a Hint font.
	 */
	public abstract int measureString(Hint font, TextBuffer text, int start, int count, boolean inkWidth, boolean first);
	
	/**
	 * The default priority is 0. Subclasses may override it.
	 */
	public int getBottomSpacing() {
		return 0;
	}

	public abstract byte getTopSpacing();
	public abstract byte getLineSpacing();

	public abstract int measureChar(Hint font, byte code, boolean first, boolean last, boolean inkWidth);

	public abstract void paintText(Hint font, ClipRegion target, TextBuffer text, short x, short y, int start, int count);
	
}
