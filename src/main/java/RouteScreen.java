/**
 * Camera framing for a board: each frame method sets the view to one node's measured box, widens
 * it with more boxes, and recenters, smoothly unless told otherwise. Node boxes come from
 * MeasuredNode as packed start and size values split into x and y parts. setUpCamera must run
 * first, as it allocates the 14 shared routeNodes that includeLevels clears and fills and stores
 * the board whose resizeAll runs after each camera update.
 */
public final class RouteScreen extends CameraController {

    public RouteScreen() {
        // routeNodes stays unset until setUpCamera allocates it.
        MainGame.routeNodes = null;
    }

    public final void frameRoute(Unit unit, MeasuredNode measurer) {
        frameRoute(unit, measurer, true);
    }

    public final void frameChoices(Unit unit, Stage stage, MeasuredNode measurer) {
        frameChoices(unit, stage, measurer, true);
    }

    public final void frameCell(short unitId, Unit unit, MeasuredNode measurer) {
        frameCell(unitId, unit, measurer, true);
    }

    public final void frameRoute(Unit unit, MeasuredNode measurer, boolean smooth) {
        short source = unit.getRoute().currentCode;
        viewNode(source, measurer);
        // Called between the start node and the levels; frameCell has no such step.
        CameraController.restoreView();
        includeLevels(source, unit.getStates(), measurer);
        recenter(smooth);
    }

    private void frameChoices(Unit unit, Stage stage, MeasuredNode measurer, boolean smooth) {
        int root = unit.getRootIndex();
        short target = unit.getRoute().targetCode;
        TextBuffer[] nodes = unit.getNodes();
        int count = unit.getNodeCount();

        // Starts from the last id in the unit's current node, then adds the focused widget, the
        // unit's primary slot, the route target and every listed node, and adjusts once after all
        // of them.
        viewNode(ModeController.lastShort(unit.getCurrentNode()), measurer);
        if (stage.hasFocus()) {
            Widget s = stage.focus;
            extendView(s.posX, s.posY, s.width, s.height);
        }

        includeSlot(root, stage);
        includeNode(target, measurer);
        CameraController.restoreView();
        for (int i = count - 1; i >= 0; i--)
            includeNode(ModeController.lastShort(nodes[i]), measurer);
        adjustView();
        recenter(smooth);
    }

    public final void frameCell(short source, Unit unit, MeasuredNode measurer, boolean smooth) {
        viewNode(source, measurer);
        includeLevels(source, unit.getStates(), measurer);
        recenter(smooth);
    }

    public final void setUpCamera(MainScreen2 boardSetup, short x, short y, short width, short height, short x0,
                                     short y0, short x1, short y1, short x2, short y2, short x3, short y3,
                                     int focusX, int focusY) {
        // Allocates the 14 node slots that includeLevels clears and fills.
        MainGame.routeNodes = ModeController.allocNodes(14);
        MainGame.board = boardSetup;
        reset(x, y, width, height, x0, y0, x1, y1, x2, y2, x3, y3, focusX, focusY);
    }

    public final void onUpdate() {
        currentBoard().resizeAll();
    }

    private void viewNode(short id, MeasuredNode measurer) {
        // start and size are packed: lowWord gives x or width, unpackY gives y or height.
        int start = measurer.getStart(id);
        int size = measurer.getScaledSize(id);
        setView(ModeController.lowWord(start), MainGame.unpackY(start),
                ModeController.lowWord(size), MainGame.unpackY(size));
    }

    private void includeSlot(int root, Stage stage) {
        Widget s = stage.getPrimarySlot(root);
        extendView(s.posX, s.posY, s.width, s.height);
    }

    private void includeNode(short id, MeasuredNode measurer) {
        int start = measurer.getStart(id);
        int size = measurer.getScaledSize(id);
        extendView(ModeController.lowWord(start),
                MainGame.unpackY(start),
                ModeController.lowWord(size),
                MainGame.unpackY(size));
    }

    public final boolean isActive() {
        // The camera is idle while the game is loading a scene.
        return !Platform.getGame().isSceneLoading();
    }

    public final void update() {
        super.update();
        // The board follows the camera.
        onUpdate();
    }

    private void includeLevels(short unitId, StateTable states, MeasuredNode measurer) {
        TextBuffer[] nodes = MainGame.routeNodes;
        MainGame.clear(nodes, 14);
        // collectNodes fills up to 6 entries for unitId; then, for each level 1 to 6, every node
        // longer than the level adds its id at that level, and the view is adjusted once per
        // level.
        int count = MainGame.collectNodes(states, unitId, (short) -1, nodes, 6);
        for (int level = 1; level <= 6; level++) {
            for (int i = count - 1; i >= 0; i--) {
                TextBuffer element = nodes[i];
                // Nodes of size at most level have nothing at that depth and are skipped.
                if (ModeController.sizeOf(element) <= level)
                    continue;
                short id = MainGame.nodeAt(level, element);
                includeNode(id, measurer);
            }
            adjustView();
        }
    }

    private static MainScreen2 currentBoard() {
        return MainGame.board;
    }

}
