import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game set up on StageScreen5 by taps on its lists and its soft key (-82): the choices go
 * into the setup's PlayerStats, Unit.restart places the players, and after the countdown
 * GameScreen5 builds the StateMachine of the form the players call for.
 */
public class SetupTest {
    @Test(timeout = 60000)
    public void choicesStartAGameWithThosePlayers() throws Exception {
        Emulator.call(SetupTest.class, "setUpGames");
    }

    public static void setUpGames() {
        // One player: difficulty 3, game length 4 (wedges to win: 6 - 4), no opponent.
        GameScreen5 game = setUp(2, 4, 0, false);
        Unit unit = MainGame.getUnit();
        synchronized (MainGame.lock) {
            assertEquals(1, unit.count);
            assertEquals(2, unit.limit);
            // Difficulty is the tapped index plus one: index 2 gives 3 here, and index 5 below
            // gives 6.
            assertEquals(3, unit.players[0].difficulty);
            assertFalse(unit.players[0].isAutomatic());
            assertEquals("single-player form", 1, game.controller.mode);
        }
        // A human and the computer: difficulty 6, game length 0 (all six wedges).
        game = setUp(5, 0, 3, true);
        synchronized (MainGame.lock) {
            assertEquals(2, unit.count);
            assertEquals(6, unit.limit);
            assertEquals(6, unit.players[1].difficulty);
            assertFalse(unit.players[0].isAutomatic());
            assertTrue(unit.players[1].isAutomatic());
            assertEquals("multiplayer form", 2, game.controller.mode);
        }
    }

    /**
     * Opens the setup, taps the choices of lists 5, 6 and 7, and starts the game: by soft key 1,
     * or by fire on the start row, reached by stepping past the end of the rows, which wrap.
     */
    static GameScreen5 setUp(int difficulty, int length, int opponent, boolean byRows) {
        synchronized (MainGame.lock) {
            // No game kept (a kept one keeps its players): the setup places its players anew.
            MainGame.getPlayerStats().ready = false;
        }
        GameScreen6 setup = SavesTest.menu(7, StageScreen5.class);
        int[] choices = {difficulty, length, opponent};
        for (int i = 0; i < 3; i++) {
            // Lists 5, 6 and 7 take difficulty, length and opponent, in the order of choices.
            final ListMenu list = MainGame.getListMenu(setup.sceneRef, 5 + i);
            final int index = choices[i];
            Play.tapOn(list.getItem(index));
            // The tap takes effect later, so wait for the list's selection instead of asserting at
            // once.
            Play.waitUntil("choice " + index, 2000, new Play.Condition() {
                public boolean holds() {
                    return list.selectedIndex == index;
                }
            });
        }
        if (byRows) {
            final ListMenu rows = ((StageScreen5) setup).list;
            // Stepping down wraps past the last row to row 0. One step up from there wraps to row
            // 3, the start row.
            Play.key(-2);
            Play.key(-2);
            assertEquals("past the last row: the first", 0, rows.selectedIndex);
            Play.key(-1);
            assertEquals(3, rows.selectedIndex);
            Play.key(-5);
        } else {
            // Soft key 1 starts the game, as fire on the start row does in the other branch.
            Play.key(-6);
        }
        Play.waitScene(CountdownMenu.class, 5000);
        return (GameScreen5) Play.waitScene(GameScreen5.class, 10000);
    }
}
