import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The key-sequence rules (GameWorld.buildRules) as the device's keys reach them: canvas, game
 * loop, Platform, the scene's handleCommand, Platform.handleKeyFor. Digits are key indexes 7-16.
 */
public class KeySequenceTest {
    @Test(timeout = 30000)
    public void typedSequencesDriveTheCatalog() throws Exception {
        Emulator.call(KeySequenceTest.class, "catalog");
    }

    @Test(timeout = 60000)
    public void commandsReachOnlyAGameInPlay() throws Exception {
        Emulator.call(KeySequenceTest.class, "commands");
    }

    public static void catalog() {
        final ProductCatalog c = CatalogTest.loaded();
        menu();
        synchronized (MainGame.lock) {
            // fresh runs under the lock because the game thread also reads the catalog.
            CatalogTest.fresh(c);
        }
        // 8 7 8 4 then the state: the store state 3 reads the descriptor's products.
        type("87843");
        Play.waitUntil("catalog state 3", 5000, new Play.Condition() {
            public boolean holds() {
                return c.state == 3 && c.count == 4;
            }
        });
        // 8 7 8 5 2 and 8 7 8 6 2 set the buy and category modes to 2, as the wait below checks.
        type("87852");
        type("87862");
        // Two products on the page, then the first of them moves to the end of the page.
        type("87872");
        type("8792");
        Play.waitUntil("modes, page and order", 5000, new Play.Condition() {
            public boolean holds() {
                return c.buyMode == 2 && c.catMode == 2 && c.count == 2
                        && "2_1 2_0".equals(CatalogTest.list(c, 0));
            }
        });
        // After a stray key and a one-key rule (no game: dropped), a sequence starts anew.
        type("3087840");
        Play.waitUntil("catalog off", 5000, new Play.Condition() {
            public boolean holds() {
                return !c.isActive();
            }
        });
    }

    public static void commands() {
        // Entry 15 of the rules: its pending flag shows whether command 15 arrived.
        final Animation rule = Platform.sequences()[15];
        menu();
        // Cleared first, so only a command from this test can set it.
        rule.pending = false;
        // Key 0 is command 15; with no game in play it is dropped.
        type("0");
        // Nothing can be awaited for a dropped key, so a fixed 200 ms lets the game thread handle
        // it before the check.
        Play.pause(200);
        assertFalse(rule.pending);
        synchronized (MainGame.lock) {
            // Its effect is awaited below: a GameScreen5 whose game has a controller.
            MainGame.world.sceneManager.isSelected(-82);
        }
        Play.waitUntil("a game in play", 30000, new Play.Condition() {
            public boolean holds() {
                return MainGame.currentScene instanceof GameScreen5 && MainGame.world.gameScreen != null
                        && MainGame.world.gameScreen.controller != null;
            }
        });
        // After a key that begins another rule, key 0 alone is the command.
        type("50");
        // The command ran on the game (Animation.refreshAndSend): only 15 stays pending after it.
        Play.waitUntil("command 15 pending", 5000, new Play.Condition() {
            public boolean holds() {
                return rule.pending;
            }
        });
    }

    /** Brings the game to its main menu, where digits do nothing else. */
    static void menu() {
        synchronized (MainGame.lock) {
            MainGame.world.sceneManager.requestScene(15);
        }
        Play.waitScene(GameScreen4.class, 10000);
    }

    /** Presses and releases the digit keys of the text. */
    static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            Play.key(digits.charAt(i));
        }
    }
}
