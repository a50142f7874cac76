import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * The game's static facade, and the channel type: a MainGame instance links the game to one
 * outlet by its kind. GameWorld makes the device channel (8: sound and vibration settings, cues,
 * loading), the scene channel (0, id 9, with the scene manager's queue) and the overlay, menu,
 * dialog, hud and base channels; each scene makes two soft-key channels (7) that press its soft
 * switches and show their icons.
 */
public class MainGame {
    // The game-wide objects, built by ModeController.init
    public static GameWorld world;

    // The root node (Engine.getPlatform)
    public static Platform platform;

    // The one game lock: events, updates and painting run under it
    public static Object lock = new Object();

    // Offsets of the result layout, one picked at random per show
    public static short[] SLOT_X = { 0, 16, -16, 24, -24 };
    /**
     * Paired by index with SLOT_X. For example, index 1 is the offset 16, 12.
     */
    public static short[] SLOT_Y = { 0, 12, 12, -12, -12 };

    // Set once the computer has picked its move this turn
    public static boolean autoSelected;

    // Set once the token move of this turn has finished
    public static boolean moveDone;

    // Parent of each text buffer kind (-1 = none): every kind stands alone
    public static byte[] parents = { -1, -1, -1, -1, -1 };

    public int kind;
    public int id;

    // Switches bound to the channel and the icon they show
    public Vector switches = new Vector();
    public TextBuffer icon;

    // A paused channel plays nothing (getInstance); for the device channel this is the sound
    // setting instead, true = sound on (SettingsSync.isSoundEnabled, GameScreen's cue on turning it on)
    public boolean paused;

    public boolean vibrationOn;

    // While a scene loads, cues wait and start when it is done
    public boolean loading;

    public boolean optionEnabled;

    // Game settings the device channel keeps (MainGame.getSettings): the classic rules, the hard
    // mode, and whether a paused sound resumes where it stopped
    public boolean classic;
    public boolean hardMode;
    public boolean keepPosition;

    // A cue asked for while loading (-1 = none) and whether it loops
    public int pendingCue = -1;
    public boolean pendingLoop;

    // The scene manager and the queue the scene channel is attached to
    public SceneManager scenes;
    public LinkedQueue items;

    public MainGame(int kind) {
        this(kind, 0);
    }

    public MainGame(int kind, int id) {
        this.kind = kind;
        this.id = id;
    }

    // ---- device channel: sound and vibration ----

    public short getVolume() {
        // This is the audio manager's master volume, not a per-channel value.
        return soundQueue().volume;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // The saved sound setting: false turns the sound off, and stops what plays.
    public void setSoundOn(boolean on) {
        // On the device channel paused holds the sound setting, so true here means sound on;
        // startCue plays only while it is true.
        paused = on;
        // The mute flag is the opposite of on.
        SoundSlots.setMuted(!on);
    }

    public boolean isVibrationOn() {
        return vibrationOn;
    }

    public void setVibrationOn(boolean vibration) {
        vibrationOn = vibration;
    }

    public void playCue(int cue) {
        startCue(cue, false);
    }

    /**
     * Starts sound cue n (object n of entry 426036, which every screen loads) on the sound
     * channel, looping or once; nothing plays while the sound is off.
     */
    public void startCue(int cue, boolean loop) {
        // Returns with nothing kept: a cue asked for while the sound is off is dropped, not saved
        // for later.
        if (!paused) {
            return;
        }
        // Only the last cue asked for while loading is kept; an earlier one is overwritten.
        if (loading) {
            pendingCue = cue;
            pendingLoop = loop;
            return;
        }
        // Every cue goes to channel 0, so a new cue takes the place of the one playing.
        SoundPlayer channel = soundQueue().getChannel(0);
        channel.attachPlayer((SoundPlayer) getResource(426036).getObject(cue));
        channel.setLooping(loop);
        channel.startPlayback();
    }

    public void vibrate(int ms) {
        if (vibrationOn) {
            // Vibration goes through the MIDP Display of the midlet, so midlet has to be set
            // first.
            javax.microedition.lcdui.Display.getDisplay(midlet).vibrate(ms);
        }
    }

    public void vibrateFor(int ms) {
        vibrate(ms);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // The pending cue is cleared before it is started, so it plays once. If the sound was
        // turned off meanwhile, startCue drops it.
        if (!loading && pendingCue >= 0) {
            int cue = pendingCue;
            pendingCue = -1;
            startCue(cue, pendingLoop);
        }
    }

    // Whether a scene is loading (setLoading).
    public boolean isSceneLoading() {
        return loading;
    }

    public void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
    }

    public void stop() {
        soundQueue().stopAll();
    }

    // Drops what waits: the pending cue and the queued items.
    public void flush() {
        // Only the cue and the queue are dropped; the switches and the icon stay (clear removes
        // those too).
        pendingCue = -1;
        // items stays null until attach is called.
        if (items != null) {
            items.removeAllElements();
        }
    }

    public void release() {
        // Detaches the player from channel 0; the channel itself stays.
        soundQueue().getChannel(0).attachPlayer(null);
    }

    // ---- switch channels ----

    public void addSwitch(Switch node) {
        switches.addElement(node);
        // A switch added after setIcon still gets the current icon.
        if (icon != null) {
            setText(node, icon);
        }
    }

    public void setIcon(TextBuffer icon) {
        this.icon = icon;
        for (int i = 0; i < switches.size(); i++) {
            setText((Switch) switches.elementAt(i), icon);
        }
    }

    // A key going down holds the switches (released false); going up lets them go, which runs
    // their action.
    public void setSwitchesReleased(boolean released) {
        // A paused channel leaves its switches as they are, so the key does nothing.
        if (paused) {
            return;
        }
        // Held is the opposite of released: a key going down holds, a key going up lets go.
        for (int i = 0; i < switches.size(); i++) {
            ((Switch) switches.elementAt(i)).setHeldChecked(!released);
        }
    }

    public void flushAll() {
        // Every switch is cancelled before the list is emptied, so none is left held.
        for (int i = 0; i < switches.size(); i++) {
            ((Switch) switches.elementAt(i)).cancel();
        }
        switches.removeAllElements();
    }

    public void attach(SceneManager scenes, LinkedQueue items) {
        this.scenes = scenes;
        this.items = items;
    }

    public void clear() {
        // Switches first, then the icon, then the pending cue and the queue.
        flushAll();
        icon = null;
        flush();
    }

    // ---- misc ----

    // Clears the turn flags.
    public static void clearTurnFlags() {
        autoSelected = false;
        moveDone = false;
    }

    // Sub-tracks of a level track: one per category slot.
    public static SaveableTrack[] allocateTracks(int count) {
        // Unlike Engine.createTracks, each sub-track here is made with 1.
        SaveableTrack[] tracks = new SaveableTrack[count];
        for (int i = 0; i < count; i++) {
            tracks[i] = new SaveableTrack(1);
        }
        return tracks;
    }

    public static void appendValue(short value, TextBuffer list) {
        list.append(value);
    }

    public static TextBuffer asBuffer(Object value) {
        return toText(value);
    }

    public static Group asGroup(Object value) {
        return (Group) value;
    }

    public static void clear(Vector items) {
        items.removeAllElements();
    }

    public static void clear(TextBuffer[] lists, int count) {
        for (int i = 0; i < count; i++) {
            lists[i].clear();
        }
    }

    // The game screen in play: its soft-key icons and its actions.
    public static GameScreen5 controls() {
        return world.gameScreen;
    }

    public static Drawable decoderFrom(Object value) {
        return (Drawable) value;
    }

    // Slot and wedge numbers are used as they are.
    public static int defaultSlot(int index) {
        return index;
    }

    public static int slotCode(int index) {
        return index;
    }

    public static void ensureCapacity(int count, Vector items) {
        items.ensureCapacity(count);
    }

    // The rank of the result of the single-player game just played.
    public static int resultRank() {
        Unit unit = localUnit();
        // The current player's best record is ranked against the unit's history as the par.
        return rankOf(unit.currentSlot().record.best(), unit.history);
    }

    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    // The session holds the sound manager (AudioManager registers itself there).
    public static SessionData getHost() {
        return currentSession();
    }

    public static Object getLock() {
        return lock;
    }

    // A title code (negative) names the string 100 - code of 188439, after the stage names.
    public static int getTitle(int code) {
        // For example, code -3 names string 103.
        return 100 - code;
    }

    // The number of question packs.
    public static int getTotal() {
        int total = 0;
        // With six categories of 2 packs, the total is 12.
        for (int i = 0; i < levelCounts.length; i++) {
            total += levelCounts[i];
        }
        return total;
    }

    public static boolean hasItems(int[] values) {
        return values.length > 0;
    }

    public static Platform host() {
        return Engine.getPlatform();
    }

    public static boolean isEmpty(Vector items) {
        return items.isEmpty();
    }

    // Character classes (MainGame.charClassOf): 1 line break, 3 invisible break mark.
    public static boolean isNewline(int charClass) {
        return charClass == 1;
    }

    public static boolean isBreakMark(int charClass) {
        return charClass == 3;
    }

    // Type 0 marks a map cell that cannot be entered.
    public static boolean isPassableFlag(int type) {
        // Every type other than 0 can be entered.
        return type != 0;
    }

    // A stage map has no special cells.
    public static boolean isReadyFlag() {
        return false;
    }

    public static boolean isSet(int value) {
        return value != 0;
    }

    public static boolean isSpecial(short cell) {
        return ModeController.kindOf(cell) == 2;
    }

    public static boolean isValid(TextBuffer text) {
        // Null and zero-length texts both count as not valid.
        return text != null && text.byteLengthText() > 0;
    }

    // Length of zero-terminated text: up to the first 0 byte.
    public static int lengthOf(byte[] text) {
        // Without a 0 byte, the whole array counts as text.
        for (int i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                return i;
            }
        }
        return text.length;
    }

    // Lets the node hand its input to target (null: to none).
    public static void link(ContainerNode node, ContainerNode target) {
        // Every link passes true.
        node.setFocus(target, true);
    }

    public static int lookupInverse(int index) {
        return index;
    }

    public static short[] makePair(short a, short b) {
        return new short[] { a, b };
    }

    // The rate that runs a slot backwards.
    public static int offValue() {
        // The negated forward rate of ModeController.openCurve.
        return -ModeController.openCurve();
    }

    public static BufferView parse(TextBuffer text, boolean strict) {
        return new BufferView();
    }

    // The game in play; its phase code tells whose turn begins.
    public static Unit peer() {
        return MainGame.getUnit();
    }

    public static void release(CachedResource resource) {
        releaseResource(resource);
    }

    public static void replaceArgument(TextBuffer text, int index, TextBuffer value) {
        format(text, index, value);
    }

    // A cell id of the classic board falls into the row of its rank.
    public static int rowOf(short id) {
        return ModeController.rankOf(id);
    }

    // Category of a cell with no category of its own: one at random.
    public static int resolveSpecialKind() {
        // lo is included and hi is not, so this is 0 to Unit.CATEGORIES - 1.
        return randomInt(0, Unit.CATEGORIES);
    }

    public static void setCaption(Controller handler, TextBuffer text) {
        setText(handler, text);
    }

    // Line i of a line table ends at end (3 values a line: start, end, width).
    public static void setLineEnd(TextBuffer lines, int line, int end) {
        lines.set(end, fieldIndex(line, (byte) 1));
    }

    public static short[] shortsFrom(Object value) {
        return (short[]) value;
    }

    public static short[] toShorts(Object value) {
        return (short[]) value;
    }

    // Cell n picks map variant n.
    public static int variantFor(int n) {
        return n;
    }

    public static GameCanvas canvas;

    // Zone of each classic board cell, 3 bits a cell and 10 cells an int (see createTable)
    public static int[] flagTable;

    // Answers the MIDlet's close (tryClose)
    public static SceneManager sceneManager;

    public static ProxyPanel proxyPanel;
    public static ContainerNode rootNode;
    public static StatBar statBar;

    public static trivialpursuit app;
    public static trivialpursuit midlet;

    // The board that RouteScreen frames
    public static MainScreen2 board;

    public static GameScreen6 closingScene;
    public static GameScreen6 currentScene;
    public static GameScreen6 pendingScene;
    public static GameScreen6 queuedScene;

    // The scene whose resources were loaded last (registerScene)
    public static GameScreen6 registeredScene;

    public static int globalMode;
    public static Unit lastUnit;

    // Question packs per category: entries 54 + 2 * s + k of the archive, two packs each
    public static int[] levelCounts = { 2, 2, 2, 2, 2, 2 };

    public static MainGame pending;
    public static boolean refreshPending;
    public static boolean sceneLocked;
    public static SessionData session;
    public static int turnLimit;

    public static GameState gameState;

    // screens/UI

    public static Sprite asSprite(Object value) {
        return (Sprite) value;
    }

    // A widget attached to a dialog takes part in the frame ticks (its animations run).
    public static void attachWidget(Widget widget) {
        widget.register();
    }

    /**
     * Gives every item of the list the row height, sets the spacing between rows and the wrap and
     * cycle flags, then lays the list out again.
     */
    public static void configureList(ListMenu list, int height, int spacing, boolean wrap, boolean cycle) {
        // Each item keeps its width and takes the row height.
        for (int i = list.getItemCount() - 1; i >= 0; i--) {
            Switch item = list.getItem(i);
            item.resize(item.width, (short) height);
        }
        // No horizontal spacing is set, only the gap between rows.
        list.setSpacing((short) 0, (short) spacing);
        // Bit 2 is wrap and bit 1 is cycle, as setListMode reads them; sticky (4) is always
        // cleared here.
        list.flags = (byte) ((wrap ? 2 : 0) | (cycle ? 1 : 0));
        // The relayout comes after the sizing, so the list lays out with the new heights.
        list.relayout();
    }

    public static ContainerNode containerAt(ObjectReader reader, int index) {
        return (ContainerNode) reader.getObject(index);
    }

    // The first scene is requested when the game starts; the scene manager answers the close.
    public static SceneManager startScenes() {
        // The unit is remembered before the first scene is requested.
        lastUnit = getUnit();
        pending = MainGame.world.sceneInstance;
        // Scene 4 is the first scene asked for.
        MainGame.world.sceneManager.requestScene(4);
        return MainGame.world.sceneManager;
    }

    public static Image createScreenBuffer(int width, int height, int depth) {
        // depth is not used; MIDP makes a mutable image of the given size.
        return Image.createImage(width, height);
    }

    // An RGB colour.
    public static int rgb(int red, int green, int blue) {
        // No masking is done, so each part has to be 0 to 255 or it spills into the next. For
        // example, rgb(255, 128, 0) is 0xFF8000.
        return red << 16 | green << 8 | blue;
    }

    /**
     * The zones of the classic board: the hub and the roll-again cells are zone 6, a wedge cell is
     * its category, spoke s step k is (s + k) % 6 and any other ring cell r is (r / 7 + r % 7) % 6.
     */
    public static int[] createTable() {
        // Eight ints of ten 3-bit zones hold 80 cells, so AiTable.CELLS cannot be above 80.
        int[] table = new int[8];
        for (short cell = 0; cell < AiTable.CELLS; cell++) {
            int step = ModeController.stepOf(cell);
            int rank = ModeController.rankOf(cell);
            int zone;
            // The hub and kind-2 cells are tested first, since their rank and step would also give
            // a zone.
            if (cell == Unit.HUB || ModeController.kindOf(cell) == 2) {
                zone = 6;
            } else if (step < 6) {
                // A spoke cell. For example, on the spoke at rank 14 (s = 2), step 3 is zone 5.
                zone = (rank / 7 + step) % 6;
            } else if (rank % 7 == 0) {
                // A ring cell where a spoke meets the ring, at a rank that is a multiple of 7, is
                // the wedge of that spoke.
                zone = rank / 7;
            } else {
                // For example, ring rank 23 is (3 + 2) % 6 = 5.
                zone = (rank / 7 + rank % 7) % 6;
            }
            // Cell c takes bits 3 * (c % 10) up to 3 * (c % 10) + 2 of int c / 10. For example,
            // cell 23 uses bits 9 to 11 of table[2]; zone 6 fits in the 3 bits.
            table[cell / 10] |= zone << cell % 10 * 3;
        }
        // The table is also stored in flagTable, so later lookups use the one just built.
        flagTable = table;
        return table;
    }

    public static ContainerNode findContainer(ObjectReader reader, int index) {
        return (ContainerNode) reader.getObject(index);
    }

    public static ListMenu findMenu(ObjectReader reader, int index) {
        return (ListMenu) reader.getObject(index);
    }

    public static ContainerNode findNode(ObjectReader reader, int index) {
        return (ContainerNode) reader.getObject(index);
    }

    public static TableSprite findTableSprite(Object value) {
        return (TableSprite) value;
    }

    public static TableSprite findTableSprite(ObjectReader reader, int index) {
        return (TableSprite) reader.getObject(index);
    }

    public static Widget findWidget(ObjectReader reader, int index) {
        return (Widget) reader.getObject(index);
    }

    // Map sprites 1 to 7 are the zones; the flipped ones follow them.
    public static int flippedSprite(int sprite) {
        // For example, zone sprite 3 flips to 10.
        return sprite + 7;
    }

    public static ContainerNode getContainer(ObjectReader reader, int index) {
        return (ContainerNode) reader.getObject(index);
    }

    public static Controller getController(ObjectReader reader, int index) {
        return (Controller) reader.getObject(index);
    }

    // The decoration of the results panel that moves with its bars.
    public static Widget getDisplayWidget() {
        return (Widget) MainGame.getResource(147474).getObject(196);
    }

    public static GameScreen6 getGameScreen() {
        return MainGame.world.gameScreen;
    }

    // The widget under a touch point is found from the root.
    public static Platform getLayer() {
        return Engine.getPlatform();
    }

    public static ListMenu getListMenu(ObjectReader reader, int index) {
        return (ListMenu) reader.getObject(index);
    }

    public static Widget getRoot() {
        return Engine.getPlatform();
    }

    public static SceneManager getScreenManager() {
        return MainGame.world.sceneManager;
    }

    public static TableSprite getTableSprite(ObjectReader reader, int index) {
        return (TableSprite) reader.getObject(index);
    }

    public static Widget getWidget(ObjectReader reader, int index) {
        return (Widget) reader.getObject(index);
    }

    // The frame of the choice icon for a count.
    public static int iconIndex(int count) {
        return count;
    }

    // Shows or hides the items first to last of the list and lays it out again.
    public static void layout(ListMenu list, int first, int last, boolean shown) {
        for (int i = first; i <= last; i++) {
            // first and last are both included.
            list.getItem(i).setVisible(shown);
        }
        list.relayout();
    }

    public static void layoutList(ListMenu list) {
        list.relayout();
    }

    // The in-game menu panel of the game in play.
    public static MenuPanel menu() {
        return getGameScreen().menuPanel;
    }

    public static void moveSelection(ListMenu list, int index) {
        list.jumpTo(index);
    }

    // The cell at the given depth of a path.
    public static short nodeAt(int depth, TextBuffer path) {
        // The start cell is depth 0, since collectNodes stores it first.
        return (short) path.get(depth);
    }

    public static void refreshMenu(ListMenu list) {
        list.updateFocus();
    }

    public static GameCanvas getCanvas() {
        return canvas;
    }

    public static void select(ListMenu list, int index, byte notify) {
        // Any nonzero notify passes true.
        list.selectIndex(index, notify != 0);
    }

    // The mode is the list's flag bits (1 cycling, 2 wrapping, 4 sticky).
    public static void setListMode(ListMenu list, int mode) {
        list.flags = (byte) mode;
    }

    public static TableSprite tableSprite(ObjectReader reader, int index) {
        return (TableSprite) reader.getObject(index);
    }

    // The right bottom and left bottom corners of a stage map's view (the top two are in Util).
    public static int rightBottomCorner(StateTable table) {
        // pack puts x in the low half and y in the high half.
        return pack((short) table.mapRight(), (short) table.mapBottom());
    }

    public static int leftBottomCorner(StateTable table) {
        return pack((short) table.mapLeft(), (short) table.mapBottom());
    }

    public static TextBuffer toIcon(Object value) {
        return MainGame.toText(value);
    }

    // scene management

    // The player profile.
    public static PlayerStats activeStats() {
        return MainGame.world.playerStats;
    }

    public static Unit activeUnit() {
        return getUnit();
    }

    public static Unit currentLevel() {
        return getUnit();
    }

    public static SessionData currentSession() {
        return session;
    }

    public static PlayerStats currentStats() {
        return MainGame.world.playerStats;
    }

    // The mode shown while no player is enabled.
    public static int defaultMode() {
        return 0;
    }

    // The player whose turn it is.
    public static PlayerStats currentPlayer() {
        return getUnit().currentSlot();
    }

    // The channel whose pause holds every player (SoundPlayer2.play): the one ModeController
    // pauses while a locked question waits (Platform.menuChannel().setPaused).
    public static MainGame getInstance() {
        return Platform.menuChannel();
    }

    // The record of the new game's setup.
    public static PlayerStats getPlayerStats() {
        return MainGame.world.playerStats.nested;
    }

    public static PlayerStats getProfile() {
        return MainGame.world.playerStats;
    }

    // The view of the game in play.
    public static MainScreen3 getScene() {
        return (MainScreen3) getGameScreen().view;
    }

    public static MainGame getSettings() {
        return Platform.getGame();
    }

    // The profile's tier (0 to 3, rankThresholds) in a category, from its all-time right answers.
    public static int getStatLevel(int category) {
        // A negative tier from levelFor is raised to 0.
        return ModeController.max(0, ModeController.levelFor(localStats().secondary.getRoot().getSuccess(category)));
    }

    public static GameState getState() {
        // Made on first use, and the same state is returned after that.
        if (gameState == null) {
            gameState = new GameState();
        }
        return gameState;
    }

    public static Unit getUnit() {
        return MainGame.world.unit;
    }

    public static PlayerStats localStats() {
        return MainGame.world.playerStats;
    }

    public static Unit localUnit() {
        return getUnit();
    }

    // The scene about to load its resources; resource lookups by scene go to it.
    public static void registerScene(GameScreen6 scene) {
        registeredScene = scene;
    }

    // The tune of a scene of the game (sound cue n): StageScreen's results play cue 3.
    public static void playTune(int cue) {
        Platform.getGame().playCue(cue);
    }

    public static MainGame settings() {
        return getSettings();
    }

    // The root node: its size is the screen's and the device keys are bound on it.
    public static Platform stage() {
        return Engine.getPlatform();
    }

    public static SceneBase top(Stack stack) {
        // An empty stack gives null rather than EmptyStackException.
        return stack.isEmpty() ? null : (SceneBase) stack.peek();
    }

    // An int list keeps its count in element 0, so the count is also the index of its last value.
    public static int topIndex(int[] values) {
        // For example, {3, a, b, c} has count 3, and its last value sits at index 3.
        return values[0];
    }

    public static Unit turnUnit() {
        return getUnit();
    }

    // ---- fixed-point math ----

    // Success counts for the five result messages, best first.
    public static int[] SUCCESS_TIERS = { 24, 18, 12, 6, 0 };

    // Percent of the par for the five result messages, best first.
    public static int[] PAR_TIERS = { 0, 100, 125, 150, 200 };

    // Chance in percent that a player of each kind answers right, and the part of it that falls
    // with every right answer in a row (ModeController.scaledRatio).
    public static int[] baseValues = { 0, 0, 50, 65, 80, 100 };
    public static int[] bonusValues = { 0, 0, 20, 30, 40, 0 };

    // Right answers for the four medal levels, highest first (ModeController.levelFor).
    public static int[] rankThresholds = { 30, 20, 10, 0 };

    // The painter that draws into the screen buffer.
    public static ClipRegion clip;

    public static Random random = new Random();

    // Values reach these helpers already in 16.16, so they pass through unchanged.
    public static int toFixed(int value) {
        return value;
    }

    public static int toFixed(int value, int shift) {
        // For example, toFixed(3, 16) is 196608, which is 3 in 16.16.
        return value << shift;
    }

    public static int fixedWrap(int value) {
        return value;
    }

    public static int normalize(int value) {
        return value;
    }

    public static short fromFixed(int shift, int value) {
        // The arithmetic shift keeps the sign; the cast keeps the low 16 bits.
        return (short) (value >> shift);
    }

    public static int fixedSub(int a, int b) {
        return a - b;
    }

    // b / a with shift fraction bits.
    public static int fixedDiv(int a, int shift, int b) {
        // The long keeps b << shift from overflowing, and an a of 0 throws ArithmeticException.
        // For example, a 4, shift 16, b 1 gives 16384, a quarter.
        return (int) (((long) b << shift) / a);
    }

    // b / a with shift fraction bits: the share of b in a.
    public static int fixedRatio(int a, int shift, int b) {
        // For example, a 200, shift 16, b 50 gives 16384, which is 25 percent of a.
        return (int) (((long) b << shift) / a);
    }

    public static int scale(int shift, int value) {
        return value >> shift;
    }

    public static int shiftUp(int value, int bits) {
        return value << bits;
    }

    public static int shiftDown(int bits, int value) {
        return value >> bits;
    }

    public static int shift(int value, int bits) {
        return value >> bits;
    }

    // b minus a.
    public static int subtract(int a, int b) {
        // The arguments are reversed, so subtract(2, 5) is 3.
        return b - a;
    }

    public static int unpackScale(int shift, int value) {
        return value << shift;
    }

    public static boolean sameTime(int a, int b) {
        return a == b;
    }

    public static boolean sameValue(int a, int b) {
        return a == b;
    }

    // Starts a run of fixed-point steps: the operation counter starts again from 0.
    public static void beginFixed() {
        Counter.count = 0;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int max(short a, short b) {
        return a > b ? a : b;
    }

    public static short min(short a, short b) {
        return a < b ? a : b;
    }

    /**
     * base to the power exp by repeated multiplying; an exp of 0 or below gives 1, and overflow
     * wraps. For example, power(3, 2) is 8.
     */
    public static int power(int exp, int base) {
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result *= base;
        }
        return result;
    }

    /**
     * The integer square root, digit by digit, rounded down. For example, 10 gives 3.
     */
    private static long sqrt(long value) {
        long root = 0;
        long bit = 1L << 62;
        // Starts at the highest power of four that is not above value.
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    // Length of a width by height diagonal.
    public static int distance(short width, short height) {
        // Widened to long before squaring, so 32767 by 32767 does not overflow. The result is
        // rounded down; for example, 3 by 4 is 5.
        return (int) sqrt((long) width * width + (long) height * height);
    }

    // Length of a 16.16 vector, with shift fraction bits dropped.
    public static int magnitude(int x, int y, int shift) {
        // For 16.16 inputs, shift 16 gives the length in whole units; the long squares hold any
        // int.
        return (int) (sqrt((long) x * x + (long) y * y) >> shift);
    }

    /**
     * The point of the segment (x1, y1) to (x2, y2) nearest to (px, py), packed as pack(x, y).
     */
    public static int projectOnSegment(short x1, short y1, short x2, short y2, short px, short py) {
        // Long deltas keep the dot product and the << 16 from overflowing.
        long dx = x2 - x1;
        long dy = y2 - y1;
        long lengthSquared = dx * dx + dy * dy;
        // A segment of zero length has only its start point.
        if (lengthSquared == 0) {
            return pack(x1, y1);
        }
        // t is the place along the segment in 16.16: 0 at the start, 65536 at the end.
        long t = ((px - x1) * dx + (py - y1) * dy << 16) / lengthSquared;
        // Clamped so the point stays between the two ends instead of on the line beyond them.
        if (t < 0) {
            t = 0;
        } else if (t > 65536) {
            t = 65536;
        }
        // Rounding is downward. For example, (4, 7) against (0, 0)-(10, 0) gives t 26214 and x 3.
        return pack((short) (x1 + (dx * t >> 16)), (short) (y1 + (dy * t >> 16)));
    }

    // x in the low half, y in the high half.
    public static int pack(short x, short y) {
        // x & 0xFFFF keeps a negative x from filling the high half. For example, pack(-1, 2) is
        // 0x0002FFFF.
        return y << 16 | x & 0xFFFF;
    }

    public static short unpackY(int packed) {
        // The signed shift gives y back with its sign.
        return (short) (packed >> 16);
    }

    // The range key of a point: its row in the low half, so the key read as a short is the row.
    public static int packEnd(short x, short y) {
        // The halves are the reverse of pack: x is high and y is low.
        return x << 16 | y & 0xFFFF;
    }

    // Both coordinates are kept within -limit..limit.
    public static int packWithin(short x, short y, int limit) {
        // For example, with limit 100, (150, -120) becomes (100, -100).
        short cx = (short) (x < -limit ? -limit : x > limit ? limit : x);
        short cy = (short) (y < -limit ? -limit : y > limit ? limit : y);
        return pack(cx, cy);
    }

    // The end of a range packed as pack(start, end).
    public static int rangeEnd(int range) {
        // The signed high half, which is the end of pack(start, end).
        return (short) (range >> 16);
    }

    public static short low16(int value) {
        return (short) value;
    }

    /**
     * Cell id of a classic board cell from its rank and step (ModeController.rankOf and stepOf):
     * step 0 is the hub 0, step 6 the ring cell 31 + rank, steps 1 to 5 the spoke that meets the ring
     * at rank (a multiple of 7).
     */
    public static int cellOf(int rank, int step) {
        if (step == 0) {
            // Step 0 is the hub whatever the rank.
            return Unit.HUB;
        }
        if (step >= 6) {
            // For example, rank 5 is cell 36.
            return 31 + rank;
        }
        // Spoke s = rank / 7 holds cells 1 + 5s to 5 + 5s. For example, rank 14, step 3 is cell
        // 13.
        return 1 + rank / 7 * 5 + step - 1;
    }

    // The 14-bit middle field of a key.
    public static int packMiddle(short[] key) {
        // For example, 0x4005 gives 5; the two top bits are dropped.
        return key[1] & 0x3fff;
    }

    public static int middle(int[] values) {
        return values[1];
    }

    public static int getVecX(short[] vec) {
        return vec[0];
    }

    public static void setVecZ(short z, short[] vec) {
        vec[2] = z;
    }

    public static short[] makeVec4(short x, short y, short z, short w) {
        short[] vec = new short[4];
        vec[0] = x;
        vec[1] = y;
        vec[2] = z;
        vec[3] = w;
        return vec;
    }

    // Mask of the bits from low up to below high.
    public static int bitRange(int low, int high) {
        // For example, bitRange(4, 8) is 0xF0; high - low has to be below 32.
        return ((1 << high - low) - 1) << low;
    }

    public static int extractBits(int value, int bit) {
        return value >> bit & 1;
    }

    public static int maskBits(int value, int bit) {
        // Unlike extractBits, the bit stays in place: maskBits(6, 2) is 4.
        return value & 1 << bit;
    }

    public static int rotate(int bits, int value) {
        // A left rotation; Java takes shift counts mod 32, so bits 0 gives value back.
        return value << bits | value >>> 32 - bits;
    }

    public static int scramble(int key, int value) {
        // The keyed value goes through the xorshift steps 13, 17 and 5; >>> keeps the sign bit
        // from spreading.
        value ^= key;
        value ^= value << 13;
        value ^= value >>> 17;
        value ^= value << 5;
        return value;
    }

    // Applies the shift stored for slot shift of the table to its ss[1] values.
    public static void applyShift(int shift, int[] values, short[] ss) {
        // ss[7 + shift] holds the bit count, and ss[1] how many values are shifted.
        int bits = ss[7 + shift];
        for (int i = 0; i < ss[1]; i++) {
            values[i] <<= bits;
        }
    }

    public static int blend(short a, short b, boolean positive) {
        return ModeController.blendStep(a, b, positive);
    }

    public static boolean intersects(short left, short top, short width, short height, short x, short y, short w, short h) {
        // The boxes are half-open, so boxes that only touch do not count. For example, (0, 0, 10,
        // 10) and (10, 0, 5, 5) do not intersect.
        return x < left + width && x + w > left && y < top + height && y + h > top;
    }

    // Top of the clip in the translated (local) coordinates, as Util.clipLeft.
    public static int clipTop(ClipRegion clip) {
        return clip.getLocalTop();
    }

    /**
     * The extent of the node's children along an axis (0 x, 1 y), packed as pack(start, end).
     */
    public static int contentRange(ContainerNode node, int axis) {
        // A node with no children gives pack(0, 0).
        short start = 0;
        short end = 0;
        for (int i = 0; i < node.countChildren(); i++) {
            Widget child = node.childAt(i);
            short from = axis == 0 ? child.posX : child.posY;
            short to = (short) (from + (axis == 0 ? child.width : child.height));
            // The first child sets both ends, so negative positions are kept.
            if (i == 0 || from < start) {
                start = from;
            }
            if (i == 0 || to > end) {
                end = to;
            }
        }
        return pack(start, end);
    }

    /**
     * The first and last of the tiles first..last whose row lies within top..bottom, packed as
     * pack(first, last); none gives a last below first.
     */
    public static int rangeBetween(StateTable table, short top, short bottom, short first, short last) {
        short from = first;
        // to starts one below from, which marks that no tile has matched yet.
        short to = (short) (first - 1);
        for (short tile = first; tile <= last; tile++) {
            int row = table.cellRow(tile);
            if (row >= top && row <= bottom) {
                // The first match sets from; later matches only move to.
                if (to < from) {
                    from = tile;
                }
                to = tile;
            }
        }
        return pack(from, to);
    }

    /**
     * The medal a count earns against its par (lower is better): 0 at or below the par, then one
     * rank lower for every quarter of the par above it, down to 3.
     */
    public static int rankOf(short count, int par) {
        if (count <= par) {
            return 0;
        }
        // For example, with par 20, counts 21 to 25 are rank 1, 26 to 30 rank 2, and 31 on rank 3.
        // par has to be above 0 whenever count exceeds it.
        int rank = 1 + (count - par - 1) * 4 / par;
        return rank > 3 ? 3 : rank;
    }

    // The strings index of a title code (GameScreen's title), as getTitle.
    public static int titleIndex(int code) {
        return MainGame.getTitle(code);
    }

    // Longest camera move eased over time; the rest becomes the drag budget.
    public static int maxStep() {
        return 240;
    }

    // lo to hi - 1.
    public static int randomInt(int lo, int hi) {
        // hi has to be above lo, or nextInt throws.
        return lo + random.nextInt(hi - lo);
    }

    // lo to hi.
    public static int randomRange(int lo, int hi) {
        // Both ends are included; for example, randomRange(1, 6) is a die roll.
        return lo + random.nextInt(hi - lo + 1);
    }

    public static int randomBetween(int lo, int hi) {
        return randomRange(lo, hi);
    }

    // ---- timing ----

    public static long clockStart = System.currentTimeMillis();

    // Set by beginCommand; -1 means no command is pending.
    public static int commandTime = -1;
    public static int stepStart;
    public static int easeDuration;
    public static int easeRemaining;
    public static boolean repaintNeeded;
    public static boolean gcEnabled;
    public static ResourceLoader loader;

    // The MIDlet's clock: ms since the game was loaded.
    public static int timeMillis() {
        // The int cast wraps after about 24.8 days of running (2^31 ms).
        return (int) (System.currentTimeMillis() - clockStart);
    }

    // Timeline rate (see SlotManager) that plays forward at normal speed.
    public static int forwardRate() {
        // This is 1.0 in 16.16.
        return 65536;
    }

    // Timeline rate that plays back toward the first frame.
    public static int backwardRate() {
        return -65536;
    }

    public static SlotManager getTimers() {
        return Platform.slots();
    }

    // ---- sound ----

    // The audio manager; its constructor registers it with the host.
    public static AudioManager soundQueue() {
        return MainGame.getHost().audioManager;
    }

    // A channel volume (0..255) under the master volume, as a VolumeControl level (0..100).
    public static int toVolumeLevel(short volume) {
        // For example, volume 255 at master 255 gives 100, and 128 at 255 gives 50.
        return volume * soundQueue().volume * 100 / (255 * 255);
    }

    public static SoundPlayer defaultSound() {
        return soundQueue().getChannel(0);
    }

    // The sound the default channel holds.
    public static SoundPlayer activeSound() {
        return defaultSound().getPlayerOwner();
    }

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
    public static short[] touchPoint(int code) {
        // x is the signed part from bit 18 up; y is 14 unsigned bits.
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
        // For example, a stored 255 reads back as -1.
        return (byte) stored;
    }

    // The visible size of a widget along an axis: 0 is across, 1 down.
    public static short viewSize(Widget widget, int axis) {
        return axis == 0 ? widget.width : widget.height;
    }

    /**
     * Switch events in a scene (pressed, released, focus) also go down to the scene's view, so
     * the game view's own layers see them. The registered menu (SceneManager.register) slides an
     * item of its list when the item is pressed (1) or let go (0).
     */
    public static void routeScreenEvent(GameScreen6 scene, Widget source, int type, int param) {
        if (scene.view != null) {
            // The view sees the event before the menu checks it.
            scene.view.handleEvent(source, type, param);
        }
        GameScreen4 menu = MainGame.world.sceneManager.menuScreen;
        if (scene == menu && type == -127) {
            for (int i = 0; i < menu.getMenuList().getItemCount(); i++) {
                // Only a source that is one of the menu's own items slides; the loop goes on after
                // a match.
                if (source == menu.getMenuList().getItem(i)) {
                    menu.onItemSelected((Switch) source, param);
                }
            }
        }
    }

    // The board cell at a screen point, or -1.
    public static int cellAt(short x, short y) {
        // The hit test uses the top layer of the game view's stage.
        return MainGame.getScene().stage.getTop().findTile(packPoint(x, y));
    }

    public static int cellAtPoint(short x, short y) {
        return cellAt(x, y);
    }

    /**
     * Collects, from cell from, the walks of up to six steps that never turn back (not to cell
     * back either): each is a kind-4 TextBuffer of cells, start first; at most max of them.
     * Returns how many were stored in paths.
     */
    public static int collectNodes(StateTable board, short from, short back, TextBuffer[] paths, int max) {
        // Seven places: the start and up to six steps.
        short[] walk = new short[7];
        walk[0] = from;
        return walkPaths(board, walk, 0, back, paths, 0, max);
    }

    private static int walkPaths(StateTable board, short[] walk, int depth, short back, TextBuffer[] paths,
            int count, int max) {
        int before = count;
        // At depth 6 the walk is full, so it is stored as a path.
        if (depth < walk.length - 1) {
            short cell = walk[depth];
            // At depth 0, back is the cell the walk must not step to.
            short previous = depth > 0 ? walk[depth - 1] : back;
            // The classic board has six links per cell and repeats a neighbour over them.
            int links = board.kind != 1 ? board.linkCountAt(cell) : Unit.CATEGORIES;
            for (int link = 0; link < links && count < max; link++) {
                short next = board.resolveDeltaAt(cell, link);
                // Links out of range (negative or past the cell count), a link back to the cell
                // itself and the cell just left are skipped.
                boolean seen = next < 0 || next >= board.getCountAll() || next == cell || next == previous;
                // A neighbour already met on an earlier link is skipped, so each one is walked
                // once.
                for (int i = 0; i < link && !seen; i++) {
                    seen = board.resolveDeltaAt(cell, i) == next;
                }
                if (!seen) {
                    walk[depth + 1] = next;
                    // The recursion goes at most six deep.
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
            // Paths fill in depth-first order, and a walk that goes further is never stored
            // itself.
            paths[count++] = path;
        }
        return count;
    }

    /**
     * The class of a Latin-1 byte for line breaking: 0 the end, 1 a line break, 2 a space (the
     * soft hyphen too), 3 an invisible break mark, 4 a character a line may break after ('-',
     * '/'), 5 any other character.
     */
    public static int charClassOf(byte b) {
        // & 255 makes bytes 128 to 255 positive, so 173 can match.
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
    public static void interpolateKeys(int time, int[] slots, short[] values) {
        // The layout is {n, t, v1..vn, t, v1..vn, ...}.
        int n = values[0];
        int stride = n + 1;
        // last is where the final key starts.
        int last = values.length - stride;
        int key = 1;
        // Moves on to the last key at or before time.
        while (key < last && values[key + stride] <= time) {
            key += stride;
        }
        int t0 = values[key];
        // At the final key t1 equals t0, so the values hold.
        int t1 = key < last ? values[key + stride] : t0;
        for (int i = 1; i <= n; i++) {
            int v0 = values[key + i];
            // Before the first key, the first key's values hold.
            if (time <= t0 || t1 == t0) {
                slots[i - 1] = v0;
            } else {
                // For example, keys (0: 10) and (100: 30) at time 25 give 10 + 20 * 25 / 100 = 15.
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
                // Keys 8 to 10 become game keys 6 to 8.
                return key - 2;
            default:
                return -1;
        }
    }

    // A switch command -100 - k stands for the game key k (0 to 8); other commands for none.
    public static int toGameAction(int command) {
        // For example, -103 is game key 3.
        if (command <= -100 && command >= -108) {
            return -100 - command;
        }
        return -1;
    }

    public static boolean blockingLoad;
    public static CachedResource[] cache;
    public static CacheManager cacheManager;
    public static boolean menuOpen;
    public static int revealIndex;

    // resources/reader

    /**
     * Builds the value of one type code (see the type table in the data notes): the class is
     * created and reads its own body. An unknown code reads nothing.
     */
    public static Object readObject(ObjectReader reader, byte type) {
        switch (type) {
            case 1:
                return new Integer(reader.readInt());
            case 2:
                // The length is read first, then that many bytes.
                return reader.readBytes(reader.readInt());
            case 35: {
                TextBuffer text = new TextBuffer(2);
                text.readFromStream(reader);
                return text;
            }
            case 36: {
                SoundPlayer font = new SoundPlayer(1);
                font.readFrom(reader);
                return font;
            }
            case 38: {
                SoundPlayer sound = new SoundPlayer(0);
                sound.readFrom(reader);
                return sound;
            }
            case 37: {
                Hint hint = new Hint();
                hint.load(reader);
                return hint;
            }
            case -89:
                return new TextLayout().read(reader);
            case -20:
                return ClipRegion.readImage(reader);
            case 52:
            // Codes 52 and 89 both read a short count and then that many shorts.
            case 89:
                return reader.readShorts(reader.readShort());
            case -88: {
                // Code -88 reads a short count, then that many ints.
                int[] values = new int[reader.readShort()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = reader.readInt();
                }
                return values;
            }
            case 20: {
                ActorGroup group = new Group();
                group.load(reader);
                return group;
            }
            case 21: {
                ZoneGroup group = new ZoneGroup();
                group.load(reader);
                return group;
            }
            case 22: {
                ShortTable table = new ShortTable();
                table.load(reader);
                return table;
            }
            default:
                // Any other code is a widget kind; an unknown one returns null and reads nothing,
                // so the stream position stays where it was.
                Widget widget = newWidget(type);
                if (widget != null) {
                    widget.readState(reader);
                }
                return widget;
        }
    }

    private static Widget newWidget(byte type) {
        switch (type) {
            case -57:
                return new Widget();
            case 10:
                return new ContainerNode();
            case 11:
                return new Controller();
            case 12:
                return new ListMenu();
            case 13:
                return new Switch();
            case 14:
                return new TextBlock();
            case 15:
                return new SpriteObject();
            case 16:
                return new TableSprite();
            case 18:
                return new StatBar();
            default:
                return null;
        }
    }

    public static ResourceLoader openLoader(TextBuffer name) {
        return new ResourceLoader(name);
    }

    public static ResourceManager getResourceManager() {
        return Platform.getResources();
    }

    /**
     * Loads the entry and the entries it depends on, or takes another reference to it; the caller
     * releases it with releaseResource.
     */
    public static CachedResource loadResource(int id) {
        return getResourceManager().load(id, (short) 0, 0);
    }

    public static CachedResource loadCached(int id) {
        return loadResource(id);
    }

    public static void releaseResource(CachedResource resource) {
        // A null resource is ignored.
        if (resource != null) {
            getResourceManager().release(resource);
        }
    }

    public static void releaseEntry(CachedResource resource) {
        releaseResource(resource);
    }

    // The reader of an entry that is already loaded; the cache slot is the low 13 bits of the id.
    public static ObjectReader getResource(int id) {
        // Ids that share their low 13 bits share a slot. For example, 8193 and 1 read the same
        // slot.
        return cache[id & 8191].resource;
    }

    public static ObjectReader getReader(int id) {
        return getResource(id);
    }

    public static ObjectReader openReader(int id) {
        return getResource(id);
    }

    public static ObjectReader loadReader(int id) {
        return getResource(id);
    }

    public static ObjectReader openObject(int id) {
        return getResource(id);
    }

    public static ObjectReader loadObject(int id) {
        return getResource(id);
    }

    public static int currentResourceId() {
        return MainGame.currentScene.screenId;
    }

    // Ids in the data are stored as they are used.
    public static int resolveId(int id) {
        return id;
    }

    /**
     * A question-pack code (bit 27) holds the first pack's entry and the slot; index picks the pack
     * after it.
     */
    public static int resourceId(int code, int index) {
        // Clears bits 27 and up and adds index at bit 13. For example, index 1 adds 8192, which
        // leaves the low 13 bits, the cache slot, unchanged.
        return (code & 0x7FFFFFF) + (index << 13);
    }

    public static void ensureReady() {
        ModeController.ensureReady();
    }

    // The reader queue of the asynchronous loads.
    public static Vector queue() {
        return MainGame.currentSession().entries;
    }

    public static void load(ObjectReader reader, Vector queue) {
        queue.addElement(reader);
    }

    public static void cancelLoad(ObjectReader reader, Vector queue) {
        queue.removeElement(reader);
    }

    public static void addEntry(Object entry, Vector queue) {
        queue.addElement(entry);
    }

    public static Object toEntry(Object value) {
        return value;
    }

    public static Object entryOf(ObjectReader reader, int index) {
        return reader.getObject(index);
    }

    public static byte[] toBytes(Object value) {
        return (byte[]) value;
    }

    public static short[] loadShorts(ObjectReader reader, int index) {
        return (short[]) reader.getObject(index);
    }

    public static Widget getObjectAt(ObjectReader reader, int index) {
        return (Widget) reader.getObject(index);
    }

    public static ContainerNode readNode(ObjectReader reader, int index) {
        return (ContainerNode) reader.getObject(index);
    }

    // A kerning pair is {first << 16 | second, adjustment}.
    public static short readKerning(int[] pair) {
        return (short) pair[1];
    }

    // Line tables hold three ints a line: start, end, width.
    public static int lineEnd(TextBuffer lines, int line) {
        return lines.get(fieldIndex(line, (byte) 1));
    }

    public static TextBuffer getAppProperty2(TextBuffer key) {
        String value = MainGame.midlet.getAppProperty(bufferToString(key));
        // A missing property gives an empty buffer, never null.
        if (value == null) {
            return new TextBuffer(2);
        }
        return fromString(value);
    }

    // text

    // Text is Latin-1, one byte a character, zero-terminated.
    public static TextBuffer fromString(String value) {
        int length = value.length();
        // One extra byte, left at 0, ends the text.
        byte[] bytes = new byte[length + 1];
        for (int i = 0; i < length; i++) {
            // A character above 255 keeps only its low byte.
            bytes[i] = (byte) value.charAt(i);
        }
        return new TextBuffer(bytes, 2);
    }

    public static String bufferToString(TextBuffer text) {
        int length = text.byteLengthText();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // & 0xFF maps each byte back to 0 to 255, its Latin-1 code.
            chars[i] = (char) (text.chars[i] & 0xFF);
        }
        return new String(chars);
    }

    public static TextBuffer charText(byte value) {
        // One byte and the ending 0.
        return new TextBuffer(new byte[]{value, 0}, 2);
    }

    public static TextBuffer toText(Object value) {
        return (TextBuffer) value;
    }

    public static TextBuffer makeText(Object value) {
        return toText(value);
    }

    public static TextBuffer resolveText(Object value) {
        return toText(value);
    }

    public static SoundPlayer toFont(Object value) {
        return (SoundPlayer) value;
    }

    public static SoundPlayer fontAt(ObjectReader reader, int index) {
        return toFont(reader.getObject(index));
    }

    public static TextBlock getTextBlock(ObjectReader reader, int index) {
        return (TextBlock) reader.getObject(index);
    }

    public static TextBlock findText(ObjectReader reader, int index) {
        return getTextBlock(reader, index);
    }

    public static TextBlock findTextBlock(ObjectReader reader, int index) {
        return getTextBlock(reader, index);
    }

    public static TextBlock readText(ObjectReader reader, int index) {
        return getTextBlock(reader, index);
    }

    public static ResourceManager getTextHub() {
        return getResourceManager();
    }

    // Sets the text of the node's first text block.
    public static void setText(ContainerNode node, TextBuffer text) {
        for (int i = 0; i < node.countChildren(); i++) {
            Widget child = node.getChild(i);
            // Only the first TextBlock among the direct children is set; deeper nodes are not
            // searched.
            if (child instanceof TextBlock) {
                ((TextBlock) child).setText(text);
                return;
            }
        }
    }

    /**
     * Replaces the marker of argument index, '%' and the digit, with value; a text without the
     * marker is left as it is.
     */
    public static void format(TextBuffer text, int index, TextBuffer value) {
        int at = 0;
        // Each '%' is checked for the digit after it; the first match is replaced and the rest are
        // left.
        while ((at = text.indexOf((byte) '%', at)) >= 0) {
            // Only indexes 0 to 9 have a one-digit marker; for example, index 2 matches "%2".
            if (text.byteAtIndex(at + 1) == '0' + index) {
                text.replace(at, value, 2);
                return;
            }
            // Steps past this '%' so the search moves on.
            at++;
        }
    }

    public static void setTextAt(TextBuffer text, int index, TextBuffer value) {
        format(text, index, value);
    }

    // The player number, counted from 1.
    public static TextBuffer labelFor(int index) {
        // For example, index 0 gives 1.
        return new TextBuffer(index + 1, 2);
    }

    public static short highWord(int value) {
        return (short) (value >> 16);
    }

    // Character classes (charClassOf): 0 end, 1 line break, 2 space, 3 break mark, 4 break after.
    public static boolean isBreakAfter(int charClass) {
        return charClass == 4;
    }

    // collections/arrays

    // Puts the animation in the first free place.
    // Each rule sits at the index of its kind (9-22), where animAt / sequenceAt look it up.
    public static void addAnimation(Animation animation, Animation[] animations) {
        animations[animation.getKind()] = animation;
    }

    public static void addElement(Listener2 listener, Vector items) {
        items.addElement(listener);
    }

    public static <T> T elementAt(int index, Vector items) {
        return (T) items.elementAt(index);
    }

    public static Animation animAt(int index, Animation[] animations) {
        return animations[index];
    }

    public static Animation sequenceAt(int index, Animation[] sequences) {
        return sequences[index];
    }

    public static int bitCount(int value) {
        int count = 0;
        // Each step clears the lowest set bit, so the loop runs once per set bit. For example,
        // 0b1011 gives 3.
        for (; value != 0; value &= value - 1) {
            count++;
        }
        return count;
    }

    // The place of field (0 to 2) of entry index in a list of three ints an entry.
    public static int fieldIndex(int index, byte field) {
        // For example, entry 4, field 2 is place 14.
        return index * 3 + field;
    }

    public static int extractSize(int value, int shift) {
        // For example, extractSize(0x12345678, 8) is 0x56.
        return value >> shift & 0xFF;
    }

    public static int countOf(short[] keys) {
        return keys.length;
    }

    // An int list keeps its count in place 0.
    public static void setCount(int count, int[] values) {
        values[0] = count;
    }

    public static short shortAt(int index, TextBuffer list) {
        return (short) list.get(index);
    }

    public static SoundPlayer[] createChannels(int count) {
        SoundPlayer[] channels = new SoundPlayer[count];
        for (int i = 0; i < count; i++) {
            channels[i] = new SoundPlayer(2);
        }
        return channels;
    }

    public static Tile[] createTiles(int count) {
        Tile[] tiles = new Tile[count];
        for (int i = 0; i < count; i++) {
            tiles[i] = new Tile(0);
        }
        return tiles;
    }

    // The index of the menu item with the given id, -1 if none.
    public static int findIndex(ListMenu menu, int id) {
        // Only the first itemCount items are checked, and the first id match wins.
        for (int i = 0; i < menu.itemCount; i++) {
            if (menu.getItem(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    // Players keep their order on the board slots.
    public static int mapIndex(int index) {
        return index;
    }

    public static int slotAt(int index) {
        return index;
    }

    // The size of the layer's first child along the axis (0 x, 1 y).
    public static int firstChildSize(SpriteLayer layer, int axis) {
        // The layer needs at least one child, or getChild(0) fails.
        Widget child = layer.getChild(0);
        return axis == 0 ? child.width : child.height;
    }

    public static int sizeOf(int size) {
        return size;
    }

    public static short[] toShortArray(Object value) {
        return (short[]) value;
    }
}
