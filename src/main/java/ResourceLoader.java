/**
 * Makes a kind-2 copy of the given name and opens it once as a ResourceReader. It reads the
 * header: two skipped ints, a short entry count, then that many int offsets into an array one slot
 * longer. openEntry only returns an ObjectReader tagged with the id and owned by this loader.
 */
public final class ResourceLoader {
	
	public TextBuffer data;
	public int[] offsets = null;
	public ResourceReader file;
	
	public ResourceLoader(TextBuffer list) {
		data = new TextBuffer(list, 2);
		open();
	}

	// Reads the entry offset table from the start of the file.
	private void readOffsets() {
		ObjectReader reader = new ObjectReader();
		reader.source = file;
		reader.readInt();
		reader.readInt();
		short entryCount = reader.readShort();
		offsets = new int[entryCount + 1];
		
		for(int i = 0; i < entryCount; ++i) {
			offsets[i] = reader.readInt();
		}
	}
	
	public final void open() {
		if(file == null) {
			file = new ResourceReader(data, 1);
			ensureLoaded();
		}
	}
	
	private static byte zero() {
		return 0;
	}
	
	private void ensureLoaded() {
		if(zero() == 0) {
			readOffsets();
		}
	}
	
	public final ObjectReader openEntry(int id) {
		ObjectReader reader = new ObjectReader();
		reader.owner = this;
		reader.tag = (short)id;
		return reader;
	}
}
