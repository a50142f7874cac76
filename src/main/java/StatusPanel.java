/**
 * A scene screen whose ticker controller gates readiness until it is loaded and follows the
 * scene's resource load and release. On attach the ticker is bound, flushed and parented into
 * frame 3 of the scene, and flushing pending work selects and detaches that frame's first item.
 * Keys -67 and -68 act as -90, and -98 reselects using the level of the frame's selected item.
 */
public final class StatusPanel extends GameScreen6 {
    public MenuController ticker = new MenuController(0);

    public StatusPanel(int kind, int screenId) {
        super(kind, screenId);
        flags = 2048;
    }

    @Override
    public final boolean isReady() {
        return super.isReady() && ticker.isLoaded();
    }

    @Override
    public final void attachListeners() {
        super.attachListeners();
        ListMenu frame = Game.getFrame(sceneRef, 3);
        frame.jumpTo(0);
        MenuController controller = ticker;
        controller.bindLevel();
        controller.flush();
        controller.setParent(frame);
        controller.moveTo(frame);
        controller.buildHud();
    }

    @Override
    public final void flushPending() {
        super.flushPending();
        ListMenu frame = Game.getFrame(sceneRef, 3);
        Widget item = frame.getItem(0);
        frame.selectIndex(0, true);
        item.detach();
    }

    @Override
    public final boolean isSelected(int key) {
        // The base handler always sees the key first; for the remapped keys its result is
        // replaced.
        boolean handled = super.isSelected(key);
        if (key == -67 || key == -68) {
            handled = super.isSelected(-90);
        } else if (key == -98) {
            ListMenu frame = Game.getFrame(sceneRef, 3);
            handled = this.isSelected(frame.getItem(frame.selectedIndex).level);
        }
        return handled;
    }

    @Override
    public final void releaseResources() {
        ticker.release();
        super.releaseResources();
    }

    @Override
    public final void loadResources() {
        super.loadResources();
        ticker.loadLevel();
    }
}
