/**
 * Centres of the 73 cells of the classic board, which has no board data: cell 0 is the hub, cells
 * 1 to 30 are the six spokes (five cells each, counted from the hub) and cells 31 to 72 the ring,
 * where cell 31 + 7 * s is the wedge cell at the end of spoke s. The board is centred on 0, 0,
 * as TargetFinder's camera corners and focus frame it; the table is computed once.
 */
public final class AiTable {
    static final int CELLS = 73;
    static final int RING = 42;
    static final int CENTRE = 0;
    static final int RADIUS = 220;
    // cos and sin of one ring step (2 pi / 42) in 16.16.
    static final long STEP_COS = 64804;
    static final long STEP_SIN = 9768;

    static final short[] xs = new short[CELLS];
    static final short[] ys = new short[CELLS];

    static {
        // The ring is walked clockwise by rotating a 16.16 vector one step at a time, starting
        // straight up from the hub.
        long x = 0;
        // -220 << 16 still fits an int. The products below need long, because 220 << 16 times
        // 64804 exceeds the int range.
        long y = -RADIUS << 16;
        for (int r = 0; r < RING; r++) {
            // Adding 32768 before the shift rounds to the nearest integer. The first ring cell,
            // 31, lands at 0, -220.
            xs[31 + r] = (short) (CENTRE + (x + 32768 >> 16));
            ys[31 + r] = (short) (CENTRE + (y + 32768 >> 16));
            // nx holds the new x separately because the update of y needs the old x.
            long nx = x * STEP_COS - y * STEP_SIN >> 16;
            y = x * STEP_SIN + y * STEP_COS >> 16;
            x = nx;
        }

        // Spoke cell k of spoke s lies k sixths of the way from the hub to the spoke's wedge cell.
        xs[0] = CENTRE;
        ys[0] = CENTRE;
        for (int s = 0; s < 6; s++) {
            int end = 31 + 7 * s;
            for (int k = 1; k <= 5; k++) {
                // Integer division truncates toward zero. For example, cell 3 of spoke 0 is at y
                // -220 * 3 / 6 = -110.
                xs[s * 5 + k] = (short) (CENTRE + (xs[end] - CENTRE) * k / 6);
                ys[s * 5 + k] = (short) (CENTRE + (ys[end] - CENTRE) * k / 6);
            }
        }
    }

    public final int xAt(short cell) {
        return xs[cell];
    }

    public final int yAt(short cell) {
        return ys[cell];
    }
}
