public abstract class Drawable {

	/**
	 * Subclasses render text and pick targets for a Hint view.
	 */
	public abstract int renderText(Hint view, TextBuffer text, int x, int y, boolean first, boolean second);
	
	/**
	 * The default priority is 0. Subclasses may override it.
	 */
	public int getPriority() {
		return 0;
	}

	public abstract byte getKind();
	public abstract byte getCode();

	public abstract int pickTarget(Hint view, byte input, boolean function, boolean arrow, boolean state);

	public abstract void onEvent(Hint view, ClipRegion clipRegion, TextBuffer code, short englishText, short frenchText, int gameMode, int i);
	
}
