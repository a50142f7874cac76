/**
 * Keeps one player's state in one of two shapes, chosen by kind. Kind 1 holds a ready flag, a mask
 * of consumed flag bits, a secondary record, a nested kind-2 object and a bag; it saves through
 * writeFields and loads through readFields. Other kinds track a token: current and target cells
 * with their stack places (rank and stage), lives, per-category seen flags, a mode and primary and
 * secondary records. These save through writeSnapshot and load through readCore in the same field
 * order. A move writes the target side with moveTo, and commit copies that side to the current
 * one.
 */
public final class PlayerStats {
    static final byte K1 = 1;
    public boolean ready;
    public boolean done;
    public short currentCode;
    public short targetCode;
    public short damage;
    public int stage;
    public int rank;
    public int[] ranks;
    public int ownedMask;
    public SaveableTrack bag;
    public int lives;
    public boolean[] flags;
    public Stats primary;
    public Stats secondary;
    public PlayerStats nested;
    public int mode;
    public int[] counts;
    public byte kind;
    public byte difficulty;
    // Cell the token is on, or moving to once a move is chosen (the stack key for order).
    public short position;
    public short cell;
    public int order;
    public int score;
    // The same records as primary and secondary, under the names the game rules use.
    public Stats moves;
    public Stats record;

    /**
     * This constructor makes no counts or ranks arrays, so the count and rank accessors are for
     * objects built by the one-argument constructor.
     */
    public PlayerStats(int lifeCount, int order, int type, int kind) {
        this.kind = (byte) kind;
        initState(lifeCount, order, type);
    }

    private void initState(int lifeCount, int order, int type) {
        this.flags = new boolean[Unit.CATEGORIES];
        this.primary = new Stats(0);
        this.secondary = new Stats(1);
        this.moves = primary;
        this.record = secondary;
        setSlotsInternal(lifeCount, order, type);
    }

    public PlayerStats(int kind) {
        this.kind = (byte) kind;
        // Kinds other than 1 get the count and rank arrays with resetAll's defaults. Kind 1 gets
        // initForOne and no flags or primary record.
        if (kind != K1) {
            initArrays();
        } else {
            initForOne();
        }
    }

    private void initForOne() {
        PlayerStats self = this;
        self.ready = true;
        self.secondary = new Stats(2);
        self.record = self.secondary;
        // The nested object has kind 2, so it takes the array branch; resetLevel resets it in
        // turn.
        self.nested = new PlayerStats(2);
        self.bag = new SaveableTrack(0);
    }

    private void initArrays() {
        this.counts = new int[4];
        this.ranks = new int[4];
        resetState();
    }

    public PlayerStats(PacketBuffer reader, int kind) {
        this.kind = (byte) kind;
        initFromStream(reader);
    }

    private void initFromStream(PacketBuffer reader) {
        this.flags = new boolean[Unit.CATEGORIES];
        this.primary = new Stats(0);
        this.secondary = new Stats(1);
        this.moves = primary;
        this.record = secondary;
        // Kind 1 reads into the level record and bag that the kind-1 constructor makes.
        if (kind == K1) {
            initForOne();
        }
        loadState(reader);
    }

    public final void loadState(PacketBuffer reader) {
        if (kind != K1) {
            // readCore and readFields read only when the stream's flag is set; otherwise every
            // field keeps what the constructor gave it.
            readCore(reader);
        } else {
            readFields(reader);
        }
    }

    public final void saveState(PacketBuffer writer) {
        if (kind != K1) {
            writeSnapshot(writer);
        } else {
            writeFields(writer);
        }
    }

    public final void resetState() {
        if (kind != K1) {
            resetAll();
        } else {
            resetLevel();
        }
    }

    private int getCount(int idx) {
        return counts[idx];
    }

    public final int getCountOf(int idx) {
        return getCount(idx);
    }

    private int getRank(int idx) {
        return ranks[idx];
    }

    public final int getRankOf(int idx) {
        return getRank(idx);
    }

    public final int getPriority() {
        return rank;
    }

    public final void setPriority(int value) {
        setStage(value);
    }

    /**
     * Example: a limit of 6 with 2 lives left gives 4. markSeen lowers lives once for each newly
     * seen category, which raises this count.
     */
    private byte countWedgesWon(Unit p) {
        return (byte) (p.getLimit() - lives);
    }

    public final void setSlot(int idx, int count, int rank) {
        setSlotRaw(idx, count, rank);
    }

    public final boolean isSet(int idx) {
        return isSeenRaw(idx);
    }

    public final void markSeen(int idx) {
        markSeenRaw(idx);
    }

    private void setSlotRaw(int idx, int count, int rank) {
        counts[idx] = count;
        ranks[idx] = rank;
    }

    private void setSlotsInternal(int lifeCount, int order, int type) {
        setSlotsFull(lifeCount, order, type);
    }

    private void setBit(int bit) {
        // bit should lie in 0..31, since Java takes int shift counts mod 32 and 1 << 32 sets bit
        // 0.
        ownedMask = ownedMask | (1 << bit);
    }

    private boolean isBit(int bit) {
        return (ownedMask & (1 << bit)) != 0;
    }

    /**
     * Counts the four count entries that share any bit with mask; for example, counts 1, 0, 3 and
     * 2 with mask 1 give 2.
     */
    private int countBitsOf(int mask) {
        byte cnt = 0;

        for (int i = 0; i < 4; i++) {
            if ((counts[i] & mask) != 0) {
                cnt++;
            }
        }
        return cnt;
    }

    public final int countFlags(int bits) {
        return countBitsOf(bits);
    }

    private boolean isSeenRaw(int idx) {
        return flags[idx];
    }

    private void markSeenRaw(int idx) {
        // lives drops only the first time an index is seen, so repeated calls for it change
        // nothing.
        if (!flags[idx]) {
            lives--;
        }
        flags[idx] = true;
    }

    private int selectTarget() {
        // The roll counts down over slot codes whose flag is unset, and the first one where it
        // reaches 0 is taken; with a roll of 3, that is the third unset slot code. If none is
        // reached, slot code 0 is returned.
        int remaining = Unit.CATEGORIES - wedgesWon(ModeController.currentUnit());
        int roll = MainGame.randomBetween(1, remaining);
        int result = MainGame.slotCode(0);

        for (int i = 0; i < Unit.CATEGORIES; i++) {
            if (!isSet(MainGame.slotCode(i)) && --roll <= 0) {
                result = MainGame.slotCode(i);
                break;
            }
        }

        return result;
    }

    private static int makeRoll() {
        return ModeController.randomShort((short) 1, (short) 6);
    }

    public final void update(boolean right, int category, boolean answeredRight, boolean counted) {
        primary.recordStreak(right, answeredRight);
        secondary.recordAnswer(category, answeredRight, counted);
    }

    private void setCodesInternal(short code, short damage, int stage) {
        // While the current unit is idle, the from cell is replaced by the code itself.
        if (ModeController.currentUnit().isIdle()) {
            damage = code;
        }

        this.damage = damage;
        targetCode = code;
        this.stage = stage;
    }

    /**
     * Both rank and stage take order; type becomes the mode, and all six seen flags are cleared.
     */
    private void setSlotsFull(int lifeCount, int order, int type) {
        currentCode = 0;
        damage = 0;
        rank = order;
        targetCode = 0;
        stage = order;
        ownedMask = 0;
        lives = lifeCount;

        for (int i = 0; i < Unit.CATEGORIES; i++) {
            flags[i] = false;
        }

        mode = type;
        primary.resetMode();
        secondary.resetMode();
    }

    private void setStage(int value) {
        stage = value;
        rank = value;
    }

    /**
     * Copies the target cell and stack place to the current side and clears the mask; commit
     * relies on this.
     */
    private void restore() {
        currentCode = targetCode;
        rank = stage;
        ownedMask = 0;
    }

    public final void restoreTarget() {
        restore();
    }

    public final void reset() {
        clearMask();
    }

    public final void finish() {
        markDone();
    }

    public final void initSlots() {
        initDefaults();
    }

    private void clearMask() {
        ownedMask = 0;
    }

    private boolean isWithinRangeCheck(int code) {
        // Example: a secondary streak of 4 accepts codes up to 5.
        return code <= secondary.getStreak() + 1;
    }

    private boolean isDepleted() {
        // isEmpty also holds for negative lives, while isLocked holds only at exactly 0.
        return lives <= 0;
    }

    private boolean hasZeroLives() {
        return lives == 0;
    }

    private boolean isNotFull() {
        return !isFull();
    }

    public final boolean canAct() {
        return isNotFull();
    }

    public final boolean isFull() {
        return isFinalMode();
    }

    private void markDone() {
        done = true;
    }

    private boolean isFinalMode() {
        // Mode 3 makes isFull true, which turns off canAct and isAutomatic and makes the snapshot
        // carry both records.
        return mode == 3;
    }

    private SaveableTrack peekBag() {
        // Returns the entry after the bag's current child.
        return bag.getCurrentChild().getNext();
    }

    private void resetLevel() {
        secondary.resetMode();
        nested.resetState();
        done = false;
        bag.resetChildCounters();
        ready = true;
        ownedMask = 0;
    }

    private void resetAll() {
        ownedMask = 0;
        stage = 0;
        mode = 0;
        rank = 6;
        ready = false;
        counts[0] = 1;
        ranks[0] = 3;

        for (int i = 1; i < 4; i++) {
            counts[i] = 0;
            ranks[i] = 3;
        }
    }

    private void initDefaults() {
        // Same values as resetAll, but slots 1 to 3 go through defaultSlot, so the indexes set may
        // differ from 1, 2 and 3.
        setSlot(0, 1, 3);

        for (int i = 1; i < 4; i++) {
            setSlot(MainGame.defaultSlot(i), 0, 3);
        }
    }

    public final void setFlagBit(int bit) {
        setBit(bit);
    }

    public final boolean hasFlag(int bit) {
        return isBit(bit);
    }

    private boolean isAtTargetFlag() {
        return targetCode == currentCode;
    }

    public final boolean isAtTarget() {
        return isAtTargetFlag();
    }

    private boolean checkMove(Unit p, int code) {
        // busy holds when the unit is idle and the level's global mode is 1; in that state code 1
        // is refused, and other codes are judged by the remaining tests.
        boolean busy = p.isIdle() && MainGame.currentLevel().getSettings().getGlobalMode() == 1;
        boolean ignore = code == 1;

        // Code 12 is never allowed. Otherwise the code must not be owned yet, the unit must not be
        // settled, its current slot must be in mode 3, and this object must be ready.
        return code != 12
                && !hasFlag(code)
                && !p.isSettledFlag()
                && p.currentSlot().isFull()
                && ready
                && (!busy || !ignore);
    }

    public final boolean canMove(Unit p, int code) {
        return checkMove(p, code);
    }

    public final Stats getPrimary() {
        return primary;
    }

    public final Stats getSecondary() {
        return secondary;
    }

    public final boolean isDone() {
        return done;
    }

    public final short getCurrentCode() {
        return currentCode;
    }

    public final short getTargetCode() {
        return targetCode;
    }

    public final int getScore() {
        return stage;
    }

    public final boolean isEmpty() {
        return isDepleted();
    }

    public final boolean isLocked() {
        return hasZeroLives();
    }

    public final SaveableTrack getInventory() {
        return bag;
    }

    public final int getTarget() {
        return selectTarget();
    }

    public final SaveableTrack getDecks() {
        return peekBag();
    }

    private void setPairRaw(int lifeCount, int order) {
        setSlotsInternal(lifeCount, order, this.mode);
    }

    public final void setPair(int lifeCount, int order) {
        setPairRaw(lifeCount, order);
    }

    public final boolean isWithinRange(int code) {
        return isWithinRangeCheck(code);
    }

    public final int rollDie() {
        return makeRoll();
    }

    public final Stats getStageResults() {
        return secondary;
    }

    public final void setCodes(short code, short damage, int stage) {
        setCodesInternal(code, damage, stage);
    }

    private void writeSnapshot(PacketBuffer out) {
        // The field order must match readCore exactly. rank and stage are cast to byte, so a stage
        // of 300 is written as 44.
        out.writeShort(currentCode);
        out.writeByte((byte) rank);
        out.writeShort(targetCode);
        out.writeByte((byte) stage);
        out.writeShort(damage);
        out.writeByteValue(ownedMask);
        out.writeByteValue(lives);
        out.writeBools(flags, Unit.CATEGORIES);
        out.writeByteValue(mode);

        // The records are written only in mode 3. readCore reads them only when the loaded mode
        // gives isFull, so the mode has to come before them.
        if (isFull()) {
            primary.writeStats(out);
            secondary.writeStats(out);
        }
    }

    private void writeFields(PacketBuffer out) {
        out.writeInt(ownedMask);
        out.writeBool(ready);
        secondary.writeStats(out);
        bag.write(out);
        // The writer's flag is set after the fields; readCore and readFields test a flag of the
        // same name before reading.
        out.setFlag(true);
    }

    private void readCore(PacketBuffer in) {
        if (in.flag) {
            currentCode = in.readShort();
            rank = in.readByte();
            targetCode = in.readShort();
            stage = in.readByte();
            damage = in.readShort();

            ownedMask = in.readByteAsInt();
            lives = in.readByteAsInt();
            in.readBools(flags, Unit.CATEGORIES);

            // The mode goes through validMode before isFull tests it.
            mode = ModeController.validMode(in.readByteAsInt());

            if (isFull()) {
                primary.readStats(in);
                secondary.readStats(in);
            }

            // A move that was under way when saved ends where it was going.
            position = targetCode;
            cell = targetCode;
            order = stage;
        }
    }

    private void readFields(PacketBuffer in) {
        if (in.flag) {
            // Same order as writeFields: mask as int, ready, record, bag.
            ownedMask = in.readInt();
            ready = in.readBool();
            secondary.readStats(in);
            bag.read(in);
        }
    }

    public final byte wedgesWon(Unit p) {
        return countWedgesWon(p);
    }

    /**
     * Starts a move: the token goes to target, arriving from the cell from, and takes order in
     * the stack there; currentCode follows at finishMove.
     */
    public final void moveTo(short target, short from, int order) {
        // currentCode and rank are not touched, so hasMoved stays false until commit, unless the
        // target already equals currentCode.
        targetCode = target;
        damage = from;
        position = target;
        cell = target;
        this.order = order;
        stage = order;
    }

    /**
     * The token stands on its target: currentCode and rank take the target's values and the die
     * value is used up.
     */
    public final void commit() {
        restore();
        // After restore, position, cell and order follow the current side.
        position = currentCode;
        cell = currentCode;
        order = rank;
    }

    public final void finishMove() {
        commit();
    }

    /**
     * True when the token already stands where its move was going.
     */
    public final boolean hasMoved() {
        return isAtTarget();
    }

    public final void setOrder(int order) {
        this.order = order;
        setStage(order);
    }

    /**
     * Players of type 3 are human; the others are played by the computer.
     */
    public final boolean isAutomatic() {
        return canAct();
    }

    /**
     * The computer's answers are decided by a roll on its skill, not asked.
     */
    public final boolean isSkillOnly() {
        return isAutomatic();
    }

    public final boolean owns(int category) {
        return isSet(category);
    }

    /**
     * Wedges won so far.
     */
    public final int costFor(Unit unit) {
        return wedgesWon(unit);
    }

    /**
     * The category the computer asks for on the hub: the first wedge it lacks, else any.
     */
    public final int bonus() {
        // Example: with categories 0 and 1 owned and 2 not, this returns 2; when all are owned,
        // randomRange(0, 5) picks one.
        for (int i = 0; i < Unit.CATEGORIES; i++) {
            if (!owns(i)) {
                return i;
            }
        }
        return MainGame.randomRange(0, 5);
    }

    /**
     * Profile: a one-time hint is shown only while hints are on, on a human's turn, and until it
     * has been consumed.
     */
    public final boolean canUse(Unit unit, int code) {
        return ready && !hasFlag(code) && !unit.currentSlot().isAutomatic();
    }

    public final void consume(int code) {
        setFlagBit(code);
    }

    public final boolean hasItem(int code) {
        return hasFlag(code);
    }

    /**
     * Turning hints back on shows every hint again.
     */
    public final void activate() {
        reset();
    }

    /**
     * Profile: its record, which is also the career record the statistics read.
     */
    public final Stats getStats() {
        return record;
    }

    public final Stats getCareer() {
        return record;
    }
}
