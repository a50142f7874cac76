import java.util.Vector;

/**
 * Static access to the engine: the root node, the screen, the painter and the slot manager, and
 * small lookups of the loaded archive.
 */
public class Engine {
    // The controller's look follows the state of the panel it belongs to.
    public static void applyState(Controller handler, int index) {
        handler.selectState(index);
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

    // The value a menu's timer slot starts with.
    public static int defaultSlot() {
        return ModeController.onValue();
    }

    public static Widget findWidget(ObjectReader reader, int index) {
        return MainGame.findWidget(reader, index);
    }

    // The area a frame paints: the whole screen, as {x, y, width, height}.
    public static short[] getClip() {
        Platform platform = getPlatform();
        return MainGame.makeRect((short) 0, (short) 0, platform.width, platform.height);
    }

    // An actor of the archive that drives a node.
    public static Listener2 getContainer(ObjectReader reader, int index) {
        return (Listener2) reader.getObject(index);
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
        if (MainGame.platform == null) {
            MainGame.platform = new Platform();
        }
        return MainGame.platform;
    }

    // The entry of the stage in play.
    public static int getResourceId() {
        return ModeController.getTicks();
    }

    public static Platform getScreen() {
        return getPlatform();
    }

    // The game in play.
    public static Unit getSession() {
        return ModeController.getUnit();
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
    public static short offsetYOf(short[] rect) {
        return rect[0];
    }

    public static short gridHeightOf(short[] rect) {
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
        TextBlock block = new TextBlock();
        block.setSize((short) width, (short) 0);
        block.setFont(font);
        block.setWrap(true);
        block.setText(text);
        return block.height;
    }

    // A token's order in the stack on its cell is its drawing order.
    public static int rankKind(int rank) {
        return rank;
    }

    // Repaints the node once the frame is drawn.
    public static void schedule(Widget widget) {
        widget.refresh();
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
