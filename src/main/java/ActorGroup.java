import java.util.Vector;

public class ActorGroup extends Listener2 {
    public int timer;
    public Vector items;
    public int timeFraction;
    public int timeScale;
    public boolean dirty;
    public boolean halted;
    // The time of the last key of the longest path table among the items (see flush).
    public int pathLength;

    /**
     * The mask starts at 16 in fixed point, the value that runs frames unscaled.
     */
    public ActorGroup() {
        this.timeScale = ModeController.wrap(ModeController.powerOfTwo(16));
        this.timeFraction = ModeController.wrap(ModeController.zero());
        this.items = ModeController.newVector();
    }

    public final void onTap(int tick, int frames) {
        // Only a group that is not halted runs: reset holds it, startRunning lets it run, and a
        // time scale of 0 holds it too. Removals are compacted either way.
        if (!isHalted()) {
            int code = timeScale;

            if (MainGame.sameValue(ModeController.powerOfTwo(16), code)) {
                timer = timer + frames;
            } else {
                // scale the frame count and keep the fractional remainder in timeFraction
                int scaled = MainGame.shiftUp(frames, 16);
                scaled = ModeController.mulShift(timeScale, 16, scaled);
                code = ModeController.wrap(ModeController.add(timeFraction, scaled));

                frames = MainGame.shiftDown(16, code);

                timeFraction = MainGame.subtract(MainGame.shiftUp(frames, 16), code);

                timer = timer + frames;
            }
            updateItems(timer, frames);
        }
        compact();
    }

    public final void startRunning() {
        halted = false;
    }

    /**
     * Duplicates are ignored.
     */
    public void add(Listener2 l) {
        if (!contains(l)) {
            MainGame.addElement(l, items);
        }
    }

    /**
     * The entry is nulled rather than removed so that an index in use by updateItems stays valid;
     * compact removes it later.
     */
    public void remove(Listener2 l) {
        int i = ModeController.indexOf(l, items);
        if (i >= 0) {
            ModeController.setElementAt(null, i, items);
            dirty = true;
        }
    }

    public final boolean contains(Listener2 l) {
        return ModeController.indexOf(l, items) >= 0;
    }

    public final void reset() {
        timer = 0;
        halted = true;
    }

    // Stops and rewinds the group and forgets its path.
    public final void resetPath() {
        reset();
        pathLength = 0;
    }

    /**
     * The path tables of the items were rewritten: the length is the time of the last key of the
     * longest ShortTable among them.
     */
    public final void flush() {
        pathLength = 0;
        for (int i = 0; i < ModeController.size(items); i++) {
            Listener2 item = MainGame.elementAt(i, items);
            if (item instanceof ShortTable) {
                short[] v = ((ShortTable) item).values;
                pathLength = ModeController.max(pathLength, v[v.length - 1 - v[0]]);
            }
        }
    }

    public final boolean isPathComplete() {
        return timer >= pathLength;
    }

    public void load(ObjectReader r) {
        timer = r.readInt();
        halted = r.readFlag();
        timeScale = r.readRefIndex();
        ModeController.readElements(r, items);
        dirty = false;
    }

    public final boolean isHalted() {
        return halted || MainGame.sameValue(ModeController.zero(), timeScale);
    }

    public final Listener2 get(int index) {
        return MainGame.elementAt(index, items);
    }

    public final void setTimeScale(int scale) {
        timeScale = ModeController.packScale(0, scale);
    }

    public final int getTimeScale() {
        return MainGame.unpackScale(0, timeScale);
    }

    /**
     * Items appended during this pass run with zero frames, so they do not move in the tick they
     * were added.
     */
    public void updateItems(int baseTick, int frames) {
        int n = ModeController.size(items);

        for (int i = 0; i < ModeController.size(items); i++) {
            Listener2 item = MainGame.elementAt(i, items);
            if (item != null) {
                if (i >= n) frames = 0;
                item.onTap(baseTick, frames);
            }
        }
    }

    /**
     * Fills each gap with the last element, so item order is not kept.
     */
    public void compact() {
        if (dirty) {
            Vector v = items;

            int found;
            while ((found = ModeController.indexOf(null, v)) != -1) {
                int top = ModeController.size(v) - 1;
                Listener2 last = MainGame.elementAt(top, v);
                ModeController.setElementAt(last, found, v);
                // When the gap is the last entry this moves it onto itself and then drops it.
                ModeController.removeElementAt(ModeController.size(v) - 1, v);
            }

            dirty = false;
        }
    }
}
