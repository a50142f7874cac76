import java.util.Vector;

/**
 * Static access to the engine: the root node, the screen, the painter and the slot manager, and
 * small lookups of the loaded archive.
 */
public class Engine {
    // The panel's controller shows the item of the panel's style.
    public static void applyState(Controller handler, int index) {
        ((ListMenu) handler).jumpTo(index);
    }

    // Entries of a track's first level: each holds its own counter and next level.
    public static SaveableTrack[] createTracks(int count) {
        SaveableTrack[] tracks = new SaveableTrack[count];
        for (int i = 0; i < count; i++) {
            tracks[i] = new SaveableTrack(3);
        }
        return tracks;
    }

    public static Vector createVector() {
        return new Vector();
    }

    // The rate a menu's timer slot runs at: forward.
    public static int defaultSlot() {
        return ModeController.openCurve();
    }

    public static Widget findWidget(ObjectReader reader, int index) {
        return MainGame.findWidget(reader, index);
    }

    /**
     * The area renderFrame clears: the dirty rectangles' bounding box as {x, y, width, height},
     * empty when nothing is dirty. The box becomes the one dirty rectangle, so all that is cleared
     * is repainted.
     */
    public static short[] getClip() {
        ClipRegion painter = getPainter();
        if (painter.count == 0) {
            // Nothing is dirty, so an all-zero rect is returned and the painter's list is left as
            // it is.
            return MainGame.makeRect((short) 0, (short) 0, (short) 0, (short) 0);
        }
        // The box starts as the first rectangle, so no sentinel extremes are needed.
        int left = painter.xs[0];
        int top = painter.ys[0];
        int right = left + painter.widths[0];
        int bottom = top + painter.heights[0];
        // Right and bottom are exclusive edges. For example, rects (0, 0, 10, 10) and (20, 5, 5,
        // 5) give the box 0, 0, 25, 10.
        for (int i = 1; i < painter.count; i++) {
            left = Math.min(left, painter.xs[i]);
            top = Math.min(top, painter.ys[i]);
            right = Math.max(right, painter.xs[i] + painter.widths[i]);
            bottom = Math.max(bottom, painter.ys[i] + painter.heights[i]);
        }
        // The casts to short cut any edge or size outside the short range.
        short[] box = MainGame.makeRect((short) left, (short) top, (short) (right - left), (short) (bottom - top));
        // Clearing comes before adding, so the box is left as the painter's only rectangle.
        painter.clearRectsNow();
        painter.addRect(box[0], box[1], box[2], box[3]);
        return box;
    }

    // A mover of the archive; the node attached to it follows it.
    public static Movable getContainer(ObjectReader reader, int index) {
        return ModeController.getMovable(reader, index);
    }

    public static MainGame getDisplay() {
        return Platform.getGame();
    }

    public static Hint getHint(ObjectReader reader, int index) {
        return (Hint) reader.getObject(index);
    }

    // The node that shows game messages on top of the game view.
    public static Widget getMessageNode() {
        return (Widget) MainGame.getResource(147474).getObject(200);
    }

    public static ClipRegion getPainter() {
        return MainGame.clip;
    }

    // The root node; made on first use, since the scene manager attaches to it while it is built.
    public static Platform getPlatform() {
        // Later calls return this same node, so everything attaches to one root.
        if (MainGame.platform == null) {
            MainGame.platform = new Platform();
        }
        return MainGame.platform;
    }

    // The entry of the stage in play.
    public static int getResourceId() {
        return ModeController.stageBackgroundId();
    }

    public static Platform getScreen() {
        return getPlatform();
    }

    // The game in play.
    public static Unit getSession() {
        return MainGame.getUnit();
    }

    // Slot numbers are used as they are.
    public static int getSlotId(int slot) {
        return slot;
    }

    public static SlotManager getSlotManager() {
        return Platform.slots();
    }

    // The entry that holds the frames of the player tokens.
    public static ObjectReader getTileReader() {
        return MainGame.getResource(172053);
    }

    // A rect {x, y, width, height}: x, y, width and height in the order renderFrame passes them.
    public static short rectX(short[] rect) {
        return rect[0];
    }

    public static short rectHeight(short[] rect) {
        return rect[3];
    }

    // Screen dimensions {width, height}.
    public static int heightOf(short[] dims) {
        return dims[1];
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    // Height of the text wrapped at width in the font.
    public static int measureHeight(TextBuffer text, SoundPlayer font, int width) {
        // A fresh block for each call, so nothing from an earlier measurement carries over.
        TextBlock block = new TextBlock();
        block.setSize((short) width, (short) 0);
        block.setFont(font);
        block.setWrap(true);
        // The text is set last, after the width, font and wrap are in place, so the height read
        // next reflects all three.
        block.setText(text);
        return block.height;
    }

    // A token's order in the stack on its cell is its drawing order.
    public static int rankKind(int rank) {
        return rank;
    }

    // Marks the node to be drawn again.
    public static void schedule(Widget widget) {
        widget.invalidate();
    }

    public static Widget toWidget(Object value) {
        return (Widget) value;
    }

    // Archive data is stored as it is used.
    public static Object unpack(Object value) {
        return value;
    }

    public static Object wrap(Object value) {
        return value;
    }
}
