import java.util.Stack;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import java.util.Vector;

public final class ModeController {
    /**
     * The mode code from the constructor, narrowed to a byte; runCurrentMode, updateCurrentMode,
     * dispatchInput, finishMode, firstChannelCode and several checks all switch on it, so an
     * instance keeps one mode's behaviour unless the public field is reassigned.
     */
    public byte mode;
    /**
     * Step flag shared by two modes. In mode 22 startShip sets it and updateShip clears it once
     * ShipController.isBusy turns false, releasing the unit at that moment; in mode 19
     * startTimedMenu clears it and updateCommandDelayed sets it after 750 ticks so confirmMenu
     * runs only once.
     */
    public boolean busy;
    /**
     * Counter for mode 0 and last-seen level for mode 26. startCountDown sets it to 2 or 0 and
     * countDown lowers it each poll; for mode 26 the constructor presets 6, and updateLevelTimer
     * restarts the timer slots whenever the current level differs from it, then stores that level.
     */
    public int phase;
    // The mode set by setMode and read by currentMode
    private static int modeSetting;

    private MainScreen3 gameView() { return fetchGameView(); }
    private MainScreen mainScreen() { return fetchMainScreen(); }
    private MainScreen4 promptScreen() { return fetchPromptScreen(); }
    /**
     * Finishes the ship step for the current slot: reads the slot's stats and the cursor before
     * markSet, updates that row of the screen's menu and the ship's slot, then hides the ship
     * control. Only updateShip reaches it, through releaseUnitWrap, once ShipController stops
     * being busy.
     */
    private void releaseUnit(Unit unit, GameScreen6 screen, ShipController ship) {
        PlayerStats stats = unit.currentSlot();
        int cursor = unit.cursor;
        unit.markSet();
        screen.getMenu().updateRow(stats, cursor);
        ship.applyToSlot(stats, cursor);
        ship.setControlVisible(false);
    }

    private void releaseUnitWrap(Unit unit, GameScreen6 screen, ShipController ship) {
        releaseUnit(unit, screen, ship);
    }

    /**
     * Computes base - bonus + bonus * (base/100)^steps from the kind's two table values, keeping
     * the power as a fraction num/den reduced by gcd after every step so the products stay small.
     * Example with base 50, bonus 20, steps 2: 50/100 reduces to 1/2, then 50/200 to 1/4, giving
     * 50 - 20 + 20 * 1 / 4 = 35. Steps 0 gives base itself. rollChance reads the result as a
     * percentage.
     */
    private static int scaledRatio(int kind, int steps) {
        int result = 0;
        // Steps above 7 skip the loop and leave the result at 0, so rollChance then compares
        // against a chance of 0.
        if (steps <= 7) {
            int base = MainGame.baseValues[kind];
            int bonus = MainGame.bonusValues[kind];
            int num = 1;
            int den = 1;
            for (int step = 0; step < steps; step++) {
                int nextNum = num * base;
                int nextDen = den * 100;
                // den starts at 1 and the divisor always divides nextDen, so den stays at least 1;
                // a base of 0 makes nextNum 0, gcd returns nextDen, and the fraction becomes 0/1.
                int divisor = (int) gcd(nextNum, nextDen);
                num = nextNum / divisor;
                den = nextDen / divisor;
            }
            result = base - bonus + bonus * num / den;
        }
        return result;
    }

    /**
     * True when rectangle (px, py, pw, ph) lies wholly inside (x, y, w, h), edges inclusive. The
     * far edges are start + size - 1 cast to short, so they wrap at 16 bits before comparing.
     * Example: x 0, w 10 with px 2, pw 8 gives 9 <= 9, inside; pw 9 gives 10 > 9, outside.
     */
    public static boolean contains(short x, short y, short w, short h, short px, short py, short pw, short ph) {
        if (px >= x && py >= y && (short) (px + pw - 1) <= (short) (x + w - 1) && (short) (py + ph - 1) <= (short) (y + h - 1)) {
            return true;
        }
        return false;
    }

    /**
     * Inserts sw at index into a vertically stacked list and shifts later items down one row. The
     * loop runs from the old count down to index + 1, moving each item one slot later before its
     * old slot is overwritten, and places every moved row at slot * sw.height, so rows are spaced
     * by the inserted switch's height. Example: 3 items and index 1 move item 2 to slot 3 and item
     * 1 to slot 2, then sw lands at slot 1, y = height. An index equal to the count appends.
     */
    public static void insertItem(ListMenu list, Switch sw, int index) {
        sw.setActive(true);
        int count = list.getItemCount();
        list.itemTotal = count + 1;
        short height = sw.height;
        for (int slot = count; slot > index; slot--) {
            list.setItem(slot, list.itemAt(slot - 1));
            list.itemAt(slot).setPosition((short) 0, (short) (slot * height));
        }
        list.setItem(index, sw);
        sw.setPosition((short) 0, (short) (index * height));
        list.relayout();
    }

    /**
     * Two sign tests through sameSign, where zero matches either sign: x1 - x4 against y2 - y3,
     * and y1 - y4 against x3 - x2. Both pairs must agree for true. Example: differences 3 and 0 in
     * the first pair and -2 and -5 in the second pass, since 0 counts as same-signed and both of
     * the second are negative.
     */
    public static boolean inside(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        if (sameSign(-(x4 - x1), -(y3 - y2)) && sameSign(-(y4 - y1), x3 - x2)) {
            return true;
        }
        return false;
    }

    // Linear congruential generator; the short form yields 15 bits.
    public static int nextRandom(boolean shortForm) {
        // Both forms advance the same GameState seed with multiplier 214013 and increment 2531011,
        // so calls of either kind draw from one stream.
        int seed = MainGame.getState().seed;
        int result;
        if (!shortForm) {
            GameState state = MainGame.getState();
            // 214013L makes the product 64-bit, so the result comes from bits 32..62 of the full
            // value while the stored seed keeps only its low 32 bits. Seed 0 gives next 2531011,
            // whose bits above 32 are all zero, so the result is 0.
            long next = seed * 214013L + 2531011L;
            result = (int) (next >> 32) & 0x7fffffff;
            state.seed = (int) next;
        } else {
            // Plain int arithmetic wraps modulo 2^32, and the result is bits 16..30, in 0..32767.
            // Seed 0 gives next 2531011, and 2531011 >> 16 is 38, so the first short draw from
            // seed 0 is 38.
            int next = seed * 214013 + 2531011;
            result = next >> 16 & 0x7fff;
            MainGame.getState().seed = next;
        }
        return result;
    }

    /**
     * Lays the items out horizontally: each switch and its first child, a TextBlock, get width
     * factor, and item index goes to x = index * factor with its y kept. A first child of another
     * type throws ClassCastException at the cast.
     */
    public static void scaleItems(ListMenu list, short factor) {
        for (int index = list.getItemCount() - 1; index >= 0; index--) {
            Switch sw = list.itemAt(index);
            sw.setSize(factor, sw.height);
            sw.setPosition((short) (index * factor), sw.posY);
            Widget label = (TextBlock) sw.getChild(0);
            label.setSize(factor, label.height);
        }
        // The selected index is read before resetSelection and restored with jumpTo afterwards, so
        // the selection survives the relayout; a negative index, meaning nothing selected, stays
        // cleared.
        int savedIndex = list.selectedIndex;
        list.resetSelection();
        if (savedIndex >= 0) {
            list.jumpTo(savedIndex);
        }
    }

    /**
     * Adds a new text entry unless one already ends with values[index]. Only buffers 0..count-1
     * are checked, from the last down. A new entry appends values[1] through values[index] to
     * buffers[count], skipping values[0], and count + 1 returns. Example: values {9, 5, 7}, index
     * 2 and no buffer ending in 7: buffers[count] gets 5 then 7. buffers must have an element at
     * count.
     */
    public static int fillTable(TextBuffer[] buffers, int count, short[] values, int index) {
        short value = values[index];
        for (int prev = count - 1; prev >= 0; prev--) {
            if (lastShort(buffers[prev]) == value) {
                return count;
            }
        }
        TextBuffer target = buffers[count];
        for (int pos = 1; pos <= index; pos++) {
            MainGame.appendValue(values[pos], target);
        }
        return count + 1;
    }

    /**
     * Stores s at ss[7 + shift], shifts the first ss[1] ints right, then hands everything to
     * MainGame.applyShift. The distance is -ss[3], and Java uses only the low 5 bits of an int
     * shift count, so ss[3] of -3 shifts by 3 while ss[3] of 3 shifts by 29.
     */
    public static void shiftValues(int shift, short s, int[] values, short[] ss) {
        ss[7 + shift] = s;
        for (int i = 0; i < ss[1]; i++) {
            values[i] >>= -ss[3];
        }
        MainGame.applyShift(shift, values, ss);
    }

    /**
     * Computes 70a + 36b over 5900 with a chosen rounding: (2 * sum + bias) / 11800 equals (sum ±
     * 2950) / 5900 when the bias is ±5900. The bias is added only when the sign of sum agrees with
     * positive; otherwise the division truncates toward zero. Example with positive false: sum
     * 3500 gives 7000 / 11800 = 0, but sum -3500 gives (-7000 - 5900) / 11800 = -1, so negatives
     * round to nearest while non-negatives truncate.
     */
    public static int blendStep(short a, short b, boolean positive) {
        int sum = 70 * a - -36 * b;
        int bias = 0;
        boolean nonNegative;
        if (sum >= 0) {
            nonNegative = true;
        } else {
            nonNegative = false;
        }
        if (positive == nonNegative) {
            int half;
            if (positive) {
                half = 5900;
            } else {
                half = -5900;
            }
            bias = half;
        }
        return (2 * sum + bias) / 11800;
    }

    // Writes the decimal digits so that they end before index 15; returns the start index.
    public static int encodeInt(byte[] buf, int value) {
        // Negates first so the digit loop works on a non-negative value, then places the sign
        // before the digits. Example -42: '2' goes to index 14, '4' to 13, '-' to 12, and 12
        // returns; buf must hold at least 16 bytes.
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }
        int pos = 15;
        // Index 15 holds the zero terminator, so text read from the returned start stops there;
        // the do-while writes at least one digit, giving "0" for zero.
        buf[15] = 0;
        do {
            pos--;
            buf[pos] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative != 0) {
            pos--;
            buf[pos] = 45;
        }
        return pos;
    }

    /**
     * Looks up one Hint in resource 122895 and sets it as the table of the first child of both the
     * primary and the secondary list, so both show the same entry. The entry is index + 19, or
     * index + 25 when the primary list's style is -7.
     */
    public static void setLabels(Controller controller, int index) {
        ObjectReader reader = MainGame.getResource(122895);
        ContainerNode primary = controller.primaryList;
        ContainerNode secondary = controller.secondaryList;
        TableSprite primarySprite = (TableSprite) primary.getChild(0);
        TableSprite secondarySprite = (TableSprite) secondary.getChild(0);
        int offset = 19;
        if (primary.style == -7) {
            offset = 25;
        }
        Hint hint = asHint(reader.getObject(offset + index));
        primarySprite.setTable(hint);
        secondarySprite.setTable(hint);
    }

    /**
     * Checks values against the animation's buffer over the shorter of count and anim.length.
     * Returns 0 on the first mismatch, 2 when the prefix matches and count equals length + index
     * exactly, and 1 for a matching prefix of any other count. Example with length 3 and index 2:
     * five matching values give 2, two matching values give 1.
     */
    public static int matchPrefix(Animation anim, int[] values, int count) {
        int[] keys = anim.buffer;
        int prefix = anim.length;
        int suffix = anim.index;
        int len = min(count, prefix);
        for (int i = 0; i < len; i++) {
            if (values[i] != keys[i]) {
                return 0;
            }
        }
        if (count == prefix + suffix) {
            return 2;
        }
        return 1;
    }

    /**
     * The point a ratio (16.16) of the way from cell a to cell b, packed as MainGame.pack, in the
     * board's coordinates: cell centres as the board draws them (TargetFinder on the classic
     * board, MapView on a stage map). The height does not move the point.
     */
    public static int computeOffset(StateTable table, short a, short b, int ratio, int height) {
        // Both ends come from cellCentre, so the classic board and a stage map share one
        // interpolation; casts to short take the low 16 bits of each packed point as x, and
        // arithmetic shifts take the high 16 bits as y, both signed.
        int from = cellCentre(table, a);
        int to = cellCentre(table, b);
        // Each axis moves from the start by the signed difference scaled through Util.fixedMul by
        // the 16.16 ratio, and x and y are packed together again only at the end.
        int x = (short) from + Util.fixedMul((short) to - (short) from, 16, ratio);
        int y = (from >> 16) + Util.fixedMul((to >> 16) - (from >> 16), 16, ratio);
        return MainGame.pack((short) x, (short) y);
    }

    /**
     * Chooses the coordinate source per call: with the session enabled a fresh AiTable from
     * getDefault supplies x and y for the cell, otherwise Util.tileCenter works from the table's
     * column, row and adjusted value. computeOffset unpacks both results the same way.
     */
    private static int cellCentre(StateTable table, short cell) {
        if (Engine.getSession().isEnabled()) {
            AiTable classic = getDefault();
            return MainGame.pack((short) classic.xAt(cell), (short) classic.yAt(cell));
        }
        return Util.tileCenter(table.cellColumn(cell), table.cellRow(cell), table.getAdjustedOf(cell));
    }

    /**
     * Reads three bytes in order into ss[0..2] as 0..255; the order of reads fixes which byte
     * lands in which element.
     */
    public static void readUnsignedBytes(ObjectReader reader, short[] ss) {
        ss[0] = (short) unsigned(reader.readByte());
        ss[1] = (short) unsigned(reader.readByte());
        ss[2] = (short) unsigned(reader.readByte());
    }

    /**
     * Copies at most count bytes and stops right after copying a zero byte, so a terminator is
     * copied but nothing after it. Example: src a, b, 0, c with count 4 copies a, b and the zero,
     * then returns; with count 2 only a and b are copied and no terminator.
     */
    public static void copyInto(byte[] dst, byte[] src, int dstOff, int srcOff, int count) {
        for (int i = 0; i < count; i++) {
            dst[dstOff + i] = src[srcOff + i];
            if (src[srcOff + i] == 0) {
                return;
            }
        }
    }

    /**
     * Classifies a cell value: 0 gives 3, anything up to 30, negatives included, gives 0, and from
     * 31 on the class repeats every 7 by (s - 31) % 7: remainder 0 gives 1, 2 or 5 give 2, the
     * rest 0. Example: 31 gives 1, 33 gives 2, 34 gives 0, 38 gives 1 again.
     */
    public static int kindOf(short s) {
        int result;
        if (s == 0) {
            result = 3;
        } else if (s <= 30) {
            result = 0;
        } else {
            int rem = (s - 31) % 7;
            if (rem == 0) {
                result = 1;
            } else if (rem != 2 && rem != 5) {
                result = 0;
            } else {
                result = 2;
            }
        }
        return result;
    }

    private int confirmSelection() { return applySelection(); }

    /**
     * Maps each byte, masked to 0..255, straight to the char of that code, so byte -23 becomes
     * char 233; no multi-byte decoding happens. checkHeader uses it to compare a TextBuffer name
     * with record store names.
     */
    public static String bytesToString(TextBuffer bytes, int offset, int count) {
        char[] cs = new char[count];
        for (int i = 0; i < count; i++) {
            cs[i] = (char) (bytes.byteAt(offset++) & 0xff);
        }
        return new String(cs);
    }

    /**
     * Records the result on the current unit in every mode; outside mode 8 it also ends the level
     * timer slot and restarts slot 22 through settleAndStopTimer. applySelection passes whether
     * the answer was correct, and updateLevelTimer passes false when time runs out.
     */
    private void settle(boolean flag) {
        if (mode != 8) {
            settleAndStopTimer(flag);
            return;
        }
        markUnit(flag);
    }

    /**
     * Returns the last index in lo..hi whose value is at most value, assuming the values ascend,
     * or lo - 1 when none is. Example for values 1, 3, 3, 5, 8 at 0..4 and value 3: mid 2 holds 3
     * so lo becomes 3, mid 3 holds 5 so hi becomes 2, and 2 returns. The midpoint is summed in
     * int, so it cannot wrap as a short.
     */
    public static short binarySearchLast(StateTable table, short value, short lo, short hi) {
        while (lo <= hi) {
            int mid = (hi + lo) / 2;
            if (table.valueAt((short) mid) <= value) {
                lo = (short) (mid + 1);
                continue;
            }
            hi = (short) (mid - 1);
        }
        return hi;
    }

    private void confirmMenu() { resetTimers(); }
    /**
     * Moves every child of node by dx, dy from its current position; positions are cut to short,
     * so they wrap at 16 bits. scrollBy calls it with one of the two deltas zero.
     */
    private static void shiftChildren(ContainerNode node, short dx, short dy) {
        for (int index = node.countChildren() - 1; index >= 0; index--) {
            Widget child = node.getChild(index);
            child.setPosition((short) (child.posX + dx), (short) (child.posY + dy));
        }
    }

    private void showRemaining() { showRemainingBudget(); }
    /**
     * Selects one of three fixed offsets by mode, every mode other than 0 and 1 sharing the third
     * pair, and lets MainGame.offsetPosition apply it to a and b.
     */
    public static int scoreOffset(int a, int b, int mode) {
        int x;
        int y;
        if (mode == 0) {
            x = -74;
            y = -25;
        } else if (mode == 1) {
            x = -44;
            y = -80;
        } else {
            x = -54;
            y = -43;
        }
        return MainGame.offsetPosition(a, b, x, y);
    }

    private int tickCount() { return currentTicks(); }
    /**
     * Changes the font of the switch's first child only when the switch is styled: the static
     * highlight font while pressed, otherwise the normal font of view, which must be a
     * GameScreen2. Unstyled switches keep whatever font they had.
     */
    public static void updateSelectable(Switch sel, SceneBase view) {
        TextBlock text = (TextBlock) sel.getChild(0);
        if (sel.styled) {
            SoundPlayer font;
            if (sel.pressed) {
                font = GameScreen2.highlightFont();
            } else {
                font = ((GameScreen2) view).normalFont();
            }
            text.setFont(font);
        }
    }

    private boolean isModalOpen() { return overlayVisible(); }
    /**
     * Subtraction binds tighter than <<, so each difference is shifted into 16 fraction bits
     * before MainGame.magnitude; a difference outside -32768..32767 does not fit after the shift.
     * checkedInt only counts the call and returns the value unchanged.
     */
    public static int distanceCode(short x1, short y1, short x2, short y2) {
        return checkedInt(MainGame.magnitude(MainGame.toFixed(x2 - x1 << 16), MainGame.toFixed(y2 - y1 << 16), 16));
    }

    private void openOverlay() { populateOverlay(); }
    /**
     * Measures how tall text becomes when wrapped to width by laying out a throwaway TextBlock
     * with height 0, wrap on and the given font, then reading its height after setText. The block
     * is never attached anywhere, so only the computed height is kept.
     */
    public static int wrappedHeight(TextBuffer buffer, SoundPlayer font, int width) {
        TextBuffer inner = new TextBuffer(buffer, 2);
        TextBlock text = new TextBlock();
        text.setFont(font);
        text.setSize((short) width, (short) 0);
        text.setWrap(true);
        text.setText(inner);
        return text.height;
    }

    private void hideResults() { hideOverlay(); }
    /**
     * Inclusive bounds x..x+w-1 and y..y+h-1, computed in int so they do not wrap as in contains.
     * Example: x 0, w 10 accepts px 9 and rejects 10; a width or height of 0 accepts nothing.
     */
    public static boolean pointInRect(short x, short y, short w, short h, short px, short py) {
        if (x <= px && px <= x + w - 1 && y <= py && py <= y + h - 1) {
            return true;
        }
        return false;
    }

    private int advanceMessage() { return dismissMessage(); }
    private void cycleSelection(boolean forward) { stepSelection(forward); }
    /**
     * Rescales a value with 16 fraction bits to `bits` fraction bits (nextValue: pi, 205887 in
     * 16.16, in another precision). Example: bits 8 shifts right by 8.
     */
    public static int shiftByBits(int value, int bits) {
        // countCall bumps Counter.count, as in the other fixed-point helpers. Below 16 bits the
        // lowest bits are dropped; above 16 the value is shifted left, so its top bits are lost
        // once the result needs more than 32.
        countCall();
        if (bits == 16) {
            return MainGame.toFixed(value);
        }
        if (bits < 16) {
            return MainGame.toFixed(value >> 16 - bits);
        }
        return MainGame.toFixed(value << bits - 16);
    }

    private void vibrateFor(int ms) { vibrateDevice(ms); }
    /**
     * Copies the font, wrap setting and alignment, then the text as a new TextBuffer built from
     * from's, so to receives its own TextBuffer object; a null text passes through as null.
     */
    public static void copyText(TextBlock from, TextBlock to) {
        to.setFont(from.font);
        to.setWrap(from.wrapEnabled);
        to.setAlignment(from.alignment);
        TextBuffer text = from.text;
        if (text != null) {
            text = new TextBuffer(text, 2);
        }
        to.setText(text);
    }

    private void beginTargeting() { enterTargetMode(); }
    /**
     * Finds the cell at a point 92 right of and 98 below the clip's bottom-right corner; each sum
     * is cut to short, so coordinates wrap at 16 bits. tileBelowLeft looks 74 left of the left
     * edge at the same height.
     */
    public static int tileBelowRight(ClipRegion clip) {
        short left = clip.getX();
        short top = clip.getY();
        return MainGame.cellAt((short) ((short) (left + clip.getWidth()) + 92), (short) ((short) (top + clip.getHeight()) + 98));
    }

    private void applyElapsed() { recordElapsed(); }
    private void showSelection() { resyncBoard(); }
    public static short[] copyShorts3(short[] src, short[] dst) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
        return dst;
    }

    private short pendingItem() { return nextFreeItem(); }
    /**
     * Completes queued loads in order from the head: each reader gets commitRead, and only a
     * reader that then reports loaded is removed. The first one still loading stops the loop and
     * stays at the head with everything behind it, so later entries wait for a later frame's call.
     * An empty queue does nothing.
     */
    public static void drainQueue(Vector queue) {
        while (!MainGame.isEmpty(queue)) {
            ObjectReader reader = MainGame.elementAt(0, queue);
            reader.commitRead();
            if (!reader.isLoaded()) {
                return;
            }
            removeFromQueue(reader, queue);
        }
    }

    /**
     * Replaces the queue's contents with a list read from reader: the int count comes first, the
     * queue is cleared and sized, then count values are read and added in order. A count of 0
     * leaves the queue empty.
     */
    public static void readElements(ObjectReader reader, Vector queue) {
        int count = reader.readInt();
        MainGame.clear(queue);
        MainGame.ensureCapacity(count, queue);
        for (int i = 0; i < count; i++) {
            MainGame.addEntry(MainGame.toEntry(reader.readValue((byte) -1, true, false)), queue);
        }
    }

    private void playSound(int cue) { playSoundOnce(cue); }
    public static StateMachine createStateMachine() {
        Unit unit = currentUnit();
        // A new game (no players yet, or the last one over) starts from the setup; a game in
        // progress keeps its phase.
        if (unit.getCount() == 0 || unit.busy) {
            unit.restart();
        }
        StateMachine sm = null;
        // Two slots for a multiplayer unit, one for single player; when neither check holds no
        // machine is built and null returns without a tick.
        if (unit.isMultiplayer()) {
            sm = new StateMachine(2);
        } else if (unit.isSinglePlayer()) {
            sm = new StateMachine(1);
        }
        // Builds the slots and enters the unit's phase, so the first update has a slot.
        if (sm != null) {
            sm.tick();
        }
        return sm;
    }

    private void playSoundCue(int cue, boolean loop) { setSystemState(cue, loop); }
    /**
     * Modes 0 and 1 select fixed offsets; any other mode leaves both at zero, unlike scoreOffset,
     * which has a third pair.
     */
    public static int chooseOffset(int a, int b, int mode) {
        int x = 0;
        int y = 0;
        if (mode == 0) {
            x = -12;
            y = 22;
        } else if (mode == 1) {
            x = 18;
            y = -33;
        }
        return MainGame.offsetPosition(a, b, x, y);
    }

    private void refreshPath() { showCurrentPath(); }

    /**
     * Routes a message code to the table matching the mode, the same split as pickCode: mode 27
     * uses the board table, mode 6 the phase table and every other mode the turn table. The
     * pairing matters because one number means different messages in each table.
     */
    private void showMessageFor(int code) {
        byte m = this.mode;
        if (m != 27) {
            if (m != 6) {
                showTurnMessage(code);
                return;
            }
            showPhaseMessage(code);
            return;
        }
        showBoardMessage(code);
    }

    private boolean hasPendingAction() { return commandPending(); }
    /**
     * Returns a fresh three-element array of values[0], MainGame.middle of the array, and
     * values[2].
     */
    public static int[] splitInts(int[] src) {
        int[] parts = new int[3];
        parts[0] = unpackKey(src);
        parts[1] = MainGame.middle(src);
        parts[2] = thirdValue(src);
        return parts;
    }

    /**
     * Multiplies in 64 bits so c * a cannot overflow before the shift by b; only the shifted
     * result is cut to int. Example: a 3, c 5, b 1 gives 15 >> 1 = 7.
     */
    public static int mulShift(int a, int b, int c) {
        countCall();
        return MainGame.toFixed((int) ((long) c * a >> b));
    }

    /**
     * Chooses the message code by mode: turnCode outside modes 27 and 6, phaseMessageCode in mode
     * 6, boardCode in mode 27. Each returns 12 when nothing applies, which all three message
     * tables show as message 19.
     */
    private int pickCode() {
        byte m = this.mode;
        if (m != 27) {
            if (m != 6) {
                return turnCode();
            }
            return phaseMessageCode();
        }
        return boardCode();
    }

    /**
     * Divides 2^62 by b and shifts the quotient right by 62 - 2a. With a = 16 this is 2^32 / b,
     * the reciprocal of a 16.16 value in 16.16: b 131072 (2.0) gives 2^45 >> 30 = 32768 (0.5). A b
     * of zero throws ArithmeticException.
     */
    public static int reciprocal(int a, int b) {
        countCall();
        return MainGame.toFixed((int) (4611686018427387904L / b >> 62 - 2 * a));
    }

    private void startCommand() { beginCommand(); }
    /**
     * Reads two tables from resource 172053, attaches the one at entry 81 to the panel's menu
     * before the one at entry 82, and loads slot data from the same resource through
     * Platform.slots().
     */
    public static void configureMenus(MenuPanel panel) {
        ObjectReader reader = MainGame.getResource(172053);
        Movable m1 = readShortTable(reader, 82);
        Movable m2 = readShortTable(reader, 81);
        Menu menu = panel.menu;
        m2.attach(menu);
        m1.attach(menu);
        Platform.slots().load(reader, 24, 76, 2);
    }

    private int selectTarget() { return chooseTarget(); }
    private void refreshGameView() { restartRefresh(); }
    /**
     * Picks the resource through isSmall, indices below 2 from 131088 and others from 147474, and
     * the entry through mapIndex, which adds 14 below 2 and 120 otherwise. Example: index 1 reads
     * entry 15 of the first, index 3 entry 123 of the second. The object is cast to SoundPlayer.
     */
    public static SoundPlayer loadSprite(int index) {
        int resId;
        if (isSmall(index)) {
            resId = 131088;
        } else {
            resId = 147474;
        }
        return asFont(MainGame.getResource(resId).getObject(mapIndex(index)));
    }

    private void showResults() { showResultsOverlay(); }
    // Euclid's algorithm.
    public static long gcd(long a, long b) {
        // Alternates remainders until one side reaches zero and returns the other. Example gcd(50,
        // 200): a becomes 50 % 200 = 50, b becomes 200 % 50 = 0, so 50 returns. A zero b throws
        // ArithmeticException on the first %, and a zero a returns b at once.
        do {
            a %= b;
            if (a == 0L) {
                return b;
            }
            b %= a;
        } while (b != 0L);
        return a;
    }

    private boolean timeoutElapsed() { return commandTimedOut(); }
    /**
     * Uses scaledRatio for the slot's kind, with its moves counter 2 as the step count, as a
     * chance in percent; the roll from MainGame.randomRange(1, 100) passes when it is at most that
     * chance. scaledRatio gives 0 when the counter exceeds 7.
     */
    private static boolean rollChance(PlayerStats stats) {
        int level = stats.moves.counterAt(2);
        int chance = scaledRatio(stats.kind, level);
        if (MainGame.randomRange(1, 100) <= chance) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first index 0..3 whose threshold in MainGame.rankThresholds the value reaches,
     * scanning upward, or -1 when it reaches none.
     */
    public static int levelFor(int value) {
        int index = -1;
        for (int i = 0; i < 4; i++) {
            if (value >= MainGame.rankThresholds[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static int tileBelowLeft(ClipRegion clip) {
        return MainGame.cellAtPoint((short) (clip.getX() - 74), (short) ((short) (clip.getY() + clip.getHeight()) + 98));
    }

    /**
     * Mode 0 gives 0, mode 1 half of a - b, any other mode the full difference. The half uses an
     * arithmetic shift, which rounds toward negative infinity: 7 gives 3, -7 gives -4.
     */
    public static short alignOffset(byte mode, short a, short b) {
        short result = 0;
        if (mode != 0) {
            result = (short) (a - b);
            if (mode == 1) {
                result >>= 1;
            }
        }
        return result;
    }

    /**
     * Draws from the short generator and maps the draw into lo..hi inclusive by modulo. When hi
     * equals lo it returns lo without drawing, so the seed does not move. Example: lo 1, hi 6
     * gives 1 + r % 6, in 1..6.
     */
    public static short randomShort(short lo, short hi) {
        if (hi == lo) {
            return lo;
        }
        return (short) (lo + nextRandom(true) % (hi - lo + 1));
    }

    /**
     * Wraps value into lo..hi: the remainder of value - lo by the span can be negative in Java, so
     * one span is added back. Example with lo 0, hi 4: -1 gives 4, 5 gives 0, 12 gives 2. hi equal
     * to lo - 1 makes the span 0, and the % then throws ArithmeticException.
     */
    public static int wrapIndex(int value, int lo, int hi) {
        int span = hi - lo + 1;
        int r = (value - lo) % span;
        if (r < 0) {
            r += span;
        }
        return r + lo;
    }

    public static void scrollBy(ContainerNode parent, int column, short value) {
        short dx = 0;
        short dy = 0;
        if (column == 0) {
            dx = value;
        } else {
            dy = value;
        }
        shiftChildren(parent, dx, dy);
    }

    /**
     * Maps a cell value to a step: 0 gives 0, 31 and above give 6, and 1..30 cycle through 1..5,
     * so 1 gives 1, 5 gives 5, 6 gives 1 and 30 gives 5.
     */
    public static int stepOf(short s) {
        int result;
        if (s >= 31) {
            result = 6;
        } else if (s == 0) {
            result = 0;
        } else {
            result = (s - 1) % 5 + 1;
        }
        return result;
    }

    /**
     * Packs a key: the first value from bit 18, MainGame.packMiddle from bit 4 and flags in the
     * low bits. decodeKey reads back 14-bit fields from bits 18 and 4, and getTouchIndex the low 4
     * bits, so flags must fit 0..15; a negative byte sign-extends across the other fields.
     */
    public static int slotIndex(short[] ss, byte flags) {
        return firstOf(ss) << 18
            | MainGame.packMiddle(ss) << 4
            | flags << 0;
    }

    /**
     * Creates the Cache on GameState at the first call and returns that same object afterwards;
     * current, getStageScreen, getNodeCache and scoreboard follow the same lazy pattern for their
     * own fields.
     */
    public static Cache getCache() {
        if (MainGame.getState().cache == null) {
            MainGame.getState().cache = new Cache();
        }
        return MainGame.getState().cache;
    }

    /**
     * Stores 1 or 0 at values[10], which must exist.
     */
    public static void setFlagBit(boolean flag, int[] values) {
        int v;
        if (flag) {
            v = 1;
        } else {
            v = 0;
        }
        values[10] = v;
    }

    /**
     * Pops at least once, even when the top already has that id, then keeps popping while
     * MainGame.top gives a non-null entry whose id differs. It stops with a matching entry left on
     * top or when top gives null. Popping an empty java.util.Stack throws EmptyStackException.
     * resetQueue calls it with id 0.
     */
    private static void popUntil(int index, Stack stack) {
        do {
            stack.pop();
        } while (MainGame.top(stack) != null && MainGame.top(stack).id != index);
    }

    /**
     * Writes value at each position from hi down to lo inclusive; hi below lo writes nothing.
     */
    public static void fillDown(TextBuffer buffer, int value, int lo, int hi) {
        for (; hi >= lo; hi--) {
            buffer.set(value, hi);
        }
    }

    public static void copyNode(ContainerNode src, ContainerNode dst) {
        dst.anchor = src.anchor;
        dst.setSpacing(src.spacingX, src.spacingY);
        dst.setStyle(src.style);
    }

    /**
     * Ensures room for three per count without going below the current length: the capacity asked
     * for is the larger of the length and count * 3. Example: length 10 and count 5 asks for 15;
     * count 2 asks for 10.
     */
    public static void setLength(TextBuffer buffer, int count) {
        int len = buffer.length();
        int need = count * 3;
        if (len <= need) {
            len = need;
        }
        buffer.ensureCapacity(len);
    }

    /**
     * Fills every element with a new object so callers never see null entries; newTiles,
     * newTracks, allocNodes and cardArray do the same for their own types.
     */
    public static BattleHolder[] newHolders(int count) {
        BattleHolder[] holders = new BattleHolder[count];
        for (int i = 0; i < count; i++) {
            holders[i] = new BattleHolder();
        }
        return holders;
    }

    public static Tile[] newTiles(int count) {
        Tile[] tiles = new Tile[count];
        for (int i = 0; i < count; i++) {
            tiles[i] = new Tile(0);
        }
        return tiles;
    }

    private SaveableTrack currentTrack() { return fetchTrack(); }
    public static SaveableTrack[] newTracks(int count) {
        SaveableTrack[] tracks = new SaveableTrack[count];
        for (int i = 0; i < count; i++) {
            tracks[i] = new SaveableTrack(3);
        }
        return tracks;
    }

    private static SaveableTrack fetchTrack() { return getTrack(); }
    /**
     * Walks the parent chain in MainGame.parents from a until it meets b (true) or -1 (false); a
     * equal to b is true without a step. Example with parents[2] = 0 and parents[0] = -1: (2, 0)
     * is true and (0, 2) is false. Because a == b is tested first, a b of -1 matches the end of
     * any chain. The table must have no cycle that avoids both b and -1, or the loop never ends.
     */
    public static boolean sameKind(byte a, byte b) {
        byte[] next = MainGame.parents;
        for (; a != b; a = next[a]) {
            if (a == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reverses the two upper fields of slotIndex: 14 bits from bit 18 and 14 bits from bit 4,
     * dropping the low flag bits.
     */
    public static short[] decodeKey(int key) {
        return MainGame.makePair((short) (key >> 18 & 0x3fff), (short) (key >> 4 & 0x3fff));
    }

    /**
     * Copies bytes up to and including the first zero with no length limit, so src must contain a
     * zero within the bounds of both arrays, or an ArrayIndexOutOfBoundsException follows.
     */
    public static void copyInto(byte[] dst, byte[] src) {
        int index = 0;
        while (true) {
            byte value = src[index];
            dst[index] = value;
            if (value == 0) {
                return;
            }
            index++;
        }
    }

    /**
     * The sum is formed in int before MainGame.normalize, so an overflow of b + a wraps first.
     */
    public static int add(int a, int b) {
        countCall();
        return MainGame.normalize(b + a);
    }

    /**
     * checkedInt(b) only bumps the call counter; b is then shifted right by a as passed.
     */
    public static int packScale(int a, int b) {
        countCall();
        checkedInt(b);
        return b >> a;
    }

    public static void copySwitch(Switch src, Switch dst) {
        dst.setStyled(src.styled);
        dst.setChecked(src.checked);
        dst.group = src.group;
    }

    public static TextBuffer[] allocNodes(int count) {
        TextBuffer[] buffers = new TextBuffer[count];
        for (int i = 0; i < count; i++) {
            buffers[i] = newBuffer();
        }
        return buffers;
    }

    /**
     * Scans exp upward from 1 and returns the last exp whose MainGame.power(exp, base) is still at
     * most value, or 0 when the first already exceeds it. The loop ends only once power grows past
     * value.
     */
    public static int findMaxPow(int value, int base) {
        int exp;
        for (exp = 1; MainGame.power(exp, base) <= value; exp++) {
        }
        return exp - 1;
    }

    /**
     * Offsets the clip origin by -74, -80 and combines the two through compare, which is blendStep
     * with positive false.
     */
    public static int computeStepRow(ClipRegion clip) {
        return compare((short) (clip.getX() - 74), (short) (clip.getY() - 80));
    }

    /**
     * Each row gets its own new two-element array, so rows never alias.
     */
    public static short[][] createTable(int count) {
        short[][] rows = new short[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = newShortPair();
        }
        return rows;
    }

    public static SlotBuffer current() {
        GameState state = MainGame.getState();
        if (state.slotBuffer == null) {
            state.slotBuffer = new SlotBuffer();
        }
        return state.slotBuffer;
    }

    public static StageScreen getStageScreen() {
        GameState state = MainGame.getState();
        if (state.stageScreen == null) {
            state.stageScreen = new StageScreen();
        }
        return state.stageScreen;
    }

    public static NodeCache getNodeCache() {
        GameState state = MainGame.getState();
        if (state.nodeCache == null) {
            state.nodeCache = new NodeCache();
        }
        return state.nodeCache;
    }

    /**
     * True when the second argument is larger: greater(1, 2) is true and greater(2, 1) false.
     */
    public static boolean greater(int a, int b) {
        countCall();
        if (b > a) {
            return true;
        }
        return false;
    }

    /**
     * Raises the stored count to the new top index before writing the value there; values must
     * have room for it. lastByte reads the element at the top index back.
     */
    public static void appendInt(int value, int[] values) {
        int next = MainGame.topIndex(values) + 1;
        MainGame.setCount(next, values);
        values[next] = value;
    }

    /**
     * Zero counts as both signs, so (0, -5) and (0, 5) are both true; only one strictly positive
     * and one strictly negative give false.
     */
    private static boolean sameSign(int a, int b) {
        if (a >= 0 && b >= 0 || a <= 0 && b <= 0) {
            return true;
        }
        return false;
    }

    public static short[] readShortList(ObjectReader reader) {
        return reader.readShorts(reader.readShort());
    }

    public static boolean inRange3to9(int v) {
        if (3 <= v && v <= 9) {
            return true;
        }
        return false;
    }

    /**
     * From 31 up the value minus 31; below that (s - 1) / 5 groups of 7. Example: 6 gives 7, 30
     * gives 35, 31 gives 0, 38 gives 7. Integer division truncates toward zero, so 0 gives 0 as
     * well.
     */
    public static int rankOf(short s) {
        int result;
        if (s >= 31) {
            result = s - 31;
        } else {
            result = (s - 1) / 5 * 7;
        }
        return result;
    }

    /**
     * Only 1..9 pass; the group gets MainGame.toFixed(65536) divided by v through scaleValue, by
     * integer division, so v 4 adds a quarter of it.
     */
    public static void applyHint(int v) {
        if (v > 0 && v < 10) {
            getGroup().add(scaleValue(v, MainGame.toFixed(65536)));
        }
    }

    private ChannelPair getChannel() { return fetchChannel(); }
    public static void decrementVolume() {
        AudioManager volume = MainGame.soundQueue();
        // Lowers the level by 51 and passes it to setVolume, which clamps it to 0..255.
        volume.setVolume((short) (volume.volume - 51));
    }

    /**
     * Divides the second argument by the first, so scaleValue(4, 100) is toFixed(25); a zero a
     * throws ArithmeticException.
     */
    public static int scaleValue(int a, int b) {
        countCall();
        return MainGame.toFixed(b / a);
    }

    public static int shiftRight(int a, int b) {
        countCall();
        return MainGame.toFixed(b >> a);
    }

    public static int mixBits(int v) {
        return MainGame.scramble(0, MainGame.rotate(0, MainGame.toFixed(v << 0)));
    }

    /**
     * Adds and wraps into 0..RING-1; a negative remainder is lifted by one RING, so the result is
     * never negative for a positive RING.
     */
    public static int shift(int a, int b) {
        int r = (a + b) % AiTable.RING;
        if (r < 0) {
            r += AiTable.RING;
        }
        return r;
    }

    /**
     * Looks up -v - 32: v 0 looks up -32 and v 1 looks up -33.
     */
    public static int negIndex(int v) {
        countCall();
        return MainGame.lookupInverse(-v - 1 - 31);
    }

    private static int mapIndex(int index) {
        int mapped;
        if (2 <= index) {
            mapped = index + 120;
        } else {
            mapped = index + 14;
        }
        return mapped;
    }

    public static short getEdge(Widget widget, int side) {
        if (side == 0) {
            return widget.posX;
        }
        return widget.posY;
    }

    /**
     * Packs the point one column before the first column and, since subtracting -1 adds, one row
     * after the first row; bandOfHigh packs one past the last column and the last row.
     */
    public static int bandOf(StateTable table) {
        return MainGame.packPoint(table.firstColumn() - 1, table.firstRow() - -1);
    }

    public static int bandOfHigh(StateTable table) {
        return MainGame.packPoint(table.lastColumn() + 1, table.lastRow() + 1);
    }

    /**
     * Adds v as a 16.16 amount, v * 65536 before toFixed; only positive v count, and v of 32768 or
     * more overflows int.
     */
    public static void applyCode(int v) {
        if (v > 0) {
            getGroup().add(MainGame.toFixed(v * 65536));
        }
    }

    /**
     * Marks the reader dirty before MainGame.load queues it.
     */
    public static void enqueueLoad(ObjectReader reader, Vector queue) {
        reader.markDirty();
        MainGame.load(reader, queue);
    }

    /**
     * Remainder lifted into 0..b-1 for a positive b: -7 mod 3 gives -1 + 3 = 2.
     */
    public static int mod(int a, int b) {
        int r = a % b;
        if (r < 0) {
            r += b;
        }
        return r;
    }

    /**
     * Stores the code as a byte, so codes above 127 wrap, and runs setup for two codes only: 26
     * presets phase to 6 and 17 clears MainGame.menuOpen. Codes 16, 19, 12, 21 and 1, like every
     * other code, finish without further work.
     */
    public ModeController(int modeCode) {
        mode = (byte) modeCode;
        if (modeCode != 16) {
            if (modeCode != 17) {
                if (modeCode != 19) {
                    if (modeCode != 26) {
                        if (modeCode != 12) {
                            if (modeCode != 21) {
                                if (modeCode != 1) {
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    presetPhase();
                    return;
                }
                return;
            }
            clearMenuOpen();
            return;
        }
    }

    /**
     * True when MainGame.isSet reports v as not set.
     */
    public static boolean isBlocked(int v) {
        countCall();
        if (!MainGame.isSet(v)) {
            return true;
        }
        return false;
    }

    public static int negate(int v) {
        countCall();
        return MainGame.toFixed(-v);
    }

    public static void setElementAt(Listener2 entry, int index, Vector vector) {
        vector.setElementAt(entry, index);
    }

    private static Vector newVector(int a, int b) {
        return new Vector(a, b);
    }

    /**
     * The top element cast to byte, so 200 reads back as -56.
     */
    public static int lastByte(int[] values) {
        return (byte) values[MainGame.topIndex(values)];
    }

    public static boolean isLoaded(CachedResource res) {
        if (res != null && res.isLoaded()) {
            return true;
        }
        return false;
    }

    public static Hint getHint(ObjectReader reader, int index) { return asHint(reader.getObject(index)); }
    public static Movable getMovable(ObjectReader reader, int index) { return triggerOf(reader.getObject(index)); }
    public static ShortTable readShortTable(ObjectReader reader, int index) { return asShortTable(reader.getObject(index)); }
    public static Switch getSwitch(ObjectReader reader, int index) { return asSwitch(reader.getObject(index)); }
    public static Sprite readSprite(ObjectReader reader, int index) { return MainGame.asSprite(reader.getObject(index)); }
    public static Group findGroup(ObjectReader reader, int index) { return MainGame.asGroup(reader.getObject(index)); }
    public static TextBuffer getText(ObjectReader reader, int index) { return MainGame.asBuffer(reader.getObject(index)); }
    public static ClipRegion readClip(ObjectReader reader, int index) { return toClip(reader.getObject(index)); }
    /**
     * Masks a with b before MainGame.shift applies c; toSlot uses mask 8191, the low 13 bits, with
     * a shift of 0.
     */
    public static int extractBits(int a, int b, int c) { return MainGame.shift(a & b, c); }
    /**
     * a + b * 8192 + b, that is a + 8193 * b; stageBackgroundId steps by 8193 per stage from
     * 213018, using stage + 1.
     */
    private static int combine(int a, int b) { return a + (b << 13) + b; }
    public static void setByteAt(TextBuffer buf, int value, int index) { buf.set(index, MainGame.fieldIndex(value, (byte) 0)); }
    public static void setShortAt(TextBuffer buf, int value, int index) { buf.set(index, MainGame.fieldIndex(value, (byte) 2)); }
    /**
     * Special cells get 20, all others 100.
     */
    public static int delayFor(short s) {
        if (MainGame.isSpecial(s)) {
            return 20;
        }
        return 100;
    }

    public static int flagOne(int v) {
        if (v == 3) {
            return 1;
        }
        return 0;
    }

    public static boolean hasMask(int a, int b) {
        if ((a & b) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads the int at index from resource 204825; bandOf and inputResult read it per stage.
     */
    public static int readField(int index) { return MainGame.getResource(204825).getInt(0 + index); }
    public static Vector newVectorSized(int a, int b) { return new Vector(a, b); }
    public static void setVecY(int v, short[] ss) { ss[1] = (short) v; }
    public static void setShort0(int v, short[] ss) { ss[0] = (short) v; }
    /**
     * Keeps the low 4 bits, the field where slotIndex places the flags.
     */
    public static byte getTouchIndex(int v) { return (byte) (v >> 0 & 0xf); }
    public static TextBuffer wrapBytes(byte[] bytes) { return new TextBuffer(bytes, 2); }
    public static void setInt1(int v, int[] values) { values[1] = v; }
    /**
     * Ties return b, which holds the same value; max below works the same way.
     */
    public static int min(int a, int b) {
        if (a < b) {
            b = a;
        }
        return b;
    }

    public static int max(int a, int b) {
        if (a > b) {
            b = a;
        }
        return b;
    }

    /**
     * Counts one call through countCall and returns v unchanged; distanceCode, packScale and
     * scheduleWait pass values through it.
     */
    public static int checkedInt(int v) {
        countCall();
        return v;
    }

    /**
     * Java masks an int shift count to 5 bits, so v 32 gives toFixed(1) and v 31 gives
     * toFixed(Integer.MIN_VALUE).
     */
    public static int powerOfTwo(int v) {
        countCall();
        return MainGame.toFixed(1 << v);
    }

    public static int indexOf(Listener2 entry, Vector vector) { return vector.indexOf(entry); }
    public static void removeElementAt(int index, Vector vector) { vector.removeElementAt(index); }
    public static void setSize(int size, Vector vector) { vector.setSize(size); }
    public static void pushScreen(SceneBase screen, Stack stack) { stack.push(screen); }
    public static int stageBackgroundId() { return combine(213018, MainGame.localUnit().stage + 1); }
    public static int toSlot(int v) { return 0 + extractBits(v, 8191, 0) * 1; }
    public static Sprite readSpriteAt(int id, int index) { return readSprite(MainGame.getResource(id), index); }
    public static SoundPlayer readFontAt(int id, int index) { return MainGame.fontAt(MainGame.getResource(id), index); }
    public static void copyStat(Stat from, Stat to) { to.set(from.value); }
    public static int readShort(TextBuffer buf, int index) { return buf.get(MainGame.fieldIndex(index, (byte) 0)); }
    public static int readChar(TextBuffer buf, int index) { return buf.get(MainGame.fieldIndex(index, (byte) 2)); }
    private void playSlot(int slot, int rate, boolean stopAtEnd) { scheduleSlot(slot, rate, stopAtEnd); }
    private void playSlotHeld(int slot, int rate) { scheduleSlotQuiet(slot, rate); }
    public static GameScreen6 newScreen() { return new MenuScreen3(4, 24579, 6050); }
    /**
     * Reads the element at size - 1; for an empty buffer that index is -1.
     */
    public static short lastShort(TextBuffer a) { return MainGame.shortAt(sizeOf(a) - 1, a); }
    public static boolean isValid(int v) {
        if (v >= 0 && v < 9) {
            return true;
        }
        return false;
    }

    public static void applyLayout(ListMenu list, int start, int end) { MainGame.layout(list, start, end, true); }
    public static boolean isSpokeCell(short s) {
        // True only for cells 1..30, the spokes. Negative values also pass.
        if (s != 0 && s < 31) {
            return true;
        }
        return false;
    }

    public static void removeFromQueue(ObjectReader reader, Vector vector) { vector.removeElement(reader); }
    public static void setVecX(short s, short[] ss) { ss[0] = s; }
    public static boolean isNonEmpty(int[] values) { return MainGame.hasItems(values); }
    public static int unpackKey(int[] values) { return values[0]; }
    public static int thirdValue(int[] values) { return values[2]; }
    /**
     * Every fixed-point helper that calls this adds one to the shared Counter.count, so the
     * counter tracks how many such operations ran.
     */
    public static void countCall() { Counter.count++; }
    public static int nextValue(int v) { countCall(); return shiftByBits(205887, v); }
    public static int zero() { countCall(); return MainGame.toFixed(0); }
    public static int size(Vector vector) { return vector.size(); }
    public static Stack newStack() { return new Stack(); }
    public static void popStack(Stack stack) { stack.pop(); }
    public static BufferView parseBuffer(TextBuffer a) { return MainGame.parse(a, false); }
    private static boolean isSmall(int index) {
        if (index < 2) {
            return true;
        }
        return false;
    }

    public static short high16(int v) { return (short) (v >> 16); }
    public static int getWidth(int[] values) { return values[0]; }
    private static TextBuffer newBuffer() { return new TextBuffer(8, 5, 4); }
    public static int sizeOf(TextBuffer a) { return a.size(); }
    public static void selectItem(ListMenu list, int index) { MainGame.select(list, index, (byte) 0); }
    private static int compare(short a, short b) { return blendStep(a, b, false); }
    public static int compareRaw(short a, short b) { return MainGame.blend(a, b, false); }
    public static SaveableTrack getTrack() { return Platform.playerProfile().getDecks(); }
    public static Animation[] createAnimations() { return new Animation[24]; }
    public static short element3(short[] ss) { return ss[3]; }
    public static short keyOf(short[] ss) { return ss[0]; }
    public static short firstOf(short[] ss) { return ss[0]; }
    private static MainGame fetchMenuSystem() { return Platform.menuChannel(); }
    private static MainGame fetchSoundSystem() { return Platform.deviceChannel(); }
    private MainGame menuSystem() { return fetchMenuSystem(); }
    private MainGame soundSystem() { return fetchSoundSystem(); }
    public static int getVecZ(short[] ss) { return ss[2]; }
    public static int getVecY(short[] ss) { return ss[1]; }
    public static Group getGroup() { return MainGame.host().group; }
    private static void flushPending() { MainGame.pending.flush(); }
    public static TextBuffer newBuffer2() { return new TextBuffer(2); }
    /**
     * Clears the turn flags before flushing the pending work.
     */
    public static void updateInput() { MainGame.clearTurnFlags(); flushPending(); }
    public static Widget resolveWidget(Object o) { return (Widget) o; }
    public static short[] clipBounds() { return MainGame.clip.bounds; }
    public static Vector getQueue() { return MainGame.queue(); }
    public static byte[] bufferBytes(TextBuffer a) { return a.chars; }
    public static ContainerNode findContainer(Object o) { return (ContainerNode) o; }
    public static Platform asPlatform() { return MainGame.host(); }
    public static Movable triggerOf(Object o) { return (Movable) o; }
    public static void resetQueue(Stack stack) { popUntil(0, stack); }
    public static ObjectReader readerNow() { return MainGame.getResource(MainGame.currentResourceId()); }
    public static SlotManager getSlotManager() { return Platform.slots(); }
    public static int unsigned(byte value) { return value & 0xff; }
    public static Hint asHint(Object o) { return (Hint) o; }
    public static Switch asSwitch(Object o) { return (Switch) o; }
    public static void clearNode(ContainerNode node) { MainGame.link(node, (ContainerNode) null); }
    public static GameScreen6 newGameScreen() { return new GameScreen6(); }
    public static ListMenu asList(Object o) { return (ListMenu) o; }
    public static ShortTable asShortTable(Object o) { return (ShortTable) o; }
    public static byte[] asBytes(Object o) { return (byte[]) o; }
    public static Controller asController(Object o) { return (Controller) o; }
    public static int[] toIntArray(Object o) { return (int[]) o; }
    public static boolean isBufferValid(TextBuffer a) { return MainGame.isValid(a); }
    public static ContainerNode getSoundRegistry() { return MainGame.containerAt(MainGame.getResource(147474), 18); }
    public static ContainerNode getContainer() { return MainGame.containerAt(MainGame.getResource(147474), 16); }
    public static int plusOne(int v) { return 1 + v; }
    public static boolean hasBit2(int v) { return hasMask(v, 2); }
    public static boolean hasBit8(int v) { return hasMask(v, 8); }
    public static int unsignedByte(byte value) { return value & 0xff; }
    public static int getWidthValue() { return MainGame.toFixed(3932); }
    public static int successor(int v) { return 1 + v; }
    public static int getSize3604() { return MainGame.toFixed(3604); }
    public static Animation[] getAnimations() { return Platform.sequences(); }
    public static short[] newShortPair() { return new short[2]; }
    public static short[] newVec() { return new short[3]; }
    /**
     * The forward rate is toFixed(65536), one in 16.16; reverseRate comes from
     * MainGame.backwardRate. scheduleWait and updateTimer choose between the two.
     */
    private static int forwardRate() { return openCurve(); }
    private static int reverseRate() { return MainGame.backwardRate(); }
    private static void clearMenuOpen() { MainGame.menuOpen = false; }
    private void presetPhase() { phase = 6; }
    /**
     * Moves the unit's selection one step forward or back and wraps it over 0..optionCount-1, so
     * stepping forward from the last option returns to 0. An optionCount of 0 gives wrapIndex a
     * span of 0, which throws; inputPath cycles only with at least two options.
     */
    private void stepSelection(boolean forward) {
        Unit unit = currentUnit();
        int selection = unit.selection;
        int step;
        if (forward) {
            step = 1;
        } else {
            step = -1;
        }
        unit.selection = wrapIndex(selection + step, 0, unit.optionCount - 1);
    }

    private void playSoundOnce(int cue) { playSoundCue(cue, false); }
    /**
     * Moves stepStart earlier by delay, so elapsedTime reads delay right away. startReveal uses
     * 500 so the reveal starts that far in, and startMove uses 1200 to send an already-moved slot
     * into updateMove's late branch at once.
     */
    private void backdateStart(int delay) { MainGame.stepStart = currentTime() - delay; }
    private static boolean alwaysTrue() { return true; }
    private static boolean alwaysFalse() { return false; }
    private void setSystemState(int cue, boolean loop) { soundSystem().startCue(cue, loop); }
    /**
     * A human slot passes value through; an automatic slot gets 2 in an interactive mode and 0
     * otherwise. firstChannelFor bypasses this in mode 11.
     */
    private int slotChannel(int value) {
        int result = 0;
        if (!currentUnit().currentSlot().isAutomatic()) {
            result = value;
        } else if (isInteractive()) {
            result = 2;
        }
        return result;
    }

    private static int identity(int v) { return v; }
    private void endMode(boolean flag) { finishMode(flag); }
    /**
     * Shared first step of most starts. The channels are set from the mode's codes, refreshWait
     * retunes slot 16 by waitEnabled, and markStart restamps stepStart last, so elapsedTime reads
     * zero when the mode's own work begins; a later waitFor backdates from this stamp. Always
     * returns 0, which callers keep as their not-done result unless they finish at once.
     */
    private int runCommonStep() {
        int result = yieldZero();
        setFirstChannel(firstChannelCode());
        setSecondChannel(secondChannelCode());
        refreshWait();
        markStart();
        return result;
    }

    /**
     * Finishes at once: the unit's computed score is stored on its current slot and 1 returns.
     */
    private int startScore() {
        runCommonStep();
        Unit unit = currentUnit();
        int score = unit.computeScore();
        unit.currentSlot().score = score;
        return 1;
    }

    /**
     * Saves first, then sets up the turn only while the game is not over and has more than one
     * unit; otherwise it reports done at once. Setup frames the route, selects the cursor's row in
     * multiplayer, sets MainGame.turnLimit for waitTurnLimit and shows the turn message. The
     * single-player info panel is refreshed in both cases.
     */
    private int startTurn() {
        int result = runCommonStep();
        // A turn starts: the game is saved as it stands, to resume here (SettingsSync.saveGame).
        MainGame.world.settingsSync.saveGame();
        Unit unit = currentUnit();
        PlayerStats stats = unit.currentSlot();
        if (!unit.isOver() && unit.unitCount != 1) {
            GameScreen6 game = MainGame.getGameScreen();
            MainScreen2 board = game.board;
            MeasuredNode layout = board.getTop();
            MessageBox messages = game.messages;
            MainScreen3 view = (MainScreen3) game.view;
            int cursor = unit.cursor;
            unit.pending = false;
            board.content.frameRoute(unit, layout);
            if (unit.isMultiplayer()) {
                game.getMenu().selectRow(cursor);
            }
            // Integer.MAX_VALUE keeps the limit out of reach for a human slot, so only closing the
            // message ends the wait; an automatic slot moves on after 1500 ticks.
            int limit = Integer.MAX_VALUE;
            if (stats.isAutomatic()) {
                limit = 1500;
            }
            MainGame.turnLimit = limit;
            // The message index is the cursor plus 4 when slot 1 is automatic and the cursor alone
            // otherwise: cursor 1 shows entry 5 against an automatic second slot.
            int offset = 0;
            if (unit.statsAt(1).isAutomatic()) {
                offset = 4;
            }
            messages.show(offset + cursor, MainGame.labelFor(cursor));
            view.refresh();
        } else {
            result = 1;
        }
        if (unit.isSinglePlayer()) {
            MenuScreen panel = MainGame.getGameScreen().getInfoPanel();
            panel.showStats(stats);
            panel.updateLevel(stats);
        }
        return result;
    }

    /**
     * Clears MainGame.menuOpen so updateLevelIntro opens the options on its first eligible poll.
     * When the options are locked and the track does not yet have this index set, the menu system
     * is paused; updateLevelIntro unpauses it once the track is set.
     */
    private int startLevelIntro() {
        int result = runCommonStep();
        MainGame.menuOpen = false;
        SaveableTrack track = currentTrack();
        Unit unit = currentUnit();
        int trackIndex = unit.trackIndex();
        MainScreen3 screen = gameView();
        screen.refresh();
        screen.setActive(true);
        if (unit.options.locked && !track.isSet(trackIndex)) {
            menuSystem().setPaused(true);
        }
        if (unit.isSinglePlayer()) {
            MainGame.getGameScreen().getInfoPanel().clear();
        }
        return result;
    }

    /**
     * Always completes at once. A finished game syncs the unit and records the result before
     * saving; a game that is neither finished nor over advances to the next turn; an over but
     * unfinished game does neither.
     */
    private int startTurnEnd() {
        runCommonStep();
        Unit unit = currentUnit();
        unit.options.applied = false;
        if (unit.needsSync()) {
            unit.sync();
        }
        if (unit.finished) {
            Stats records = Platform.playerProfile().record;
            unit.sync();
            if (unit.isMultiplayer()) {
                boolean firstWon;
                // In multiplayer the record keeps only whether the cursor is 0 when the game
                // finishes.
                if (unit.cursor == 0) {
                    firstWon = true;
                } else {
                    firstWon = false;
                }
                records.recordResult(firstWon);
            } else {
                PlayerStats stats = unit.currentSlot();
                PlayerStats source;
                // With an automatic current slot the record comes from slot 0's stats instead.
                if (stats.isAutomatic()) {
                    source = unit.statsAt(0);
                } else {
                    source = stats;
                }
                Stats record = source.record;
                short best = record.best();
                Unit local = MainGame.localUnit();
                int stage = local.stage;
                boolean flagged = MainGame.hasFlag(MainGame.rankOf(record.best(), local.history), 2);
                if (!unit.currentSlot().isAutomatic()) {
                    int previous = records.bestFor(stage);
                    boolean improved;
                    // A lower best counts as an improvement: improved is true when best is below
                    // previous or no previous exists (-1). Example: previous 12 and best 10 set
                    // newRecord; best 12 or 14 clears it. Only a non-automatic current slot
                    // updates it.
                    if (best >= previous && previous != -1) {
                        improved = false;
                    } else {
                        improved = true;
                    }
                    local.newRecord = improved;
                }
                records.submit(stage, best, flagged);
            }
            // The results are kept and the finished game is not.
            MainGame.world.settingsSync.saveGame();
        } else if (!unit.isOver()) {
            unit.advance();
        }
        return 1;
    }

    /**
     * Opens the option view without the cursor; locked options finish the mode at once, otherwise
     * it waits for keys through inputOptions.
     */
    private int startOptions() {
        int result = runCommonStep();
        OptionSet options = currentUnit().options;
        MainScreen3 screen = gameView();
        screen.showCursor(false);
        screen.setActive(true);
        screen.setHighlight(true);
        screen.open();
        if (options.locked) {
            result = 1;
        }
        return result;
    }

    /**
     * Sets busy so updateShip waits for ShipController to finish before releasing the unit; the
     * ship is activated only when the current slot does not own the track index.
     */
    private int startShip() {
        int result = runCommonStep();
        Unit unit = currentUnit();
        ShipController ship = (ShipController) MainGame.getGameScreen().board.getBottom();
        busy = true;
        int trackIndex = unit.trackIndex();
        if (!unit.currentSlot().owns(trackIndex)) {
            ship.activate(trackIndex);
        }
        return result;
    }

    private int startBonus() {
        runCommonStep();
        Unit unit = currentUnit();
        unit.addBonus(unit.currentSlot().bonus());
        return 1;
    }

    /**
     * Never finishes at start; checkPrompt polls until the prompt is confirmed, and finishMode's
     * applyChoice adds the chosen bonus.
     */
    private int startPrompt() {
        runCommonStep();
        promptScreen().show(true);
        MainGame.getGameScreen().view.refresh();
        return 0;
    }

    private int startTimedMenu() {
        // Reuses startMenu for the menu panel start, then clears busy.
        int result = startMenu();
        Unit unit = currentUnit();
        MainGame.getGameScreen().menuPanel.selectIndex(unit.level);
        MainGame.getGameScreen().view.refresh();
        busy = false;
        return result;
    }

    /**
     * Prepares the path choice for mode 4 with autoSelected cleared, so keys, touches and
     * updateAutoSelect act again. A fresh turn places the unit, skips in single player, starts
     * from the first selection and shows the path to its last cell. A resumed turn redraws the
     * same framing but keeps the selection, enters targeting at once and clears refreshPending so
     * updateAutoSelect does not repeat it.
     */
    private int startPathChoice() {
        int result = runCommonStep();
        Unit unit = currentUnit();
        GameScreen6 screen = MainGame.getGameScreen();
        MainScreen2 board = screen.board;
        MeasuredNode layout = board.getTop();
        Stage view = board.getBottom();
        MainScreen3 mainView = (MainScreen3) screen.view;
        RouteScreen controller = board.content;
        StateTable table = unit.table;
        MainGame.autoSelected = false;
        // refreshPending asks updateAutoSelect to redraw the path and enter targeting once the
        // view is ready.
        MainGame.refreshPending = true;
        mainView.showCursor(true);
        mainView.setActive(true);
        if (!unit.isResuming()) {
            unit.place(layout);
            if (unit.isSinglePlayer()) {
                unit.skip();
            }
            unit.selection = unit.firstSelection();
            view.clearSlots();
            controller.frameChoices(unit, view, layout);
            short last = lastShort(unit.path());
            mainView.clearPath();
            mainView.showPath(table, last, unit);
            mainView.setLevel(unit.level);
        } else {
            view.clearSlots();
            controller.frameChoices(unit, view, layout);
            short last = lastShort(unit.path());
            mainView.clearPath();
            mainView.showPath(table, last, unit);
            beginTargeting();
            MainGame.refreshPending = false;
        }
        view.redrawAll(unit);
        return result;
    }

    /**
     * Marks no command pending by setting commandTime to -1, selects the unit's level in the menu
     * panel and starts timer slot 24 forward; inputMenu confirms only while 24 runs, and
     * resetTimers then starts 25 for updateCommand.
     */
    private int startMenu() {
        int result = runCommonStep();
        MainGame.commandTime = -1;
        GameScreen6 screen = MainGame.getGameScreen();
        MenuPanel panel = screen.menuPanel;
        panel.selectIndex(currentUnit().level);
        SlotManager slotManager = slots();
        panel.setActive(true);
        slotManager.startTimer(24, forwardRate());
        screen.view.refresh();
        return result;
    }

    /**
     * Backdates by 500 and sets MainGame.revealIndex to the last unit, then places every unit at
     * the hub in reverse order: with three units, index 2 gets order 0, index 1 order 1 and index
     * 0 order 2. Each is drawn as at 500 ticks, the backdated elapsed time, and updateReveal
     * carries the animation on.
     */
    private int startReveal() {
        int result = runCommonStep();
        Unit unit = currentUnit();
        int last = unit.unitCount - 1;
        GameScreen6 screen = MainGame.getGameScreen();
        Stage view = screen.board.getBottom();
        screen.header.setActive(false);
        screen.view.refresh();
        waitFor(500);
        MainGame.revealIndex = last;
        for (int index = last; index >= 0; index--) {
            PlayerStats stats = unit.statsAt(index);
            int order = last - index;
            stats.setOrder(order);
            stats.moveTo(hubCell(), stats.position, order);
            view.drawClamped(stats, MainGame.slotPosition(index), 500, 5, 1000);
        }
        view.updateMatching(hubCell(), true, unit);
        return result;
    }

    private int startExtension() {
        runCommonStep();
        MainGame.localUnit().extended = true;
        return 1;
    }

    /**
     * Runs startOptions for the common step and the option view, so it finishes at once when the
     * options are locked, then brings the unit's level and the main screen's page in line with the
     * current level.
     */
    private int startLevelTimer() {
        int result = startOptions();
        Unit unit = MainGame.localUnit();
        MainScreen screen = mainScreen();
        int level = MainGame.localUnit().currentLevel();
        unit.level = level;
        screen.setPage(level);
        screen.loadState();
        MainGame.getGameScreen().getInfoPanel().clear();
        return result;
    }

    /**
     * A single player on stage 24 whose stats can use 10 sees message 12 with channels 8 and 11;
     * inputResult's prompt branch then consumes the 10 and opens the results. Everyone else gets
     * the results overlay straight away.
     */
    private int startGameOver() {
        int result = runCommonStep();
        Unit unit = currentUnit();
        int eligible = 0;
        if (unit.isSinglePlayer()) {
            PlayerStats stats = MainGame.localStats();
            if (unit.stage == 24 && stats.canUse(unit, 10)) {
                eligible = 1;
            } else {
                eligible = 0;
            }
        }
        if (eligible != 0) {
            MessageBox messages = MainGame.getGameScreen().messages;
            setFirstChannel(8);
            setSecondChannel(11);
            messages.showMessage(12);
        } else {
            showResults();
        }
        return result;
    }

    /**
     * Frames the current cell and then the hub, and turns the header off. A single player also
     * sees entry 99 of resource 188439 with the stage number, counted from 1, formatted into it.
     */
    private int startStageMessage() {
        int result = runCommonStep();
        Unit unit = currentUnit();
        StateTable table = unit.table;
        GameScreen6 screen = MainGame.getGameScreen();
        MainScreen2 board = screen.board;
        Stage view = board.getBottom();
        MeasuredNode layout = board.getTop();
        Header header = screen.header;
        RouteScreen controller = board.content;
        controller.frameCell(table.current(), unit, layout, false);
        controller.frameCell(hubCell(), unit, layout, true);
        view.updateMatching(hubCell(), false, unit);
        screen.header.setActive(false);
        header.setActive(false);
        header.setHighlighted(false);
        screen.view.refresh();
        if (unit.isSinglePlayer()) {
            TextBuffer text = new TextBuffer(getText(MainGame.getResource(188439), 99), 2);
            MainGame.format(text, 0, new TextBuffer(MainGame.localUnit().stage + 1, 2));
            screen.messages.showText(text);
        }
        return result;
    }

    private static int yieldZero() { return 0; }
    /**
     * Applies the local unit's phase effect and plays slot 31 without stopping at the end;
     * updateChoice waits for 31 to finish.
     */
    private int startChoice() {
        int result = runCommonStep();
        MenuScreen.applyEffect(MainGame.localUnit().phaseCode(), false);
        playSlotHeld(31, forwardRate());
        return result;
    }

    private int startInstant() {
        runCommonStep();
        return 1;
    }

    /**
     * startScore already stores a computed score and runs the common step once; this computes and
     * stores it a second time.
     */
    private int startScoreAgain() {
        startScore();
        Unit unit = currentUnit();
        int score = unit.computeScore();
        unit.currentSlot().score = score;
        return 1;
    }

    private int startResume() {
        runCommonStep();
        Unit unit = currentUnit();
        unit.resumed = true;
        unit.options.size = 2;
        return 1;
    }

    /**
     * Clears MainGame.moveDone so updateMove draws the move. When the slot has already moved,
     * waitFor(1200) backdates the start and moveDone is set at once, so updateMove skips drawing
     * and takes its late branch on the first poll.
     */
    private int startMove() {
        int result = runCommonStep();
        MainGame.moveDone = false;
        Unit unit = currentUnit();
        PlayerStats stats = unit.currentSlot();
        MainScreen3 view = (MainScreen3) MainGame.getGameScreen().view;
        view.showPath(unit.table, stats.cell, unit);
        view.setActive(true);
        view.showTarget();
        if (stats.hasMoved()) {
            waitFor(1200);
            MainGame.moveDone = true;
        }
        return result;
    }

    /**
     * An undecided unit rolls the chance and stores the result; a decided one takes isOver as the
     * result. The result picks which of slots 12 and 13 starts and which stops: a win starts 12
     * and stops 13. slotsIdle then waits until neither runs.
     */
    private int startOutcome() {
        int result = runCommonStep();
        Unit unit = currentUnit();
        MainScreen3 view = (MainScreen3) MainGame.getGameScreen().view;
        PlayerStats stats = unit.currentSlot();
        SlotManager slotManager = slots();
        view.showPath(unit.table, stats.cell, unit);
        view.setActive(true);
        view.showTarget();
        boolean won = unit.isOver();
        if (!unit.isDecided()) {
            won = rollChance(stats);
            unit.setResult(won);
        }
        view.setOutcome(won);
        int startSlot = 13;
        int stopSlot = 12;
        if (won) {
            startSlot = 12;
            stopSlot = 13;
        }
        slotManager.start(startSlot, forwardRate(), true);
        slotManager.stop(stopSlot);
        return result;
    }

    /**
     * Plays slot 32 without stopping at the end; updateTimer swaps it for slot 31 at the reverse
     * rate once 32 finishes.
     */
    private int startChoiceReveal() {
        int result = runCommonStep();
        Unit unit = MainGame.localUnit();
        MenuScreen.applyEffect(unit.phaseCode(), true);
        MenuScreen.applyEffect(unit.phaseCode(), true);
        playSlotHeld(32, forwardRate());
        return result;
    }

    /**
     * A pending unit that can continue gets phase 2 and has pending cleared; otherwise phase is 0.
     * countDown lowers phase each poll and finishes once it drops below zero: phase 0 ends on the
     * first poll, phase 2 on the third.
     */
    private int startCountDown() {
        runCommonStep();
        Unit unit = currentUnit();
        int resume;
        if (unit.pending && unit.canContinue()) {
            resume = 1;
        } else {
            resume = 0;
        }
        if (resume != 0) {
            unit.pending = false;
        }
        int nextPhase;
        if (resume != 0) {
            nextPhase = 2;
        } else {
            nextPhase = 0;
        }
        phase = nextPhase;
        return 0;
    }

    private int startInfoDismiss() {
        int result = runCommonStep();
        MainGame.getGameScreen().getInfoPanel().dismiss();
        MenuScreen.applyEffect(MainGame.localUnit().phaseCode(), false);
        return result;
    }

    /**
     * Moves the slot behind the others on its cell; only when its order really changed does it
     * retune the wait slot backward and play slot 14, which reorderDone waits for.
     */
    private int startReorder() {
        runCommonStep();
        Unit unit = currentUnit();
        int cursor = unit.cursor;
        if (shiftOrderWrap(unit.statsAt(cursor), cursor, unit, MainGame.getGameScreen().board.getBottom())) {
            updateWait(false);
            playSlot(14, forwardRate(), true);
        }
        return 0;
    }

    /**
     * Moves the slot to the next free item when that differs from its position, and reports done
     * when it is already there. It calls startMove, which supplies the common step, instead of
     * calling runCommonStep itself.
     */
    private int startMoveToFree() {
        int done = 0;
        Unit unit = currentUnit();
        short item = pendingItem();
        PlayerStats stats = unit.currentSlot();
        if (item != stats.position) {
            stats.moveTo(item, item, unit.countOf(item));
        } else {
            done = 1;
        }
        startMove();
        return done;
    }

    /**
     * Shows the result view; multiplayer hides the cursor, single player clears the info panel.
     * With time up, timer slot 13 starts and is paused at once. Otherwise the view's active state
     * follows options.answer, a single player still in the game turns to page 1, and timer slot 13
     * starts, or slot 12 together with slot 22 when the game is over; updateResult follows on.
     */
    private int startResult() {
        int result = runCommonStep();
        Unit unit = currentUnit();
        OptionSet options = unit.options;
        MainScreen3 screen = gameView();
        SlotManager slotManager = slots();
        screen.setActive(true);
        screen.setLevel(unit.level);
        screen.setHighlight(true);
        if (unit.isMultiplayer()) {
            screen.showCursor(false);
        } else {
            MainGame.getGameScreen().getInfoPanel().clear();
        }
        if (unit.isTimeUp()) {
            slotManager.startTimer(13, forwardRate());
            slotManager.pause(13);
        } else {
            screen.setActive(options.answer);
            if (unit.isSinglePlayer() && !unit.isOver()) {
                MainGame.getGameScreen().getMainScreen().setPage(1);
            }
            int slot = 13;
            if (unit.isOver()) {
                slot = 12;
                slotManager.start(22, forwardRate(), true);
            }
            slotManager.startTimer(slot, forwardRate());
        }
        return result;
    }

    private void vibrateDevice(int ms) { soundSystem().vibrateFor(ms); }
    private static int groupTicks() { return getGroup().timer; }
    private static int defaultSecondChannel() { return 11; }
    private static int commandSecondChannel() { return 5; }
    /**
     * Queries key -36 but ignores the answer, returning 0 so handleInput counts key 5 as handled.
     */
    private int pollShortcut() {
        isPressed(-36);
        return 0;
    }

    private void scheduleSlot(int slot, int rate, boolean stopAtEnd) { slots().start(slot, rate, stopAtEnd); }
    private static boolean overlayVisible() { return MainGame.getGameScreen().overlay.visible; }
    private static int idleResult() { return 0; }
    /**
     * Closes the current message once the turn limit is reached or no message is showing;
     * advanceMessage reports done only when no further message waits.
     */
    private int waitTurnLimit() { int result = idleResult(); if (elapsedTime() >= MainGame.turnLimit || !MainGame.getGameScreen().messages.isShowing()) { result = advanceMessage(); } return result; }
    /**
     * A poll with the menu closed and the options either unlocked or already on the track marks
     * the menu open, unpauses, applies the track's options when locked, and shows them. Later
     * polls wait for the screen: while it is ready and neither animating nor done it is shown
     * without cursor or highlight; once done the mode ends at once in multiplayer, or after 1250
     * ticks otherwise.
     */
    private int updateLevelIntro() { int done = 0; SaveableTrack track = currentTrack(); MainScreen3 screen = gameView(); Unit unit = currentUnit(); int trackIndex = unit.trackIndex(); OptionSet options = unit.options; if (!MainGame.menuOpen && (!options.locked || track.isSet(trackIndex))) { MainGame.menuOpen = true; menuSystem().setPaused(false); if (options.locked) { track.apply(options, trackIndex); options.reset(); options.applied = true; } screen.showOptions(options); } else if (MainGame.menuOpen && (screen.isReady() || screen.isDone())) { if (!screen.isAnimating() && !screen.isDone()) { screen.showCursor(false); screen.setActive(true); screen.setHighlight(false); } else if (screen.isDone() && (currentUnit().isMultiplayer() || elapsedTime() >= 1250)) { done = 1; } } return done; }
    private static int notDone() { return 0; }
    /**
     * Three cases in order: while busy it waits for ShipController to stop and then releases the
     * unit; an automatic slot ends the mode after 1500 ticks; a human slot with no message showing
     * gets the remaining-budget message with channel 8. A human slot never ends the mode here.
     */
    private int updateShip() {
        int done = 0;
        Unit unit = currentUnit();
        GameScreen6 game = MainGame.getGameScreen();
        ShipController ship = (ShipController) game.board.getBottom();
        if (busy) {
            if (!ShipController.isBusy()) {
                busy = false;
                releaseUnitWrap(unit, game, ship);
            }
        } else if (unit.currentSlot().isAutomatic()) {
            if (elapsedTime() > 1500) {
                done = 1;
            }
        } else if (!game.messages.isShowing()) {
            updateWait(true);
            setFirstChannel(8);
            showRemaining();
        }
        return done;
    }

    private int checkPrompt() { int done = 0; if (promptScreen().isConfirmed()) { done = 1; } return done; }
    /**
     * Runs updateCommand, and once 750 ticks pass confirms the menu a single time, using busy as
     * the once flag.
     */
    private int updateCommandDelayed() {
        int result = updateCommand();
        if (elapsedTime() >= 750 && !busy) {
            busy = true;
            confirmMenu();
        }
        return result;
    }

    /**
     * The pending path refresh waits until the view is ready and runs once. An automatic slot
     * picks its target after 1000 ticks; chooseTarget sets autoSelected, which stops a second pick
     * and further path keys or touches.
     */
    private int updateAutoSelect() {
        int result = 0;
        Unit unit = currentUnit();
        MainScreen3 view = (MainScreen3) MainGame.getGameScreen().view;
        if (MainGame.refreshPending && view.isReady()) {
            refreshPath();
            beginTargeting();
            MainGame.refreshPending = false;
        }
        if (!MainGame.autoSelected && unit.currentSlot().isAutomatic() && elapsedTime() > 1000) {
            result = selectTarget();
        }
        return result;
    }

    /**
     * When timer slot 25 finishes it is cancelled and commandTime is stamped; the mode ends once
     * more than 500 ticks have passed since that stamp.
     */
    private int updateCommand() {
        int done = 0;
        SlotManager slotManager = slots();
        if (slotManager.isFinished(25)) {
            slotManager.cancel(25);
            startCommand();
        }
        if (hasPendingAction() && timeoutElapsed()) {
            done = 1;
        }
        return done;
    }

    /**
     * Draws units from the last down to revealIndex, each 150 ticks behind the next higher index.
     * delay and finished are left from the lowest index drawn; once that delay passes 650, one
     * more unit is admitted. Example with three units at elapsed 800 and revealIndex 2: only index
     * 2 is drawn, with delay 800, so revealIndex drops to 1. The mode ends when index 0 has been
     * admitted and its draw reports finished, and the header then turns on.
     */
    private int updateReveal() {
        int done = 0;
        GameScreen6 screen = MainGame.getGameScreen();
        Stage view = screen.board.getBottom();
        Unit unit = currentUnit();
        boolean finished = false;
        int elapsed = elapsedTime();
        int last = unit.unitCount - 1;
        int delay = 0;
        int first = MainGame.revealIndex;
        for (int index = last; index >= first; index--) {
            PlayerStats stats = unit.statsAt(index);
            delay = elapsed - (last - index) * 150;
            finished = view.drawClamped(stats, MainGame.slotPosition(index), delay, 5, 1000);
            if (finished) {
                stats.finishMove();
            }
        }
        if (first > 0 && delay > 650) {
            first = --MainGame.revealIndex;
        }
        if (first == 0 && finished) {
            Header header = screen.header;
            header.setHighlighted(true);
            header.setActive(true);
            done = 1;
        }
        return done;
    }

    /**
     * applyElapsed adds the time since the last stamp to the unit and restamps. Time up settles as
     * a failure and finishes. Otherwise a change of level restarts the level timer slot at the
     * unit's elapsed time modulo its cycle: slot 28 over 2000, or slot 29 over 4000 when extended;
     * elapsed 4500 starts slot 28 at 500.
     */
    private int updateLevelTimer() {
        int result = notDone();
        applyElapsed();
        Unit unit = MainGame.localUnit();
        SlotManager slotManager = slots();
        if (unit.isTimeUp()) {
            settle(false);
            result = 1;
        } else {
            MainScreen screen = mainScreen();
            int elapsed = unit.elapsed;
            boolean extended = unit.extended;
            int level = MainGame.localUnit().currentLevel();
            unit.level = level;
            if (phase != level) {
                phase = level;
                int offset = elapsed % 2000;
                int slot = 28;
                if (extended) {
                    offset = elapsed % 4000;
                    slot = 29;
                }
                slotManager.startAt(slot, forwardRate(), offset);
                slotManager.start(22, forwardRate(), true);
                screen.setPage(level);
            }
        }
        return result;
    }

    /**
     * Resets the overlay layout when slot 20 has finished and never reports done, so mode 11 does
     * not end through polling.
     */
    private static int checkOverlay() {
        if (getSlotManager().isFinished(20)) {
            MainGame.getGameScreen().overlay.resetLayout();
        }
        return 0;
    }

    /**
     * Waits for the route view to complete, then in multiplayer or after 2200 ticks shows the
     * message for pickCode's code when the local stats can use it and no prompt is open. Without a
     * prompt the box is closed, and the mode ends once nothing is showing.
     */
    private int updateMessage() {
        int done = 0;
        GameScreen6 screen = MainGame.getGameScreen();
        if (screen.board.content.isComplete() && (currentUnit().isMultiplayer() || elapsedTime() >= 2200)) {
            MessageBox messages = screen.messages;
            Unit unit = currentUnit();
            int code = pickCode();
            if (MainGame.localStats().canUse(unit, code) && !messages.hasPrompt()) {
                updateWait(true);
                setFirstChannel(8);
                showMessageFor(code);
            }
            if (!messages.hasPrompt()) {
                messages.setOpen(false);
            }
            if (!messages.isShowing()) {
                done = 1;
            }
        }
        return done;
    }

    /**
     * After slot 31 finishes, shows the code's message when it is usable and no message is
     * visible; an unusable code ends the mode.
     */
    private int updateChoice() { int done = 0; if (slotDone(31)) { int code = pickCode(); if (MainGame.localStats().canUse(currentUnit(), code)) { if (!MainGame.getGameScreen().messages.visible) { setFirstChannel(8); showMessageFor(code); } } else { done = 1; } } return done; }
    /**
     * After 375 ticks and a complete route the camera frames the slot's cell. While the move is
     * not done each poll draws it; the first finished draw sets moveDone, finishes the move and,
     * for a single player in phase 1 or 3..9, refreshes the cursor and plays slot 30 unless this
     * is a replay not yet over. From 1200 ticks the turn ends and either a usable code's message
     * is shown or, on a poll that framed the cell, the mode ends.
     */
    private int updateMove() {
        int done = 0;
        Unit unit = currentUnit();
        PlayerStats stats = unit.currentSlot();
        GameScreen6 screen = MainGame.getGameScreen();
        MainScreen2 board = screen.board;
        Stage view = board.getBottom();
        int elapsed = elapsedTime();
        RouteScreen controller = board.content;
        int focused = 0;
        if (elapsedTime() > 375 && controller.isComplete()) {
            MeasuredNode layout = board.getTop();
            controller.frameCell(stats.cell, unit, layout);
            focused = 1;
        }
        if (!MainGame.moveDone && view.drawClampedDefault(stats, unit.cursor, elapsed)) {
            MainGame.moveDone = true;
            stats.finishMove();
            if (unit.isSinglePlayer()) {
                int code = MainGame.localUnit().phaseCode();
                if ((inRange3to9(code) || code == 1) && (!unit.isReplay() || unit.isOver())) {
                    view.refreshCursor();
                    playSlot(30, forwardRate(), true);
                }
            }
        } else if (elapsed >= 1200) {
            unit.endTurn();
            int code = pickCode();
            if (MainGame.localStats().canUse(unit, code)) {
                if (!screen.messages.visible) {
                    updateWait(true);
                    setFirstChannel(8);
                    showMessageFor(code);
                }
            } else if (focused != 0) {
                if (unit.table.contains(stats.cell)) {
                    screen.view.refresh();
                }
                done = 1;
            }
        }
        return done;
    }

    private int slotsIdle() { int done = 0; if (!SlotManager.isRunning(12) && !SlotManager.isRunning(13)) { done = 1; } return done; }
    /**
     * Once slot 32 finishes it is replaced by slot 31 at the reverse rate starting 1000 in; the
     * mode ends when 31 finishes.
     */
    private int updateTimer() { int done = 0; SlotManager slotManager = getSlotManager(); if (SlotManager.isRunning(32) && slotManager.isFinished(32)) { slotManager.cancel(32); slotManager.startAt(31, reverseRate(), 1000); } if (slotManager.isFinished(31)) { done = 1; } return done; }
    private int countDown() { int done = 0; int remaining = phase - 1; phase = remaining; if (remaining < 0) { done = 1; } return done; }
    private int delayElapsed() { int done = 0; if (elapsedTime() > 1375) { done = 1; } return done; }
    private int reorderDone() { int done = 0; if (!SlotManager.isRunning(14)) { done = 1; } return done; }
    /**
     * Waits for the game to be over or slot 13 to finish, then starts slot 12; when 12 finishes
     * the view is closed, and the mode ends once the view reports closed.
     */
    private int updateResult() {
        int done = 0;
        SlotManager slotManager = slots();
        boolean over = currentUnit().isOver();
        MainScreen3 screen = gameView();
        if (over || slotManager.isFinished(13)) {
            if (!SlotManager.isRunning(12)) {
                slotManager.startTimer(12, forwardRate());
            } else if (slotManager.isFinished(12)) {
                if (!screen.isAnimating() && !screen.isClosed()) {
                    screen.close(false);
                }
                if (screen.isClosed()) {
                    screen.setActive(false);
                    screen.hide();
                    done = 1;
                }
            }
        }
        return done;
    }

    /**
     * Runs the mode's start and reports whether it finished at once; startMode is the public name
     * for the same call.
     */
    public final boolean isComplete() { if (runCurrentMode() == 1) { return true; } return false; }
    private static MainScreen3 fetchGameView() { return (MainScreen3) MainGame.getGameScreen().view; }
    private void scheduleSlotQuiet(int slot, int rate) { playSlot(slot, rate, false); }
    private void enterTargetMode() { setFirstChannel(1); fetchGameView().showTarget(); }
    /**
     * Sets wait slot 16 to the forward or reverse rate. Nothing happens when the slot already has
     * that rate; otherwise a running slot is retuned in place and a stopped one is started.
     */
    private void scheduleWait(boolean flag) {
        SlotManager slotManager = slots();
        int rate;
        if (flag) {
            rate = forwardRate();
        } else {
            rate = reverseRate();
        }
        int checked = checkedInt(rate);
        if (!MainGame.sameTime(checkedInt(SlotManager.rateOf(16)), checked)) {
            if (SlotManager.isRunning(16)) {
                SlotManager.setRate(16, checked);
            } else {
                slotManager.start(16, checked, true);
            }
        }
    }

    /**
     * A key 5 that the mode does not take falls back to pollShortcut, which returns 0, so it
     * counts as handled.
     */
    private int handleInput(int key) { int result = dispatchInput(key); if (result == 2 && key == 5) { result = fallbackResult(); } return result; }
    private boolean usesWait() { return waitEnabled(); }
    private static MainScreen4 fetchPromptScreen() { return MainGame.getGameScreen().prompt; }
    private int sinceStart() { return currentTime() - MainGame.stepStart; }
    /**
     * Compares the answer shown in the view with the options' answer, settles the unit with that
     * result, plays cue 2 for a correct answer and vibrates for 500 on a touch device for a wrong
     * one. Always reports done.
     */
    private int applySelection() {
        Unit unit = currentUnit();
        OptionSet options = unit.options;
        boolean correct;
        if (gameView().currentAnswer() == options.answer) {
            correct = true;
        } else {
            correct = false;
        }
        settle(correct);
        int cue = -1;
        if (correct) {
            // Both branches choose cue 2.
            if (!unit.canAct(unit.currentSlot())) {
                cue = 2;
            } else {
                cue = 2;
            }
        } else if (InputHelper.isTouch()) {
            vibrateFor(500);
        }
        if (cue != -1) {
            playSound(cue);
        }
        return 1;
    }

    private void applySecondChannel(int code) { getChannel().setValue(1, code); }
    /**
     * Shows the unit's limit minus the slot's cost, floored at zero: limit 10 and cost 12 show 0.
     */
    private void showRemainingBudget() {
        Unit unit = currentUnit();
        MessageBox messages = MainGame.getGameScreen().messages;
        int remaining = max(0, unit.limit - unit.currentSlot().costFor(unit));
        messages.showCount(unit.trackIndex(), remaining);
    }

    private static ChannelPair fetchChannel() { return MainGame.controls().ai; }
    /**
     * Adds the time since the stamp to the unit and restamps, so repeated calls add each interval
     * once.
     */
    private void recordElapsed() { currentUnit().addTime(elapsedTime()); markStart(); }
    private static int currentTicks() { return getGroup().timer; }
    private void resyncBoard() {
        Unit unit = currentUnit();
        MainScreen2 board = MainGame.getGameScreen().board;
        MeasuredNode layout = board.getTop();
        Stage view = board.getBottom();
        refreshGameView();
        view.clearSlots();
        board.content.frameChoices(unit, view, layout);
    }

    private static void markUnit(boolean flag) { currentUnit().setResult(flag); }
    /**
     * Records the result, then finishes the level timer slot, 29 when the local unit's time limit
     * is 24000 and 28 otherwise, and restarts slot 22.
     */
    private void settleAndStopTimer(boolean flag) {
        markUnit(flag);
        Unit unit = MainGame.localUnit();
        int slot = 28;
        if (unit.timeLimit() == 24000) {
            slot = 29;
        }
        SlotManager slotManager = getSlotManager();
        slotManager.finish(slot);
        slotManager.restart(22);
    }

    /**
     * Starts from the slot's position and, when the inventory holds it, takes the inventory's next
     * value after it.
     */
    private short nextFreeItem() { Unit unit = MainGame.localUnit(); short item = unit.currentSlot().position; if (unit.inventory().containsValue(item)) { item = unit.inventory().nextValue(item, true); } return item; }
    private static void populateOverlay() { MainGame.getGameScreen().overlay.populate(); }
    private void syncWaitFlag() { updateWait(waitFlag()); }
    private static SlotManager fetchSlots() { return getSlotManager(); }
    private static void cancelTurn() { MainScreen2 board = MainGame.getGameScreen().board; currentUnit().cancel(); board.getBottom().setPlaying(true); }
    private void applyChoice(boolean flag) { MainScreen4 prompt = promptScreen(); currentUnit().addBonus(prompt.choice()); }
    private void closeMenus() { closeMenuPanel(); }
    /**
     * Stops the board view; unless flag is set, the unit's path is added to the slot's moves and
     * logged with the cursor in the local record before the turn ends.
     */
    private static void endMove(boolean flag) {
        MainGame.getGameScreen().board.getBottom().stop();
        if (!flag) {
            Unit unit = currentUnit();
            unit.currentSlot().moves.add(unit.path());
            MainGame.localStats().record.log(unit.path(), unit.cursor);
            unit.endTurn();
        }
    }

    /**
     * Stops timer slots 25 and 24 and hides the menu panel; finishMode runs it on leaving mode 14,
     * and through closeMenus on leaving mode 19.
     */
    private void closeMenuPanel() { Widget panel = MainGame.getGameScreen().menuPanel; SlotManager slotManager = slots(); slotManager.stop(25); slotManager.stop(24); panel.setActive(false); }
    private void showLevelInfo(boolean flag) { PlayerStats stats = currentUnit().currentSlot(); MenuScreen panel = MainGame.getGameScreen().getInfoPanel(); MainScreen screen = mainScreen(); panel.showStats(stats); panel.updateLevel(stats); applyElapsed(); screen.show(); }
    private static void closeMessage(boolean flag) { MessageBox messages = MainGame.getGameScreen().messages; if (messages.isShowing()) { messages.setOpen(false); } }
    private void cancelChoiceSlot() { cancelSlot(31); }
    /**
     * Adds 2 to the current slot's score unless flag is set.
     */
    private static void addBonusScore(boolean flag) { if (!flag) { currentUnit().currentSlot().score += 2; } }
    /**
     * Cancels slots 12 and 13, then refreshes the view before hiding it.
     */
    private void closeResult() { SlotManager slotManager = slots(); slotManager.cancel(12); slotManager.cancel(13); MainScreen3 view = (MainScreen3) MainGame.getGameScreen().view; view.refresh(); view.hide(); }
    private static void cancelTimers() { SlotManager slotManager = getSlotManager(); slotManager.cancel(32); slotManager.cancel(31); }
    private static void freezeBoard() { MainGame.getGameScreen().board.getBottom().setPlaying(true); }
    private void syncScore(boolean flag) { Unit unit = MainGame.localUnit(); unit.currentSlot().score = unit.currentLevel(); }
    /**
     * Stops slots 12 and 13 and finishes animation sequence 15.
     */
    private void stopResult() { SlotManager slotManager = slots(); slotManager.stop(12); slotManager.stop(13); MainGame.sequenceAt(15, getAnimations()).finish(); }
    private static void hideOverlay() { MainGame.getGameScreen().overlay.hide(); }
    private static boolean trueValue() { return true; }
    private static boolean falseValue() { return false; }
    /**
     * Closes the message box and reports done only when no further message waits.
     */
    private int dismissMessage() {
        int done = 0;
        MessageBox messages = MainGame.getGameScreen().messages;
        messages.setOpen(false);
        if (!messages.hasMore()) {
            done = 1;
        }
        return done;
    }

    private void showCurrentPath() { MainScreen3 view = (MainScreen3) MainGame.getGameScreen().view; Unit unit = currentUnit(); view.showPath(unit.table, lastShort(unit.path()), unit); view.setActive(true); }
    private boolean pendingFlag() { return pendingState(); }
    private static int unhandledResult() { return 2; }
    private int inputDismiss(int key) {
        int result = 2;
        if (key == 4) {
            result = advanceMessage();
        }
        return result;
    }

    /**
     * Keys 3 and 2 move to the next and previous option with wrap-around, 4 confirms the current
     * one, and 6, 7 and 8 pick option 0, 1 or 2 directly and confirm it. Example: three options at
     * index 2, key 3 wraps to 0. Key 8 with fewer than three options does nothing but still
     * returns 0. Other keys, or any key while the screen refuses input or the options are locked,
     * return 2.
     */
    private int inputOptions(int key) {
        int result = 0;
        MainScreen3 screen = gameView();
        OptionSet options = currentUnit().options;
        int current = options.index;
        int target = current;
        int lastIndex = options.size - 1;
        int confirm = 0;
        if (MainScreen3.acceptsInput() && !options.locked) {
            if (key == 3) {
                target = wrapIndex(current + 1, 0, lastIndex);
            } else if (key == 2) {
                target = wrapIndex(current - 1, 0, lastIndex);
            } else if (key != 6 && key != 7 && key != 8) {
                if (key == 4) {
                    confirm = 1;
                } else {
                    result = 2;
                }
            } else if (key != 8 || lastIndex >= 2) {
                target = key - 6;
                confirm = 1;
            }
        } else {
            result = 2;
        }
        // The view is updated only when the index moved, before any confirmation reads the answer
        // from it.
        if (current != target) {
            options.index = target;
            screen.selectOption(target, options);
        }
        if (confirm != 0) {
            result = confirmSelection();
        }
        return result;
    }

    /**
     * Closes a showing message on key 4 and returns 1; every other case returns 2.
     */
    private int inputMessage(int key) {
        int result = 2;
        MessageBox messages = MainGame.getGameScreen().messages;
        if (key == 4 && messages.isShowing()) {
            messages.setOpen(false);
            result = 1;
        }
        if (result != 2) {
            return result;
        }
        return unhandledResult();
    }

    private int inputPrompt(int key) {
        int result = 2;
        Widget prompt = promptScreen();
        if (key == 4 && prompt.visible) {
            promptScreen().show(false);
            result = 0;
        }
        return result;
    }

    /**
     * Keys are ignored for an automatic slot or after a target was picked. With at least two
     * options, keys 1 and 3 cycle forward and 0 and 2 backward, and the new selection is shown;
     * key 4 picks the target.
     */
    private int inputPath(int key) {
        int result = 2;
        int single;
        if (currentUnit().optionCount <= 1) {
            single = 1;
        } else {
            single = 0;
        }
        int locked;
        if (!currentUnit().currentSlot().isAutomatic() && !MainGame.autoSelected) {
            locked = 0;
        } else {
            locked = 1;
        }
        if (locked == 0) {
            if (single == 0 && (key == 2 || key == 0 || key == 3 || key == 1)) {
                boolean forward;
                if (key != 3 && key != 1) {
                    forward = false;
                } else {
                    forward = true;
                }
                cycleSelection(forward);
                showSelection();
                result = 0;
            }
            if (key == 4) {
                result = selectTarget();
            }
        }
        return result;
    }

    /**
     * Key 4 is always consumed, but confirms only while timer slot 24 runs; resetTimers stops 24,
     * so a later press confirms again only if 24 runs again.
     */
    private int inputMenu(int key) {
        int result = 2;
        if (key == 4) {
            if (SlotManager.isRunning(24)) {
                confirmMenu();
            }
            result = 0;
        }
        return result;
    }

    /**
     * Two cases. With the results prompt open, key 4 consumes 10 from the local stats, closes the
     * prompt, resets both channels and shows the results. With the results overlay open, keys 4
     * and 5 hide it: 4 configures the next round for a single player and restarts the unit,
     * signalling -86; 5 turns the menu off, signalling -32.
     */
    private int inputResult(int key) {
        int result = 2;
        GameScreen6 game = MainGame.getGameScreen();
        Unit unit = currentUnit();
        MessageBox messages = game.messages;
        if (key == 4 && messages.hasPrompt()) {
            result = 0;
            MainGame.localStats().consume(10);
            messages.setOpen(false);
            setFirstChannel(firstChannelCode());
            setSecondChannel(secondChannelCode());
            showResults();
        } else if ((key == 4 || key == 5) && isModalOpen()) {
            int signal = -32;
            hideResults();
            if (key == 4) {
                if (unit.isSinglePlayer()) {
                    Unit local = MainGame.localUnit();
                    int stage = local.stage;
                    // A result with flag 2 moves to the next stage, wrapping 24 back to 0;
                    // otherwise the same stage is played again. Classic settings fix both values
                    // at 6, other settings take the latest record's minimum and maximum, and
                    // readField gives the stage's par.
                    if (MainGame.hasFlag(MainGame.resultRank(), 2)) {
                        stage = wrapIndex(local.stage + 1, 0, 24);
                    }
                    Stats latest = MainGame.localStats().record.latest();
                    boolean classic = MainGame.settings().classic;
                    int lowValue;
                    if (classic) {
                        lowValue = 6;
                    } else {
                        lowValue = latest.minValue();
                    }
                    int highValue;
                    if (classic) {
                        highValue = 6;
                    } else {
                        highValue = latest.maxValue();
                    }
                    local.configure(stage, readField(stage), lowValue, highValue);
                }
                unit.restart();
                signal = -86;
            } else {
                MainGame.menu().setActive(false);
            }
            MainGame.controls().isSelected(signal);
            result = 0;
        }
        return result;
    }

    /**
     * These three close the message on key 4 and consume pickCode's code; they differ only in the
     * visibility check, hasPrompt, visible or isShowing, and in the order of closing and
     * consuming.
     */
    private int inputMessagePrompt(int key) { int result = 2; MessageBox messages = MainGame.getGameScreen().messages; if (key == 4 && messages.hasPrompt()) { MainGame.localStats().consume(pickCode()); messages.setOpen(false); result = 0; } return result; }
    private int inputMessageVisible(int key) { int result = 2; MessageBox messages = MainGame.getGameScreen().messages; if (key == 4 && messages.visible) { result = 0; messages.setOpen(false); MainGame.localStats().consume(pickCode()); } return result; }
    private int inputMessageShowing(int key) { int result = 2; MessageBox messages = MainGame.getGameScreen().messages; if (key == 4 && messages.isShowing()) { result = 0; messages.setOpen(false); MainGame.localStats().consume(pickCode()); } return result; }
    private void cancelSlotNow(int slot) { slots().cancel(slot); }
    /**
     * Each table maps codes to message numbers and falls back to 19 for any code it does not list,
     * including the 12 that the code pickers return by default.
     */
    private void showBoardMessage(int code) { MessageBox messages = MainGame.getGameScreen().messages; int message = 19; if (code == 0) { message = 9; } else if (code == 8) { message = 14; } else if (code == 2) { message = 13; } messages.showMessage(message); }
    private void showPhaseMessage(int code) { MessageBox messages = MainGame.getGameScreen().messages; int message = 19; if (code == 3) { message = 15; } else if (code == 4) { message = 18; } else if (code == 7) { message = 16; } else if (code == 5) { message = 17; } else if (code == 6) { message = 8; } messages.showMessage(message); }
    private void showTurnMessage(int code) { MessageBox messages = MainGame.getGameScreen().messages; int message = 19; if (code == 1) { message = 10; } else if (code == 9) { message = 11; } messages.showMessage(message); }
    private void resetTimers() { SlotManager slotManager = slots(); setFirstChannel(0); slotManager.stop(24); slotManager.startTimer(25, forwardRate()); }
    private static boolean commandPending() { if (MainGame.commandTime != -1) { return true; } return false; }
    private static int noTouchResult() { return 2; }
    /**
     * The touch carries x in its high half and y in its low half. Input is ignored, returning 2,
     * for an automatic slot or after a target was picked. When the touch hits a cell, the
     * selection steps forward up to optionCount times until the path ends on that cell, and a full
     * cycle returns it to where it began. Hitting the already selected cell confirms through
     * dispatchInput(4), another cell shows the new selection, and a miss pans the camera toward
     * the touched point in layout coordinates.
     */
    private int touchPath(int touch) {
        Unit unit = currentUnit();
        MainScreen2 board = MainGame.getGameScreen().board;
        MeasuredNode layout = board.getTop();
        int locked;
        if (!currentUnit().currentSlot().isAutomatic() && !MainGame.autoSelected) {
            locked = 0;
        } else {
            locked = 1;
        }
        int found = 0;
        int result = 2;
        if (locked == 0) {
            // The touch has x in its high half (StateMachine.pressAt); findTile takes MainGame.pack.
            short cell = layout.findTile(MainGame.pack(high16(touch), MainGame.low16(touch)));
            if (cell != -1) {
                int start = unit.selection;
                int count = unit.optionCount;
                for (int i = 0; i < count; i++) {
                    if (lastShort(unit.path()) == cell) {
                        found = 1;
                        break;
                    }
                    cycleSelection(true);
                }
                if (found != 0) {
                    if (unit.selection == start) {
                        result = dispatchInput(4);
                    } else {
                        showSelection();
                    }
                }
            }
            if (found == 0) {
                CameraController area = board.content;
                short x = (short) (layout.posX + high16(touch));
                short y = (short) (layout.posY + MainGame.low16(touch));
                area.shift(x - CameraController.getX(), y - CameraController.getY());
            }
        }
        return result;
    }

    private static int touchMode() { return 2; }
    private static boolean pendingOf() { return currentUnit().pending; }
    private boolean pendingWhenOver() { if (!currentUnit().isOver()) { return false; } return pendingOf(); }
    private boolean isUpdateDone() { if (updateCurrentMode() == 1) { return true; } return false; }
    private boolean isSlotFinished(int slot) { return slots().isFinished(slot); }
    private static int channelDefault() { return 1; }
    private static int channelMove() { return 8; }
    private static int channelNone() { return 0; }
    private static int channelMenu() { return 3; }
    /**
     * Multiplayer uses 6; single player uses 10, or 7 when the result has flag 2, or 9 with flag 2
     * on stage 24.
     */
    private int resultChannel() { int channel = 6; Unit unit = currentUnit(); if (unit.isSinglePlayer()) { int finalStage; if (24 == unit.stage) { finalStage = 1; } else { finalStage = 0; } boolean flagged = MainGame.hasFlag(MainGame.resultRank(), 2); channel = 10; if (flagged) { channel = 7; if (finalStage != 0) { channel = 9; } } } return channel; }
    /**
     * Multiplayer gives 0; single player gives 2 without item 2, 8 with a full inventory,
     * otherwise 12.
     */
    private int boardCode() { int code = 12; Unit unit = currentUnit(); if (unit.isMultiplayer()) { code = 0; } else { PlayerStats stats = MainGame.localStats(); StateTable inventory = MainGame.localUnit().inventory(); if (!stats.hasItem(2)) { code = 2; } else if (inventory.isFull()) { code = 8; } } return code; }
    /**
     * Maps phase codes 4, 6, 9, 3 and 8 to 3, 4, 7, 5 and 6; any other gives 12.
     */
    private int phaseMessageCode() { int code = 12; int phaseCode = MainGame.localUnit().phaseCode(); if (phaseCode == 4) { code = 3; } else if (phaseCode == 6) { code = 4; } else if (phaseCode == 9) { code = 7; } else if (phaseCode == 3) { code = 5; } else if (phaseCode == 8) { code = 6; } return code; }
    /**
     * Single player gives 9 in its own phase 1; otherwise the peer's phase 1 gives 1; anything
     * else 12.
     */
    private int turnCode() { int code = 12; Unit unit = currentUnit(); if (unit.isSinglePlayer()) { if (unit.phaseCode() == 1) { code = 9; } } else if (MainGame.peer().phaseCode() == 1) { code = 1; } return code; }
    private void beginCommand() { MainGame.commandTime = tickCount(); setFirstChannel(0); }
    private static int defaultCount() { return 2; }
    /**
     * Sets autoSelected, moves the slot onto the path's last cell coming from the one before it,
     * or from the last cell itself for a one-cell path, sets channel code 0 and plays the board.
     * Always reports done.
     */
    private int chooseTarget() {
        MainGame.autoSelected = true;
        Unit unit = currentUnit();
        TextBuffer path = unit.path();
        int length = sizeOf(path);
        short last = lastShort(path);
        short previous;
        if (length > 1) {
            previous = MainGame.shortAt(length - 2, path);
        } else {
            previous = last;
        }
        int count = unit.countOf(last);
        unit.currentSlot().moveTo(last, previous, count);
        setFirstChannel(0);
        MainGame.getGameScreen().board.getBottom().play();
        return 1;
    }

    private static boolean queryPressed(int key) { return Platform.input().isPressed(key); }
    private static MainScreen fetchMainScreen() { return MainGame.getGameScreen().getMainScreen(); }
    // The timed scene on show (ScoreTimer asks it while it handles a key).
    public static ScoreTimer getMainScreen() { return (ScoreTimer) MainGame.currentScene; }
    private static void restartRefresh() { MainGame.getGameScreen().view.refresh(); MainGame.refreshPending = true; }
    private void showResultsOverlay() { openOverlay(); }
    private void applyFirstChannel(int value) { int code = firstChannelFor(value); getChannel().setValue(0, code); }
    /**
     * tickCount reads the same group timer as currentTime, so commandTime and this check use one
     * clock.
     */
    private boolean commandTimedOut() { if (tickCount() - MainGame.commandTime > 500) { return true; } return false; }
    private void resetStart() { MainGame.stepStart = currentTime(); }
    private void waitFor(int delay) { backdateStart(delay); }
    /**
     * Modes 22, 5, 1, 27, 10 and 4 run the wait slot at the reverse rate, every other mode
     * forward.
     */
    private boolean waitEnabled() { byte c = this.mode; if (c != 22 && c != 5 && c != 1 && c != 27 && c != 10 && c != 4) { return alwaysTrue(); } return alwaysFalse(); }
    private int firstChannelFor(int value) { if (mode != 11) { return slotChannel(value); } return identity(value); }
    public final void leaveMode(boolean flag) { endMode(flag); }
    /**
     * Every code without its own case, 29 and above or negative, starts the turn end. A 1 from
     * here completes the mode at start; mode 12 always returns 0.
     */
    private int runCurrentMode() {
        switch (mode) {
            case 0: return startCountDown();
            case 1: return startMoveToFree();
            case 2: return startOutcome();
            case 3: return startResult();
            case 4: return startPathChoice();
            case 5: return startMove();
            case 6: return startChoice();
            case 7: return startScore();
            case 8: return startOptions();
            case 9: return startResume();
            case 10: return startReveal();
            case 11: return startGameOver();
            case 12: return yieldZero();
            case 13: return startChoiceReveal();
            case 14: return startMenu();
            case 15: return startInfoDismiss();
            case 16: return runCommonStep();
            case 17: return startLevelIntro();
            case 18: return startBonus();
            case 19: return startTimedMenu();
            case 20: return startExtension();
            case 21: return startScoreAgain();
            case 22: return startShip();
            case 23: return startReorder();
            case 24: return startPrompt();
            case 25: return startInstant();
            case 26: return startLevelTimer();
            case 27: return startStageMessage();
            case 28: return startTurn();
            default: return startTurnEnd();
        }
    }
    private int currentTime() { return groupTicks(); }
    private int secondChannelCode() { if (mode != 11) { return defaultSecondChannel(); } return commandSecondChannel(); }
    private int fallbackResult() { return pollShortcut(); }
    /**
     * Codes without a case, such as 7, 8, 9, 12, 16, 18, 20, 21 and 25, never finish through
     * polling; most of those finish at start instead.
     */
    private int updateCurrentMode() {
        switch (mode) {
            case 0: return countDown();
            case 1:
            case 5: return updateMove();
            case 2: return slotsIdle();
            case 3: return updateResult();
            case 4: return updateAutoSelect();
            case 6: return updateChoice();
            case 10: return updateReveal();
            case 11: return checkOverlay();
            case 13: return updateTimer();
            case 14: return updateCommand();
            case 15: return delayElapsed();
            case 17: return updateLevelIntro();
            case 19: return updateCommandDelayed();
            case 22: return updateShip();
            case 23: return reorderDone();
            case 24: return checkPrompt();
            case 26: return updateLevelTimer();
            case 27: return updateMessage();
            case 28: return waitTurnLimit();
            default: return idleResult();
        }
    }

    public final boolean startMode() { return isComplete(); }
    private void updateWait(boolean flag) { scheduleWait(flag); }
    public final int applyKey(int key) { return handleInput(key); }
    private boolean waitFlag() { return usesWait(); }
    private int elapsedTime() { return sinceStart(); }
    private void setSecondChannel(int code) { applySecondChannel(code); }
    private void refreshWait() { syncWaitFlag(); }
    public static SlotManager slots() { return fetchSlots(); }
    /**
     * Clean-up on leaving a mode; codes without a case leave nothing to undo, and flag reaches
     * only the handlers that take it.
     */
    private void finishMode(boolean flag) {
        switch (mode) {
            case 1: syncScore(flag); return;
            case 2: closeResult(); return;
            case 3: stopResult(); return;
            case 4: endMove(flag); return;
            case 6: cancelChoiceSlot(); return;
            case 13: cancelTimers(); return;
            case 14: closeMenuPanel(); return;
            case 19: closeMenus(); return;
            case 23: freezeBoard(); return;
            case 24: applyChoice(flag); return;
            case 25: addBonusScore(flag); return;
            case 26: showLevelInfo(flag); return;
            case 27: closeMessage(flag); return;
            case 28: cancelTurn(); return;
            default: return;
        }
    }

    /**
     * Modes 28, 0, 2 and 11 count as non-interactive; slotChannel reads this for automatic slots.
     */
    public final boolean isInteractive() { byte c = this.mode; if (c != 28 && c != 0 && c != 2 && c != 11) { return trueValue(); } return falseValue(); }
    public final boolean isWaiting() { return pendingFlag(); }
    private int dispatchInput(int key) {
        switch (mode) {
            case 1:
            case 5: return inputMessageShowing(key);
            case 4: return inputPath(key);
            case 6: return inputMessageVisible(key);
            case 8:
            case 26: return inputOptions(key);
            case 11: return inputResult(key);
            case 14:
            case 19: return inputMenu(key);
            case 22: return inputMessage(key);
            case 24: return inputPrompt(key);
            case 27: return inputMessagePrompt(key);
            case 28: return inputDismiss(key);
            default: return unhandledResult();
        }
    }

    private void cancelSlot(int slot) { cancelSlotNow(slot); }
    public final int onTouch(int touch) { if (mode != 4) { return noTouchResult(); } return touchPath(touch); }
    public final int touchKind() { return touchMode(); }
    /**
     * In mode 2 a unit counts as waiting only when its game is over and pending is set; in every
     * other mode pending alone decides.
     */
    private boolean pendingState() { if (mode != 2) { return pendingOf(); } return pendingWhenOver(); }
    public final boolean pollMode() { return isUpdateDone(); }
    private boolean slotDone(int slot) { return isSlotFinished(slot); }
    /**
     * Channel code per mode for runCommonStep: 0 for the listed modes, 3 for the menu modes 14 and
     * 19, 8 for 28, resultChannel for 11, and 1 for every other code.
     */
    private int firstChannelCode() {
        switch (mode) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
            case 15:
            case 17:
            case 22:
            case 23:
            case 27: return channelNone();
            case 11: return resultChannel();
            case 14:
            case 19: return channelMenu();
            case 28: return channelMove();
            default: return channelDefault();
        }
    }

    public final int countItems() { return defaultCount(); }
    private boolean isPressed(int key) { return queryPressed(key); }
    private void setFirstChannel(int value) { applyFirstChannel(value); }
    private void markStart() { resetStart(); }
    /**
     * Moves stats to the back of the group on its cell: every other unit there with a higher order
     * drops one and is redrawn, and stats takes the cell's count minus one. Example: orders 0, 1,
     * 2 with stats at 0 become 0 and 1 for the others and 2 for stats, and true returns. A unit
     * already last keeps its order and false returns; stats itself never passes otherOrder >
     * order, so the loop leaves it alone.
     */
    private boolean shiftOrder(PlayerStats stats, int slot, Unit unit, Stage view) {
        int count = unit.unitCount;
        short position = stats.position;
        int newOrder = unit.countOf(position) - 1;
        int order = stats.order;
        for (int index = count - 1; index >= 0; index--) {
            PlayerStats other = unit.statsAt(index);
            if (other.position == position) {
                int otherOrder = other.order;
                if (otherOrder > order) {
                    other.setOrder(otherOrder - 1);
                    view.drawAt(other, MainGame.slotPosition(index));
                }
            }
        }
        stats.setOrder(newOrder);
        view.drawAt(stats, slot);
        if (order != newOrder) {
            return true;
        }
        return false;
    }

    private boolean shiftOrderWrap(PlayerStats stats, int slot, Unit unit, Stage view) { return shiftOrder(stats, slot, unit, view); }
    public static ClipRegion toClip(Object o) { return (ClipRegion) o; }
    public static byte[] asByteArray(Object o) { return (byte[]) o; }
    private static SoundPlayer asFont(Object o) { return (SoundPlayer) o; }
    public static ClipRegion currentClip() { return MainGame.clip; }
    public static Vector newVector() { return newVector(0, 32); }
    public static int openCurve() { return MainGame.toFixed(65536); }
    public static byte[] emptyBytes() { return null; }
    public static int wrap(int v) { return v; }
    public static int getAreaIndex(int v) { return v; }
    public static int validMode(int v) { return v; }
    public static Unit currentUnit() { return MainGame.turnUnit(); }
    public static Unit lastUnit() { return MainGame.lastUnit; }
    public static byte[] noBytes() { return null; }
    public static byte oneByte() { return 1; }
    public static byte markerByte() { return 75; }
    public static boolean currentFlag() { return true; }
    public static boolean hasExtraFlag() { return true; }
    public static short hubCell() { return Unit.HUB; }

    /**
     * Builds the game-wide objects: the painter and the screen of the buffer's size first, because
     * the scene manager inside the GameWorld lays out its root from it. The touch slot then takes
     * touches, and the saved settings are applied.
     */
    public static void init(Image screen) {
        short width = (short) screen.getWidth();
        short height = (short) screen.getHeight();
        int[] size = new int[2];
        size[0] = width;
        size[1] = height;
        ClippedPainter painter = new ClippedPainter(size);
        painter.setBounds((short) 0, (short) 0, width, height);
        MainGame.clip = painter;
        MainGame.stage().setViewport(width, height);
        MainGame.world = new GameWorld();
        // current() creates the SlotBuffer on first use, so activate runs on the same object later
        // calls return.
        current().activate();
        MainGame.world.settingsSync.load();
        // The catalog's categories (16386) load with the game, before a key sequence turns it on.
        MainGame.world.catalog.resetSelection();
    }

    /**
     * One frame: finishes the queued loads that are ready, moves the game-wide group (and the
     * timelines registered in it) on by the frame's play time, runs the scene switches and the
     * current scene, then the game in play.
     */
    public static void update(Vector queue) {
        // Loads finish before the group moves on, so whatever a load completed is in place for
        // this frame's timelines and scene switches.
        drainQueue(queue);
        Platform platform = Engine.getPlatform();
        getGroup().onTap(platform.time, platform.delta);
        GameWorld world = MainGame.world;
        world.sceneManager.onChange(platform.time, platform.delta);
    }

    public static MainGame overlay() { return MainGame.world.overlayInstance; }
    public static Screen createGameView() { return new MainScreen3(); }
    public static LinkedQueue createQueue() { return new LinkedQueue(); }
    public static void ensureReady() { countCall(); }
    public static void markDirty() { countCall(); }

    // A save record exists when a record store of that name does.
    public static boolean checkHeader(TextBuffer name) {
        // RecordStore.listRecordStores returns null when the suite owns no record store, which the
        // null check turns into false; names are compared with String.equals after the
        // byte-to-char mapping.
        String[] stores = RecordStore.listRecordStores();
        String wanted = bytesToString(name, 0, name.byteLengthText());
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                if (wanted.equals(stores[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int[] copy(int[] values) {
        int[] result = new int[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }

    // Integer square root, rounded down; 0 for values below 1.
    public static int sqrt(int value) {
        // Newton's iteration from value downward, stopping once the next estimate stops falling.
        // Example 10: 10, then (10 + 1) / 2 = 5, then (5 + 2) / 2 = 3, then (3 + 3) / 2 = 3, which
        // is not below 3, so 3 returns.
        int root = 0;
        if (value > 0) {
            root = value;
            int next = (root + value / root) / 2;
            while (next < root) {
                root = next;
                next = (root + value / root) / 2;
            }
        }
        return root;
    }

    // The first value of MainGame.pack(x, y): the low 16 bits.
    public static short lowWord(int packed) { return (short) packed; }
    public static int minus(short a, int b) { return a - b; }
    // Keeps the sign, so a sum cut to a byte wraps into -128..127.
    public static short fromByte(byte value) { return value; }
    // Character classes of MainGame.charClassOf: 2 is space-like, 4 and up a visible character.
    public static boolean isWhitespace(int charClass) { return charClass == 2; }
    public static boolean fitsWidth(int charClass) { return charClass >= 4; }
    public static ContainerNode findActor(ObjectReader reader, int index) { return findContainer(reader.getObject(index)); }
    public static SpriteObject button(ObjectReader reader, int index) { return (SpriteObject) reader.getObject(index); }
    public static int axisOf(int bit) { return bit; }

    /**
     * Writes key step of a path table (values[0] = n values a key, then keys of a time and n
     * values): the time and the first n positions.
     */
    public static void setStep(int step, short time, int[] position, short[] table) {
        // Each row holds a time and count positions, so row step starts at 1 + step * (count + 1).
        // Example with count 2, step 1: time at index 4, positions at 5 and 6. position must hold
        // at least count values, each cut to short.
        int count = table[0];
        int base = 1 + step * (count + 1);
        table[base] = time;
        for (int k = 0; k < count; k++) {
            table[base + 1 + k] = (short) position[k];
        }
    }

    /**
     * When lo exceeds hi, lo wins: clamp(5, 8, 3) gives max(8, 3) = 8.
     */
    public static int clamp(int value, int lo, int hi) { return max(lo, min(value, hi)); }
    // Coordinates of the board cells stay within the screen width.
    public static int getLimit() { return Engine.getPlatform().width; }
    /**
     * Builds a new AiTable on every call, so cellCentre reads from a fresh table each time.
     */
    public static AiTable getDefault() { return new AiTable(); }
    public static ProductCatalog currentState() { return Platform.catalog(); }

    public static GameScreen2[] cardArray(int count) {
        GameScreen2[] cards = new GameScreen2[count];
        for (int i = 0; i < count; i++) {
            cards[i] = new GameScreen2();
        }
        return cards;
    }

    public static Scoreboard scoreboard() {
        GameState state = MainGame.getState();
        if (state.scoreboard == null) {
            state.scoreboard = new Scoreboard();
        }
        return state.scoreboard;
    }

    // A stage's band is its par, the number of questions for the best medal (resource 204825).
    public static int bandOf(int stage) { return readField(stage); }

    /**
     * The highest count that still earns medal index (0 best), a quarter of the par apart, as
     * MainGame.rankOf grades a count.
     */
    public static int threshold(int index, int par) { return par + index * par / 4; }

    // The list index of the opponent choice: 0 none (type 3), then the computer levels 0 to 2.
    public static int toSlotType(int index) { return (index + 3) % 4; }

    // The mode that PlayerPanel shows as the current one; GameScreen5 sets 1 when its game ends.
    public static void setMode(int value) { modeSetting = value; }
    public static int currentMode() { return modeSetting; }
    // Mode 1 runs the highlight forward, any other back.
    public static int slotFor(int value) {
        // openCurve is toFixed(65536), so mode 1 gives that value and any other mode its negation.
        if (value == 1) {
            return openCurve();
        }
        return -openCurve();
    }

    // Keeps at most count items in the list and selects the first.
    public static void chooseWeapons(ListMenu list, int count, Object context) {
        // Cuts the list only when it holds more than count items; the first item is selected
        // either way.
        if (list.getItemCount() > count) {
            list.setItemCount(count);
        }
        selectItem(list, 0);
    }

    public static void initList(ListMenu list, int index, TextBuffer title) {
        // Selects the item before setting the caption.
        selectItem(list, index);
        MainGame.setCaption(list, title);
    }

    // The layer switch of a menu: its item at index.
    public static Switch getLayer(ListMenu menu, int index) { return menu.getItem(index); }
}
