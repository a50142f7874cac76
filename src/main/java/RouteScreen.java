/**
 * A camera controller that frames route nodes by their measured start and end points.
 */
public final class RouteScreen extends CameraController {

    public RouteScreen() {
        // routeNodes stays unset until drawWithBoxAll allocates it.
        MainGame.routeNodes = null;
    }

    public final void drawScene(Unit unit, MeasuredNode measurer) {
        drawSceneFlag(unit, measurer, true);
    }

    public final void drawWithBox(Unit unit, Stage stage, MeasuredNode measurer) {
        drawWithBoxFlag(unit, stage, measurer, true);
    }

    public final void drawAt(short unitId, Unit unit, MeasuredNode measurer) {
        drawAtFlag(unitId, unit, measurer, true);
    }

    public final void drawSceneFlag(Unit unit, MeasuredNode measurer, boolean advance) {
        short source = unit.getRoute().currentCode;
        drawOne(source, measurer);
        CameraController.restoreView();
        drawLevels(source, unit.getStates(), measurer);
        recenter(advance);
    }

    /**
     * Frames the current node and the focused widget, then the root widget and route target, then
     * every unit node from last to first, adjusting the view at the end.
     */
    private void drawWithBoxFlag(Unit unit, Stage stage, MeasuredNode measurer, boolean advance) {
        int root = unit.getRootIndex();
        short target = unit.getRoute().targetCode;
        TextBuffer[] nodes = unit.getNodes();
        int count = unit.getNodeCount();

        drawOne(ModeController.lastShort(unit.getCurrentNode()), measurer);
        if (stage.hasFocus()) {
            Widget s = stage.focus;
            interpolate(s.posX, s.posY, s.width, s.height);
        }

        drawRoot(root, stage);
        drawBox(target, measurer);
        CameraController.restoreView();
        for (int i = count - 1; i >= 0; i--)
            drawBox(ModeController.lastShort(nodes[i]), measurer);
        adjustView();
        recenter(advance);
    }

    public final void drawAtFlag(short source, Unit unit, MeasuredNode measurer, boolean advance) {
        drawOne(source, measurer);
        drawLevels(source, unit.getStates(), measurer);
        recenter(advance);
    }

    public final void drawWithBoxAll(MainScreen2 boardSetup, short x1, short y1, short x2, short y2, short x3,
                                     short y3, short x4, short y4, short x5, short y5, short x6, short y6,
                                     int start, int end) {
        // Allocates the 14 node slots that drawLevels clears and fills.
        MainGame.routeNodes = ModeController.allocNodes(14);
        MainGame.board = boardSetup;
        reset(x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, start, end);
    }

    public final void onUpdate() {
        currentBoard().resizeAll();
    }

    private void drawOne(short id, MeasuredNode measurer) {
        int start = measurer.getStart(id);
        int end = measurer.getScaledSize(id);
        setView(ModeController.lowWord(start), MainGame.unpackY(start),
                ModeController.lowWord(end), MainGame.unpackY(end));
    }

    private void drawRoot(int root, Stage stage) {
        Widget s = stage.getPrimarySlot(root);
        interpolate(s.posX, s.posY, s.width, s.height);
    }

    private void drawBox(short process, MeasuredNode measurer) {
        int dstIndex = measurer.getStart(process);
        int srcIndex = measurer.getScaledSize(process);
        interpolate(ModeController.lowWord(dstIndex),
                MainGame.unpackY(dstIndex),
                ModeController.lowWord(srcIndex),
                MainGame.unpackY(srcIndex));
    }

    public final boolean isActive() {
        return !Platform.getGame().isRunning();
    }

    public final void update() {
        super.update();
        // The board follows the camera.
        onUpdate();
    }

    /**
     * For each level from 1 to 6, adds the box of every collected node deeper than that level,
     * then adjusts the view once per level.
     */
    private void drawLevels(short unitId, StateTable states, MeasuredNode measurer) {
        TextBuffer[] nodes = MainGame.routeNodes;
        MainGame.clear(nodes, 14);
        // Collects up to 6 nodes from the unit's states.
        int count = MainGame.collectNodes(states, unitId, (short) -1, nodes, 6);
        for (int level = 1; level <= 6; level++) {
            for (int i = count - 1; i >= 0; i--) {
                TextBuffer element = nodes[i];
                if (ModeController.sizeOf(element) <= level)
                    continue;
                short id = MainGame.nodeAt(level, element);
                drawBox(id, measurer);
            }
            adjustView();
        }
    }

    private static MainScreen2 currentBoard() {
        return MainGame.board;
    }

}
