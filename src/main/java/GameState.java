/**
 * Game-wide state that outlives the scenes: the random seed and the caches and screens that are
 * kept between them.
 */
public final class GameState {
    public int seed;
    public Cache cache;
    public NodeCache nodeCache;
    public SlotBuffer slotBuffer;
    public StageScreen stageScreen;
    public Scoreboard scoreboard;

    /**
     * Seeds the generator from the clock so that each run rolls other dice.
     */
    public GameState() {
        // The cast keeps the low 32 bits of the millisecond clock, so the seed can be negative.
        seed = (int) System.currentTimeMillis();
    }
}
