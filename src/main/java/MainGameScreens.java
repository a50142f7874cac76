import java.util.Stack;
import javax.microedition.lcdui.Image;

/**
 * MainGame's screen, widget and scene-management helpers (merged into MainGame).
 */
public class MainGameScreens extends MainGameMath {
    public static GameCanvas canvas;

    // Zone of each classic board cell, 3 bits a cell and 10 cells an int (see createTable)
    public static int[] flagTable;

    // Answers the MIDlet's close (tryClose)
    public static SceneManager gameScreen;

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

    // Question packs per category: entries 54 + s of the archive, one pack each
    public static int[] levelCounts = { 1, 1, 1, 1, 1, 1 };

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
        for (int i = list.getItemCount() - 1; i >= 0; i--) {
            Switch item = list.getItem(i);
            item.resize(item.width, (short) height);
        }
        list.setSpacing((short) 0, (short) spacing);
        list.flags = (byte) ((wrap ? 2 : 0) | (cycle ? 1 : 0));
        list.relayout();
    }

    public static ContainerNode containerAt(ObjectReader reader, int index) {
        return (ContainerNode) reader.getObject(index);
    }

    // The first scene is requested when the game starts; the scene manager answers the close.
    public static SceneManager createGameScreen() {
        lastUnit = getUnit();
        pending = MainGame.world.sceneInstance;
        setScene(4);
        return MainGame.world.sceneManager;
    }

    public static Image createScreenBuffer(int width, int height, int depth) {
        return Image.createImage(width, height);
    }

    // An RGB colour.
    public static int createStyle(int red, int green, int blue) {
        return red << 16 | green << 8 | blue;
    }

    /**
     * The zones of the classic board: the hub and the roll-again cells are zone 6, a wedge cell is
     * its category, spoke s step k is (s + k) % 6 and any other ring cell r is (r / 7 + r % 7) % 6.
     */
    public static int[] createTable() {
        int[] table = new int[8];
        for (short cell = 0; cell < 73; cell++) {
            int step = ModeController.stepOf(cell);
            int rank = ModeController.rankOf(cell);
            int zone;
            if (cell == 0 || ModeController.kindOf(cell) == 2) {
                zone = 6;
            } else if (step < 6) {
                zone = (rank / 7 + step) % 6;
            } else if (rank % 7 == 0) {
                zone = rank / 7;
            } else {
                zone = (rank / 7 + rank % 7) % 6;
            }
            table[cell / 10] |= zone << cell % 10 * 3;
        }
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
        return (short) path.get(depth);
    }

    public static void refreshMenu(ListMenu list) {
        list.updateFocus();
    }

    public static GameCanvas screenSize() {
        return canvas;
    }

    public static void select(ListMenu list, int index, byte notify) {
        list.selectIndex(index, notify != 0);
    }

    // The mode is the list's flag bits (1 cycling, 2 wrapping, 4 sticky).
    public static void setListMode(ListMenu list, int mode) {
        list.flags = (byte) mode;
    }

    public static TableSprite tableSprite(ObjectReader reader, int index) {
        return (TableSprite) reader.getObject(index);
    }

    public static int tableY(StateTable table) {
        return table.getHeight();
    }

    public static int tableZ(StateTable table) {
        return table.getDepth();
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

    // The device channel holds the sound state.
    public static MainGame currentStage() {
        return Platform.getGame();
    }

    public static PlayerStats currentStats() {
        return MainGame.world.playerStats;
    }

    // The mode shown while no player is enabled.
    public static int defaultMode() {
        return 0;
    }

    // The player whose turn it is.
    public static PlayerStats flow() {
        return getUnit().currentSlot();
    }

    public static MainGame getInstance() {
        return Platform.getGame();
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

    // The profile's level in a category.
    public static int getStatLevel(int category) {
        return localStats().secondary.levelOf(category);
    }

    public static GameState getState() {
        if (gameState == null) {
            gameState = new GameState();
        }
        return gameState;
    }

    public static Unit getUnit() {
        return MainGame.world.unit;
    }

    // The ray of a cell: its ring position, or that of its spoke's wedge cell.
    public static int levelRow(short cell) {
        return ModeController.rankOf(cell);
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

    /**
     * Requests the scene of a kind, with the current scene as its parent. Kinds (screen id):
     * 4 start screen (24579), 5 logo (32772), 6 sound question (40965), 15 main menu (49158),
     * 7 new game (57351), 8 options (65544), 9 help (73737), 10 help page (81930), 11 quit
     * question (90123), 12 list menu (106509), 13 game type (114702), 14 countdown (155667),
     * 16 about (163860), 17 statistics (180246), 3 the game (196632).
     */
    public static void setScene(int kind) {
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
            default:
                scene = new GameScreen4(15, 49158);
                break;
        }
        scene.parent = currentScene;
        MainGame.world.sceneManager.requestScene(scene);
    }

    public static MainGame settings() {
        return getSettings();
    }

    // The root node: its size is the screen's and the device keys are bound on it.
    public static Platform stage() {
        return Engine.getPlatform();
    }

    public static SceneBase top(Stack stack) {
        return stack.isEmpty() ? null : (SceneBase) stack.peek();
    }

    // An int list keeps its count in element 0, so the count is also the index of its last value.
    public static int topIndex(int[] values) {
        return values[0];
    }

    public static Unit turnUnit() {
        return getUnit();
    }
}
