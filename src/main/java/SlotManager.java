/**
 * Runs the timeline slots that the screens and modes start, cancel and poll. A slot plays one
 * timeline (a Listener2 from the archive and its length in ms) on the play clock: the manager is
 * on the platform's group, so onTap moves every running slot by the frame time at its rate.
 * Rates are 16.16: 65536 plays forward at normal speed, a negative rate plays backward.
 */
public class SlotManager extends Listener2 {
    /**
     * Slot indices run from 0 to 33 and are not checked anywhere.
     */
    static final int COUNT = 34;

    public Listener2[] timelines = new Listener2[COUNT];
    // Length in ms; a negative value -L loops with period L, Integer.MAX_VALUE never ends.
    public int[] lengths = new int[COUNT];
    public int[] positions = new int[COUNT];
    public int[] rates = new int[COUNT];
    // Part of a ms carried to the next frame, in 16.16.
    public int[] fractions = new int[COUNT];
    public boolean[] running = new boolean[COUNT];
    // Set by a start, cleared by stop or cancel; isFinished needs it.
    public boolean[] started = new boolean[COUNT];
    // The slot has reached the end of its direction.
    public boolean[] arrived = new boolean[COUNT];
    // Latched on arrival until clear.
    public boolean[] triggered = new boolean[COUNT];
    // The slot stops running once it arrives; otherwise it is held there.
    public boolean[] once = new boolean[COUNT];
    public boolean paused;

    // Told handleCommand(slot, true, null) when a slot arrives.
    public static Listener2 listener;

    public SlotManager() {
        register();
    }

    public final void onTap(int time, int frames) {
        // Frames that pass while paused are dropped, not made up on resume.
        if (paused) {
            return;
        }
        for (int slot = 0; slot < COUNT; slot++) {
            advance(slot, frames);
        }
    }

    /**
     * Moves a running slot by frames at its rate. A looping slot wraps; any other stops at the end
     * of its direction, which is marked before the timeline gets the frame, so the timeline's
     * targets already see the slot as arrived.
     */
    private void advance(int slot, int frames) {
        if (!running[slot] || arrived[slot]) {
            return;
        }
        // The product is taken in long to avoid int overflow. With 17 ms at 0x8000 (half speed),
        // total is 557056, step 8, and 32768 (half a ms) is carried. At -0x8000, step is -9 and
        // the carry is still +32768, because the shift floors, so fractions stays within 0 to
        // 65535.
        long total = (long) frames * rates[slot] + fractions[slot];
        int step = (int) (total >> 16);
        fractions[slot] = (int) (total - ((long) step << 16));
        int from = positions[slot];
        int to = from + step;
        int length = lengths[slot];
        boolean done = false;
        if (length < 0) {
            int period = -length;
            // With period 1000, from 900 and step 150, the timeline first gets +100 to 1000, then
            // restarts at 0 and gets +50 to 50. Backward from 50 by 100, it gets -50 to 0, then
            // -50 from 1000 to 950. A loop never arrives here; only finish makes it arrive.
            if (to >= period || to < 0) {
                // The timeline runs to its end (or start) before it wraps round to the other one.
                int end = step > 0 ? period : 0;
                positions[slot] = end;
                push(slot, end - from);
                from = period - end;
                to = ((to % period) + period) % period;
            }
        } else if (rates[slot] >= 0 && to >= length) {
            to = length;
            done = true;
        } else if (rates[slot] < 0 && to <= 0) {
            to = 0;
            done = true;
        }
        positions[slot] = to;
        if (done) {
            arrived[slot] = true;
            triggered[slot] = true;
            if (once[slot]) {
                running[slot] = false;
            }
        }
        push(slot, to - from);
        if (done && listener != null) {
            listener.handleCommand(slot, true, null);
        }
    }

    // Gives the slot's timeline its position; an actor group takes it as its own time.
    private void push(int slot, int delta) {
        Listener2 timeline = timelines[slot];
        if (timeline == null) {
            return;
        }
        int position = positions[slot];
        if (timeline instanceof ActorGroup) {
            ActorGroup group = (ActorGroup) timeline;
            // timer is set before updateItems so the items read the new time.
            group.timer = position;
            group.updateItems(position, delta);
        } else {
            timeline.onTap(position, delta);
        }
    }

    private int endOf(int slot) {
        int length = lengths[slot];
        return length < 0 ? -length : length;
    }

    // Runs the slot from position at rate.
    private void run(int slot, int rate, boolean stopAtEnd, int position) {
        // The timeline is told the jump from the old position. arrived is cleared so a finished
        // slot moves again, but triggered stays latched.
        int from = positions[slot];
        rates[slot] = rate;
        once[slot] = stopAtEnd;
        positions[slot] = position;
        fractions[slot] = 0;
        running[slot] = true;
        started[slot] = true;
        arrived[slot] = false;
        push(slot, position - from);
    }

    // The start of a direction: 0 forward, the end backward.
    private int startOf(int slot, int rate) {
        // A backward loop starts at its period.
        return rate < 0 ? endOf(slot) : 0;
    }

    /**
     * Each slot takes two objects: the timeline, then its length in ms (an Integer; negative for a
     * loop).
     */
    private void read(ObjectReader reader, int slot, int entry, int count) {
        for (int i = 0; i < count; i++) {
            // The slot is stopped before it is rebound. Its rate, fraction and trigger are kept.
            stop(slot + i);
            timelines[slot + i] = (Listener2) reader.getObject(entry + 2 * i);
            // The second object of each pair must be an Integer, or the cast throws.
            lengths[slot + i] = ((Integer) reader.getObject(entry + 2 * i + 1)).intValue();
            positions[slot + i] = 0;
        }
    }

    public final void bind(ObjectReader reader, int slot, int entry) {
        read(reader, slot, entry, 1);
    }

    public final void loadSlot(ObjectReader reader, int slot, int entry) {
        read(reader, slot, entry, 1);
    }

    public final void initSlot(ObjectReader reader, int slot, int entry, int count) {
        read(reader, slot, entry, count);
    }

    public final void load(ObjectReader reader, int slot, int entry, int count) {
        read(reader, slot, entry, count);
    }

    // Loads the slots and shows each timeline at its start.
    public final void show(ObjectReader reader, int slot, int entry, int count) {
        read(reader, slot, entry, count);
        for (int i = 0; i < count; i++) {
            push(slot + i, 0);
        }
    }

    /**
     * The node's children from index on become the clocks of the slots from slot on: each gets the
     * slot's time through onTap while the slot runs, with no end.
     */
    public final void attachGroup(ContainerNode node, int slot, int index, int count) {
        for (int i = 0; i < count; i++) {
            stop(slot + i);
            timelines[slot + i] = node.getChild(index + i);
            // Integer.MAX_VALUE keeps the child from ever arriving.
            lengths[slot + i] = Integer.MAX_VALUE;
            positions[slot + i] = 0;
        }
    }

    public final void attach(ContainerNode node, int slot, int index) {
        attachGroup(node, slot, index, 1);
    }

    public final void detachGroup(int slot, int count) {
        for (int i = 0; i < count; i++) {
            stop(slot + i);
            // Position and rate are kept. A later bind resets the position to 0.
            timelines[slot + i] = null;
        }
    }

    public final void detach(int slot) {
        detachGroup(slot, 1);
    }

    public final void start(int slot, int rate, boolean stopAtEnd) {
        run(slot, rate, stopAtEnd, startOf(slot, rate));
    }

    public final void start(int slot, int rate) {
        start(slot, rate, false);
    }

    public final void startTimer(int slot, int rate) {
        start(slot, rate, false);
    }

    public final void play(int slot, int rate, boolean stopAtEnd) {
        start(slot, rate, stopAtEnd);
    }

    public final void startAt(int slot, int rate, int position) {
        scheduleSlot(slot, rate, position, false);
    }

    public final void scheduleSlot(int slot, int rate, int position) {
        scheduleSlot(slot, rate, position, false);
    }

    public final void scheduleSlot(int slot, int rate, int position, boolean stopAtEnd) {
        int length = lengths[slot];
        if (length < 0) {
            // For a loop of 1000, a position of 2300 becomes 300. For a length of 500, a position
            // of 800 becomes 500.
            position = position % -length;
        } else if (position > length) {
            position = length;
        }
        run(slot, rate, stopAtEnd, position);
    }

    // Moves on from where the slot stands.
    public final void setSlot(int slot, int rate, boolean stopAtEnd) {
        run(slot, rate, stopAtEnd, positions[slot]);
    }

    public final void setSlotFlag(int slot, int rate) {
        setSlot(slot, rate, false);
    }

    /**
     * Opens and closes: a slot resting at its end runs back to 0, any other runs on to its end.
     */
    public final void activate(int slot, int rate, boolean stopAtEnd) {
        int speed = rate < 0 ? -rate : rate;
        // Only positive lengths count as resting at the end, so a loop always runs forward. With
        // length 400, a slot at 400 runs back at -speed, while one at 150 runs on.
        if (lengths[slot] > 0 && positions[slot] >= lengths[slot]) {
            speed = -speed;
        }
        setSlot(slot, speed, stopAtEnd);
    }

    // Starts again from the start of its direction with its last rate.
    public final void restart(int slot) {
        // A slot never started has rate 0, so it is shown at 0 and does not move.
        start(slot, rates[slot], once[slot]);
    }

    // Jumps to the end of the slot's direction; a loop stops there.
    public final void finish(int slot) {
        int from = positions[slot];
        // A loop is marked as arrived too, and advance skips arrived slots, so it stays at the end
        // even when once is false.
        positions[slot] = rates[slot] < 0 ? 0 : endOf(slot);
        arrived[slot] = true;
        triggered[slot] = true;
        if (once[slot]) {
            running[slot] = false;
        }
        push(slot, positions[slot] - from);
        if (listener != null) {
            listener.handleCommand(slot, true, null);
        }
    }

    // Holds the slot where it is; it still counts as started, and as finished (it goes no further).
    public final void pause(int slot) {
        running[slot] = false;
    }

    public final void stop(int slot) {
        running[slot] = false;
        started[slot] = false;
        // Position and trigger are kept, and the timeline is not told.
        arrived[slot] = false;
    }

    public final void cancel(int slot) {
        stop(slot);
    }

    public final void clearSlot(int slot) {
        stop(slot);
    }

    // A cleared timer starts from 0 the next time it is set.
    public final void clearTimer(int slot) {
        reset(slot);
    }

    public final void releaseSlot(int slot) {
        stop(slot);
    }

    public final void releaseSlot(int slot, int count) {
        for (int i = 0; i < count; i++) {
            stop(slot + i);
        }
    }

    // Back to position 0 with the trigger cleared; the timeline keeps its last frame.
    public final void reset(int slot) {
        stop(slot);
        positions[slot] = 0;
        fractions[slot] = 0;
        // Nothing is pushed, so the timeline still shows its old position.
        triggered[slot] = false;
    }

    public final void reset(int slot, int count) {
        for (int i = 0; i < count; i++) {
            reset(slot + i);
        }
    }

    public final void clearAll() {
        for (int slot = 0; slot < COUNT; slot++) {
            stop(slot);
        }
    }

    public final void clear(int slot) {
        triggered[slot] = false;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    private boolean isMoving(int slot) {
        return running[slot] && !arrived[slot];
    }

    public final boolean isActive(int slot) {
        return isMoving(slot);
    }

    public final boolean hasPending(int slot) {
        return isMoving(slot);
    }

    public final boolean isFinished(int slot) {
        // A paused slot counts as finished; a stopped or cancelled one does not, because started
        // is cleared.
        return started[slot] && (arrived[slot] || !running[slot]);
    }

    public final boolean isDone(int slot) {
        return arrived[slot];
    }

    public final boolean isTriggered(int slot) {
        return triggered[slot];
    }

    public final boolean isOpened(int slot) {
        // A loop (negative length) is never opened.
        return !isMoving(slot) && lengths[slot] > 0 && positions[slot] >= lengths[slot];
    }

    public final boolean isClosed(int slot) {
        return !isMoving(slot) && positions[slot] <= 0;
    }

    public static boolean isRunning(int slot) {
        // The static helpers act on Platform.slots(), not on a particular instance.
        return Platform.slots().running[slot];
    }

    public static boolean isBusy(int slot) {
        return Platform.slots().isMoving(slot);
    }

    public static int rateOf(int slot) {
        return Platform.slots().rates[slot];
    }

    // A new rate for the slot from where it stands.
    public static void setRate(int slot, int rate) {
        SlotManager slots = Platform.slots();
        // Neither running nor the carried fraction is touched: a stopped slot stays stopped until
        // restart(slot, rate) sets running.
        slots.rates[slot] = rate;
        slots.arrived[slot] = false;
    }

    public static void setSlotValue(int slot, int rate) {
        setRate(slot, rate);
    }

    public static void updatePending(int slot, int rate) {
        setRate(slot, rate);
    }

    public static void restart(int slot, int rate) {
        setRate(slot, rate);
        Platform.slots().running[slot] = true;
    }

    public static void setListener(Listener2 l) {
        listener = l;
    }

    // The game view hears when its slots arrive.
    public static void bind(MainScreen3 view) {
        // Only one listener is kept; this replaces any set by setListener.
        listener = view;
    }
}
