/**
 * Scrolls a container along one axis in steps over time when its content is longer than its view.
 * setOwner scrolls the previous container back by the shift already applied and shifts the new one
 * by minus its content start. It then sets the shift limit and registers for ticks. onTap counts
 * frames down from step and moves the container each time the counter runs out, until pendingShift
 * reaches limit. Then it starts over by calling setOwner with null and again with the same
 * container. A flagged rider also turns the container's repeat on along the scroll axis.
 */
public final class Rider extends Listener2 {
    public short limit;
    public ContainerNode owner;
    public short pendingShift;
    public int counter;
    public int period;
    public int step;

    public int flags;

    /**
     * dir and flagged must be 0 or 1, or they spill into the next bit; countBits fills everything
     * from bit 2 up.
     */
    public final void init(int dir, int flagged, int period, int step, int countBits) {
        this.period = period;
        this.step = step;
        // bit 0: axis, bit 1: flagged, bits 2 and up: count
        this.flags = (0 << 0) | (dir << 0) | (flagged << 1) | (countBits << 2);
        this.owner = null;
        this.pendingShift = 0;
    }

    public final int getDir() {
        return ModeController.axisOf((flags >> 0) & 1);
    }

    private boolean isFlagged() {
        return getFlagBit() == 1;
    }

    public final void setOwner(ContainerNode next) {
        int dir = getDir();
        boolean flagged = isFlagged();

        if (owner != null) {
            // Undoing pendingShift leaves the old container at the position it had before this
            // rider moved it.
            ModeController.scrollBy(owner, dir, (short)(-pendingShift));
            pendingShift = 0;
            unregister();
            if (flagged) {
                SpriteLayer prev = (SpriteLayer) owner;
                prev.setRepeatX(false);
                prev.setRepeatY(false);
                prev.unregister();
            }
        }

        if (flagged && next != null) {
            SpriteLayer nextLayer = (SpriteLayer) next;
            nextLayer.setRepeatX(false);
            nextLayer.setRepeatY(false);
        }

        owner = next;
        if (next == null) return;

        int range = MainGame.contentRange(next, dir);
        short start = ModeController.lowWord(range);
        int span = MainGame.rangeEnd(range) - start;
        short maxSpan = MainGame.viewSize(next, dir);
        // Content that fits the view is not scrolled, and the rider does not register.
        if (span <= maxSpan) return;

        if (flagged) {
            SpriteLayer nextLayer = (SpriteLayer) next;
            boolean flipX = (dir == 0);
            nextLayer.setRepeatX(flipX);
            nextLayer.setRepeatY(!flipX);
            nextLayer.register();
        }

        ModeController.scrollBy(next, dir, (short)(-start));
        pendingShift = (short)(-start);

        int base = -start - span;
        // Example, not flagged: start 10, span 300 and view 200 give a pendingShift of -10, a base
        // of -310 and a limit of -110, so the content moves 100, the excess over the view. A
        // flagged rider subtracts the count field from base instead.
        limit = (short) (flagged ? (base - getCountShort()) : (base + maxSpan));
        counter = step;
        register();
    }

    public final void onTap(int tick, int frames) {
        counter = counter - frames;
        if (counter > 0) return;

        ContainerNode target = owner;

        // At the limit, the owner is dropped and taken again, which scrolls it back and restarts;
        // a flagged rider then waits a full period.
        if (pendingShift == limit) {
            setOwner(null);
            setOwner(target);
            if (isFlagged()) {
                counter = period;
            }
        } else {
            int steps = counter / period - 1;
            counter = counter - steps * period;

            // When the next move would reach or pass limit, steps is cut so that pendingShift
            // lands exactly on it.
            if (pendingShift + steps <= limit) {
                steps = limit - pendingShift;
                if (isFlagged()) {
                    counter = 0;
                } else {
                    counter = counter + step;
                }
            }

            ModeController.scrollBy(target, getDir(), (short) steps);
            pendingShift = (short)(pendingShift + steps);
        }
    }

    private int getFlagBit() {
        return (flags >> 1) & 1;
    }

    private int getCountBits() {
        return (flags >> 2) & 0x1FFFFFFF;
    }

    private short getCountShort() {
        return (short) getCountBits();
    }
}
