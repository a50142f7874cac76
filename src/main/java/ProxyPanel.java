/**
 * A node that stands for a scene: a scene's view (Screen) hands the events that reach it to its
 * scene, and the scene manager's own panel (MainGame.proxyPanel) drives the current scene once a
 * frame while no switch runs.
 */
public class ProxyPanel extends ContainerNode {
    // Whether events go on to the scene; the game view stays inactive until it is shown
    public boolean active = true;

    public SceneManager owner;

    public GameScreen6 scene;

    // The event that is with the scene
    public Widget routedSource;
    public int routedType;

    public ProxyPanel() {
    }

    // A switch starts: the scene driven so far is dropped.
    public final void begin() {
        // Until the next update sets it again, routeEvent hands nothing to a scene.
        scene = null;
    }

    // Gives the current scene the frame's play time and the time since the previous frame.
    public final void update() {
        scene = SceneManager.getCurrentScene();
        if (scene != null) {
            Platform platform = Engine.getPlatform();
            scene.onChange(platform.time, platform.delta);
        }
    }

    /**
     * Events that bubble up to the view go to its scene: first its event handling, then its touch
     * handling. The event the scene hands back down into the view (MainGame.routeScreenEvent) is
     * not given to the scene a second time, nor is a key (its source is the root): the scene had it
     * before it came down the view (Platform.update).
     */
    public boolean routeEvent(Widget source, int type, int info) {
        GameScreen6 scene = this.scene;
        // While the scene handles an event, the same source and type coming back down through the
        // view are refused here, so the scene never sees one event twice.
        if (!active || scene == null || (source == routedSource && type == routedType)
                || source == Engine.getPlatform()) {
            return false;
        }
        // The outer pair is put back in finally, so a different event routed from inside the scene
        // leaves the outer one marked again, even if the scene throws.
        Widget outerSource = routedSource;
        int outerType = routedType;
        routedSource = source;
        routedType = type;
        try {
            // onTouch runs only when handleEvent declines the event.
            return scene.handleEvent(source, type, info) || scene.onTouch(source, type, info);
        } finally {
            routedSource = outerSource;
            routedType = outerType;
        }
    }

    public final void show() {
        active = true;
    }

    public final void onHide() {
        active = false;
    }

    // The switch is over: the whole view is drawn again.
    public final void releaseResources() {
        refresh();
    }

    // Moves node right behind anchor in the child order, so it is drawn just above it.
    public final void insertAfter(Widget node, Widget anchor) {
        int count = countChildren();
        int index = 0;
        // anchor must be a child of this panel, because the scan has no bound.
        while (childAt(index) != anchor) {
            index++;
        }
        Widget[] later = new Widget[count];
        int n = 0;
        // The children after anchor are unhooked from the back and re-added in their old order
        // after node. node is skipped, so it is added only once. For A, B, C, D with anchor A and
        // node C: D and B come off, then C, B and D follow, giving A, C, B, D.
        for (int i = count - 1; i > index; i--) {
            Widget child = childAt(i);
            if (child != node) {
                later[n++] = child;
                child.setParent(null);
            }
        }
        node.setParent(this);
        while (n > 0) {
            later[--n].setParent(this);
        }
    }
}
