/*
 * Runs each item only while group time overlaps its own window, given by start and width pairs in
 * ranges, and passes the item a time measured from its window start. The ranges are indexed by
 * item position, so removal only clears a slot, compact is empty and add does nothing. With an
 * empty ranges array, the base update runs instead.
 */
import java.util.Vector;

public final class ZoneGroup extends ActorGroup {
    public short[] ranges;

    public ZoneGroup() {
        ranges = null;
    }

    private boolean hasNoRanges() {
        return ranges.length == 0;
    }

    public final void add(Listener2 l) {
    }

    public final void remove(Listener2 l) {
        Vector v = items;
        int i = 0;

        while (i < ModeController.size(v)) {
            if (MainGame.elementAt(i, v) == l) {
                ModeController.setElementAt(null, i, v);
            }
            i++;
        }
    }

    public final void load(ObjectReader r) {
        super.load(r);
        short n = r.readShort();
        ranges = r.readShorts(n);
        // The item list is sized to one item per pair; for example, 6 shorts give 3 items.
        ModeController.setSize(n / 2, items);
    }

    public final void updateItems(int t, int dt) {
        if (hasNoRanges()) {
            super.updateItems(t, dt);
        } else {
            for (int i = 0; i < ModeController.size(items); i++) {
                Listener2 l = MainGame.elementAt(i, items);

                if (l != null) {
                    short start = ranges[i * 2];
                    short width = ranges[i * 2 + 1];
                    // 32767 marks an open-ended range
                    short end = (short) (width != 32767 ? start + width : 32767);

                    int prevT = t - dt;
                    // Example: start 100, width 50, t 120, dt 30 give prevT 90, which overlaps
                    // 100..150; clampStart is 100 and clampEnd 120, so the item gets time 20 and
                    // 20 frames.
                    if ((t >= start && (prevT <= end || end == 32767)) || (prevT >= start && (t <= end || end == 32767))) {
                        int clampStart = start > prevT ? start : prevT;
                        int clampEnd = end == 32767 || end >= t ? t : end;
                        l.onTap(clampEnd - start, clampEnd - clampStart);
                    }
                }
            }
        }
    }

    public final void compact() {
    }
}
