/**
 * Fills rectangles in one colour: stats holds x, y, width, height per rectangle, relative to the
 * bar, and style the colour as 0xRRGGBB.
 */
public class StatBar extends Widget {
    public int style;
    public short[] stats;

    // Reads the widget body, the colour and the rectangles.
    public void readState(ObjectReader r) {
        super.readState(r);
        style = r.readInt();
        // A short count comes first, then that many shorts.
        stats = r.readShorts(r.readShort());
    }

    public final void setStyle(int s) {
        style = s;
        refresh();
    }

    public final void setStats(short[] s) {
        stats = s;
        refresh();
    }

    public final void relayout() {
        refresh();
    }

    public void paint(ClipRegion clip) {
        short[] s = stats;
        if (s != null) {
            int c = style;
            // Only whole groups of four are drawn: 10 shorts give two rectangles, and the last two
            // are ignored.
            for (int i = 0; i + 3 < s.length; i += 4) {
                // The sum is cast to short, so positions past 32767 wrap. The colour 0x336699
                // gives red 0x33, green 0x66 and blue 0x99.
                clip.fill((short) (posX + s[i]), (short) (posY + s[i + 1]), s[i + 2], s[i + 3], c >> 16 & 255,
                        c >> 8 & 255, c & 255);
            }
        }
    }
}
