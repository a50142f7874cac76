/**
 * Static access for drawing and the text panels: loaded objects by kind, style fonts and the
 * frame paint.
 */
public class Game {
    // A text panel's insets: left, right, top and bottom of the body, then left, right and
    // vertical offset of its header text, and one spare slot.
    public static short[] defaultPadding = { 16, 16, 16, 16, 16, 16, 0, 0 };

    // Sets the text shown by the controller.
    public static void bindText(Controller handler, TextBuffer text) {
        MainGame.setCaption(handler, text);
    }

    public static Widget createWidget(Object value) {
        return (Widget) value;
    }

    public static byte[] decode(Object value) {
        // Throws ClassCastException unless the value is a byte array.
        return MainGame.toBytes(value);
    }

    public static ListMenu getFrame(ObjectReader reader, int index) {
        return (ListMenu) reader.getObject(index);
    }

    // The busy indicator shown on top of the game view.
    public static Widget getIndicator() {
        return (Widget) MainGame.getResource(147474).getObject(201);
    }

    public static Platform getScreen() {
        return Engine.getScreen();
    }

    // Text style i is font i (ModeController.loadSprite); 147474 holds one font (#122), so the
    // styles from 2 on share it.
    public static SoundPlayer getStyleFont(int style) {
        // Styles 0 and 1 get their own fonts, and every higher style gets font 2. For example,
        // style 5 loads font 2.
        return ModeController.loadSprite(style < 2 ? style : 2);
    }

    public static short rectY(short[] rect) {
        return rect[1];
    }

    public static Controller loadController(ObjectReader reader, int index) {
        return (Controller) reader.getObject(index);
    }

    public static SoundPlayer loadFont(ObjectReader reader, int index) {
        return MainGame.fontAt(reader, index);
    }

    public static Widget loadNode(ObjectReader reader, int index) {
        return MainGame.getObjectAt(reader, index);
    }

    public static ObjectReader loadReader(int id) {
        return MainGame.getResource(id);
    }

    public static short maxShort(short a, short b) {
        // On a tie b is returned; with equal values that makes no difference.
        return a > b ? a : b;
    }

    public static short minShort(short a, short b) {
        return a < b ? a : b;
    }

    public static short rectWidth(short[] rect) {
        return rect[2];
    }

    // Paints every dirty area of the screen from the root node.
    public static void render() {
        Engine.getPainter().normalize();
    }

    // The wedge flag shown by stat widget n.
    public static int statKey(int n) {
        // Stat widget n shows wedge flag n, since MainGame.slotCode returns its index as it is.
        return MainGame.slotCode(n);
    }
}
