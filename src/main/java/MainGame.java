import java.util.Vector;

/**
 * The game's static facade, and the channel type: a MainGame instance links the game to one
 * outlet by its kind. GameWorld makes the device channel (8: sound and vibration settings, cues,
 * loading), the scene channel (0, id 9, with the scene manager's queue) and the overlay, menu,
 * dialog, hud and base channels; each scene makes two soft-key channels (7) that press its soft
 * switches and show their icons.
 */
public class MainGame extends MainGameScreens {
    // The game-wide objects, built by ModeController.init
    public static GameWorld world;

    // The root node (Engine.getPlatform)
    public static Platform platform;

    // The one game lock: events, updates and painting run under it
    public static Object lock = new Object();

    // Offsets of the result layout, one picked at random per show
    public static short[] SLOT_X = { 0, 16, -16, 24, -24 };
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

    // A paused channel plays nothing; for the device channel this is the sound setting (muted)
    public boolean paused;

    public boolean vibrationOn;

    // While a scene loads, cues wait and start when it is done
    public boolean loading;

    public boolean optionEnabled;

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
        return currentSession().spawner.volume;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // The saved sound setting: true turns the sound off, and stops what plays.
    public void setSoundOn(boolean muted) {
        paused = muted;
        SoundSlots.setMuted(muted);
    }

    public boolean isVibrationOn() {
        return vibrationOn;
    }

    public void setMusicOn(boolean vibration) {
        vibrationOn = vibration;
    }

    public void playCue(int cue) {
        setState(cue, false);
    }

    /**
     * Starts sound cue n (object n of entry 426036, which every screen loads) on the sound
     * channel, looping or once; nothing plays while the sound is off.
     */
    public void setState(int cue, boolean loop) {
        if (paused) {
            return;
        }
        if (loading) {
            pendingCue = cue;
            pendingLoop = loop;
            return;
        }
        AudioManager audio = currentSession().spawner;
        SoundPlayer channel = audio.getChannel(0);
        channel.attachPlayer((SoundPlayer) getResource(426036).getObject(cue));
        channel.setLooping(loop);
        channel.pausePlayer();
    }

    public void vibrate(int ms) {
        if (vibrationOn) {
            javax.microedition.lcdui.Display.getDisplay(midlet).vibrate(ms);
        }
    }

    public void pause(int ms) {
        vibrate(ms);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading && pendingCue >= 0) {
            int cue = pendingCue;
            pendingCue = -1;
            setState(cue, pendingLoop);
        }
    }

    public void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
    }

    public void stop() {
        currentSession().spawner.stopAll();
    }

    // Drops what waits: the pending cue and the queued items.
    public void flush() {
        pendingCue = -1;
        if (items != null) {
            items.removeAllElements();
        }
    }

    public void release() {
        currentSession().spawner.getChannel(0).attachPlayer(null);
    }

    // ---- switch channels ----

    public void addSwitch(Switch node) {
        switches.addElement(node);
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
    public void setMuteState(boolean released) {
        if (paused) {
            return;
        }
        for (int i = 0; i < switches.size(); i++) {
            ((Switch) switches.elementAt(i)).setHeldChecked(!released);
        }
    }

    public void flushAll() {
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
        flushAll();
        icon = null;
        flush();
    }

    // ---- misc ----

    // Clears the turn flags.
    public static void reset() {
        autoSelected = false;
        moveDone = false;
    }

    // Sub-tracks of a level track: one per category slot.
    public static SaveableTrack[] allocateTracks(int count) {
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

    // The rank of the local player's best result on the stage in play.
    public static int flags() {
        return rankOf(localStats().record.best(), localUnit().history);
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

    public static int getTitle(int code) {
        return ModeController.getTitle(code);
    }

    // The number of question packs.
    public static int getTotal() {
        int total = 0;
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

    // Character classes (MainGame.charWidth): 1 line break, 3 invisible break mark.
    public static boolean isNewline(int charClass) {
        return charClass == 1;
    }

    public static boolean isPunct(int charClass) {
        return charClass == 3;
    }

    // Type 0 marks a map cell that cannot be entered.
    public static boolean isPassableFlag(int type) {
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
        return text != null && text.byteLengthText() > 0;
    }

    // Length of zero-terminated text: up to the first 0 byte.
    public static int lengthOf(byte[] text) {
        for (int i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                return i;
            }
        }
        return text.length;
    }

    // Lets the node hand its input to target (null: to none).
    public static void link(ContainerNode node, ContainerNode target) {
        node.focus = target;
    }

    public static int lookupInverse(int index) {
        return index;
    }

    public static short[] makePair(short a, short b) {
        return new short[] { a, b };
    }

    // The rate that runs a slot backwards.
    public static int offValue() {
        return -ModeController.onValue();
    }

    public static BufferView parse(TextBuffer text, boolean strict) {
        return new BufferView();
    }

    // The game in play; its phase code tells whose turn begins.
    public static Unit peer() {
        return ModeController.getUnit();
    }

    // Counts a fixed-point step.
    public static void prepare() {
        ModeController.countCall();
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
        return randomInt(0, 6);
    }

    public static void setCaption(Controller handler, TextBuffer text) {
        setText(handler, text);
    }

    // Line i of a line table ends at end (3 values a line: start, end, width).
    public static void setLineEnd(TextBuffer lines, int line, int end) {
        lines.set(end, bitIndex(line, (byte) 1));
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
}
