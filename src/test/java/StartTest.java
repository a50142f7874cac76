import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start: the game loop runs, and the first scene that initGame requests (the start
 * screen, kind 4 on entry 24579) is loaded from the archive, current, laid out on the whole screen
 * and takes a tap; the logo's right soft key ends its time.
 */
public class StartTest {
    @Test(timeout = 30000)
    public void firstSceneIsLoadedCurrentAndTakesATap() throws Exception {
        Emulator.call(StartTest.class, "firstScene");
    }

    public static void firstScene() {
        Play.waitUntil("a scene", 20000, new Play.Condition() {
            public boolean holds() {
                return MainGame.currentScene != null;
            }
        });
        // When another test has left the start screen, the start's own request brings it back.
        synchronized (MainGame.lock) {
            // The wait above accepts any scene. Only the start screen, kind 4, is checked below.
            if (MainGame.currentScene.kind != 4) {
                MainGame.world.sceneManager.requestScene(4);
            }
        }
        final MenuScreen3 first = (MenuScreen3) Play.waitKind(4, 10000);
        final int time;
        synchronized (MainGame.lock) {
            assertEquals(24579, first.screenId);
            assertTrue(first.resourceRef.isLoaded());
            // Object 0 of the scene is its root, hung under the view, the root node and the
            // platform in turn.
            assertSame(first.sceneRef.getObject(0), first.sceneRoot);
            assertSame(first.view, first.sceneRoot.parent);
            assertSame(MainGame.rootNode, first.view.parent);
            assertSame(Engine.getPlatform(), MainGame.rootNode.parent);
            // The root node spans the whole 480 by 800 screen.
            assertEquals(480, MainGame.rootNode.width);
            assertEquals(800, MainGame.rootNode.height);
            time = Engine.getPlatform().time;
        }
        // A platform time later than the one read under the lock shows the loop is still running
        // frames.
        Play.waitUntil("the game loop's next frames", 2000, new Play.Condition() {
            public boolean holds() {
                return Engine.getPlatform().time > time;
            }
        });
        // Soft key 1 continues to the logo well before the start screen's own time runs out.
        Play.tapOn(ModeController.getSwitch(first.sceneRef, 1));
        final ScoreTimer logo = (ScoreTimer) Play.waitKind(5, 3000);
        // Time left on the start screen shows that the tap, not the timeout, moved on to the logo.
        assertTrue(first.elapsed < first.limit);
        // The right soft key (key action 6) ends the logo's time at once: on to the sound question.
        Play.key(-7);
        Play.waitKind(6, 1500);
        assertTrue(logo.score > logo.limit);
    }
}
