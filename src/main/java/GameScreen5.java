/**
 * Runs a game screen whose input goes to a StateMachine controller while the view, a background
 * resource and a timer slot are set up and torn down around it. loadResources loads the background
 * for a full unit and may start a slot timer, and canLeave waits on both before letting the screen
 * go. attachListeners registers the screen with Platform, creates the controller and shows the
 * view, so createView must have run first. releaseResources undoes this in reverse and clears the
 * Platform screen last. onPointer, onChange and the touch branches call the controller without a
 * null check, so they rely on attachListeners having run.
 */
public final class GameScreen5 extends GameScreen6 {
    public StateMachine controller;
    public CachedResource background;
    public ChannelPair ai;

    public GameScreen5(int kind, int screenId) {
        super(kind, screenId);
        flags = 4;
    }

    /**
     * The message box comes first, because the view attaches its node; the other parts of the
     * view are then published on the scene for ModeController.
     */
    public final void createView() {
        messages = new MessageBox();
        view = ModeController.createGameView();
        // getView casts view, so ModeController.createGameView must return a MainScreen3; its
        // stage, pane and scene become the inherited board, prompt and overlay.
        MainScreen3 screen = getView();
        board = screen.stage;
        prompt = screen.pane;
        overlay = screen.scene;
        header = new Header();
        header.setParent(screen);
        menuPanel = new MenuPanel();
        menuPanel.setParent(screen);
    }

    public final void destroyView() {
        view = null;
    }

    /**
     * Returns null after destroyView, and throws ClassCastException if view holds anything other
     * than a MainScreen3.
     */
    public final MainScreen3 getView() {
        return (MainScreen3) view;
    }

    /**
     * The superclass sees the pointer first, then the controller gets the same coordinates.
     */
    public final void onPointer(int i, int j) {
        super.onPointer(i, j);
        controller.sendCommand(i, j);
    }

    public final void onKeyReleased(int i) {

    }

    /**
     * The controller is released first, which sets mode 1 and ticks its clock, so the later steps
     * run without it.
     */
    public final void releaseResources() {
        releaseController();

        SlotManager slots = ModeController.getSlotManager();
        SlotManager.setListener(null);
        slots.clearAll();

        // view is null after destroyView, so the detach and close are skipped then.
        if (view != null) {
            MainScreen3 screen3 = getView();

            screen3.detach();
            screen3.close();
            screen3.setParent(null);
        }

        MainGame game = Platform.getGame();
        game.stop();
        game.flush();
        game.release();

        // background is set only when the unit was full at load time, so it may be null here.
        if (background != null) {
            MainGame.releaseResource(background);
            background = null;
        }

        super.releaseResources();
        Platform.setGameScreen(null);
    }

    /**
     * Each flag defaults to true and is checked only when its resource was started: with a unit
     * that is not full and a disabled timer, the result is just super.canLeave().
     */
    public final boolean canLeave() {
        boolean backgroundLoaded = true;

        Unit unit = ModeController.currentUnit();

        if (unit.isFull())
            backgroundLoaded = ModeController.isLoaded(background);

        boolean timerDone = true;
        EncoderState timer = unit.getQuestion();

        if (timer.enabled && timer.active)
            timerDone = ModeController.getSlotManager().isFinished(timer.id);

        return (super.canLeave()) && timerDone && backgroundLoaded;
    }

    /**
     * Returns false until attachListeners has created the controller; the platform key code is
     * mapped with toGameKey first.
     */
    public final boolean isSoftKeyDown(int i) {
        return controller != null && controller.triggerAction(MainGame.toGameKey(i));
    }

    public final boolean isFireKeyDown(int i) {
        return controller != null && controller.isUsable(MainGame.toGameKey(i));
    }

    public final boolean isSelected(int i) {
        // -19 first sends action 4 to the controller, when there is one, then opens the menu.
        if (i == -19) {
            if (controller != null)
                controller.triggerAction(4);
            getView().openMenu();
            return true;
        }

        // Other codes are mapped with toGameAction; if the controller does not take the action the
        // superclass decides.
        if (controller != null && controller.triggerAction(MainGame.toGameAction(i)))
            return true;

        return super.isSelected(i);
    }

    /**
     * ai is built from sendQueue and playerQueue before the state machine, and releaseController
     * clears both together.
     */
    private StateMachine createController() {
        ai = new ChannelPair(sendQueue, playerQueue);
        return ModeController.createStateMachine();
    }

    public final boolean onTouch(Widget widget, int i, int j) {
        boolean handled = false;
        // Input is updated before the touch index is read; only touch index 0 is handled here,
        // with -118 sent to pressAt and -117 to releaseAt at the point of the touched area.
        ModeController.updateInput();

        if (ModeController.getTouchIndex(j) == 0) {
            if (i == -118) {
                int areaIndex = ModeController.getAreaIndex(j);
                short[] area = MainGame.touchPoint(areaIndex);
                handled = controller.pressAt(MainGame.toPoint(area));
            } else if (i == -117) {
                int areaIndex = ModeController.getAreaIndex(j);
                short[] area = MainGame.touchPoint(areaIndex);
                handled = controller.releaseAt(MainGame.toPoint(area));
            }
        }

        // When the controller handled the touch the superclass is not called.
        if (handled || super.onTouch(widget, i, j))
            return true;

        return false;
    }

    /**
     * The screen is registered with Platform before the superclass hook, and the controller gets
     * one update before the view is shown.
     */
    public final void attachListeners() {
        Platform.setGameScreen(this);
        super.attachListeners();
        controller = createController();
        controller.update();
        view.show();
    }

    public final void loadResources() {
        Unit unit = ModeController.currentUnit();

        if (unit.isFull())
            background = MainGame.loadResource(ModeController.stageBackgroundId());

        EncoderState timer = unit.getQuestion();

        // Starts the recorder on the same condition that canLeave later checks with isFinished.
        if (timer.enabled && timer.active)
            ModeController.getSlotManager().start(timer.id, timer.value);

        super.loadResources();
    }

    public final boolean handleKey(int i) {
        return super.handleKey(i);
    }

    /**
     * The null check makes a second call do nothing; mode is set to 1 before the final tickClock.
     */
    private void releaseController() {
        if (controller != null) {
            ModeController.setMode(1);

            controller.tickClock();
            controller = null;
            ai = null;
        }
    }

    public final boolean isBackPressed() {
        return false;
    }

    public final void onChange(int time, int delta) {
        super.onChange(time, delta);

        // The controller only advances while state is 6.
        if (state == 6)
            controller.update();
    }

}
