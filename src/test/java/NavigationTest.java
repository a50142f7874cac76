import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;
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
        Play.tapOn(label(menu.menuList.getItem(1)));
        // waitKind returns the new scene; its parent being the menu shows the tap opened it from
        // there.
        assertSame(menu, Play.waitKind(8, 5000).parent);
        Play.key(-7);
        Play.waitKind(15, 5000);
        // Item 1, the selection, slides into place; a tap there twice, clear going back each time:
        // each press is a new touch down, not a move to where the last one was.
        int[] options = centre(label(settled(menu)));
        for (int i = 0; i < 2; i++) {
            Play.tap(options[0], options[1]);
            Play.waitKind(8, 5000);
            Play.key(-8);
            settled((GameScreen4) Play.waitKind(15, 5000));
        }
        final GameScreen4 again = menu;
        // A tap on an item's background (below its label) only selects it; fire (soft key 1, -98)
        // runs the selection.
        int[] background = centre(again.menuList.getItem(3).childAt(0));
        // x from the label's centre, y 14 below the background's centre, so the tap lands on the
        // background and misses the label.
        Play.tap(centre(label(again.menuList.getItem(3)))[0], background[1] + 14);
        Play.waitUntil("item 3 selected", 2000, new Play.Condition() {
            public boolean holds() {
                return again.menuList.selectedIndex == 3;
            }
        });
        assertSame(again, MainGame.currentScene);
        Play.key(-5);
        Play.waitKind(17, 5000);
        Play.key(-7);
        Play.waitKind(15, 5000);
    }

    @Test(timeout = 30000)
    public void arrowKeysMoveTheSelectionAsTheListWraps() throws Exception {
        Emulator.call(NavigationTest.class, "arrows");
    }

    public static void arrows() {
        mainMenu();
        // The list menu (flags 1: cycling, no wrapping) stays at its first item on up (-1); down
        // (-2) moves on. The scene has each key once: "87" starts a key sequence, two keys long.
        final ListMenu list = ((MenuScreen2) request(12)).menuList;
        Play.key(-1);
        Play.key(-2);
        Play.key(-2);
        Play.key('8');
        Play.key('7');
        Play.waitUntil("item 2 selected, each key once with the scene", 2000, new Play.Condition() {
            public boolean holds() {
                return list.selectedIndex == 2 && Engine.getPlatform().typedCount == 2;
            }
        });
        Play.key(-7);
        Play.waitKind(15, 5000);
        // The new game's rows wrap (StageScreen5): up from the first row selects the last.
        final ListMenu rows = ((StageScreen5) request(7)).list;
        Play.key(-1);
        Play.waitUntil("the last row selected", 2000, new Play.Condition() {
            public boolean holds() {
                return rows.selectedIndex == rows.getItemCount() - 1;
            }
        });
        Play.key(-7);
        Play.waitKind(15, 5000);
    }

    @Test(timeout = 30000)
    public void menuItemsSlideAsTheSelectionMoves() throws Exception {
        Emulator.call(NavigationTest.class, "slide");
    }

    public static void slide() {
        final GameScreen4 menu = mainMenu();
        final Switch from = settled(menu);
        final int to;
        final int key;
        synchronized (MainGame.lock) {
            // Down, or up from the last item.
            int at = menu.menuList.selectedIndex;
            // Items run 0 to 5, so from 5 the move is up to 4, otherwise down to at + 1.
            to = at == 5 ? 4 : at + 1;
            key = at == 5 ? -1 : -2;
        }
        // The item pressed slides to x 149 (131088 #51), the one let go back to 192 (#52); the
        // arrows (#67, #68) then sit above and below the new selection.
        Play.key(key);
        Play.waitUntil("item " + to + " in place, the arrows at it", 3000, new Play.Condition() {
            public boolean holds() {
                Switch item = menu.menuList.getItem(to);
                // The arrow #67 sits 10 px above the new item.
                return item.posX == 149 && from.posX == 192
                        && GameScreen4.getResource(67).posY == item.getScreenY() - 10;
            }
        });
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
            // Under the lock the request lays the root out at once on 320 x 240, before any paint,
            // so the height can be checked here.
            Engine.getPlatform().setViewport(320, 240);
            MainGame.world.sceneManager.requestScene(12);
            assertEquals(240, MainGame.rootNode.height);
        }
        Play.waitUntil("the screen fitted to the canvas", 3000, new Play.Condition() {
            public boolean holds() {
                // 480 x 800 is the canvas size given to the emulator at start.
                return Engine.getPlatform().matchesSize(480, 800);
            }
        });
        Play.waitKind(12, 5000);
        Play.key(-7);
        Play.waitKind(15, 5000);
        // The menu, laid out again, takes the full 800 height.
        assertEquals(800, MainGame.rootNode.height);
    }

    @Test(timeout = 30000)
    public void frameEqualsAFullRepaint() throws Exception {
        Emulator.call(NavigationTest.class, "frame");
    }

    public static void frame() {
        GameScreen4 menu = mainMenu();
        settled(menu);
        synchronized (MainGame.lock) {
            // A frame after two far-apart changes, the title (top) and soft key 1 (bottom), equals
            // a full repaint (refresh marks the whole screen): the menu items between them stay.
            Widget title = menu.sceneRoot.childAt(3);
            Widget soft = ModeController.getSwitch(menu.sceneRef, 1);
            Image frame = Image.createImage(480, 800);
            Image full = Image.createImage(480, 800);
            // The refresh before the first paint gives the frame image a complete picture; the
            // second paint then redraws only what changed.
            Engine.getPlatform().refresh();
            MainGame.canvas.paint(frame.getGraphics());
            title.setVisible(false);
            soft.setVisible(false);
            MainGame.canvas.paint(frame.getGraphics());
            // The comparison image gets a full repaint of the same changed scene.
            Engine.getPlatform().refresh();
            MainGame.canvas.paint(full.getGraphics());
            // Shown again so the menu stays as other tests expect it.
            title.setVisible(true);
            soft.setVisible(true);
            // 480 * 800 = 384000 pixels per image.
            int[] a = new int[480 * 800];
            int[] b = new int[480 * 800];
            frame.getRGB(a, 0, 480, 0, 0, 480, 800);
            full.getRGB(b, 0, 480, 0, 0, 480, 800);
            assertArrayEquals(b, a);
        }
    }

    static int[] centre(Widget w) {
        // Positions change on the game thread, so they are read under its lock.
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
            // Requested only when another scene is up, so an existing menu and its selection stay.
            if (MainGame.currentScene.kind != 15) {
                MainGame.world.sceneManager.requestScene(15);
            }
        }
        return (GameScreen4) Play.waitKind(15, 10000);
    }

    // The menu's selected item once it has slid into place (x 149).
    static Switch settled(final GameScreen4 menu) {
        Play.waitUntil("the selection in place", 3000, new Play.Condition() {
            public boolean holds() {
                // 149 is the selected item's x once its slide ends; the others rest at 192.
                return menu.menuList.getItem(menu.menuList.selectedIndex).posX == 149;
            }
        });
        synchronized (MainGame.lock) {
            return menu.menuList.getItem(menu.menuList.selectedIndex);
        }
    }

    static GameScreen6 request(int kind) {
        synchronized (MainGame.lock) {
            MainGame.world.sceneManager.requestScene(kind);
        }
        return Play.waitKind(kind, 5000);
    }

    // The item's caption, drawn over its background sprite (its first child).
    static Widget label(Switch item) {
        // Last child is the caption; a tap on it runs the item, while a tap on the background only
        // selects it.
        return item.childAt(item.countChildren() - 1);
    }
}
