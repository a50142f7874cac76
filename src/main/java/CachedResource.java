/**
 * A loaded archive entry in a cache slot, counted by its users, with the entry's id.
 */
public final class CachedResource {
    public ObjectReader resource;
    public int refCount;
    public int entryId;

    public CachedResource() {
    }

    public final void set(ObjectReader reader, int id) {
        this.resource = reader;
        this.entryId = id;
        // A newly set entry starts with no users.
        this.refCount = 0;
    }

    public final void acquire() {
        this.refCount++;
    }

    public final void release() {
        this.refCount--;
    }

    public final boolean hasResource() {
        return this.resource != null;
    }

    public final boolean isLoaded() {
        // hasResource checks only the reference, while this also asks the reader.
        return this.resource != null && this.resource.isLoaded();
    }

    // Unloads the entry; the slot is read again on the next load.
    public final void clear() {
        // Call this only while hasResource() is true.
        this.resource.unload();
        this.resource = null;
    }
}
