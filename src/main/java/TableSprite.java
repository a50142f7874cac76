/**
 * Shows one frame of a frame table (a Hint); the widget takes the size of the frame's box.
 */
public class TableSprite extends Widget {
    public Hint table;
    public int index;

    // Reads the widget body, the frame table (or null) and the frame index.
    public void readState(ObjectReader r) {
        super.readState(r);
        table = (Hint) r.readValue((byte) 37, true, false);
        setIndex(r.readShort());
    }

    public final void setTable(Hint hint) {
        table = hint;
        // Re-applies the current index so the widget takes the size of that frame in the new
        // table.
        setIndex(index);
    }

    public final void setIndex(int i) {
        index = i;
        // Without a table the size stays as it was, but refresh still repaints.
        if (table != null) {
            resize((short) table.frameWidth(i), (short) table.frameHeight(i));
        }
        refresh();
    }

    public void paint(ClipRegion clip) {
        // A null table paints nothing.
        drawFrame(clip, table, index, posX, posY);
    }

    // Draws frame i of the table with its frame box at x, y; a missing table draws nothing.
    public static void drawFrame(ClipRegion clip, Hint t, int i, short x, short y) {
        if (t != null) {
            clip.drawRegion(t.image, (short) (x + t.offsetX(i)), (short) (y + t.offsetY(i)), t.srcX(i), t.srcY(i),
                    t.width(i), t.height(i));
        }
    }
}
