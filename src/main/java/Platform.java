/**
 * The root node of the widget tree and the device side of the game: screen size, keys and play
 * time. Its static members reach the game-wide objects, which GameWorld (MainGame.world) holds.
 */
public class Platform extends ContainerNode {
    // Game-wide actor group
    public Group group;

    // Play time of the current frame and the time since the previous one, in ms
    public int time;
    public int delta;

    // Key index pressed last (0 = none) and every held key as a bit
    public int current;
    public int held;

    // Key index a device key stands for; 0 keeps the device key (see bindKey)
    public int[] keyMap = new int[32];

    // The last key indexes pressed, matched against the key-sequence rules
    public int[] typed = new int[8];
    public int typedCount;

    public Platform() {
        group = new Group();
    }

    public static ProductCatalog catalog() {
        return MainGame.world.catalog;
    }

    public static ResourceManager getResources() {
        return MainGame.world.resourceManager;
    }

    public static SlotManager slots() {
        return MainGame.world.slotManager;
    }

    public static SlotManager getSlotManager() {
        return slots();
    }

    public static SlotManager getInstance() {
        return slots();
    }

    // The device channel: sound and vibration settings, cues and loading.
    public static MainGame getGame() {
        return MainGame.world.mainInstance;
    }

    public static MainGame game() {
        return getGame();
    }

    public static MainGame getAudio() {
        return getGame();
    }

    public static MainGame deviceChannel() {
        return getGame();
    }

    // The menu channel, held while the game's options are locked.
    public static MainGame menuChannel() {
        return MainGame.world.menuInstance;
    }

    public static GameWorld gameWorld() {
        return MainGame.world;
    }

    // The player profile: its records and its question track.
    public static PlayerStats playerProfile() {
        return MainGame.world.playerStats;
    }

    // The game in play; commands 14 to 21 drive it.
    public static StateMachine commands() {
        return MainGame.world.gameScreen.controller;
    }

    public static Unit instance() {
        return ModeController.currentUnit();
    }

    // App-wide actions that no scene handled.
    public static SceneManager selection() {
        return MainGame.world.sceneManager;
    }

    public static GameScreen6 getNavigator() {
        return MainGame.currentScene;
    }

    public static Platform events() {
        return Engine.getPlatform();
    }

    public static Platform keys() {
        return Engine.getPlatform();
    }

    public static Platform input() {
        return Engine.getPlatform();
    }

    public static Animation[] sequences() {
        return MainGame.world.animations;
    }

    // Registered while a game screen is attached, cleared when it is released.
    public static void setGameScreen(GameScreen5 screen) {
        MainGame.world.gameScreen = screen;
    }

    // A scene switch drops held keys and a half-typed key sequence.
    public void reset() {
        current = 0;
        held = 0;
        typedCount = 0;
    }

    // The screen size as {width, height}.
    public final short[] getDimensions() {
        return new short[] { width, height };
    }

    public final boolean matchesSize(int w, int h) {
        return width == w && height == h;
    }

    public final void setViewport(int w, int h) {
        setSize((short) w, (short) h);
        repaintAll();
    }

    // Repaints the whole screen.
    public final void repaintAll() {
        invalidate();
    }

    // After the game comes back the screen may have another size.
    public final void reload() {
        setViewport(MainGame.canvas.getWidthPx(), MainGame.canvas.getHeightPx());
    }

    public final void setFrameTime(int time, int delta) {
        this.time = time;
        this.delta = delta;
    }

    // Binds a device key index to the key a scene receives.
    public final void bindKey(int key, int target) {
        // target 0 unbinds the key, since update then uses the device key itself.
        keyMap[key] = target;
    }

    public final boolean isPressed(int key) {
        // key is a bound index, because held stores bound keys.
        return (held & 1 << key) != 0;
    }

    /**
     * A key index goes down (released false) or up: the held state follows it and the current
     * scene receives it as event -121 (press) or -120 (release) with the bound key. A key the scene
     * leaves goes down its view, where a list takes the arrows (Controller).
     */
    public final void update(int key, boolean released) {
        // Keys must be 0 to 31: keyMap has 32 entries and held has one bit per key. The bound key
        // is used in held and in the event, while current keeps the device key.
        int bound = keyMap[key] != 0 ? keyMap[key] : key;
        if (released) {
            held &= ~(1 << bound);
            // Any release clears current, even the release of a key other than the last one
            // pressed.
            current = 0;
        } else {
            held |= 1 << bound;
            current = key;
        }
        GameScreen6 gameWorld = MainGame.currentScene;
        // The view gets the key only when the scene does not take it.
        if (gameWorld != null && !gameWorld.handleEvent(this, released ? -120 : -121, bound)) {
            gameWorld.view.handleEvent(this, released ? -120 : -121, bound);
        }
    }

    /**
     * Tried before the scene's own handling: feeds each press to the key-sequence rules
     * (GameWorld.animations) and reports the key as used when it completes one. The oldest typed
     * keys are dropped until the rest begin some rule, so a sequence starts after any other key.
     */
    public final boolean handleKeyFor(int key, boolean down) {
        // Releases never feed the sequence rules.
        if (!down) {
            return false;
        }
        // A full buffer starts over, dropping all eight typed keys.
        if (typedCount == typed.length) {
            typedCount = 0;
        }
        typed[typedCount++] = key;
        Animation[] rules = MainGame.world.animations;
        while (typedCount > 0) {
            boolean partial = false;
            for (int i = 0; i < rules.length; i++) {
                Animation rule = rules[i];
                // Past a rule's length its prefix alone no longer continues it.
                if (rule == null || typedCount > rule.length + rule.index) {
                    continue;
                }
                // As used here, 2 completes the rule and 1 only begins it.
                int match = ModeController.matchPrefix(rule, typed, typedCount);
                if (match == 2) {
                    int value = argument(rule);
                    // typedCount is cleared before the game check, so the keys of a dropped
                    // command are used up too.
                    typedCount = 0;
                    // Commands (modes 2 and 3) drive the game in play; without one they are dropped.
                    if (rule.mode >= 2 && (MainGame.world.gameScreen == null || MainGame.world.gameScreen.controller == null)) {
                        return false;
                    }
                    rule.dispatch(value);
                    return true;
                }
                if (match == 1) {
                    partial = true;
                }
            }
            // While any rule may still continue, the typed keys are kept and the key still goes on
            // to the scene.
            if (partial) {
                return false;
            }
            // This drops the oldest key and tries again. For example, typed keys 3, 5 with a rule
            // starting 5 keep only 5.
            typedCount--;
            System.arraycopy(typed, 1, typed, 0, typedCount);
        }
        return false;
    }

    // The digits typed after the rule's keys (key indexes 7 to 16 are the digits 0 to 9).
    private int argument(Animation rule) {
        int value = 0;
        for (int i = rule.length; i < rule.length + rule.index; i++) {
            // For example, keys 8, 9 after the rule's keys give 12.
            value = value * 10 + typed[i] - 7;
        }
        return value;
    }

    // Hands an event to the current scene.
    public final void post(int event) {
        GameScreen6 gameWorld = MainGame.currentScene;
        if (gameWorld != null) {
            // The scene's answer is ignored. Without a scene, the event is dropped.
            gameWorld.handleEvent(this, event, 0);
        }
    }
}
