/**
 * Base screen: loads a resource record, binds switches 1 and 2 to its queues and routes switch and
 * command events.
 */
public class GameScreen6 extends Listener {
    public GameScreen6 parent;

    // Index used to look up this screen's resource record
    public int screenId;

    // Screen type; type 29 swaps which switch index is checked
    public int kind;

    // Bit flags, see hasFlag / setFlag
    public int flags;

    // Loaded resource record
    public CachedResource resourceRef;

    // Reader of the loaded resource
    public ObjectReader sceneRef;

    public MainGame sendQueue;

    public MainGame playerQueue;

    // Node read from the scene; attached to the view
    public ContainerNode sceneRoot;

    public int state;

    public Screen view;

    // Parts of the game view, set by GameScreen5.createView; ModeController reaches them through
    // MainGame.getGameScreen().
    public MainScreen2 board;

    public Header header;

    public MenuPanel menuPanel;

    public MessageBox messages;

    // The results panel that the game-over state (mode 11) shows.
    public StageScreen overlay;

    public MainScreen4 prompt;

    // A base scene of kind 0 on screen id 0 (ModeController.newGameScreen).
    public GameScreen6() {
        this(0, 0);
    }

    public GameScreen6(int kind, int screenId) {
        this.screenId = screenId;
        this.flags = 0;
        this.kind = kind;
        this.state = 1;
        this.sendQueue = new MainGame(7);
        this.playerQueue = new MainGame(7);
    }

    public void createView() {
        view = new Screen();
    }

    public boolean isFireKeyDown(int key) {
        return false;
    }

    public boolean isSoftKeyDown(int key) {
        return false;
    }

    public static void resetAll() {
        Platform.instance().reset();
    }

    public final boolean canContinue() {
        boolean ready = true;
        if (!MainGame.currentPlayer().isDone()) {
            // Flow not done: continue only once the platform is idle.
            ready = Platform.instance().isIdle();
        }
        return ready;
    }

    public final void setSwitchesVisible(boolean visible) {
        ModeController.getSwitch(sceneRef, 1).setVisible(visible);
        ModeController.getSwitch(sceneRef, 2).setVisible(visible);
    }

    // Whether the loaded resource is ready
    public boolean isReady() {
        return ModeController.isLoaded(resourceRef);
    }

    // Reads the root node of the scene and moves the reader's index to 3.
    public void bindScene() {
        ObjectReader reader = sceneRef;
        sceneRoot = MainGame.readNode(reader, 0);
        // Later reads with index -1 start from object 3.
        reader.readIndex = 3;
    }

    public boolean canLeave() {
        return true;
    }

    public void onExit() {
    }

    public void flushPending() {
        view.releaseResources();
        ModeController.current().refresh();
    }

    public void onShow() { }

    public boolean canClose() {
        return true;
    }

    public void onHide() { }

    // Base: consumes every key (returns true).
    public boolean handleKey(int key) {
        return true;
    }

    public void onKeyReleased(int key) { }

    public void onPointer(int x, int y) { }

    public void onEnter() { }

    public void releaseView() {
        view = null;
    }

    // Registers the scene's switches 1 and 2 and attaches the scene node to the view.
    public void attachListeners() {
        if (sceneRoot != null) {
            Switch switchNode = ModeController.getSwitch(sceneRef, 1);
            sendQueue.addSwitch(switchNode);
            switchNode = ModeController.getSwitch(sceneRef, 2);
            playerQueue.addSwitch(switchNode);
            sceneRoot.setParent(view);
        }
    }

    public void loadResources() {
        resourceRef = MainGame.loadResource(screenId);
        sceneRef = resourceRef.resource;
    }

    public void onChange(int time, int delta) { }

    /**
     * Releases in reverse order of setup: view, queues, node, then the resource.
     */
    public void releaseResources() {
        if (view != null) {
            view.onHide();
        }
        sendQueue.flushAll();
        playerQueue.flushAll();
        if (sceneRoot != null) {
            sceneRoot.setParent(null);
            sceneRoot = null;
        }
        // resourceRef and sceneRef are always cleared together.
        if (sceneRef != null) {
            MainGame.releaseResource(resourceRef);
            resourceRef = null;
            sceneRef = null;
        }
    }

    // Attaches the view to the given parent node
    public final void setRoot(ContainerNode node) {
        if (view != null) {
            view.setParent(node);
        }
    }

    public boolean handleEvent(Widget source, int type, int param) {
        // These events are also forwarded to MainGame.routeScreenEvent before local handling.
        if (type == -127 || type == -126 || type == -128 || type == -125 || type == -122) {
            MainGame.routeScreenEvent(this, source, type, param);
        }
        switch (type) {
            case -125:
                return matchesTarget((Switch) source, param);

            case -121:
            case -120:
            case -119:
                return handleCommand(type, param);

            default:
                return false;
        }
    }

    // Type 29 screens react to switch 1, all others to switch 0
    public final boolean matchesTarget(Switch switchNode, int switchIndex) {
        if ((switchIndex == 0 && kind != 29) || (switchIndex == 1 && kind == 29)) {
            return isSelected(switchNode.level);
        }
        return false;
    }

    public final boolean handleCommand(int type, int key) {
        boolean fireDown = (type == -121);

        boolean handled = false;
        if (type != -119) {
            // The platform key handler is tried first, except for back (-119).
            handled = Platform.keys().handleKeyFor(key, fireDown);
        }
        if (!handled) {
            // -121 is a press, -120 a release and -119 back.
            handled = fireDown ? isFireKeyDown(key) : (type == -119 ? isBackPressed() : isSoftKeyDown(key));
        }

        // Unhandled keys 6 and 5 go to the player and send queues
        if (!handled) {
            if (key == 6) {
                // A press (fireDown) passes false and a release passes true.
                playerQueue.setSwitchesReleased(!fireDown);
                return true;
            }
            if (key == 5) {
                sendQueue.setSwitchesReleased(!fireDown);
                return true;
            }
        }

        return handled;
    }

    public boolean isBackPressed() {
        return false;
    }

    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public final void setFlag(int mask) {
        flags |= mask;
    }

    public boolean isSelected(int action) {
        return Platform.selection().isSelected(action);
    }

    public final MenuScreen getInfoPanel() {
        return ((MainScreen3) view).getPanel();
    }

    public final MainScreen getMainScreen() {
        return ((MainScreen3) view).getHud();
    }

    public final PlayerPanel getMenu() {
        return (PlayerPanel) ((MainScreen3) view).dialog;
    }
}
