import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A question of the landing category comes from its pack onto the open card (GameScreen3),
 * the player answers it with the game keys or a tap on a card, or leaves it to the answer timer,
 * and the outcome goes into the Unit and the player's PlayerStats.
 */
public class QuestionTest {
    @Test(timeout = 150000)
    public void questionsAnsweredByKeysByTapAndByTheTimer() throws Exception {
        Emulator.call(QuestionTest.class, "answer");
    }

    @Test(timeout = 20000)
    public void packStartsAgainAfterItsLastQuestion() throws Exception {
        Emulator.call(QuestionTest.class, "pack");
    }

    public static void answer() {
        // A new game of one player (the setup's last list: no opponent).
        started();
        synchronized (MainGame.lock) {
            MainGame.getPlayerStats().ready = false;
            MainGame.world.sceneManager.requestScene(7);
        }
        GameScreen6 setup = Play.waitScene(StageScreen5.class, 10000);
        synchronized (MainGame.lock) {
            ModeController.selectItem(MainGame.getListMenu(setup.sceneRef, 7), 0);
            setup.isSelected(-82);
        }
        // Right: up (game key 2) wraps to the last card, down (3) steps to the right one, fire (4)
        // takes it.
        GameScreen3 card = question();
        // One press up from the first card wraps to the last one, index 2.
        int right = card(card, -1, 2);
        // Down from the last card wraps to 0, then steps on until it reaches the right card.
        for (int i = 0; i <= right; i++) {
            card(card, -2, i);
        }
        PlayerStats player = ModeController.currentUnit().players[0];
        // Category, attempts and right answers before the answer, as outcome compares them.
        int[] before = counts(player);
        Play.key(-5);
        outcome(player, before, true);
        // Wrong: a tap on a card takes it at once.
        card = question();
        right = ModeController.currentUnit().question.answerCard();
        before = counts(player);
        // (right + 1) % 3 always differs from right, so this tap is a wrong answer.
        Play.tapOn(card.cards[(right + 1) % 3]);
        outcome(player, before, false);
        // No answer: the timer (slot 28, 2 s a sixth of 12 s) runs out, the answer counts as wrong
        // and the turn goes on to the path choice.
        question();
        assertTrue("answer timer running", SlotManager.isRunning(28));
        before = counts(player);
        // Nothing is pressed here: only the timer can decide this question.
        outcome(player, before, false);
        assertTrue(ModeController.currentUnit().isTimeUp());
        Play.waitUntil("the path choice after the time-out", 10000, new Play.Condition() {
            public boolean holds() {
                return ModeController.currentUnit().phase == 4;
            }
        });
    }

    public static void pack() {
        started();
        // Three questions to a pack, two packs to a category (entries 60 and 61 for category 3):
        // after a pack's last question comes the next pack's first, after the last pack the first.
        final SaveableTrack track = ModeController.getTrack();
        int first = -1;
        // Six questions run through both packs once. The seventh must wrap to the first.
        for (int n = 0; n < 7; n++) {
            Play.waitUntil("the pack of category 3", 5000, new Play.Condition() {
                public boolean holds() {
                    return track.isSet(3);
                }
            });
            synchronized (MainGame.lock) {
                EncoderState q = ModeController.currentUnit().question;
                track.apply(ModeController.currentUnit().options, 3);
                String[] line = text(q.description()).split("\\.");
                int k = 3 * (Integer.parseInt(line[0]) - 60) + Integer.parseInt(line[1]) / 4;
                // Each question takes 4 lines, so the line number steps by 4 for each question.
                assertEquals(Integer.parseInt(line[1]), 4 * ((q.offset - 7) / 20));
                if (n == 0) {
                    first = k;
                }
                // Starting from whichever question comes first, the order runs on modulo 6.
                assertEquals((first + n) % 6, k);
            }
        }
    }

    /** Presses fire through the turn until a question's card is open for an answer. */
    static GameScreen3 question() {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            int phase;
            synchronized (MainGame.lock) {
                Unit u = ModeController.currentUnit();
                GameScreen6 s = MainGame.currentScene;
                phase = u.phase;
                // The card is taken only when the answer options are unlocked and the panel has
                // settled, so an answer can be given at once.
                if (phase == 8 && !u.options.locked && s instanceof GameScreen5 && ((GameScreen5) s).getView().hud.isPanelSettled()) {
                    GameScreen3 card = ((GameScreen5) s).getView().hud;
                    // A pack of the category (entry 54 + 2 * category + pack) holds "entry.line"
                    // lines: the question, the right answer, two wrong ones; the cards show the
                    // answers.
                    EncoderState q = u.question;
                    String question = text(card.board.overlayText.text);
                    String entry = question.substring(0, question.indexOf('.') + 1);
                    int line = 4 * ((q.offset - 7) / 20);
                    // Halving accepts either pack of the category. With rank 3, entries 60 and 61
                    // both give 30.
                    assertEquals((54 + 2 * u.rank) / 2, Integer.parseInt(entry.substring(0, 2)) / 2);
                    assertEquals(entry + line, question);
                    assertEquals(entry + (line + 1), text(card.cards[q.answerCard()].cardRow.text));
                    for (int i = 0; i < 3; i++) {
                        assertTrue(card.cards[i].visible && text(card.cards[i].cardRow.text).startsWith(entry));
                    }
                    return card;
                }
            }
            assertTrue("a question", System.currentTimeMillis() < end);
            Play.pause(400);
            // Never in states 7 to 9, where fire would answer or take the result.
            if (phase != 7 && phase != 8 && phase != 9) {
                Play.key(-5);
            }
        }
    }

    /** Presses the key; the card then selected must be the one given. Returns the right card. */
    static int card(GameScreen3 card, int key, int selected) {
        Play.key(key);
        synchronized (MainGame.lock) {
            assertEquals(selected, card.selectedIndex());
            assertEquals(selected, ModeController.currentUnit().options.index);
            return ModeController.currentUnit().question.answerCard();
        }
    }

    static void started() {
        Play.waitUntil("a scene", 20000, new Play.Condition() {
            public boolean holds() {
                return MainGame.currentScene != null;
            }
        });
    }

    static int[] counts(PlayerStats p) {
        int c = ModeController.currentUnit().rank;
        return new int[] {c, p.record.attempts[c], p.record.success[c]};
    }

    static void outcome(PlayerStats player, int[] before, final boolean right) {
        Play.waitUntil("the answer judged", 15000, new Play.Condition() {
            public boolean holds() {
                return ModeController.currentUnit().decided;
            }
        });
        synchronized (MainGame.lock) {
            assertEquals(right, ModeController.currentUnit().result);
            // An attempt counts whether the answer is right or wrong, a success only when it is
            // right.
            assertEquals(before[1] + 1, player.record.attempts[before[0]]);
            assertEquals(before[2] + (right ? 1 : 0), player.record.success[before[0]]);
        }
    }

    static String text(TextBuffer b) {
        return ModeController.bytesToString(b, 0, b.byteLengthText());
    }
}
