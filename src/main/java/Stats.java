/**
 * A record of answers and results. Every kind counts questions and right answers per category
 * and four counters in hits: 0 answer time in seconds, 1 cells moved, 2 current run of right
 * answers, 3 longest run. Kind 0 is a player's running record (PlayerStats.moves), kind 1 a
 * player's answers in one game (PlayerStats.record), kind 2 the profile's record, which adds
 * the best result and medals of each stage, the highest stage won (streak), the won and lost
 * games (hits 0 and 1) and three nested records: all-time answers (root), all-time counters
 * (child) and the answers of the latest game (last).
 */
public final class Stats {
    static final int CATEGORIES = 6;
    static final int STAGES = 25;
    public byte kind;
    public short[] attempts = new short[CATEGORIES];
    public short[] success = new short[CATEGORIES];
    public int[] hits = new int[4];
    public int streak;
    public short[] bests;
    public int[] medals;
    public Stats root;
    public Stats child;
    public Stats last;

    public Stats(int kind) {
        this.kind = (byte) kind;
        // Only the profile kind has stage arrays and nested records. On other kinds, bestFor,
        // submit or getRoot().resetMode() meet null.
        if (kind == 2) {
            bests = new short[STAGES];
            medals = new int[STAGES];
            root = new Stats(1);
            child = new Stats(0);
            last = new Stats(1);
        }
        // resetMode runs after the nested records exist, because it recurses into them.
        resetMode();
    }

    /**
     * Clears every count; the profile also forgets its stages.
     */
    public final void resetMode() {
        for (int i = 0; i < CATEGORIES; i++) {
            attempts[i] = 0;
            success[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            hits[i] = 0;
        }
        // -1 means no stage won, so winning stage 0 with a medal still raises streak.
        streak = -1;
        if (kind == 2) {
            for (int i = 0; i < STAGES; i++) {
                // -1 marks a stage with no result, which submit and getCell test for.
                bests[i] = -1;
                medals[i] = 0;
            }
            root.resetMode();
            child.resetMode();
            last.resetMode();
        }
    }

    /**
     * One answer in a category; only counted answers are recorded.
     */
    public final void recordAnswer(int category, boolean right, boolean counted) {
        if (counted) {
            attempts[category]++;
            if (right) {
                success[category]++;
            }
        }
    }

    /**
     * A right answer lengthens the run; a wrong one ends it unless the run is kept.
     */
    public final void recordStreak(boolean right, boolean kept) {
        if (right) {
            hits[2]++;
            if (hits[2] > hits[3]) {
                hits[3] = hits[2];
            }
        } else if (!kept) {
            hits[2] = 0;
        }
    }

    public final void recordResult(boolean won) {
        hits[won ? 0 : 1]++;
    }

    /**
     * Counts the cells of a move; a path lists its start cell first.
     */
    public final void add(TextBuffer path) {
        // A path of 4 cells adds 3.
        hits[1] += path.length() - 1;
    }

    /**
     * The profile keeps the moves of the human players in its counters record; a computer
     * player's moves add nothing.
     */
    public final void log(TextBuffer path, int player) {
        // Any player index passed here must be valid for MainGame.getUnit().statsAt.
        if (MainGame.getUnit().statsAt(player).isAutomatic()) {
            return;
        }
        if (kind == 2) {
            child.add(path);
        } else {
            add(path);
        }
    }

    public final int counterAt(int index) {
        return hits[index];
    }

    public final int getHitsIndex(int index) {
        return hits[index];
    }

    public final int getHitsTotal() {
        return hits[0] + hits[1];
    }

    public final int getAttempt(int category) {
        return attempts[category];
    }

    public final int getSuccess(int category) {
        return success[category];
    }

    public final short totalAttempts() {
        int total = 0;
        for (int i = 0; i < CATEGORIES; i++) {
            total += attempts[i];
        }
        // The sum is cut to short, so totals above 32767 wrap.
        return (short) total;
    }

    public final short getTotalSuccess() {
        int total = 0;
        for (int i = 0; i < CATEGORIES; i++) {
            total += success[i];
        }
        return (short) total;
    }

    public final short getTotalSuccessField() {
        return getTotalSuccess();
    }

    /**
     * The result of a game: the questions it took, so lower is better.
     */
    public final short best() {
        return totalAttempts();
    }

    public final int getStreak() {
        return streak;
    }

    public final Stats getRoot() {
        return root;
    }

    public final Stats getChild() {
        return child;
    }

    public final Stats latest() {
        return last;
    }

    /**
     * Career progress: the all-time answers, ranked by the tier table.
     */
    public final Stats getProgress() {
        return root;
    }

    public final Stats getTable() {
        return this;
    }

    /**
     * Questions a category needs for a tier (MainGame.rankThresholds, falling, the last 0).
     */
    public final int getThreshold(int tier) {
        return MainGame.rankThresholds[tier];
    }

    /**
     * -1 while the stage has no result.
     */
    public final int bestFor(int stage) {
        return bests[stage];
    }

    public final TextBuffer getCell(int stage) {
        return new TextBuffer(bests[stage] < 0 ? 0 : bests[stage], 2);
    }

    /**
     * Bit 0: the stage was played, bit 1: it was won with a medal.
     */
    public final int getMedals(int stage) {
        return medals[stage];
    }

    /**
     * Keeps the lower result; a medal also unlocks the next stage.
     */
    public final void submit(int stage, short best, boolean flagged) {
        // The first result is always kept. After that, only a lower one replaces it.
        if (bests[stage] == -1 || best < bests[stage]) {
            bests[stage] = best;
        }
        // A flagged result sets only bit 1. Bit 0 comes from unflagged results.
        medals[stage] |= flagged ? 2 : 1;
        if (flagged && stage > streak) {
            streak = stage;
        }
    }

    /**
     * Question difficulty that fits the share of right answers, on the scale 1 to 6.
     */
    private int fittingLevel() {
        int asked = totalAttempts();
        if (asked == 0) {
            return 3;
        }
        // With 20 asked and 12 right, the level is 1 + 60 / 20 = 4, so minValue and maxValue give
        // 3 to 5. All right gives 6 and none right gives 1. With no answers the level is 3, giving
        // 2 to 4.
        return 1 + getTotalSuccess() * 5 / asked;
    }

    public final int minValue() {
        return Math.max(1, fittingLevel() - 1);
    }

    public final int maxValue() {
        return Math.min(6, fittingLevel() + 1);
    }

    /**
     * Field order must match readStats.
     */
    public final void writeStats(PacketBuffer out) {
        // The stream holds no kind, so the reader must be a Stats of the same kind or the fields
        // shift.
        for (int i = 0; i < CATEGORIES; i++) {
            out.writeShort(attempts[i]);
            out.writeShort(success[i]);
        }
        for (int i = 0; i < 4; i++) {
            out.writeInt(hits[i]);
        }
        if (kind == 2) {
            // streak is stored as a short, with -1 for no stage won.
            out.writeShort((short) streak);
            for (int i = 0; i < STAGES; i++) {
                out.writeShort(bests[i]);
                out.writeByteValue(medals[i]);
            }
            root.writeStats(out);
            child.writeStats(out);
            last.writeStats(out);
        }
    }

    public final void readStats(PacketBuffer in) {
        for (int i = 0; i < CATEGORIES; i++) {
            attempts[i] = in.readShort();
            success[i] = in.readShort();
        }
        for (int i = 0; i < 4; i++) {
            hits[i] = in.readInt();
        }
        if (kind == 2) {
            streak = in.readShort();
            for (int i = 0; i < STAGES; i++) {
                bests[i] = in.readShort();
                medals[i] = in.readByteAsInt();
            }
            // The nested records follow in the order root, child, last, the same as in writeStats.
            root.readStats(in);
            child.readStats(in);
            last.readStats(in);
        }
    }

    public final void write(PacketBuffer out) {
        writeStats(out);
    }

    public final void read(PacketBuffer in) {
        readStats(in);
    }
}
