import java.util.Random;

/**
 * MainGame's fixed-point math (16.16: 65536 = 1.0), timing and sound members.
 */
public class MainGameMath extends MainGameView {

    // ---- fixed-point math ----

    // Success counts for the five result messages, best first.
    public static int[] TIERS_A = { 24, 18, 12, 6, 0 };

    // Percent of the par for the five result messages, best first.
    public static int[] TIERS_B = { 0, 100, 125, 150, 200 };

    // Chance in percent that a player of each kind answers right, and the part of it that falls
    // with every right answer in a row (ModeController.scaledRatio).
    public static int[] baseValues = { 0, 0, 50, 65, 80, 100 };
    public static int[] bonusValues = { 0, 0, 20, 30, 40, 0 };

    // Score thresholds of the four ranks, highest first.
    public static int[] rankThresholds = { 90, 70, 50, 25 };

    // The painter that draws into the screen buffer.
    public static ClipRegion clip;

    public static Random random = new Random();

    // Values reach these helpers already in 16.16, so they pass through unchanged.
    public static int toFixed(int value) {
        return value;
    }

    public static int toFixed(int value, int shift) {
        return value << shift;
    }

    public static int fixedWrap(int value) {
        return value;
    }

    public static int normalize(int value) {
        return value;
    }

    public static short fromFixed(int shift, int value) {
        return (short) (value >> shift);
    }

    public static int fixedSub(int a, int b) {
        return a - b;
    }

    // b / a with shift fraction bits.
    public static int fixedDiv(int a, int shift, int b) {
        return (int) (((long) b << shift) / a);
    }

    // b / a with shift fraction bits: the share of b in a.
    public static int lerp(int a, int shift, int b) {
        return (int) (((long) b << shift) / a);
    }

    public static int scale(int shift, int value) {
        return value >> shift;
    }

    public static int shiftUp(int value, int bits) {
        return value << bits;
    }

    public static int shiftDown(int bits, int value) {
        return value >> bits;
    }

    public static int shift(int value, int bits) {
        return value >> bits;
    }

    // b minus a.
    public static int subtract(int a, int b) {
        return b - a;
    }

    public static int unpackScale(int shift, int value) {
        return value << shift;
    }

    public static boolean sameTime(int a, int b) {
        return a == b;
    }

    public static boolean sameValue(int a, int b) {
        return a == b;
    }

    // Starts a run of fixed-point steps: the operation counter starts again from 0.
    public static void beginFixed() {
        Counter.count = 0;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int max(short a, short b) {
        return a > b ? a : b;
    }

    public static short min(short a, short b) {
        return a < b ? a : b;
    }

    public static int power(int exp, int base) {
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result *= base;
        }
        return result;
    }

    private static long sqrt(long value) {
        long root = 0;
        long bit = 1L << 62;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    // Length of a width by height diagonal.
    public static int distance(short width, short height) {
        return (int) sqrt((long) width * width + (long) height * height);
    }

    // Distance between two cells, each step across a cell width wide and a cell height high.
    public static int distance(int x1, int y1, int x2, int y2, int width, int height) {
        long dx = (long) (x2 - x1) * width;
        long dy = (long) (y2 - y1) * height;
        return (int) sqrt(dx * dx + dy * dy);
    }

    // Length of a 16.16 vector, with shift fraction bits dropped.
    public static int magnitude(int x, int y, int shift) {
        return (int) (sqrt((long) x * x + (long) y * y) >> shift);
    }

    /**
     * The point of the segment (x1, y1) to (x2, y2) nearest to (px, py), packed as pack(x, y).
     */
    public static int projectOnSegment(short x1, short y1, short x2, short y2, short px, short py) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        long lengthSquared = dx * dx + dy * dy;
        if (lengthSquared == 0) {
            return pack(x1, y1);
        }
        long t = ((px - x1) * dx + (py - y1) * dy << 16) / lengthSquared;
        if (t < 0) {
            t = 0;
        } else if (t > 65536) {
            t = 65536;
        }
        return pack((short) (x1 + (dx * t >> 16)), (short) (y1 + (dy * t >> 16)));
    }

    // x in the low half, y in the high half.
    public static int pack(short x, short y) {
        return y << 16 | x & 0xFFFF;
    }

    public static short unpackY(int packed) {
        return (short) (packed >> 16);
    }

    // The range key of a point: its row in the low half, so the key read as a short is the row.
    public static int packEnd(short x, short y) {
        return x << 16 | y & 0xFFFF;
    }

    // Both coordinates are kept within 0..limit.
    public static int packWithin(short x, short y, int limit) {
        short cx = (short) (x < 0 ? 0 : x > limit ? limit : x);
        short cy = (short) (y < 0 ? 0 : y > limit ? limit : y);
        return pack(cx, cy);
    }

    // The end of a range packed as pack(start, end).
    public static int rangeEnd(int range) {
        return (short) (range >> 16);
    }

    public static short low16(int value) {
        return (short) value;
    }

    // Cell id of a classic board cell: hub 0, then twelve cells per sector.
    public static int packState(int rank, int step) {
        return rank * 12 + step;
    }

    // The 14-bit middle field of a key.
    public static int packMiddle(short[] key) {
        return key[1] & 0x3fff;
    }

    public static int middle(int[] values) {
        return values[1];
    }

    public static int getVecX(short[] vec) {
        return vec[0];
    }

    public static void setVecZ(short z, short[] vec) {
        vec[2] = z;
    }

    public static short[] makeVec4(short x, short y, short z, short w) {
        short[] vec = new short[4];
        vec[0] = x;
        vec[1] = y;
        vec[2] = z;
        vec[3] = w;
        return vec;
    }

    // Mask of the bits from low up to below high.
    public static int bitRange(int low, int high) {
        return ((1 << high - low) - 1) << low;
    }

    public static int extractBits(int value, int bit) {
        return value >> bit & 1;
    }

    public static int maskBits(int value, int bit) {
        return value & 1 << bit;
    }

    public static int rotate(int bits, int value) {
        return value << bits | value >>> 32 - bits;
    }

    public static int scramble(int key, int value) {
        value ^= key;
        value ^= value << 13;
        value ^= value >>> 17;
        value ^= value << 5;
        return value;
    }

    // Applies the shift stored for slot shift of the table to its ss[1] values.
    public static void applyShift(int shift, int[] values, short[] ss) {
        int bits = ss[7 + shift];
        for (int i = 0; i < ss[1]; i++) {
            values[i] <<= bits;
        }
    }

    public static int blend(short a, short b, boolean positive) {
        return ModeController.blendStep(a, b, positive);
    }

    public static boolean intersects(short left, short top, short width, short height, short x, short y, short w, short h) {
        return x < left + width && x + w > left && y < top + height && y + h > top;
    }

    public static int clipTop(ClipRegion clip) {
        return clip.top;
    }

    /**
     * The extent of the node's children along an axis (0 x, 1 y), packed as pack(start, end).
     */
    public static int contentRange(ContainerNode node, int axis) {
        short start = 0;
        short end = 0;
        for (int i = 0; i < node.countChildren(); i++) {
            Widget child = node.childAt(i);
            short from = axis == 0 ? child.posX : child.posY;
            short to = (short) (from + (axis == 0 ? child.width : child.height));
            if (i == 0 || from < start) {
                start = from;
            }
            if (i == 0 || to > end) {
                end = to;
            }
        }
        return pack(start, end);
    }

    /**
     * The first and last of the tiles first..last whose row lies within top..bottom, packed as
     * pack(first, last); none gives a last below first.
     */
    public static int rangeBetween(StateTable table, short top, short bottom, short first, short last) {
        short from = first;
        short to = (short) (first - 1);
        for (short tile = first; tile <= last; tile++) {
            int row = table.indexOf(tile);
            if (row >= top && row <= bottom) {
                if (to < from) {
                    from = tile;
                }
                to = tile;
            }
        }
        return pack(from, to);
    }

    /**
     * The medal a count earns against its par (lower is better): 0 at or below the par, then one
     * rank lower for every quarter of the par above it, down to 3.
     */
    public static int rankOf(short count, int par) {
        if (count <= par) {
            return 0;
        }
        int rank = 1 + (count - par - 1) * 4 / par;
        return rank > 3 ? 3 : rank;
    }

    // Longest camera move eased over time; the rest becomes the drag budget.
    public static int maxStep() {
        return 240;
    }

    // lo to hi - 1.
    public static int randomInt(int lo, int hi) {
        return lo + random.nextInt(hi - lo);
    }

    // lo to hi.
    public static int randomRange(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }

    public static int randomBetween(int lo, int hi) {
        return randomRange(lo, hi);
    }

    // ---- timing ----

    public static long clockStart = System.currentTimeMillis();

    // Set by beginCommand; -1 means no command is pending.
    public static int commandTime = -1;
    public static int stepStart;
    public static int easeDuration;
    public static int easeRemaining;
    public static boolean repaintNeeded;
    public static boolean gcEnabled;
    public static ResourceLoader loader;

    // The MIDlet's clock: ms since the game was loaded.
    public static int timeMillis() {
        return (int) (System.currentTimeMillis() - clockStart);
    }

    // Timeline rate (see SlotManager) that plays forward at normal speed.
    public static int getTime() {
        return 65536;
    }

    // Timeline rate that plays back toward the first frame.
    public static int frameTime() {
        return -65536;
    }

    public static SlotManager getTimers() {
        return Platform.slots();
    }

    // ---- sound ----

    // The audio manager, made on first use; its constructor registers it with the host.
    public static AudioManager soundQueue() {
        if (MainGame.getHost().spawner == null) {
            new AudioManager();
        }
        return MainGame.getHost().spawner;
    }

    // A channel volume (0..255) under the master volume, as a VolumeControl level (0..100).
    public static int toVolumeLevel(short volume) {
        return volume * soundQueue().volume * 100 / (255 * 255);
    }

    public static SoundPlayer defaultSound() {
        return soundQueue().getChannel(0);
    }

    // The sound the default channel holds.
    public static SoundPlayer activeSound() {
        return defaultSound().getPlayerOwner();
    }
}
