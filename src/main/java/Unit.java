/**
 * The game in progress: the board, the players and whose turn it is, the die and the path
 * choices, the question and its answer, and the single-player stage. One instance lives for the
 * whole run; restart() starts a new game in it, so a game left for the menus resumes at phase
 * (the StateMachine state) when its screen comes back.
 *
 * Cells follow the classic numbering (ModeController.kindOf): 0 the hub, 31 + 7 * s the
 * wedge cells, the others plain or roll-again cells. A path choice is a TextBuffer int list of
 * cells, the start first and the destination last.
 */
public final class Unit {
    static final int MAX_PLAYERS = 4;
    static final int CATEGORIES = 6;
    static final short HUB = 0;

    public StateTable board;
    public StateTable table;
    public PlayerStats[] players;
    public int count;
    public int unitCount;
    public int cursor;
    public int phase;

    // Single-player stage: its number, its par (history) and the question difficulty bounds.
    public int stage;
    public int history;
    public int low;
    public int high;

    // Wedges a player needs to win.
    public int limit;
    // Die value shown, or in single player the answer time left in sixths.
    public int level;
    // Category of the question of this turn.
    public int rank;

    public OptionSet options;
    public OptionSet timer;
    public EncoderState question;

    public TextBuffer[] paths;
    public int optionCount;
    public int selection;
    // Die value and cell the choices were computed for; -1 when there are none.
    public int roll;
    public short from;

    // Answer time used on this question, in ms.
    public int elapsed;
    public boolean extended;

    public boolean result;
    public boolean decided;
    // A right answer won a wedge that markSet hands over.
    public boolean locked;
    // The game is won (finished) and over (busy).
    public boolean finished;
    public boolean busy;
    public boolean synced;
    public boolean newRecord;
    // A turn waits to be resumed (mode 0); while set, StateMachine.runLoop runs the clock on.
    public boolean pending;
    public boolean pendingSkill;
    public boolean resumed;

    public Unit() {
        players = new PlayerStats[MAX_PLAYERS];
        paths = new TextBuffer[0];
        options = new OptionSet();
        timer = new OptionSet();
        timer.size = CATEGORIES;
        question = new EncoderState();
        board = new StateTable(MainGame.globalMode, 1);
        table = board;
        limit = 6;
        low = 6;
        high = 6;
        history = 1;
        roll = -1;
    }

    /**
     * Starts a new game with the players of the setup record: counts[i] 0 none, 1 human, 2
     * computer; ranks[i] the player type (3 human, else the computer's level). All tokens stand
     * on the hub. A single player plays on the stage map unless the classic setting is on. The
     * board object is kept, since the game view is built on it: run this before the game scene.
     */
    public final void restart() {
        PlayerStats setup = MainGame.getPlayerStats();
        // The wedges to win are 6 minus lives, held to 1..6. Lives 2 gives 4, lives 0 or below
        // gives 6, lives 5 or more gives 1.
        limit = Math.max(1, Math.min(6, 6 - setup.lives));
        count = 0;
        for (int i = 0; i < MAX_PLAYERS; i++) {
            if (setup.getCountOf(i) != 0) {
                int type = setup.getRankOf(i);
                PlayerStats player = new PlayerStats(limit, 0, type, 2 + type);
                player.difficulty = setup.difficulty;
                // Players are packed to the front, so setup slots 0 and 2 become players[0] and
                // players[1]. Slots past count keep the objects of an earlier game.
                players[count++] = player;
            }
        }
        unitCount = count;

        board.data = null;
        if (isSinglePlayer() && !MainGame.settings().classic) {
            // Stage map; MainScreen3.createStage loads its data.
            board.kind = 3;
            board.mode = 6;
            board.index = 6;
        } else {
            board.kind = 1;
            // In multiplayer both bounds take the setup difficulty. A single player on the classic
            // board keeps the bounds from configure.
            if (isMultiplayer()) {
                low = setup.difficulty;
                high = setup.difficulty;
            }
        }

        // The first turn is set up by cancel() when its banner closes, once the board is loaded.
        cursor = 0;
        phase = 0;
        result = false;
        decided = false;
        locked = false;
        finished = false;
        busy = false;
        synced = false;
        newRecord = false;
        pending = false;
        resumed = false;
        elapsed = 0;
        extended = false;
        optionCount = 0;
        selection = 0;
        // -1 marks that no choices exist, so place must run before path returns one.
        roll = -1;
    }

    /**
     * Single-player stage settings, taken by the next restart.
     */
    public final void configure(int stage, int par, int low, int high) {
        this.stage = stage;
        this.history = par;
        this.low = low;
        this.high = high;
    }

    public final boolean isMultiplayer() {
        // With no players count is 0, which still counts as single player.
        return count > 1;
    }

    public final boolean isSinglePlayer() {
        return !isMultiplayer();
    }

    /**
     * A single player plays the stages, with a name, a par and a background.
     */
    public final boolean isFull() {
        return isSinglePlayer();
    }

    public final boolean isIdle() {
        return isMultiplayer();
    }

    /**
     * The classic board, whose cells are computed rather than read.
     */
    public final boolean isEnabled() {
        return board.kind == 1;
    }

    /**
     * Several humans share the device, so the winner is named by number.
     */
    public final boolean isSettledFlag() {
        int humans = 0;
        for (int i = 0; i < count; i++) {
            if (!players[i].isAutomatic()) {
                humans++;
            }
        }
        return humans > 1;
    }

    public final PlayerStats currentSlot() {
        return players[cursor];
    }

    public final PlayerStats statsAt(int index) {
        return players[index];
    }

    public final PlayerStats getItem(int index) {
        return players[index];
    }

    public final int getCount() {
        return count;
    }

    public final int getCursor() {
        return cursor;
    }

    public final int getPhase() {
        return phase;
    }

    public final int getLimit() {
        return limit;
    }

    public final int getStageNumber() {
        return stage;
    }

    public final int getPar() {
        return history;
    }

    public final StateTable getStates() {
        return board;
    }

    public final StateTable getSettings() {
        return board;
    }

    public final StateTable inventory() {
        return board;
    }

    /**
     * The current player's move: currentCode is where it starts, targetCode where it ends.
     */
    public final PlayerStats getRoute() {
        return currentSlot();
    }

    public final int getRootIndex() {
        return cursor;
    }

    public final EncoderState currentState() {
        return question;
    }

    public final EncoderState getQuestion() {
        return question;
    }

    /**
     * Players whose token stands on cell.
     */
    public final int countMatches(short cell) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (players[i].currentCode == cell) {
                n++;
            }
        }
        return n;
    }

    /**
     * Players whose token stands on cell or is moving there.
     */
    public final int countOf(short cell) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (players[i].position == cell) {
                n++;
            }
        }
        return n;
    }

    /**
     * The cell the current player stands on, or is moving to.
     */
    private short standing() {
        // This is targetCode rather than currentCode, so during a move the destination's question
        // and checks apply.
        return currentSlot().targetCode;
    }

    /**
     * Category of the question asked on a cell; a cell without one (a roll-again cell) asks any.
     * On the hub the player picks it (addBonus).
     */
    private int categoryOf(short cell) {
        int category = board.getResolvedAt(cell);
        // Values outside 0..5, such as a negative value from a cell with no category, get a random
        // category.
        if (category < 0 || category >= CATEGORIES) {
            category = MainGame.randomRange(0, CATEGORIES - 1);
        }
        return category;
    }

    /**
     * The current player stands on the hub and picks the category.
     */
    public final boolean isReady() {
        return ModeController.kindOf(standing()) == 3;
    }

    /**
     * A die value waits to be used.
     */
    public final boolean isMovable() {
        // ownedMask holds the die value, not a mask. It stays positive while a roll is unused.
        return currentSlot().ownedMask > 0;
    }

    public final boolean isClear() {
        return !resumed;
    }

    /**
     * The turn ends without a move: the game is won, or the answer was wrong.
     */
    public final boolean isSettled() {
        // && binds tighter than ||, so this is finished, or decided and wrong.
        return finished || decided && !result;
    }

    /**
     * Last answer right: the player keeps the turn.
     */
    public final boolean isOver() {
        return result;
    }

    public final boolean isDecided() {
        return decided;
    }

    /**
     * The move follows an answer of the same turn.
     */
    public final boolean isReplay() {
        return decided;
    }

    /**
     * The stage was left before it was won.
     */
    public final boolean isPaused() {
        return !finished;
    }

    public final boolean hasFinished() {
        return finished;
    }

    public final boolean canAct(PlayerStats player) {
        return !finished && player == currentSlot();
    }

    public final boolean canContinue() {
        return !busy && count > 0;
    }

    /**
     * The hub question wins once every wedge is held.
     */
    public final boolean isCleared(short cell) {
        return currentSlot().isEmpty();
    }

    public final boolean isFailed(short cell) {
        return decided && !result && cell == standing();
    }

    /**
     * A new turn of the current player: the die is rolled and the answer, the choices and the
     * cards of the last turn are dropped. In single player the question comes first, from the
     * cell the token stands on.
     */
    public final void cancel() {
        result = false;
        decided = false;
        locked = false;
        resumed = false;
        pendingSkill = false;
        elapsed = 0;
        extended = false;
        options.locked = true;
        // Three cards are dealt, so hasExtra is true until this size changes.
        options.size = 3;
        timer.flag = false;
        // reset must come before computeScore. reset sets level from the old ownedMask, and
        // computeScore then overwrites it with the new roll. roll -1 also makes isResuming false
        // for the new turn.
        reset();
        computeScore();
        // The category comes from the cell the token stands on, which gives single player its
        // question before the move.
        rank = categoryOf(standing());
        timer.index = rank;
    }

    /**
     * Drops the choices, so that place computes them again for the die value now waiting.
     */
    public final void reset() {
        optionCount = 0;
        selection = 0;
        roll = -1;
        level = currentSlot().ownedMask;
    }

    /**
     * The choices are already there for this die value and start cell.
     */
    public final boolean isResuming() {
        PlayerStats player = currentSlot();
        // The choices are reused only for the same die value and start cell. A new roll or a moved
        // token computes them again.
        return optionCount > 0 && roll == player.ownedMask && from == player.currentCode;
    }

    /**
     * Computes the choices for the die value waiting: every walk of that many steps that never
     * turns back, one per destination.
     */
    public final void place(MeasuredNode layout) {
        PlayerStats player = currentSlot();
        from = player.currentCode;
        roll = player.ownedMask;
        level = roll;
        optionCount = 0;
        selection = 0;
        // This starts with eight slots, and addPath doubles them when full (8, 16, 32).
        paths = new TextBuffer[8];
        // walk holds the start plus one cell per step, so it has roll + 1 cells.
        short[] walk = new short[roll + 1];
        walk[0] = from;
        // The first pass forbids stepping straight back to the cell just left.
        findPaths(walk, 0, roll, false);
        if (optionCount == 0) {
            // A dead end: turning back is allowed.
            findPaths(walk, 0, roll, true);
        }
        // Still no choice: the one-cell path of the start is added, so the token stays where it
        // is.
        if (optionCount == 0) {
            addPath(walk, 0);
        }
    }

    private void findPaths(short[] walk, int depth, int steps, boolean back) {
        // Every walk of exactly steps ends here, and addPath keeps only the first walk that
        // reaches each destination.
        if (depth == steps) {
            addPath(walk, depth);
            return;
        }
        short cell = walk[depth];
        // The classic board always has six links per cell; a stage map gives each cell its own
        // count.
        int links = board.kind != 1 ? board.linkCountAt(cell) : CATEGORIES;
        for (int link = 0; link < links; link++) {
            short next = board.resolveDeltaAt(cell, link);
            // This skips off-board cells, links to the same cell, and repeated neighbours. It also
            // skips the previous cell unless back is set. A walk may still return to a cell
            // visited two or more steps earlier.
            if (next < 0 || next >= board.getCountAll() || next == cell
                    || !back && depth > 0 && next == walk[depth - 1]
                    || isLinked(cell, link, next)) {
                continue;
            }
            walk[depth + 1] = next;
            findPaths(walk, depth + 1, steps, back);
        }
    }

    /**
     * The classic board repeats neighbours over its six links; each is followed once.
     */
    private boolean isLinked(short cell, int link, short next) {
        // A neighbour counts only at the first link index that leads to it.
        for (int i = 0; i < link; i++) {
            if (board.resolveDeltaAt(cell, i) == next) {
                return true;
            }
        }
        return false;
    }

    private void addPath(short[] walk, int depth) {
        for (int i = 0; i < optionCount; i++) {
            // One path per destination; the first one found is kept.
            if (last(paths[i]) == walk[depth]) {
                return;
            }
        }
        TextBuffer path = new TextBuffer(depth + 1, 4, 4);
        for (int i = 0; i <= depth; i++) {
            path.append(walk[i]);
        }
        // Growth doubles the array and keeps the order of the choices.
        if (optionCount == paths.length) {
            TextBuffer[] grown = new TextBuffer[optionCount * 2];
            System.arraycopy(paths, 0, grown, 0, optionCount);
            paths = grown;
        }
        paths[optionCount++] = path;
    }

    private static short last(TextBuffer path) {
        return (short) path.get(path.length() - 1);
    }

    private void removePath(int index) {
        optionCount--;
        // Later paths shift down one place, keeping their order.
        for (int i = index; i < optionCount; i++) {
            paths[i] = paths[i + 1];
        }
    }

    /**
     * Single player: the hub counts only once every wedge is held, so choices ending there are
     * dropped before that, unless they are all there is.
     */
    public final void skip() {
        if (!currentSlot().isEmpty()) {
            // Walking from the end keeps the unchecked entries in place as paths are removed. The
            // loop stops at one choice, so when every path ends on the hub, paths[0] remains.
            for (int i = optionCount - 1; i >= 0 && optionCount > 1; i--) {
                if (last(paths[i]) == HUB) {
                    removePath(i);
                }
            }
        }
    }

    /**
     * The choice shown first. The computer prefers the hub when it holds every wedge, then a
     * wedge it lacks, then a roll-again cell.
     */
    public final int firstSelection() {
        PlayerStats player = currentSlot();
        int best = 0;
        if (player.isAutomatic()) {
            int bestValue = -1;
            for (int i = 0; i < optionCount; i++) {
                short cell = last(paths[i]);
                int kind = ModeController.kindOf(cell);
                int value = 0;
                if (kind == 3 && player.isEmpty()) {
                    // The hub with every wedge held scores 3, a wedge cell lacking its wedge 2,
                    // and a roll-again cell 1. Other cells score 0.
                    value = 3;
                } else if (kind == 1 && !player.owns(categoryOf(cell))) {
                    value = 2;
                } else if (kind == 2) {
                    value = 1;
                }
                // The test is strict, so ties keep the earliest choice. With no better choice, the
                // result is 0.
                if (value > bestValue) {
                    bestValue = value;
                    best = i;
                }
            }
        }
        return best;
    }

    /**
     * The chosen path; before the choices are computed, the cell the token stands on.
     */
    public final TextBuffer path() {
        if (optionCount == 0) {
            // This is a fresh one-cell buffer on every call and is not stored.
            TextBuffer stay = new TextBuffer(1, 4, 4);
            stay.append(currentSlot().currentCode);
            return stay;
        }
        return paths[selection];
    }

    public final TextBuffer getCurrentEntry() {
        return path();
    }

    public final TextBuffer getCurrentNode() {
        return path();
    }

    public final TextBuffer[] getEntries() {
        return paths;
    }

    public final TextBuffer[] getNodes() {
        return paths;
    }

    public final int getChoiceCount() {
        return optionCount;
    }

    public final int getNodeCount() {
        return optionCount;
    }

    public final int countChoices() {
        return optionCount;
    }

    /**
     * The move is decided: the question asks the category of its destination.
     */
    public final void endTurn() {
        PlayerStats player = currentSlot();
        rank = categoryOf(player.targetCode);
        timer.index = rank;
    }

    /**
     * The category picked on the hub.
     */
    public final void addBonus(int category) {
        rank = category;
        timer.index = category;
    }

    public final int trackIndex() {
        return rank;
    }

    /**
     * The answer of this turn. A right one on a wedge cell wins the wedge (in multiplayer it is
     * handed over by markSet), and on the hub, with every wedge held, the game.
     */
    public final void setResult(boolean right) {
        PlayerStats player = currentSlot();
        short cell = standing();
        int category = trackIndex();
        result = right;
        decided = true;
        player.update(right, category, right, true);
        // Only whole seconds are added, so 11999 ms adds 11 and the remainder is dropped.
        player.moves.hits[0] += elapsed / 1000;
        if (right) {
            int kind = ModeController.kindOf(cell);
            if (kind == 3 && player.isEmpty()) {
                finished = true;
                busy = true;
            } else if (kind == 1 && !player.owns(category)) {
                if (isMultiplayer()) {
                    // locked stays set until markSet hands the wedge over.
                    locked = true;
                } else {
                    player.markSeen(category);
                }
            }
        }
    }

    /**
     * Hands the won wedge to the current player.
     */
    public final void markSet() {
        currentSlot().markSeen(trackIndex());
        locked = false;
    }

    /**
     * Command 14: the turn ends as a wrong answer would.
     */
    public final void markDone() {
        result = false;
        decided = true;
    }

    /**
     * The turn passes; a player who answered right keeps it (the caller checks isOver).
     */
    public final void advance() {
        // This wraps within 0..count-1. With count 0 the % throws an ArithmeticException.
        cursor = (cursor + 1) % count;
    }

    /**
     * Rolls the die for the current player's move; the value waits in its ownedMask until the
     * move is made, and is the score the turn shows.
     */
    public final int computeScore() {
        PlayerStats player = currentSlot();
        player.ownedMask = player.rollDie();
        level = player.ownedMask;
        return level;
    }

    /**
     * Questions asked in this game so far, up to 9: the single-player announcements and hints
     * follow it.
     */
    public final int phaseCode() {
        return Math.min(9, currentSlot().record.totalAttempts());
    }

    public final int timeLimit() {
        // The limit is 12 s, or 24 s when extended.
        return extended ? 24000 : 12000;
    }

    public final void addTime(int ms) {
        elapsed += ms;
    }

    public final boolean isTimeUp() {
        return elapsed >= timeLimit();
    }

    public final boolean isFast() {
        return extended;
    }

    public final int getElapsed() {
        return elapsed;
    }

    /**
     * Answer time left in sixths of the limit, 6 down to 0.
     */
    public final int currentLevel() {
        int left = timeLimit() - elapsed;
        if (left <= 0) {
            return 0;
        }
        int sixth = timeLimit() / 6;
        // Rounds up. With 12000 ms, one sixth is 2000: 12000 left gives 6, 2001 gives 2, 2000
        // gives 1, and 1 ms gives 1.
        return (left + sixth - 1) / sixth;
    }

    /**
     * A third answer card is dealt.
     */
    public final boolean hasExtra() {
        return options.size > 2;
    }

    public final int page() {
        return options.index;
    }

    public final boolean needsSync() {
        // Only a won game is synced.
        return finished && !synced;
    }

    /**
     * Adds the answers and counters of the human players of a won game to the profile, once. The
     * cells moved are already there: the profile logs each move as it ends (Stats.log).
     */
    public final void sync() {
        if (synced) {
            return;
        }
        // Set before the loop, so a second call adds nothing even after a partial run.
        synced = true;
        Stats profile = MainGame.localStats().record;
        Stats latest = profile.latest();
        latest.resetMode();
        for (int i = 0; i < count; i++) {
            PlayerStats player = players[i];
            if (!player.isAutomatic()) {
                // Each human's answers go into both the profile's root totals and its latest
                // entry.
                addAnswers(player.record, profile.getRoot());
                addAnswers(player.record, latest);
                Stats counters = profile.getChild();
                // hits[0] adds up across games (whole answer seconds, from setResult), while
                // hits[3] keeps the highest value.
                counters.hits[0] += player.moves.hits[0];
                counters.hits[3] = Math.max(counters.hits[3], player.moves.hits[3]);
            }
        }
    }

    private static void addAnswers(Stats from, Stats to) {
        for (int i = 0; i < CATEGORIES; i++) {
            to.attempts[i] += from.attempts[i];
            to.success[i] += from.success[i];
        }
    }
}
