/**
 * Loads and reference-counts cached resources by id. load asks collectIds for the fixed list of
 * dependency ids, opens an archive entry with one child per dependency when the cache has none,
 * loads each dependency recursively, starts loading and acquires the entry. release undoes one
 * acquire and walks the same dependency list. Entries live in the shared MainGame.cache, indexed
 * through ModeController.toSlot.
 */
public final class ResourceManager
{
	/**
	 * Returns the old setting so a caller can restore it after a blocking section.
	 */
	public static boolean exchangeFlag(boolean blocking)
	{
		boolean previous = MainGame.blockingLoad;
		MainGame.blockingLoad = blocking;
		
		return previous;
	}
	
	
	
	public final boolean isLoaded(int resourceIndex)
	{
		CachedResource entry = get(resourceIndex);
		if (entry != null && entry.isLoaded())
			return true;
		
		return false;
	}

	public ResourceManager() {
		MainGame.loader = null;
		MainGame.blockingLoad = false;
		
		
		
		MainGame.loader = MainGame.openLoader(new TextBuffer(MainGame.fromString("gamelib"), 2));
		
		MainGame.cache = new CachedResource[66];
	}
	
	// fills ids with the resources the given one depends on and returns their count
	private int collectIds(int resourceIndex, int[] ids)
	{
		int count = 0;
		
		switch (resourceIndex)
		{
			case 24579:
			case 32772:
			case 40965:
			case 49158:
			case 57351:
			case 65544:
			case 73737:
			case 81930:
			case 90123:
			case 106509:
			case 114702:
			case 155667:
			case 163860:
			case 180246:
			case 196632:
				ids[0] = 426036;
				count = addEntry(1, ids);

				ids[count++] = 131088;
				
				if (resourceIndex == 180246)
					count = addMarker(count, ids);
				
				else if (resourceIndex == 196632)
				{
					count = addMarker(count, ids);
					ids[count++] = 204825;
				}
				
				else if (resourceIndex != 49158 && resourceIndex != 155667 && resourceIndex != 57351)
				{
					if (resourceIndex == 24579 || resourceIndex == 32772)
						ids[count++] = 434229;
				}

				break;

			case 98316:
				count = addEntry(0, ids);
				break;

			// resolve returns its argument unchanged, so this resource gets zero dependencies.
			case 122895:
				count = resolve(0);
				break;

			// Falls through: for 131088 the list starts with 426036 and addEntry writes from index
			// 1; for 139281 it writes from index 0.
			case 131088:
				count = 1;
				ids[0] = 426036;
			case 139281:
				count = addEntry(count, ids);
				break;

			case 147474:
			case 172053:
			case 188439:
				count = addMarker(addEntry(0, ids), ids);
				
				if (resourceIndex == 172053 || resourceIndex == 188439)
					ids[count++] = 147474;
				
				if (resourceIndex == 188439)
					ids[count++] = 204825;

				break;

			default:
				break;
		}
		
		return count;
	}

	private static int toIndex(int objectIndex) {
		return objectIndex;
	}
	
	private static int toOffset(int value) {
		return value;
	}
	
	
	private static int addMarker(int i, int[] ids)
	{
		ids[i] = 139281;
		i++;
		
		return i;
	}

	private int addEntry(int i, int[] ids)
	{
		int next = resolve(i);
		
		ids[next++] = 122895;
		
		return next;
	}

	private int resolve(int i)
	{
		i = toOffset(i);
		i = toIndex(i);
		
		return i;
	}

	public final CachedResource load(int resourceIndex, short n, int offsetX)
	{
		// list of resources to load
		int[] data = new int[7];

		// The longest list collectIds builds, for 196632, has five ids, within the seven slots.
		int len = collectIds(resourceIndex, data);

		// get cached resource structure
		CachedResource entry = get(resourceIndex);

		boolean resExists = entry != null && entry.hasResource();



		// if the cached resource does not exist, make it exist
		ObjectReader reader;

		// Only a fresh entry gets a reader from the archive, sized for its dependencies; an
		// existing one keeps its already linked children.
		if (!resExists)
		{
			// we need to load the resource binary for this resource
			reader = getArchive().openEntry(hashSlot(resourceIndex));
			reader.allocChildren(len);
		}
		else
			reader = entry.resource;

		// for each sub-comp dependency
		for (int i = 0; i < len; i++)
		{
			// load the dependency recursively
			CachedResource child = load(data[i], n, offsetX);

			// link sub-comp resource to this slot

			if (!resExists)
				reader.setChild(i, child.resource);
		}



		// Dependencies are requested first; loading starts only for a reader neither loaded nor in
		// progress.
		if (!reader.isLoaded() && !reader.isLoading())
		{
			boolean async = !MainGame.blockingLoad;
			reader.load(async);
		}

		// Every call, fresh or cached, adds one acquire that a matching release must undo.
		if (!resExists)
			entry = getOrCreate(reader, resourceIndex, n, offsetX);
		
		// acquire the resource
		entry.acquire();

		return entry;
	}

	private static int hashSlot(int i)
	{
		return ModeController.extractBits(i, 134209536, 13);
	}
	
	private CachedResource getOrCreate(ObjectReader reader, int resourceIndex, short n, int offsetX)
	{
		int slot = ModeController.toSlot(resourceIndex);
		
		CachedResource entry = MainGame.cache[slot];
		
		if (entry == null)
			MainGame.cache[slot] = entry = new CachedResource();
		
		entry.set(reader, resourceIndex);
		
		return entry;
	}
	
	private static CachedResource get(int resourceIndex)
	{
		return MainGame.cache[ModeController.toSlot(resourceIndex)];
	}
	
	// The stage names are the texts at the start of entry 188439.
	public final ObjectReader getStrings()
	{
		return MainGame.getResource(188439);
	}
	
	private static ResourceLoader getArchive() {
		return MainGame.loader;
	}
	
	
	/**
	 * Dependencies are released even while this entry still has references, matching the recursive
	 * acquire each load call makes.
	 */
	public final void release(CachedResource entry)
	{
		entry.release();
		
		int resCount = entry.refCount;
		
		int id = entry.entryId;
		
		// remove the resource if no one is referencing it anymore
		if (resCount == 0)
			entry.clear();
		
		// release all sub-resources of this resource too
		int[] data = new int[7];
		int sz = collectIds(id, data);
		
		for (int i = 0; i < sz; i++)
			MainGame.releaseEntry(get(data[i]));
	}
}
