/**
 * Static helpers of the game views: map tiles, packed points, 16.16 fixed point, fonts and
 * lookups of the loaded archive.
 */
public class Util {
    // The level of each of the three answer cards: the commands of game keys 6 to 8
    public static byte[] CARD_LEVELS = { -106, -107, -108 };

    // The font of the question level.
    public static SoundPlayer levelFont(int level) {
        return Game.getStyleFont(level);
    }

    public static SoundPlayer defaultStyle() {
        return Game.getStyleFont(0);
    }

    // The clip's edges in the current translation.
    public static int clipLeft(ClipRegion clip) {
        return clip.getLocalLeft();
    }

    public static int clipRight(ClipRegion clip) {
        return clipLeft(clip) + clip.width;
    }

    public static int clipBottom(ClipRegion clip) {
        return MainGame.clipTop(clip) + clip.height;
    }

    // The opening curve played backwards.
    public static int closeCurve() {
        return -ModeController.openCurve();
    }

    // The cell a path ends on.
    public static short codeOf(TextBuffer path) {
        return ModeController.lastShort(path);
    }

    // The rate the cursor's slot runs at: forward.
    public static int cursorRate() {
        return Engine.defaultSlot();
    }

    public static Unit currentUnit() {
        return MainGame.getUnit();
    }

    public static int fixedAdd(int a, int b) {
        return a + b;
    }

    // a * b with shift fraction bits dropped.
    public static int fixedMul(int a, int shift, int b) {
        // The long product avoids overflow before the shift. In 16.16, 1.5 (98304) times 2.0
        // (131072) shifted by 16 gives 196608, which is 3.0. A result too large for an int loses
        // its high bits.
        return (int) ((long) a * b >> shift);
    }

    // Values are kept in 16.16 throughout, so there is nothing to adjust.
    public static int fixedNormalize(int value) {
        return value;
    }

    // 1.0 in 16.16.
    public static int fixedUnit() {
        // 65536.
        return 1 << 16;
    }

    // A gradient is {colour, start, end}.
    public static int gradientColor(short[] data) {
        return MainGame.getVecX(data);
    }

    public static Hint hintFrom(Object value) {
        return (Hint) value;
    }

    // Odd tile types are drawn mirrored.
    public static boolean isFlipped(int type) {
        // Only the lowest bit decides: types 1, 3 and 5 are mirrored.
        return (type & 1) != 0;
    }

    // The name of a question category.
    public static TextBuffer levelName(int level) {
        // Names are stored in order from object 203, so level 0 reads object 203 and level 5
        // object 208.
        return text(openReader(147474).getObject(203 + level));
    }

    public static void link(ContainerNode node, SpriteLayer layer) {
        MainGame.link(node, layer);
    }

    public static ClipRegion loadImage(ObjectReader reader, int index) {
        return (ClipRegion) reader.getObject(index);
    }

    public static short max(short a, short b) {
        return a > b ? a : b;
    }

    public static short min(short a, short b) {
        return a < b ? a : b;
    }

    public static Tile[] newTiles(int count) {
        return MainGame.createTiles(count);
    }

    public static ObjectReader openReader(int id) {
        return MainGame.getResource(id);
    }

    // A row key, as packEnd builds it: y is its low word.
    public static int packStart(short x, short y) {
        return MainGame.packEnd(x, y);
    }

    public static TableSprite panel(ObjectReader reader, int index) {
        return (TableSprite) reader.getObject(index);
    }

    // Checks the option at the index without running its action.
    public static void setChecked(ListMenu menu, int index) {
        menu.jumpTo(index);
    }

    public static void setSelection(ListMenu menu, int notify, int index) {
        menu.selectIndex(index, notify != 0);
    }

    public static SlotManager slotManager() {
        return Platform.slots();
    }

    // Sprite 0 is the plain tile; zones 0 to 6 follow it.
    public static int spriteFor(int zone) {
        return zone + 1;
    }

    // The corners of a stage map's view (MapView), clockwise from the left top as
    // CameraController.constrainPoint walks them; the map's header holds the left (mapLeft),
    // top (mapTop), right (mapRight) and bottom (mapBottom).
    public static int leftTopCorner(StateTable table) {
        return MainGame.pack((short) table.mapLeft(), (short) table.mapTop());
    }

    public static int rightTopCorner(StateTable table) {
        return MainGame.pack((short) table.mapRight(), (short) table.mapTop());
    }

    public static TextBuffer text(Object value) {
        return MainGame.toText(value);
    }

    // A map cell is stored by its centre.
    public static int tileCenter(int x, int y, int type) {
        return MainGame.pack((short) x, (short) y);
    }

    // The top left corner of the tile sprite of the type centred on x, y.
    public static int tileOrigin(int x, int y, int type) {
        int size = MainGame.dimensionsOf(type);
        // Halving rounds down. A 16 by 8 sprite centred on 100, 50 starts at 92, 46.
        return MainGame.pack((short) (x - unpackX(size) / 2), (short) (y - MainGame.unpackY(size) / 2));
    }

    // A token's drawing order among its siblings follows the value (four bits, Tile.setKind).
    public static int tintFor(int value) {
        // Only the low four bits are kept, so 17 gives 1.
        return value & 15;
    }

    // x of a point packed as y << 16 | x (MainGame.pack).
    public static short unpackX(int packed) {
        // The cast keeps the low 16 bits with their sign, so 0x0005FFFF gives -1.
        return (short) packed;
    }

    public static Widget widget(ObjectReader reader, int index) {
        return MainGame.getObjectAt(reader, index);
    }

    // Wraps the value into low..high.
    public static int wrapRange(int value, int low, int high) {
        int span = high - low + 1;
        // Java's % keeps the sign of value - low, hence the correction below. wrapRange(-1, 0, 5)
        // gives 5, and wrapRange(7, 1, 6) gives 1. high equal to low - 1 makes span 0 and throws.
        int offset = (value - low) % span;
        if (offset < 0) {
            offset += span;
        }
        return low + offset;
    }
}
