/**
 * Holds two MainGame displays and the value each shows, both starting at 13. setValue changes a
 * display's icon only when its value differs, using entry 3 + value of object 147474.
 */
public final class ChannelPair {
	public ChannelPair(MainGame first, MainGame second) {
		displays[0] = first;
		values[0] = 13;
		displays[1] = second;
		values[1] = 13;
	}
	
	public MainGame[] displays = new MainGame[2];
	public int[] values = new int[2];
	
	public final void setValue(int index, int value) {
		if (values[index] != value) {
			TextBuffer icon = loadIcon(value);
			values[index] = value;
			displays[index].setIcon(icon);
		}

	}
	
	private static TextBuffer loadIcon(int value) {
		ObjectReader reader = MainGame.loadObject(147474);
		return MainGame.toIcon(reader.getObject(3 + value));
	}
}
