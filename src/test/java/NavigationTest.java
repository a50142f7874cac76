import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Scene navigation through the MIDlet's queue: taps (canvas press 8, release 9) and keys (fire,
 * soft keys, clear through mapKeyCode and BoardSetup's bindings) switch the menu scenes.
 */
public class NavigationTest {
    @Test(timeout = 30000)
    public void menusOpenAndCloseByTapsAndKeys() throws Exception {
        Emulator.call(NavigationTest.class, "walk");
    }

    public static void walk() {
        GameScreen4 menu = mainMenu();
        // A tap on an item's label runs it: item 1 opens the options, soft key 2 goes back.
        int[] options = centre(label(menu.currentSound.getItem(1)));
        Play.tap(options[0], options[1]);
        assertSame(menu, Play.waitKind(8, 5000).parent);
        Play.key(-7);
        Play.waitKind(15, 5000);
        // The same point again: each press is a new touch down, not a move to where it was.
        Play.tap(options[0], options[1]);
        Play.waitKind(8, 5000);
        Play.key(-8);
        final GameScreen4 again = (GameScreen4) Play.waitKind(15, 5000);
        // A tap on an item's background only selects it; fire (soft key 1, -98) runs the selection.
        int[] background = centre(again.currentSound.getItem(3).childAt(0));
        Play.tap(background[0], background[1] + 14);
        Play.waitUntil("item 3 selected", 2000, new Play.Condition() {
            public boolean holds() {
                return again.currentSound.selectedIndex == 3;
            }
        });
        assertSame(again, MainGame.currentScene);
        Play.key(-5);
        Play.waitKind(17, 5000);
        Play.key(-7);
        Play.waitKind(15, 5000);
    }

    @Test(timeout = 30000)
    public void screenOfAnotherSizeIsFittedAgain() throws Exception {
        Emulator.call(NavigationTest.class, "resize");
    }

    public static void resize() {
        mainMenu();
        // A switch lays the root out on the screen's size; the canvas's paint finds that the screen
        // no longer matches it and posts event 17, which fits the screen to the canvas again.
        synchronized (MainGame.lock) {
            Engine.getPlatform().setViewport(320, 240);
            MainGame.world.sceneManager.requestScene(12);
            assertEquals(240, MainGame.rootNode.height);
        }
        Play.waitUntil("the screen fitted to the canvas", 3000, new Play.Condition() {
            public boolean holds() {
                return Engine.getPlatform().matchesSize(480, 800);
            }
        });
        Play.waitKind(12, 5000);
        Play.key(-7);
        Play.waitKind(15, 5000);
        assertEquals(800, MainGame.rootNode.height);
    }

    static int[] centre(Widget w) {
        synchronized (MainGame.lock) {
            return new int[] {w.getScreenX() + w.width / 2, w.getScreenY() + w.height / 2};
        }
    }

    static GameScreen4 mainMenu() {
        Play.waitUntil("a scene", 20000, new Play.Condition() {
            public boolean holds() {
                return MainGame.currentScene != null;
            }
        });
        synchronized (MainGame.lock) {
            if (MainGame.currentScene.kind != 15) {
                MainGame.world.sceneManager.requestScene(15);
            }
        }
        return (GameScreen4) Play.waitKind(15, 10000);
    }

    // The item's caption, drawn over its background sprite (its first child).
    static Widget label(Switch item) {
        return item.childAt(item.countChildren() - 1);
    }
}
