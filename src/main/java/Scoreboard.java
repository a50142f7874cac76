/**
 * Counts the finished questions that set a new record, per category level.
 */
public final class Scoreboard {
    public int[] counts = new int[7];

    /**
     * The state's newRecord is cleared so that the same question is counted once.
     */
    public final void record(EncoderState state, int level) {
        // level must be 0 to 6, the length of counts.
        counts[level]++;
        state.newRecord = false;
    }
}
