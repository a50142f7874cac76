public final class MainScreen3 extends Screen {
    public InputLayer input;
    public Stage background;
    public GameScreen3 hud;
    public StageScreen scene;
    public MainScreen2 stage;
    public MainScreen4 pane;
    public BaseDialog content;
    public MeasuredNode display;
    public MenuDialog dialog;

    /**
     * Used when the session is enabled; display and background must be set before MainScreen2
     * takes them.
     */
    private MainScreen2 createScreenStage() {
        StateTable stateTable = Engine.getSession().board;
        display = new TargetFinder();
        ShipController board = new ShipController(stateTable);
        board.layoutAll();
        background = board;
        MainScreen2 stage = new MainScreen2(display, background);
        stage.setParent(this);
        return stage;
    }

    private BaseDialog createContent() {
        OptionsDialog menu = new OptionsDialog();
        menu.setParent(this);
        return menu;
    }

    /**
     * The build order sets the child order: the stage and content first, then input, hud and
     * scene, and the stage frame last, placed directly after content.
     */
    public MainScreen3() {
        active = false;
        if (Engine.getSession().isEnabled()) {
            initDesktop();
        } else {
            initLayers();
        }
        initAudioFx();
        input = createInput();
        pane = createHud();
        scene = createScene();
        // content is set in both init branches before this, because insertAfter uses it as the
        // anchor.
        Widget stageFrame = Game.createWidget(Game.loadReader(147474).getEntry(48));
        stageFrame.setParent(this);
        insertAfter(stageFrame, content);
        SlotManager.bind(this);
    }

    private InputLayer createInput() {
        InputLayer layer = new InputLayer();
        layer.setVisible(false);
        layer.setParent(this);
        return layer;
    }

    @Override
    public final void handleCommand(int command, boolean enabled, Movable sender) {
        super.handleCommand(command, enabled, sender);
    }

    private MainScreen4 createHud() {
        MainScreen4 hud = new MainScreen4();
        hud.setVisible(false);
        hud.setParent(this);
        return hud;
    }

    private void releaseStage() {
        MenuDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.setParent(null);
            dialog.dispose();
            this.dialog = null;
        }
    }

    private void releaseContent() {
        BaseDialog content = this.content;
        if (content != null) {
            content.setParent(null);
            content.discard();
            this.content = null;
        }
    }

    private void disposeAll() {
        // Children are always detached from the front, so the count read once is enough even as
        // the list shrinks.
        for (int i = countChildren(); i > 0; --i) {
            childAt(0).setParent(null);
        }
        stage.resetAll();
        stage = null;
        display = null;
        background = null;
        pane.reset();
        pane = null;
        hud.dispose();
        hud = null;
        input.dispose();
        input = null;
        scene.unload();
        scene = null;
        releaseStage();
        releaseContent();
    }

    /**
     * The slot released here, 28 with 6, matches the one initDialog reserves.
     */
    @Override
    public final void close() {
        Engine.getSlotManager().releaseSlot(28, 6);
        disposeAll();
    }

    /**
     * The input layer sees events first, then the hud pane, then the base screen; the first one to
     * handle an event stops the rest.
     */
    @Override
    public final boolean handleEvent(Widget source, int type, int info) {
        boolean handled = input.handleEvent(source, type, info);
        if (!handled) {
            handled = pane.handleEvent(source, type, info);
        }
        if (!handled && !super.handleEvent(source, type, info)) {
            return false;
        }
        return true;
    }

    private void initDialog() {
        ObjectReader reader = Game.loadReader(188439);
        Engine.getSlotManager().initSlot(reader, 28, 87, 6);
    }

    public final OptionsDialog getMenu() {
        return (OptionsDialog) content;
    }

    public final MenuScreen getPanel() {
        return (MenuScreen) content;
    }

    /**
     * hud holds a MainScreen only when built by createLayer; on the desktop path it is a
     * GameScreen3 and this cast fails.
     */
    public final MainScreen getHud() {
        return (MainScreen) hud;
    }

    private GameScreen3 createLayer() {
        MainScreen layer = new MainScreen();
        layer.setVisible(false);
        layer.setParent(this);
        return layer;
    }

    private MainScreen2 createStage() {
        StateTable session = Engine.getSession().board;
        // The session data must be decoded before MapView and GameScreen5 read the session.
        session.data = Game.decode(Engine.unpack(Game.loadReader(Engine.getResourceId()).getEntry(0)));
        display = new MapView(session);
        ShipController board = new ShipController(session);
        board.layoutAll();
        background = board;
        MainScreen2 stage = new MainScreen2(display, background);
        stage.setParent(this);
        return stage;
    }

    /**
     * Nodes 15 and 16 sit around the scene, node 17 goes inside it, then the message node and
     * indicator go last so they are on top.
     */
    private StageScreen createScene() {
        ObjectReader reader = Game.loadReader(147474);
        Game.loadNode(reader, 15).setParent(this);
        StageScreen scene = new StageScreen();
        scene.setParent(this);
        Game.loadNode(reader, 17).setParent(scene);
        Game.loadNode(reader, 16).setParent(this);
        Engine.getMessageNode().setParent(this);
        Game.getIndicator().setParent(this);
        return scene;
    }

    private BaseDialog createMainContent() {
        MenuScreen content = new MenuScreen();
        content.setParent(this);
        return content;
    }

    private void initLayers() {
        stage = createStage();
        content = createMainContent();
        hud = createLayer();
        initDialog();
    }

    private MenuDialog createDialog() {
        MenuDialog dialog = new PlayerPanel();
        dialog.setParent(this);
        return dialog;
    }

    private void initDesktop() {
        stage = createScreenStage();
        content = createContent();
        ObjectReader reader = Game.loadReader(172053);
        hud = createOverlay();
        dialog = createDialog();
        Engine.schedule(dialog);
        Platform.getInstance().initSlot(reader, Engine.getSlotId(26), 121, 1);
    }

    // Whether key input reaches the answer options: as the question panel allows it.
    public static boolean acceptsInput() {
        return GameScreen3.allowsInput();
    }

    // Closes the question panel; the flag is passed on as its scroll state.
    public final void close(boolean scroll) {
        hud.setMode(scroll);
        hud.tryClosePanel();
    }

    // Fills the question panel from the unit's current question and opens it.
    public final void showOptions(OptionSet options) {
        hud.loadState();
        hud.tryOpen();
    }

    // The answer cards, dealt by setHighlight, open for a choice; the panel stays up.
    public final void open() {
        hud.openCards(false);
    }

    // The modes show the question panel while a path, a question or its result is up.
    public final void setActive(boolean on) {
        hud.setVisible(on);
    }

    // The level meter of the question panel.
    public final void setLevel(int level) {
        hud.setPage(level);
    }

    // Shows the panel of the cell the path ends on.
    public final void showPath(StateTable table, short cell, Unit unit) {
        hud.resolveSlot(table, cell, unit);
    }

    // Drops the result markers of the previous path.
    public final void clearPath() {
        hud.detachButtons();
    }

    public final void showTarget() {
        hud.tryOpen();
    }

    // Marks the answer right (the OK marker) or wrong (the cancel marker).
    public final void setOutcome(boolean won) {
        hud.showMarker(won);
    }

    public final void selectOption(int index, OptionSet options) {
        hud.selectSlot(index, Util.currentUnit().currentState());
    }

    // True when the selected card is the card of the right answer.
    public final boolean currentAnswer() {
        return hud.selectedIndex() == Util.currentUnit().currentState().answerCard();
    }

    public final void setHighlight(boolean on) {
        hud.dealCards(on);
    }

    // The board cursor is shown while a path is chosen.
    public final void showCursor(boolean shown) {
        if (shown) {
            background.play();
        } else {
            background.stop();
        }
    }

    public final void hide() {
        scene.hide();
    }

    // The panel has come to rest with its cards in place.
    public final boolean isReady() {
        return hud.isPanelSettled();
    }

    // The panel is open at its strip position and idle.
    public final boolean isDone() {
        return hud.isAtStrip();
    }

    public final boolean isClosed() {
        return hud.isAtBottom();
    }

    // Any of the panel's slots still plays: 7 to 10, or 11 (up to its strip or down).
    public final boolean isAnimating() {
        return hud.anyFlag() || ModeController.slots().isActive(11);
    }

    // Opens the game's menu panel, which the game scene keeps, over the view; the view's scene
    // field is shadowed here by the results panel.
    public final void openMenu() {
        MenuPanel panel = ((ProxyPanel) this).scene.menuPanel;
        panel.enabled = true;
        panel.setVisible(true);
    }

    private GameScreen3 createOverlay() {
        GameScreen3 overlay = new GameScreen3();
        overlay.setVisible(false);
        overlay.setParent(this);
        return overlay;
    }

    /**
     * This runs after both init branches so background is already set before it is attached.
     */
    private void initAudioFx() {
        ObjectReader reader = Game.loadReader(147474);
        SlotManager slots = Platform.getInstance();
        Engine.getContainer(reader, 47).attach(background);
        slots.initSlot(reader, Engine.getSlotId(14), 27, 10);
    }
}
