import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What the game keeps between runs, through its own writers and readers: SettingsSync.saveGame
 * writes the profile (PlayerStats(1) with its statistics and question decks) and the game in
 * progress (the unit, its board, each player's PlayerStats); SettingsSync.load, as the next start
 * runs it, reads them back, and the statistics screen shows the profile. A game kept so is
 * continued from the setup scene at the turn it was saved in, and its human's moves count once.
 */
public class SavesTest {
    @Test(timeout = 30000)
    public void profileAndGameComeBackAtStart() throws Exception {
        Emulator.call(SavesTest.class, "saveAndLoad");
    }

    public static void saveAndLoad() {
        menu(15, GameScreen4.class);
        PlayerStats profile = MainGame.getProfile();
        Unit unit = MainGame.getUnit();
        // A copy of the profile taken before the changes, restored at the end for the tests that
        // follow.
        PacketBuffer before = new PacketBuffer();
        synchronized (MainGame.lock) {
            profile.saveState(before);
            profile.ownedMask = 0x15;
            profile.ready = false;
            Stats record = profile.record;
            record.resetMode();
            for (int i = 0; i < 4; i++) {
                // Four answers in category 2, the first wrong and three right: the 75% on the
                // statistics screen.
                record.getRoot().recordAnswer(2, i > 0, true);
            }
            record.recordResult(true);
            // Read back below as the best for 3, which is 7.
            record.submit(3, (short) 7, true);
            profile.getDecks().subTracks[4].step = 3;

            // A game of a human and a computer on the classic board, the computer's turn.
            PlayerStats human = new PlayerStats(4, 0, 3, 5);
            human.moveTo((short) 40, (short) 39, 1);
            human.finishMove();
            human.markSeen(2);
            human.ownedMask = 5;
            human.record.recordAnswer(2, true, true);
            unit.players[0] = human;
            unit.players[1] = new PlayerStats(4, 0, 1, 3);
            unit.count = 2;
            unit.cursor = 1;
            unit.phase = 2;
            unit.board.kind = 1;
            unit.limit = 4;
            unit.finished = false;
            // Saves the profile and the two-player game set up above in a single call.
            MainGame.world.settingsSync.saveGame();

            // The next start: a fresh profile and unit, then the saved records.
            profile.resetState();
            // Cleared so that every asserted value can only come from the saved records.
            profile.ownedMask = 0;
            profile.getDecks().subTracks[4].step = 0;
            unit.count = 0;
            unit.cursor = 0;
            unit.phase = 0;
            unit.players[0] = null;
            unit.players[1] = null;
            new SettingsSync().load();

            assertEquals(0x15, profile.ownedMask);
            assertFalse("hints off", profile.ready);
            assertEquals(4, record.getRoot().getAttempt(2));
            assertEquals(3, record.getRoot().getSuccess(2));
            assertEquals(1, record.hits[0]);
            assertEquals(7, record.bestFor(3));
            assertEquals(3, record.getStreak());
            assertEquals("deck position", 3, profile.getDecks().subTracks[4].step);

            assertEquals(2, unit.count);
            assertEquals(1, unit.cursor);
            assertEquals(2, unit.phase);
            assertTrue(unit.isEnabled());
            assertEquals(4, unit.limit);
            human = unit.players[0];
            assertEquals(40, human.currentCode);
            assertTrue("wedge kept", human.owns(2));
            assertEquals("wedges missing", 3, human.lives);
            assertEquals("die waiting", 5, human.ownedMask);
            assertEquals(1, human.record.getSuccess(2));
            assertFalse(human.isAutomatic());
            assertTrue(unit.players[1].isAutomatic());
            assertTrue("the setup offers the game", MainGame.getPlayerStats().ready);
        }

        // The statistics: 3 of 4 right in category 2, one game played.
        GameScreen6 stats = menu(17, StageScreen4.class);
        synchronized (MainGame.lock) {
            // 3 of 4 right in category 2, as recorded above.
            assertEquals("75%", MainGame.bufferToString(MainGame.getTextBlock(stats.sceneRef, 0x19).text));
            assertEquals("games played", "1", MainGame.bufferToString(MainGame.getTextBlock(stats.sceneRef, 0x37).text));

            // No game kept any more, and the profile as it was.
            unit.count = 0;
            // The kept copy is read from its start again.
            before.rewind();
            profile.loadState(before);
            // Saved with count 0, so no game is kept and the setup stops offering one.
            MainGame.world.settingsSync.saveGame();
            assertFalse(MainGame.getPlayerStats().ready);
        }
        menu(15, GameScreen4.class);
    }

    @Test(timeout = 120000)
    public void aKeptGameContinuesAtItsTurn() throws Exception {
        Emulator.call(SavesTest.class, "continueGame");
    }

    public static void continueGame() {
        // The moved-cells count before this game, so the final count can show that the continued
        // game's moves were added only once.
        final int cells = MainGame.getProfile().record.getChild().hits[1];
        // A human and the computer, a turn each; the human's next turn saved as it began.
        SetupTest.setUp(5, 0, 1, false);
        PlayTest.reach(4, 0);
        Play.key(-5);
        PlayTest.answer(false);
        PlayTest.reach(4, 0);
        Unit unit = MainGame.getUnit();
        short cell;
        short other;
        int phase;
        synchronized (MainGame.lock) {
            cell = unit.players[0].currentCode;
            other = unit.players[1].currentCode;
        }
        // Left for the menu; the next start reads the kept game back into a fresh unit.
        menu(15, GameScreen4.class);
        synchronized (MainGame.lock) {
            unit.count = 0;
            unit.phase = 0;
            unit.players[0] = null;
            unit.players[1] = null;
            new SettingsSync().load();
            // The state as loaded. The continued game must re-enter it.
            phase = unit.phase;
        }
        // The setup offers the kept game as its first row, which continues it at its turn.
        GameScreen6 setup = menu(7, StageScreen5.class);
        Switch kept = ModeController.getSwitch(setup.sceneRef, 4);
        assertSame(kept, ((StageScreen5) setup).list.getItem(0));
        Play.tapOn(kept);
        GameScreen5 game = (GameScreen5) Play.waitScene(GameScreen5.class, 20000);
        synchronized (MainGame.lock) {
            assertEquals("the turn re-entered", phase, game.controller.selectedSlot);
            assertEquals(0, unit.cursor);
            assertEquals(2, unit.count);
            assertTrue(cell != Unit.HUB && other != Unit.HUB);
            assertEquals(cell, unit.players[0].currentCode);
            assertEquals(other, unit.players[1].currentCode);
            assertTrue(unit.players[1].isAutomatic());
            for (int c = 0; c < 6; c++) unit.players[0].markSeen(c);
        }
        // Won from the hub: the statistics count each cell that the human moved, once.
        PlayTest.reach(4, 0);
        PlayTest.place(31, 6);
        PlayTest.moveTo(Unit.HUB);
        PlayTest.answer(true);
        PlayTest.finish(125);
        // The expected total is the earlier count plus exactly the human's moves in this game.
        int moved = cells + unit.players[0].moves.hits[1];
        GameScreen6 stats = menu(17, StageScreen4.class);
        synchronized (MainGame.lock) {
            assertEquals("cells moved", String.valueOf(moved), MainGame.bufferToString(MainGame.getTextBlock(stats.sceneRef, 0x39).text));
        }
    }

    static GameScreen6 menu(int kind, Class<?> scene) {
        Play.waitUntil("a scene", 20000, new Play.Condition() {
            public boolean holds() {
                return MainGame.currentScene != null;
            }
        });
        synchronized (MainGame.lock) {
            MainGame.world.sceneManager.requestScene(kind);
        }
        GameScreen6 s = Play.waitScene(scene, 10000);
        Play.pause(200);
        return s;
    }
}
