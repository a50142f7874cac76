/**
 * Runs the game's scene switching, keeping the current, pending, closing and queued scenes in
 * MainGame static fields. requestScene starts a switch when none is running and otherwise queues
 * the scene, with a newer request replacing the queued one. Each onChange call steps the closing
 * scene through its hide states until it is released, then steps the pending scene through
 * loading, view creation and entry until it becomes current, after which a queued scene starts the
 * next switch. isSelected turns actions no scene handled into scene requests, settings saves,
 * quitting or a browser launch.
 */
public final class SceneManager extends Listener {
    public GameScreen4 menuScreen;

    public SceneManager() {
        // The scene slots start empty and unlocked, so the first request switches at once with no
        // closing scene.
        MainGame.sceneLocked = false;
        MainGame.cacheManager = new CacheManager();
        MainGame.queuedScene = null;
        MainGame.currentScene = null;
        MainGame.closingScene = null;
        MainGame.pendingScene = null;
        MainGame.proxyPanel = new ProxyPanel();
        MainGame.proxyPanel.owner = this;
        Platform platform = Engine.getPlatform();
        short[] dims = Engine.getScreen().getDimensions();
        // Root node and stat bar both start at the screen size under the platform; prepareScene
        // later detaches the stat bar once a scene has loaded at the root's size.
        MainGame.rootNode = new ContainerNode();
        MainGame.rootNode.setSize(dims);
        MainGame.rootNode.setParent(platform);
        MainGame.statBar = new StatBar();
        MainGame.statBar.setStyle(MainGame.rgb(0, 0, 0));
        MainGame.statBar.setSize(dims);
        MainGame.statBar.setParent(platform);
        MainGame.statBar.relayout();
    }

    public final void requestScene(GameScreen6 scene) {
        short[] dims = Engine.getScreen().getDimensions();
        // When the screen size changed, the root is detached and resized and the stat bar is put
        // back on the platform until prepareScene reattaches the root.
        if (MainGame.rootNode.width != MainGame.widthOf(dims)
                || MainGame.rootNode.height != Engine.heightOf(dims)) {
            MainGame.rootNode.setParent((ContainerNode) null);
            MainGame.rootNode.setSize(dims);
            MainGame.statBar.setParent(Engine.getPlatform());
            MainGame.statBar.setSize(dims);
            MainGame.statBar.relayout();
        }
        // While sceneLocked is set, requests are dropped after the resize check.
        if (MainGame.sceneLocked) {
            return;
        }
        // With no transition running the switch starts now; otherwise the scene waits in
        // queuedScene, and both branches let a newer request overwrite an older one.
        if (!isTransitioning()) {
            switchScene(scene, MainGame.currentScene);
        } else if (hasQueuedScene()) {
            MainGame.queuedScene = scene;
        } else {
            MainGame.queuedScene = scene;
        }
    }

    /**
     * Requests a new scene of a kind, with the current scene as its parent. Kinds (screen id):
     * 4 start screen (24579), 5 logo (32772), 6 sound question (40965), 15 main menu (49158),
     * 7 new game (57351), 8 options (65544), 9 help (73737), 10 help page (81930), 11 quit
     * question (90123), 12 list menu (106509), 13 game type (114702), 14 countdown (155667),
     * 16 about (163860), 17 statistics (180246), 3 the game (196632).
     */
    public final void requestScene(int kind) {
        GameScreen6 scene;
        switch (kind) {
            case 3:
                scene = new GameScreen5(3, 196632);
                break;
            case 4:
                scene = ModeController.newScreen();
                break;
            case 5:
                scene = new TimedMenu(5, 32772, 3000);
                break;
            case 6:
                scene = new StatusPanel(6, 40965);
                break;
            case 7:
                scene = new StageScreen5(7, 57351);
                break;
            case 8:
                scene = new GameScreen(8, 65544);
                break;
            case 9:
                scene = new StageScreen3(9, 73737);
                break;
            case 10:
                scene = new ModalLayout(10, 81930);
                break;
            case 11:
                scene = new HudLayout(11, 90123, 5, 6, 0, 7, 0, 8);
                break;
            case 12:
                scene = new MenuScreen2(12, 106509);
                break;
            case 13:
                scene = new HudPanel(13, 114702);
                break;
            case 14:
                scene = new CountdownMenu(14, 155667, 3000);
                break;
            case 16:
                scene = new ModalLayout(16, 163860);
                break;
            case 17:
                scene = new StageScreen4(17, 180246);
                break;
            // Kind 15 and any kind not listed build the GameScreen4 of kind 15.
            default:
                scene = new GameScreen4(15, 49158);
                break;
        }
        // During a transition currentScene is null, so a scene requested then gets no parent and
        // action 2 cannot go back from it.
        scene.parent = MainGame.currentScene;
        requestScene(scene);
    }

    public final void onChange(int prev, int seconds) {
        Platform platform = Engine.getPlatform();
        MainGame game = Platform.getGame();

        if (hasClosingScene()) {
            GameScreen6 current = MainGame.closingScene;
            // switchScene left the scene in state 0: onShow runs once, and state 7 keeps it
            // running until canClose.
            if (current.state == 0) {
                current.onShow();
                current.state = 7;
            }
            // The closing scene keeps its frame call: GameScreen4 closes its slot 1 in state 7.
            current.onChange(platform.time, platform.delta);
            // Once it can close, onHide runs and loading is shown; in state 3, later calls wait
            // for handleKey(1) before the scene is released.
            if (current.state == 7 && current.canClose()) {
                current.onHide();
                game.setLoading(true);
                current.state = 3;
            } else if (current.state == 3) {
                if (current.handleKey(1)) {
                    releaseScene(MainGame.closingScene);
                    MainGame.closingScene = null;
                    current = null;
                }
            }
            // With the old scene gone, a queued request becomes the pending scene, and the block
            // below can start loading it in this same call.
            if (current == null && hasQueuedScene()) {
                MainGame.pendingScene = MainGame.queuedScene;
                MainGame.queuedScene = null;
            }
        }
        // The incoming scene advances only when no scene is closing.
        if (hasPendingScene() && !hasClosingScene()) {
            GameScreen6 incoming = MainGame.pendingScene;
            if (incoming.state == 1) {
                // exchangeFlag returns the previous value, which is restored once loading ends.
                boolean saved = ResourceManager.exchangeFlag(true);
                // Flag 4 restarts the cache manager, a scene without flag 2048 frees caches and
                // loads the secondary set, and a scene with 2048 but not 4 leaves the caches as
                // they are.
                if (incoming.hasFlag(4)) {
                    MainGame.cacheManager.shutdown();
                    MainGame.cacheManager.loadCache();
                } else if (!incoming.hasFlag(2048)) {
                    MainGame.cacheManager.freeCaches();
                    MainGame.cacheManager.loadSecondary();
                }
                incoming.onKeyReleased(0);
                MainGame.registerScene(incoming);
                incoming.loadResources();
                incoming.state = 2;
                ResourceManager.exchangeFlag(saved);
                short[] dims = Engine.getScreen().getDimensions();
                // Recorded for prepareScene, which swaps the stat bar for the root only if the
                // root still has these dimensions.
                MainGame.loadedWidth = MainGame.widthOf(dims);
                MainGame.loadedHeight = Engine.heightOf(dims);
            }
            // These checks follow one another in the same call: ready moves state 2 to 3, and
            // handleKey(0) true moves 3 to 4, so a scene can go from 1 to 4 in one frame.
            if (incoming.state == 2 && incoming.isReady()) {
                incoming.state = 3;
            }
            if (incoming.state == 3) {
                if (incoming.handleKey(0)) {
                    incoming.state = 4;
                }
            } else if (incoming.state == 4) {
                // A view is created only when the scene has none; it is given the platform's
                // bounds and linked back to the scene.
                if (incoming.view == null) {
                    platform.setSize(Engine.getScreen().getDimensions());
                    incoming.createView();
                    Screen view = incoming.view;
                    view.scene = incoming;
                    view.setBounds(platform.posX, platform.posY, platform.width, platform.height);
                    incoming.bindScene();
                }
                prepareScene(incoming);
                incoming.attachListeners();
                game.setLoading(false);
                incoming.state = 5;
                incoming.onEnter();
            } else if (incoming.state == 5 && incoming.canLeave()) {
                incoming.onExit();
                platform.refresh();
                MainGame.currentScene = incoming;
                MainGame.pendingScene = null;
                incoming.state = 6;
                if (hasQueuedScene()) {
                    switchScene(MainGame.queuedScene, incoming);
                    MainGame.queuedScene = null;
                } else {
                    incoming.flushPending();
                }
            }
        }
        // The proxy panel, started by switchScene's begin, is updated only outside a transition.
        if (!isTransitioning()) {
            MainGame.proxyPanel.update();
        }
    }

    public static GameScreen6 getCurrentScene() {
        return MainGame.currentScene;
    }

    /**
     * The actions that no scene took (Platform.selection): a positive action opens the scene of
     * that kind (requestScene(int)) with the current scene as its parent, 1 quits and 2 goes back
     * to the parent. Sound and vibration settings are saved at once.
     */
    public final boolean isSelected(int action) {
        GameScreen6 current = MainGame.currentScene;
        switch (action) {
            case 1:
                MainGame.midlet.quitGame();
                return true;

            case 2:
                if (current == null || current.parent == null) {
                    return false;
                }
                // The parent is the same object, left in state 1 when it was released, so onChange
                // loads it again from the start.
                requestScene(current.parent);
                return true;

            // Continue: the start sequence goes on, the countdown starts the game, any other scene
            // returns to the main menu. No scene is current while a switch runs: a closing scene's
            // time-out continues nothing.
            case -90:
                if (current == null) {
                    return false;
                }
                int kind = current.kind;
                // Kind 4 goes to 5, 5 to 6, 14 to 3, and any other kind, such as 8, to 15.
                requestScene(kind == 4 ? 5 : kind == 5 ? 6 : kind == 14 ? 3 : 15);
                return true;

            // Sound on (-67) or off (-68), vibration on (-74) or off (-75): the items of the
            // options' off/on lists and of the sound question carry them.
            case -67:
            case -68:
                // Both codes of a pair share a branch; comparing the action with its on code gives
                // the new setting.
                SettingsSync.setSoundEnabled(action == -67);
                MainGame.world.settingsSync.save();
                return true;

            case -74:
            case -75:
                SettingsSync.setVibrationEnabled(action == -74);
                MainGame.world.settingsSync.save();
                return true;

            // The new game is set up: its players are placed, then the countdown runs before the
            // game starts.
            case -82:
                // The unit restarts before the countdown scene of kind 14 is requested.
                MainGame.getUnit().restart();
                requestScene(14);
                return true;

            // Play again, or back to the menu, when a game is over.
            case -86:
                requestScene(3);
                return true;

            case -32:
                requestScene(15);
                return true;

            // The catalog's buy and category actions (ProductCatalog.getCodeFor / getPurchaseStatus)
            // open the address of the selected product or category.
            case -47:
            case -48:
                TextBuffer selection = MainGame.world.catalog.selection;
                // Action -47 maps the selection to its buy key and -48 to its category key; the
                // application property named by that key is opened in the browser.
                TextBuffer key = action == -47 ? ProductCatalog.buyUriOf(selection) : ProductCatalog.catUriOf(selection);
                MainGame.midlet.launchBrowser(MainGame.bufferToString(MainGame.getAppProperty2(key)), true);
                return true;

            default:
                // Any other action above 2 is taken as a scene kind, so actions above 17 still
                // open the default kind-15 scene; other actions return false.
                if (action > 2) {
                    requestScene(action);
                    return true;
                }
                return false;
        }
    }

    // The menu scene that hears its items' switches (MainGame.routeScreenEvent).
    public final void register(GameScreen4 screen) {
        menuScreen = screen;
    }

    // Asked when the MIDlet ends: the settings and the profile are written out.
    public final void tryClose() {
        MainGame.world.settingsSync.save();
        MainGame.world.settingsSync.saveProfile();
    }

    private static boolean hasQueuedScene() {
        return MainGame.queuedScene != null;
    }

    private static void clearScene(GameScreen6 scene) {
        scene.setRoot(null);
    }

    private static boolean hasClosingScene() {
        return MainGame.closingScene != null;
    }

    private static void prepareScene(GameScreen6 scene) {
        // The scene is given the root first; the root replaces the stat bar only when its size
        // matches the size the scene loaded at.
        scene.setRoot(MainGame.rootNode);
        if (MainGame.rootNode.width == MainGame.loadedWidth
                && MainGame.rootNode.height == MainGame.loadedHeight) {
            MainGame.rootNode.setParent(Engine.getPlatform());
            MainGame.statBar.setParent((ContainerNode) null);
        }
    }

    private static boolean hasPendingScene() {
        return MainGame.pendingScene != null;
    }

    private static void switchScene(GameScreen6 incoming, GameScreen6 current) {
        if (current != null) {
            // State 0 makes onChange begin the closing steps with onShow.
            current.state = 0;
        }
        Engine.getPlatform().reset();
        MainGame.pendingScene = incoming;
        MainGame.closingScene = current;
        // A null currentScene marks the transition for isTransitioning and makes later requests
        // queue.
        MainGame.currentScene = null;
        MainGame.proxyPanel.begin();
        if (current != null) {
            current.onKeyReleased(1);
        }
        Engine.getDisplay().flush();
    }

    private void releaseScene(GameScreen6 scene) {
        clearScene(scene);
        scene.releaseResources();
        // State 1 lets the same scene object be loaded again from the start if it is requested
        // later.
        scene.state = 1;
        scene.releaseView();
    }

    private static boolean isTransitioning() {
        return MainGame.currentScene == null && (hasPendingScene() || hasClosingScene());
    }

}
