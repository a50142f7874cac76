import org.junit.Test;

/**
 * A game set up on the setup scene runs its turns through the real StateMachine and
 * ModeController from the keys and taps on the board, to its results panel and back to the menu.
 */
public class PlayTest {
    @Test(timeout = 240000)
    public void onePlayerGame() throws Exception { Emulator.call(PlayTest.class, "single"); }

    @Test(timeout = 240000)
    public void twoPlayerGame() throws Exception { Emulator.call(PlayTest.class, "multi"); }

    private static Unit unit() { return ModeController.currentUnit(); }

    private static void check(String what, boolean ok) {
        if (!ok) throw new AssertionError(what);
    }

    /** Sets up a game with no opponent (0) or a computer opponent (1) and starts it. */
    private static void start(int opponent) {
        Play.waitUntil("a scene", 20000, new Play.Condition() {
            public boolean holds() { return MainGame.currentScene != null; }
        });
        synchronized (MainGame.lock) {
            // No game kept: the setup places its players anew.
            MainGame.getPlayerStats().ready = false;
            MainGame.world.sceneManager.requestScene(7);
        }
        GameScreen6 setup = Play.waitScene(StageScreen5.class, 10000);
        Play.pause(300);
        final ListMenu list = MainGame.getListMenu(setup.sceneRef, 7);
        Play.tapOn(list.getItem(opponent));
        Play.pause(300);
        synchronized (MainGame.lock) { check("opponent chosen", list.selectedIndex == opponent); }
        Play.key(-6);
        Play.waitScene(GameScreen5.class, 20000);
    }

    /**
     * Waits for the state, pressing fire once in each banner, prompt or message of the human's turn
     * (not while a path, a question or a result is up, where fire would choose or answer).
     */
    static void reach(final int phase, final int cursor) {
        // One overall limit for the whole turn sequence, including the computer's turns.
        long end = System.currentTimeMillis() + 90000;
        long pressed = 0;
        // pressedIn starts at -1, so the first state that wants fire gets a press at once.
        for (int pressedIn = -1; ; ) {
            int at;
            boolean wants;
            synchronized (MainGame.lock) {
                Unit u = unit();
                if (u.phase == phase && u.cursor == cursor && MainGame.currentScene instanceof GameScreen5) return;
                at = u.phase;
                // Fire is wanted only on a human's turn and never in state 4 (path choice) or
                // states 7 to 11, where it would choose or answer.
                wants = !u.currentSlot().isAutomatic() && at != 4 && (at < 7 || at > 11);
            }
            long now = System.currentTimeMillis();
            check("state " + phase + " of player " + cursor + " (at " + at + ")", now < end);
            // One press per state. If the state has not changed after 3 s, fire is pressed again,
            // in case the press was lost.
            if (wants && (at != pressedIn || now - pressed > 3000)) {
                Play.pause(300);
                Play.key(-5);
                pressed = now;
                pressedIn = at;
            }
            Play.pause(50);
        }
    }

    /** Picks the choice ending on the cell with the arrow keys, then takes it with fire. */
    static void moveTo(short cell) {
        // At most 8 steps through the choices. If none ends on the cell, the check below fails.
        for (int i = 0; i < 8; i++) {
            synchronized (MainGame.lock) {
                if (ModeController.lastShort(unit().path()) == cell) break;
            }
            Play.key(-4);
        }
        synchronized (MainGame.lock) { check("a path to " + cell, ModeController.lastShort(unit().path()) == cell); }
        Play.key(-5);
    }

    /**
     * Taps a spot with no choice on it (the board scrolls), then, with the camera at rest, the cell
     * where the board draws the last choice it shows: the first tap picks that choice, the second
     * takes it. Returns the cell.
     */
    private static short tapChoice() {
        // The view edge and the picked choice are noted, so the first tap can be shown to scroll
        // without picking.
        int view = rest(), choice = unit().selection;
        Play.tap(60, 200);
        synchronized (MainGame.lock) { check("board scrolled", MainGame.viewX != view && unit().selection == choice); }
        short cell = shownChoice();
        // The camera re-frames the picked choice: each tap waits until it rests there.
        for (int i = 0; i < 4 && unit().phase == 4; i++) {
            // The loop ends once the state leaves 4, meaning the choice was taken. It gives up
            // after 4 taps.
            Play.pause(400);
            rest();
            int[] at;
            synchronized (MainGame.lock) { at = drawnAt(cell); }
            Play.tap(at[0], at[1]);
            // Passes when the choice was already taken, or when the tap picked the path to the
            // cell.
            synchronized (MainGame.lock) { check("a path to " + cell, unit().phase != 4 || ModeController.lastShort(unit().path()) == cell); }
        }
        return cell;
    }

    /** The player's token is drawn where the board draws its cell (both draw at minus the view). */
    private static void onCell(int player) {
        Stage stage = MainGame.getGameScreen().board.getBottom();
        Tile token = stage.getSecondarySlot(player);
        int[] at = drawnAt(unit().statsAt(player).currentCode);
        int x = token.posX - token.offsetX - stage.posX + stage.parent.getScreenX();
        int y = token.posY - token.offsetY - stage.posY + stage.parent.getScreenY();
        // Up to 3 pixels off in each axis still counts as on the cell.
        check("token drawn on its cell", Math.abs(x - at[0]) < 4 && Math.abs(y - at[1]) < 4);
    }

    /**
     * A token lifted on a stack (score at the end of a move, priority at the start of the next)
     * starts its next move where it rested.
     */
    private static void liftStartsAtRest(int player) {
        Stage stage = MainGame.getGameScreen().board.getBottom();
        Tile token = stage.getSecondarySlot(player);
        short cell = unit().statsAt(player).currentCode;
        // The same cell as start and end, so only the lift arguments differ between the three
        // calls.
        stage.placeSlot(player, 750, cell, 0, cell, 0, 2, 750);
        int ground = token.posY;
        stage.placeSlot(player, 750, cell, 0, cell, 2, 2, 750);
        int rested = token.posY;
        stage.placeSlot(player, 0, cell, 2, cell, 0, 2, 750);
        // Lifted means a smaller y than on the ground. The third call starts from the lift, so its
        // start must equal the rested position.
        check("a move starts at the lift it rested at", token.posY == rested && rested < ground);
        // Puts the token back where the player's stats place it, after the trial placements.
        stage.drawAt(unit().statsAt(player), player);
    }

    /** The screen point where the board draws the cell. */
    private static int[] drawnAt(short cell) {
        MeasuredNode board = MainGame.getGameScreen().board.getTop();
        int p = board.getItemPositionRaw(cell);
        // The packed position holds x in the low 16 bits and y in the high 16, each sign-extended
        // by the short cast. For example, 0xFFF60014 gives x 20 and y -10.
        return new int[] {(short) p - board.posX + board.parent.getScreenX(), (short) (p >> 16) - board.posY + board.parent.getScreenY()};
    }

    /** The end cell of the last choice that the board shows on the screen, with the camera at rest. */
    private static short shownChoice() {
        rest();
        synchronized (MainGame.lock) {
            // Searches from the last choice down. Choice 0 is returned even when it is off the 480
            // by 740 screen.
            for (int i = unit().optionCount - 1; ; i--) {
                short cell = ModeController.lastShort(unit().paths[i]);
                int[] at = drawnAt(cell);
                if (i == 0 || at[0] > 0 && at[0] < 480 && at[1] > 0 && at[1] < 740) return cell;
            }
        }
    }

    /** Waits until the camera rests; returns the view's left edge. */
    private static int rest() {
        Play.waitUntil("camera at rest", 10000, new Play.Condition() {
            public boolean holds() { return MainGame.getGameScreen().board.content.isComplete(); }
        });
        return MainGame.viewX;
    }

    /** In the question state, presses the key of the right card or of a wrong one. */
    static void answer(final boolean right) {
        reach(8, unit().cursor);
        // Pressed every 400 ms until the unit has decided, in case a key was taken before the card
        // was open.
        while (true) {
            int card;
            synchronized (MainGame.lock) {
                Unit u = unit();
                if (u.decided) {
                    check("answer taken as given", u.result == right);
                    return;
                }
                card = u.question.answerCard();
            }
            Play.pause(400);
            // Key 49 plus the card index. (card + 1) % 2 never equals card for 0, 1 or 2, so it is
            // always a wrong one.
            Play.key(49 + (right ? card : (card + 1) % 2));
        }
    }

    /** Commands 17 and 16 (sendCommand) put the current player's token on the cell with the die. */
    static void place(int cell, int die) {
        synchronized (MainGame.lock) {
            StateMachine sm = ((GameScreen5) MainGame.currentScene).controller;
            // The player number (cursor + 1) goes in the thousands and the cell below them. For
            // example, player 0 on cell 31 gives 1031.
            sm.sendCommand(17, (unit().cursor + 1) * 1000 + cell);
            sm.sendCommand(16, die);
            check("die set", unit().roll == die && unit().currentSlot().currentCode == cell);
        }
    }

    /**
     * The game is won: the results panel shows, and on it the text (125 after a game of players,
     * 128 after a stage) gives the first player's questions; the right soft key goes back to the menu.
     */
    static void finish(int text) {
        Play.waitUntil("results panel", 20000, new Play.Condition() {
            public boolean holds() {
                return unit().phase == 11 && unit().finished && ((MainScreen3) MainGame.currentScene.view).scene.visible;
            }
        });
        synchronized (MainGame.lock) {
            StageScreen panel = ((MainScreen3) MainGame.currentScene.view).scene;
            TextBlock figure = MainGame.getTextBlock(panel.resultsReader, text);
            String shown = MainGame.bufferToString(figure.text);
            check("questions " + shown, shown.equals("" + unit().statsAt(0).getSecondary().totalAttempts()));
            // Walks up from the text. It reaches the panel only if every widget on the way is
            // visible.
            Widget w = figure;
            while (w != null && w != panel && w.visible) w = w.parent;
            check("questions drawn on the panel", w == panel);
        }
        Play.key(-7);
        Play.waitKind(15, 20000);
    }

    public static void single() {
        start(0);
        // A single player answers the question of the cell the token stands on, then moves.
        answer(true);
        reach(4, 0);
        short from, to;
        synchronized (MainGame.lock) {
            check("one player on the stage map", unit().count == 1 && unit().board.kind == 3);
            check("questions counted", unit().currentSlot().getSecondary().totalAttempts() == 1);
            from = unit().currentSlot().currentCode;
            check("a walk of the roll", unit().path().length() == unit().roll + 1 && unit().roll > 0);
            // The choice that ends lowest on the map: the camera has to move down to it.
            to = from;
            for (int i = 0; i < unit().optionCount; i++) {
                short end = ModeController.lastShort(unit().paths[i]);
                // A larger drawn y is lower on the screen.
                if (drawnAt(end)[1] > drawnAt(to)[1]) to = end;
            }
        }
        moveTo(to);
        answer(false);
        rest();
        synchronized (MainGame.lock) {
            check("token moved by the roll", from != to && unit().currentSlot().currentCode == to);
            onCell(0);
            // On the screen, above the bottom 60 rows that the camera's frame leaves out (MainScreen2).
            int[] at = drawnAt(to);
            check("moved token's cell on the screen", at[0] > 0 && at[0] < 480 && at[1] > 0 && at[1] < 712);
        }
        // With every wedge held, a right answer on the hub wins the stage.
        reach(4, 0);
        // All six categories are marked as seen.
        synchronized (MainGame.lock) { for (int c = 0; c < 6; c++) unit().currentSlot().markSeen(c); }
        place(31, 6);
        moveTo(Unit.HUB);
        answer(true);
        reach(4, 0);
        synchronized (MainGame.lock) { check("stage won", unit().finished); }
        Play.key(-5);
        finish(128);
        synchronized (MainGame.lock) { check("stage result kept", Platform.playerProfile().record.bestFor(unit().stage) != -1); }
    }

    public static void multi() {
        // The win count before the game, so the end can check that it rose by exactly one.
        int wins = Platform.playerProfile().record.hits[0];
        start(1);
        reach(4, 0);
        short to;
        synchronized (MainGame.lock) {
            check("a human and the computer", unit().count == 2 && unit().statsAt(1).isAutomatic());
        }
        to = tapChoice();
        answer(false);
        reach(4, 1);
        synchronized (MainGame.lock) {
            check("token moved by the roll", unit().statsAt(0).currentCode == to && to != Unit.HUB);
            onCell(0);
            liftStartsAtRest(0);
            check("no wedge", unit().statsAt(0).lives == unit().limit);
        }
        // The computer chooses after its delay, moves and answers by its skill; then the human again.
        reach(4, 0);
        int asked;
        synchronized (MainGame.lock) {
            check("computer moved", unit().statsAt(1).currentCode != Unit.HUB);
            asked = unit().statsAt(1).getSecondary().totalAttempts();
            // Category 0 is left unseen, so the wedge on cell 31 is still open to win.
            for (int c = 1; c < 6; c++) unit().currentSlot().markSeen(c);
        }
        // A right answer on the wedge cell 31 (category 0) wins its wedge, and the turn is kept.
        place(1, 5);
        moveTo((short) 31);
        answer(true);
        reach(4, 0);
        synchronized (MainGame.lock) {
            check("wedge won", unit().currentSlot().owns(0) && unit().currentSlot().isEmpty());
            check("turn kept", unit().statsAt(1).getSecondary().totalAttempts() == asked);
        }
        place(31, 6);
        moveTo(Unit.HUB);
        answer(true);
        finish(125);
        synchronized (MainGame.lock) { check("a win of the first player", Platform.playerProfile().record.hits[0] == wins + 1); }
    }
}
