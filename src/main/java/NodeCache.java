/**
 * The per-game node cache that GameState keeps; CacheManager drops it between scenes.
 */
public class NodeCache {
}
