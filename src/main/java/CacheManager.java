/**
 * Keeps the shared entries that the scenes look up without loading them (fonts, hints, icons,
 * the board and map screens, the stage values) resident between scene switches.
 */
public final class CacheManager {
    private static final int[] IDS = {122895, 131088, 147474, 172053, 188439, 204825};

    /**
     * Slot i holds entry IDS[i], and null means it is not loaded.
     */
    public CachedResource[] held = new CachedResource[IDS.length];

    public CacheManager() {
    }

    // Releases every held entry.
    public final void shutdown() {
        for (int i = 0; i < IDS.length; i++) {
            if (held[i] != null) {
                MainGame.releaseResource(held[i]);
                // The slot is cleared so that loadCache loads the entry again.
                held[i] = null;
            }
        }
    }

    // Loads each shared entry that is not held yet.
    public final void loadCache() {
        for (int i = 0; i < IDS.length; i++) {
            if (held[i] == null) {
                // Held slots are skipped, so a second call loads nothing new.
                held[i] = MainGame.loadResource(IDS[i]);
            }
        }
    }

    // Drops the per-game node caches; they are built again on use.
    public final void freeCaches() {
        GameState state = MainGame.getState();
        state.cache = null;
        state.nodeCache = null;
    }

    public final void loadSecondary() {
        loadCache();
    }
}
