/**
 * Drives the running game the way the platform does (key and pointer callbacks on the canvas, which
 * post into the MIDlet's queue) and waits for the game thread. Used by test code that Emulator runs
 * inside the MIDlet's class loader.
 */
final class Play {
    /** A state of the game that a test waits for. */
    interface Condition {
        boolean holds();
    }

    private Play() {
    }

    /**
     * Press and release are spaced out, and the call returns only after a further pause. The game
     * thread gets time to take both before the next input.
     */
    static void key(int keyCode) {
        MainGame.canvas.keyPressed(keyCode);
        pause(60);
        MainGame.canvas.keyReleased(keyCode);
        pause(60);
    }

    static void tap(int x, int y) {
        MainGame.canvas.pointerPressed(x, y);
        pause(60);
        MainGame.canvas.pointerReleased(x, y);
        pause(60);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Unchecked, so that the waits need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Waits, checking under the game lock, until the condition holds; fails after the timeout. */
    static void waitUntil(String what, long ms, Condition c) {
        // The condition is checked before the deadline, so a state that holds at the last check
        // still passes, even with ms 0.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Checked under the game lock so the condition sees a consistent state. The sleep
            // happens outside it, so the game thread can move on.
            synchronized (MainGame.lock) {
                if (c.holds()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    /** Waits until a scene of the class is current. */
    static GameScreen6 waitScene(final Class<?> scene, long ms) {
        waitUntil(scene.getName() + " current", ms, new Condition() {
            public boolean holds() {
                return scene.isInstance(MainGame.currentScene);
            }
        });
        return MainGame.currentScene;
    }

    /** Taps the centre of a widget, as the platform would at that screen point. */
    static void tapOn(Widget w) {
        int x;
        int y;
        // Only the position is read under the lock. The tap sleeps, and holding the lock through
        // it would stall the game thread.
        synchronized (MainGame.lock) {
            x = w.getScreenX() + w.width / 2;
            y = w.getScreenY() + w.height / 2;
        }
        tap(x, y);
    }

    /** Waits until a scene of the kind (SceneManager.requestScene(int)) is current. */
    static GameScreen6 waitKind(final int kind, long ms) {
        waitUntil("a scene of kind " + kind + " current", ms, new Condition() {
            public boolean holds() {
                return MainGame.currentScene != null && MainGame.currentScene.kind == kind;
            }
        });
        return MainGame.currentScene;
    }
}
