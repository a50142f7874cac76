/**
 * The per-game object cache that GameState keeps; CacheManager drops it between scenes.
 */
public class Cache {
}
