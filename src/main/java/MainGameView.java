/**
 * MainGame, themes camera/view and input: the camera state that CameraController and RouteScreen
 * work on, points and rectangles as short arrays, and the mapping of keys and touches.
 */
public class MainGameView extends MainGameData {

    // ---- camera/view ----

    // The camera bounds (CameraController.setLimits).
    public static short boundsX, boundsY, boundsWidth, boundsHeight;
    // The view: the part of the board the camera frames, and the copy kept while framing.
    public static short viewX, viewY, viewWidth, viewHeight;
    public static short savedX, savedY, savedWidth, savedHeight;
    // The camera point (the board point shown at the view centre) and where its ease started.
    public static int camX, camY, camStartX, camStartY;
    // Where the framed box sits in the free space of the bounds, in percent.
    public static int parallaxX, parallaxY;
    // The four corners of the polygon that the view origin is kept in, as x, y pairs.
    public static short[] waypoints = new short[8];
    // The route paths that RouteScreen frames.
    public static TextBuffer[] routeNodes;
    // The screen size when the incoming scene was loaded.
    public static int loadedWidth, loadedHeight;

    // ---- input ----

    // The drag part of a camera ease and what is left of it.
    public static int dragDistance, dragRemaining;

    // ---- points and rectangles ----

    public static short[] toPoint(short x, short y) {
        return makeKey(x, y);
    }

    public static short[] toPoint(short[] point) {
        return makeKey(point[0], point[1]);
    }

    public static short[] makeKey(short x, short y) {
        short[] point = new short[2];
        point[0] = x;
        point[1] = y;
        return point;
    }

    public static void copyKeys(short[] from, short[] to) {
        to[0] = from[0];
        to[1] = from[1];
    }

    public static boolean sameKeys(short[] a, short[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }

    public static int packPoint(int x, int y) {
        return MainGame.pack((short) x, (short) y);
    }

    // The point of a touch code (ModeController.slotIndex: x from bit 18, y in bits 4 to 17).
    public static short[] getArea(int code) {
        return toPoint((short) (code >> 18), (short) (code >> 4 & 0x3fff));
    }

    public static short getPositionY(short[] point) {
        return point[1];
    }

    public static short[] makeRect(short x, short y, short width, short height) {
        short[] rect = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        rect[3] = height;
        return rect;
    }

    public static int widthOf(short[] size) {
        return size[0];
    }

    // A pixel buffer is described by {width, height} (ClipRegion).
    public static int getHeight(int[] buffer) {
        return buffer[1];
    }

    public static int offsetPosition(int x, int y, int dx, int dy) {
        return packPoint(x + dx, y + dy);
    }

    // A level's cell on the grid of levels: its group is the column and its row the row.
    public static int cellX(int row, int group) {
        return group;
    }

    public static int cellY(int row, int group) {
        return row;
    }

    /**
     * The size of a map tile of the given kind, packed as width and height: the start and goal
     * tiles (kinds 0 and 1) are 120 by 96, every other tile 80 by 48.
     */
    public static int dimensionsOf(int kind) {
        if (kind == 0 || kind == 1) {
            return packPoint(120, 96);
        }
        return packPoint(80, 48);
    }

    // The icons 61 onwards (GameScreen4) follow the item kinds in order.
    public static int iconOffset(byte kind) {
        return kind;
    }

    // The players' tokens take the board's token slots in player order.
    public static int slotPosition(int index) {
        return index;
    }

    // A saved track position: the byte back as the signed value it was written from.
    public static int decodePosition(int stored) {
        return (byte) stored;
    }

    // The visible size of a widget along an axis: 0 is across, 1 down.
    public static short viewSize(Widget widget, int axis) {
        return axis == 0 ? widget.width : widget.height;
    }

    /**
     * Switch events in a scene (pressed, released, focus) also go down to the scene's view, so
     * the game view's own layers see them.
     */
    public static void routeScreenEvent(GameScreen6 scene, Widget source, int type, int param) {
        if (scene.view != null) {
            scene.view.handleEvent(source, type, param);
        }
    }

    // The board cell at a screen point, or -1.
    public static int hitTestPrimary(short x, short y) {
        return MainGame.getScene().stage.getTop().findTile(packPoint(x, y));
    }

    public static int hitTestSecondary(short x, short y) {
        return hitTestPrimary(x, y);
    }

    /**
     * Collects, from cell from, the walks of up to six steps that never turn back (not to cell
     * back either): each is a kind-4 TextBuffer of cells, start first; at most max of them.
     * Returns how many were stored in paths.
     */
    public static int collectNodes(StateTable board, short from, short back, TextBuffer[] paths, int max) {
        short[] walk = new short[7];
        walk[0] = from;
        return walkPaths(board, walk, 0, back, paths, 0, max);
    }

    private static int walkPaths(StateTable board, short[] walk, int depth, short back, TextBuffer[] paths,
            int count, int max) {
        int before = count;
        if (depth < walk.length - 1) {
            short cell = walk[depth];
            short previous = depth > 0 ? walk[depth - 1] : back;
            // The classic board has six links per cell and repeats a neighbour over them.
            int links = board.kind != 1 ? board.getAbAt(cell) : 6;
            for (int link = 0; link < links && count < max; link++) {
                short next = board.resolveDeltaAt(cell, link);
                boolean seen = next < 0 || next >= board.getCountAll() || next == cell || next == previous;
                for (int i = 0; i < link && !seen; i++) {
                    seen = board.resolveDeltaAt(cell, i) == next;
                }
                if (!seen) {
                    walk[depth + 1] = next;
                    count = walkPaths(board, walk, depth + 1, back, paths, count, max);
                }
            }
        }
        // A walk that goes no further ends a path.
        if (count == before && depth > 0 && count < max) {
            TextBuffer path = new TextBuffer(depth + 1, 4, 4);
            for (int i = 0; i <= depth; i++) {
                path.append(walk[i]);
            }
            paths[count++] = path;
        }
        return count;
    }

    /**
     * The class of a Latin-1 byte for line breaking: 0 the end, 1 a line break, 2 a space (the
     * soft hyphen too), 3 an invisible break mark, 4 a character a line may break after ('-',
     * '/'), 5 any other character.
     */
    public static int charWidth(byte b) {
        switch (b & 255) {
            case 0:
                return 0;
            case 10:
            case 13:
                return 1;
            case 9:
            case 32:
            case 173:
                return 2;
            case 29:
            case 31:
                return 3;
            case 45:
            case 47:
                return 4;
            default:
                return 5;
        }
    }

    // ---- movables and input ----

    public static Listener2 resolveListener(Object value) {
        return (Listener2) value;
    }

    /**
     * Sets slots 0 to n - 1 from a key table at a time: values[0] = n, then keys of a time and n
     * values, times rising. Between two keys the values are interpolated; before the first and
     * after the last the end key holds.
     */
    public static void applyTap(int time, int[] slots, short[] values) {
        int n = values[0];
        int stride = n + 1;
        int last = values.length - stride;
        int key = 1;
        while (key < last && values[key + stride] <= time) {
            key += stride;
        }
        int t0 = values[key];
        int t1 = key < last ? values[key + stride] : t0;
        for (int i = 1; i <= n; i++) {
            int v0 = values[key + i];
            if (time <= t0 || t1 == t0) {
                slots[i - 1] = v0;
            } else {
                slots[i - 1] = v0 + (values[key + stride + i] - v0) * (time - t0) / (t1 - t0);
            }
        }
    }

    /**
     * The key of the game (StateMachine) for a key of the canvas or a soft action: arrows 0 left,
     * 1 right, 2 up, 3 down; 4 confirm (fire, action 5); 5 menu (action 6); 6 to 8 the digits 1
     * to 3; -1 for the rest.
     */
    public static int toGameKey(int key) {
        switch (key) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 0;
            case 4:
                return 1;
            case 5:
            case 20:
                return 4;
            case 6:
                return 5;
            case 8:
            case 9:
            case 10:
                return key - 2;
            default:
                return -1;
        }
    }

    // A switch command -140 - k stands for the game key k (0 to 8); other commands for none.
    public static int toGameAction(int command) {
        if (command <= -140 && command >= -148) {
            return -140 - command;
        }
        return -1;
    }
}
