/**
 * Centres of the 73 cells of the classic board, which has no board data: cell 0 is the hub, cells
 * 1 to 30 are the six spokes (five cells each, counted from the hub) and cells 31 to 72 the ring,
 * where cell 31 + 7 * s is the wedge cell at the end of spoke s. The board is centred on 0,0.
 */
public final class AiTable {
    static final int CELLS = 73;
    static final int RING = 42;
    static final int RADIUS = 420;
    // cos and sin of one ring step (2 pi / 42) in 16.16.
    static final long STEP_COS = 64804;
    static final long STEP_SIN = 9768;

    public short[] xs = new short[CELLS];
    public short[] ys = new short[CELLS];

    public AiTable() {
        // The ring is walked by rotating a 16.16 vector one step at a time, starting straight up.
        long x = 0;
        long y = -RADIUS << 16;
        for (int r = 0; r < RING; r++) {
            xs[31 + r] = (short) ((x + 32768) >> 16);
            ys[31 + r] = (short) ((y + 32768) >> 16);
            long nx = (x * STEP_COS - y * STEP_SIN) >> 16;
            y = (x * STEP_SIN + y * STEP_COS) >> 16;
            x = nx;
        }

        // Spoke cell k of spoke s lies k sixths of the way from the hub to the spoke's wedge cell.
        for (int s = 0; s < 6; s++) {
            int end = 31 + 7 * s;
            for (int k = 1; k <= 5; k++) {
                xs[1 + 5 * s + k - 1] = (short) (xs[end] * k / 6);
                ys[1 + 5 * s + k - 1] = (short) (ys[end] * k / 6);
            }
        }
    }

    public final int getKind(short cell) {
        return xs[cell];
    }

    public final int getValue(short cell) {
        return ys[cell];
    }
}
