/**
 * Holds the game-wide objects. Constructor order matters: buildRules writes into animations, so it
 * must run after createAnimations.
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
        sceneInstance.attach(sceneManager, queue);
        animations = ModeController.createAnimations();
        timer = new Timer();
        int[] sort = new int[4];
        sort[0] = 7;
        sort[1] = 14;
        sort[2] = 15;
        sort[3] = 16;
        // Registers four ids with the timer. The count passed must equal the array length.
        timer.configure(sort, 4);
        buildRules();
        catalog = new ProductCatalog();
        dialogInstance = new MainGame(6);
        slotManager = new SlotManager();
        playerStats = new PlayerStats(1);
        baseInstance = new MainGame(0);
        unit = new Unit();
    }

    public final void refresh() {
        menuInstance.reset();
        playerStats.resetState();
        dialogInstance.clear();
    }

    /**
     * Registers fourteen animations. In each loadData call the third argument is the length of the
     * id array passed with it, so when an array changes, the count must change too.
     */
    private void buildRules() {
        int[] cost = new int[4];
        cost[0] = 12;
        cost[1] = 11;
        cost[2] = 12;
        cost[3] = 12;
        Animation r1 = new Animation(2);
        r1.loadData(14, cost, 4, 0);
        MainGame.addAnimation(r1, animations);

        int[] timings = new int[1];
        timings[0] = 7;
        Animation r2 = new Animation(2);
        r2.loadData(15, timings, 1, 0);
        MainGame.addAnimation(r2, animations);

        int[] effects1 = new int[1];
        effects1[0] = 11;
        Animation r3 = new Animation(2);
        r3.loadData(16, effects1, 1, 1);
        MainGame.addAnimation(r3, animations);

        int[] effects2 = new int[1];
        effects2[0] = 13;
        Animation r4 = new Animation(2);
        r4.loadData(17, effects2, 1, 4);
        MainGame.addAnimation(r4, animations);

        int[] effects3 = new int[1];
        effects3[0] = 14;
        Animation r5 = new Animation(2);
        r5.loadData(18, effects3, 1, 0);
        MainGame.addAnimation(r5, animations);

        int[] effects4 = new int[1];
        effects4[0] = 16;
        Animation r6 = new Animation(2);
        r6.loadData(19, effects4, 1, 0);
        MainGame.addAnimation(r6, animations);

        int[] spot1 = new int[2];
        spot1[0] = 8;
        spot1[1] = 9;
        Animation r7 = new Animation(2);
        r7.loadData(20, spot1, 2, 1);
        MainGame.addAnimation(r7, animations);

        int[] spot2 = new int[2];
        spot2[0] = 8;
        spot2[1] = 10;
        Animation r8 = new Animation(2);
        r8.loadData(21, spot2, 2, 1);
        MainGame.addAnimation(r8, animations);

        int[] effect = new int[3];
        effect[0] = 15;
        effect[1] = 13;
        effect[2] = 12;
        // The only entry built with Animation(3), alongside its three ids.
        Animation r9 = new Animation(3);
        r9.loadData(22, effect, 3, 0);
        MainGame.addAnimation(r9, animations);

        int[] state0 = new int[4];
        state0[0] = 15;
        state0[1] = 14;
        state0[2] = 15;
        state0[3] = 11;
        // Animations 9 to 13 share the prefix 15, 14 and differ in the last ids.
        Animation r10 = new Animation(1);
        r10.loadData(9, state0, 4, 1);
        MainGame.addAnimation(r10, animations);

        int[] state1 = new int[4];
        state1[0] = 15;
        state1[1] = 14;
        state1[2] = 15;
        state1[3] = 12;
        Animation r11 = new Animation(1);
        r11.loadData(10, state1, 4, 1);
        MainGame.addAnimation(r11, animations);

        int[] state2 = new int[4];
        state2[0] = 15;
        state2[1] = 14;
        state2[2] = 15;
        state2[3] = 13;
        Animation r12 = new Animation(1);
        r12.loadData(11, state2, 4, 1);
        MainGame.addAnimation(r12, animations);

        int[] state3 = new int[4];
        state3[0] = 15;
        state3[1] = 14;
        state3[2] = 15;
        state3[3] = 14;
        Animation r13 = new Animation(1);
        r13.loadData(12, state3, 4, 1);
        MainGame.addAnimation(r13, animations);

        int[] state4 = new int[4];
        state4[0] = 15;
        state4[1] = 14;
        state4[2] = 16;
        state4[3] = 9;
        Animation r14 = new Animation(1);
        r14.loadData(13, state4, 4, 0);
        MainGame.addAnimation(r14, animations);
    }
}
