/**
 * Builds and owns the session's shared game objects: several MainGame instances created with
 * different numbers, a scene manager with its queue, an animation table, a timer, a slot manager,
 * player stats and a unit. The constructor order carries dependencies: the scene instance is
 * attached only after its manager and queue exist, and the animations array is created before
 * buildRules adds fourteen rules to it. refresh resets per-turn state without rebuilding anything.
 */
public final class GameWorld {
    public MainGame mainInstance;
    public ProductCatalog catalog;
    public SettingsSync settingsSync;
    public MainGame dialogInstance;
    public Animation[] animations;
    public Timer timer;
    public SceneManager sceneManager;
    public SlotManager slotManager;
    /**
     * As a field initializer this runs before the constructor body, so hudInstance is the first
     * MainGame created.
     */
    public MainGame hudInstance = new MainGame(4);
    public MainGame baseInstance;
    public GameScreen5 gameScreen;
    public int[] table;
    public boolean active;
    public PlayerStats playerStats;
    public LinkedQueue queue;
    public MainGame sceneInstance;
    public MainGame menuInstance;
    public MainGame overlayInstance;
    public ResourceManager resourceManager;
    public Unit unit;

    public GameWorld() {
        // Registers itself as the session's sound manager.
        new AudioManager();
        mainInstance = new MainGame(8);
        sceneInstance = new MainGame(0, 9);
        sceneManager = new SceneManager();
        overlayInstance = new MainGame(10);
        settingsSync = new SettingsSync();
        resourceManager = new ResourceManager();
        menuInstance = new MainGame(2);
        table = MainGame.createTable();
        queue = ModeController.createQueue();
        // Needs sceneManager and queue, both created above.
        sceneInstance.attach(sceneManager, queue);
        animations = ModeController.createAnimations();
        timer = new Timer();
        // Four ids go to configure with a count of 4, equal to the array length.
        int[] ids = new int[4];
        ids[0] = 7;
        ids[1] = 14;
        ids[2] = 15;
        ids[3] = 16;
        timer.configure(ids, 4);
        // buildRules writes into animations, so it must follow createAnimations.
        buildRules();
        catalog = new ProductCatalog();
        dialogInstance = new MainGame(6);
        slotManager = new SlotManager();
        playerStats = new PlayerStats(1);
        baseInstance = new MainGame(0);
        unit = new Unit();
    }

    /**
     * Clears the menu instance's turn flags, resets player stats and clears the dialog instance;
     * the other members keep their state.
     */
    public final void refresh() {
        menuInstance.clearTurnFlags();
        playerStats.resetState();
        dialogInstance.clear();
    }

    /**
     * Each rule follows one pattern: a key array, an Animation built with a number,
     * loadData(ruleId, keys, keyCount, lastValue) and addAnimation into the shared array. keyCount
     * equals the array length in every call here. The constructor number is 2 for rules 14 to 21,
     * 3 for rule 22 and 1 for rules 9 to 13; rules 14 to 22 are added before rules 9 to 13.
     */
    private void buildRules() {
        int[] keys14 = new int[4];
        keys14[0] = 12;
        keys14[1] = 11;
        keys14[2] = 12;
        keys14[3] = 12;
        Animation rule14 = new Animation(2);
        rule14.loadData(14, keys14, 4, 0);
        MainGame.addAnimation(rule14, animations);

        int[] keys15 = new int[1];
        keys15[0] = 7;
        Animation rule15 = new Animation(2);
        rule15.loadData(15, keys15, 1, 0);
        MainGame.addAnimation(rule15, animations);

        int[] keys16 = new int[1];
        keys16[0] = 11;
        Animation rule16 = new Animation(2);
        rule16.loadData(16, keys16, 1, 1);
        MainGame.addAnimation(rule16, animations);

        int[] keys17 = new int[1];
        keys17[0] = 13;
        Animation rule17 = new Animation(2);
        // Rule 17 is the only one whose last loadData argument is 4; the others pass 0 or 1.
        rule17.loadData(17, keys17, 1, 4);
        MainGame.addAnimation(rule17, animations);

        int[] keys18 = new int[1];
        keys18[0] = 14;
        Animation rule18 = new Animation(2);
        rule18.loadData(18, keys18, 1, 0);
        MainGame.addAnimation(rule18, animations);

        int[] keys19 = new int[1];
        keys19[0] = 16;
        Animation rule19 = new Animation(2);
        rule19.loadData(19, keys19, 1, 0);
        MainGame.addAnimation(rule19, animations);

        int[] keys20 = new int[2];
        keys20[0] = 8;
        keys20[1] = 9;
        Animation rule20 = new Animation(2);
        rule20.loadData(20, keys20, 2, 1);
        MainGame.addAnimation(rule20, animations);

        int[] keys21 = new int[2];
        keys21[0] = 8;
        keys21[1] = 10;
        Animation rule21 = new Animation(2);
        rule21.loadData(21, keys21, 2, 1);
        MainGame.addAnimation(rule21, animations);

        int[] keys22 = new int[3];
        keys22[0] = 15;
        keys22[1] = 13;
        keys22[2] = 12;
        Animation rule22 = new Animation(3);
        rule22.loadData(22, keys22, 3, 0);
        MainGame.addAnimation(rule22, animations);

        // Rules 9 to 12 share the keys 15, 14, 15 and differ only in the fourth key, 11 to 14;
        // rule 13 instead ends with 16, 9 and passes 0 last.
        int[] keys9 = new int[4];
        keys9[0] = 15;
        keys9[1] = 14;
        keys9[2] = 15;
        keys9[3] = 11;
        Animation rule9 = new Animation(1);
        rule9.loadData(9, keys9, 4, 1);
        MainGame.addAnimation(rule9, animations);

        int[] keys10 = new int[4];
        keys10[0] = 15;
        keys10[1] = 14;
        keys10[2] = 15;
        keys10[3] = 12;
        Animation rule10 = new Animation(1);
        rule10.loadData(10, keys10, 4, 1);
        MainGame.addAnimation(rule10, animations);

        int[] keys11 = new int[4];
        keys11[0] = 15;
        keys11[1] = 14;
        keys11[2] = 15;
        keys11[3] = 13;
        Animation rule11 = new Animation(1);
        rule11.loadData(11, keys11, 4, 1);
        MainGame.addAnimation(rule11, animations);

        int[] keys12 = new int[4];
        keys12[0] = 15;
        keys12[1] = 14;
        keys12[2] = 15;
        keys12[3] = 14;
        Animation rule12 = new Animation(1);
        rule12.loadData(12, keys12, 4, 1);
        MainGame.addAnimation(rule12, animations);

        int[] keys13 = new int[4];
        keys13[0] = 15;
        keys13[1] = 14;
        keys13[2] = 16;
        keys13[3] = 9;
        Animation rule13 = new Animation(1);
        rule13.loadData(13, keys13, 4, 0);
        MainGame.addAnimation(rule13, animations);
    }
}
