public final class ResourceManager
{
	public static boolean exchangeFlag(boolean _x)
	{
		// Sets the blocking flag and returns the previous value so a caller can restore it.
		boolean _h = MainGame.blockingLoad;
		MainGame.blockingLoad = _x;
		
		return _h;
	}
	
	
	
	public final boolean isLoaded(int dx)
	{
		CachedResource lcm = get(dx);
		if (lcm != null && lcm.isLoaded())
			return true;
		
		return false;
	}

	public ResourceManager() {
		MainGame.loader = null;
		MainGame.blockingLoad = false;
		
		
		
		TextBuffer _lw = new TextBuffer(MainGame.fromString("gamelib"), 2);
		MainGame.loader = MainGame.openLoader(_lw);
		
		MainGame.cache = new CachedResource[66];
	}
	
	// fills objectMapData with the resources the given one depends on and returns their count
	private int collectIds(int resourceIndex, int[] objectMapData)
	{
		int _h = 0;
		
		switch (resourceIndex)
		{
			// Each of these pulls in the entries from addEntry(1), resource 131088, and a
			// per-index tail.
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
				objectMapData[0] = 426036;
				_h = addEntry(1, objectMapData);

				objectMapData[_h++] = 131088;
				
				if (resourceIndex == 180246)
					_h = addMarker(_h, objectMapData);
				
				else if (resourceIndex == 196632)
				{
					_h = addMarker(_h, objectMapData);
					objectMapData[_h++] = 204825;
				}
				
				else if (resourceIndex != 49158 && resourceIndex != 155667 && resourceIndex != 57351)
				{
					if (resourceIndex == 24579 || resourceIndex == 32772)
						objectMapData[_h++] = 434229;
				}

				break;

			case 98316:
				_h = addEntry(0, objectMapData);
				break;

			case 122895:
				_h = resolve(0);
				break;

			case 131088:
				_h = 1;
				objectMapData[0] = 426036;
			// 131088 falls through so its entry list starts after the slot already filled at index
			// 0.
			case 139281:
				_h = addEntry(_h, objectMapData);
				break;

			case 147474:
			case 172053:
			case 188439:
				_h = addMarker(addEntry(0, objectMapData), objectMapData);
				
				if (resourceIndex == 172053 || resourceIndex == 188439)
					objectMapData[_h++] = 147474;
				
				if (resourceIndex == 188439)
					objectMapData[_h++] = 204825;

				break;

			default:
				break;
		}
		
		return _h;
	}

	private static int toIndex(int objectIndex) {
		return objectIndex;
	}
	
	private static int toOffset(int objectMapData) {
		return objectMapData;
	}
	
	
	private static int addMarker(int i, int[] objectMapData)
	{
		objectMapData[i] = 139281;
		i++;
		
		return i;
	}

	/**
	 * Writes the 122895 entry at index i and returns the next free index.
	 */
	private int addEntry(int i, int[] objectMapData)
	{
		int _k = resolve(i);
		
		objectMapData[_k++] = 122895;
		
		return _k;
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

		int len = collectIds(resourceIndex, data);

		// get cached resource structure
		CachedResource lcm = get(resourceIndex);

		boolean resExists = lcm != null && lcm.hasResource();



		// if the cached resource does not exist, make it exist
		ObjectReader lw;

		// Only a missing resource is read from the archive and gets its dependency slots linked.
		if (!resExists)
		{
			// we need to load the resource binary for this resource
			lw = getArchive().openEntry(hashSlot(resourceIndex));
			lw.allocChildren(len);
		}
		else
			lw = lcm.resource;

		// for each sub-comp dependency
		for (int i = 0; i < len; i++)
		{
			// load the dependency recursively
			CachedResource lcs = load(data[i], n, offsetX);

			// link sub-comp resource to this slot

			if (!resExists)
				lw.setChild(i, lcs.resource);
		}



		if (!lw.isLoaded() && !lw.isLoading())
		{
			// Loading is asynchronous unless the blocking flag is set.
			boolean asyncPacking = !MainGame.blockingLoad;
			lw.load(asyncPacking);
		}

		if (!resExists)
			lcm = getOrCreate(lw, resourceIndex, n, offsetX);
		
		// acquire the resource
		lcm.acquire();

		return lcm;
	}

	private static int hashSlot(int i)
	{
		return ModeController.extractBits(i, 134209536, 13);
	}
	
	private CachedResource getOrCreate(ObjectReader _lw, int resourceIndex, short n, int offsetX)
	{
		int slot = ModeController.toSlot(resourceIndex);
		
		CachedResource lcm = MainGame.cache[slot];
		
		if (lcm == null)
			MainGame.cache[slot] = lcm = new CachedResource();
		
		lcm.set(_lw, resourceIndex);
		
		return lcm;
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
	
	
	public final void release(CachedResource lcm)
	{
		lcm.release();
		
		int resCount = lcm.refCount;
		
		int len = lcm.priority;
		
		// remove the resource if no one is referencing it anymore
		if (resCount == 0)
			lcm.clear();
		
		// release all sub-resources of this resource too
		int[] data = new int[7];
		int sz = collectIds(len, data);
		
		for (int i = 0; i < sz; i++)
			MainGame.releaseEntry(get(data[i]));
	}
}
