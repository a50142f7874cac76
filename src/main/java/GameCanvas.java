/*
 * A full-screen MIDP canvas that turns platform callbacks into events posted to MainGame.midlet:
 * pointer, key, size and visibility changes each become an event id with coordinates or a raw key
 * code. onKeyDown and onKeyUp map raw codes to the game's key indexes and update the platform key
 * state. paint checks the size, then draws the Engine clip rectangle through the ClippedPainter
 * while holding MainGame.lock, and clears or re-arms repaintNeeded. advanceTime feeds frame times
 * to the screen and requests a repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public ClippedPainter renderer;
    public int tick;
    public short dirtyY;
    public short dirtyHeight;
    public short dirtyX;
    public short dirtyWidth;

    public GameCanvas() {
        this.setFullScreenMode(true);
        // Captured once here; resetRenderer must be called to pick up a new painter.
        renderer = (ClippedPainter) Engine.getPainter();
    }

    public final void sizeChanged(int width, int height) {
        // Width and height are cast to short before posting, the same event id 17 that paint posts
        // on a size mismatch.
        MainGame.midlet.postEventPair(17, (short) width, (short) height);
    }

    public final void showNotify() {
        MainGame.midlet.resumeGame();
        MainGame.midlet.postEvent(7);
    }

    public final void hideNotify() {
        MainGame.midlet.pauseGame();
        MainGame.midlet.paused = true;
    }

    public final void resetRenderer() {
        renderer = (ClippedPainter) Engine.getPainter();
    }

    public final void pointerDragged(int x, int y) {
        MainGame.midlet.postEventPair(16, (short) x, (short) y);
    }

    public final void pointerPressed(int x, int y) {
        MainGame.midlet.postEventPair(8, (short) x, (short) y);
    }

    public final void pointerReleased(int x, int y) {
        MainGame.midlet.postEventPair(9, (short) x, (short) y);
    }

    /**
     * update with false is a press and with true a release; a press of the key already current is
     * dropped.
     */
    public static void pressKeyIndex(int key) {
        if (Engine.getPlatform().current != key) {
            Engine.getPlatform().update(key, false);
        }
    }

    public static void releaseKeyIndex(int key) {
        Engine.getPlatform().update(key, true);
    }

    public final void keyPressed(int keyCode) {
        // The raw key code is posted unmapped; mapping happens only in pressKey and releaseKey.
        MainGame.midlet.postEvent(1, keyCode);
    }

    public final void keyReleased(int keyCode) {
        MainGame.midlet.postEvent(2, keyCode);
    }

    public final void onKeyDown(int keyCode) {
        pressKey(keyCode);
    }

    public final void onKeyUp(int keyCode) {
        releaseKey(keyCode);
    }

    // A repeat presses the held key again, past the check in pressKeyIndex for a key already down.
    public static void onKeyRepeat(int keyCode) {
        Engine.getPlatform().update(MainGame.canvas.mapKeyCode(keyCode), false);
    }

    // A command selects the action of that id in the current scene, as a soft switch does.
    public static void onCommand(int command) {
        GameScreen6 scene = SceneManager.getCurrentScene();
        if (scene != null) {
            scene.isSelected(command);
        }
    }

    public final void pressKey(int keyCode) {
        GameCanvas.pressKeyIndex(this.mapKeyCode(keyCode));
    }

    public final void releaseKey(int keyCode) {
        GameCanvas.releaseKeyIndex(this.mapKeyCode(keyCode));
    }

    public final void paint(Graphics graphics) {
        if (!Game.getScreen().matchesSize(this.getWidthPx(), this.getHeightPx())) {
            MainGame.midlet.postEventPair(17, (short) this.getWidthPx(), (short) this.getHeightPx());
        }
        // Drawing holds MainGame.lock so game state changes cannot run during a frame.
        synchronized (MainGame.lock) {
            this.renderFrame(graphics);
        }
        // The flag is cleared after each frame unless a restore was pending, in which case it
        // stays set, the platform refreshes and restored is cleared.
        MainGame.repaintNeeded = false;
        if (MainGame.midlet.restored) {
            MainGame.repaintNeeded = true;
            Engine.getPlatform().refresh();
            MainGame.midlet.restored = false;
        }
    }

    public final int getWidthPx() {
        return super.getWidth();
    }

    public final int getHeightPx() {
        return super.getHeight();
    }

    private void renderFrame(Graphics graphics) {
        // The clip rectangle is copied into the dirty fields, and the painter gets this Graphics
        // before fillClipped, so Game.render draws into the current frame.
        short[] area = Engine.getClip();
        dirtyX = Engine.rectX(area);
        dirtyY = Game.rectY(area);
        dirtyWidth = Game.rectWidth(area);
        dirtyHeight = Engine.rectHeight(area);
        renderer.graphics = graphics;
        renderer.fillClipped(dirtyX, dirtyY, dirtyWidth, dirtyHeight);
        Game.render();
    }

    public final void advanceTime(int time) {
        // The second argument is the change since the last advance, so advancing from 10 to 25
        // passes 15.
        Game.getScreen().setFrameTime(time, time - tick);
        // Stored after use so the next delta is measured from this time; the first call measures
        // from 0.
        tick = time;
        MainGame.repaintNeeded = true;
    }

    /**
     * Standard digit codes 48 to 57 map to 7 to 16, so 53 gives 12; 42 and 35 give 17 and 18.
     * Codes without an entry go through getGameAction.
     */
    private int mapKeyCode(int n) {
        if (n == 1) {
            return 1;
        }
        if (n == 6) {
            return 2;
        }
        if (n == 2) {
            return 3;
        }
        if (n == 5) {
            return 4;
        }
        if (n == 99999) {
            return 22;
        }
        if (n == -8) {
            return 23;
        }
        if (n == 42) {
            return 17;
        }
        if (n == 35) {
            return 18;
        }
        if (n == -5) {
            return 20;
        }
        if (n == -6) {
            return 26;
        }
        if (n == -7) {
            return 27;
        }
        if (n == 42) {
            return 17;
        }
        if (n == 35) {
            return 18;
        }
        if (n == 48) {
            return 7;
        }
        if (n == 49) {
            return 8;
        }
        if (n == 50) {
            return 9;
        }
        if (n == 51) {
            return 10;
        }
        if (n == 52) {
            return 11;
        }
        if (n == 53) {
            return 12;
        }
        if (n == 54) {
            return 13;
        }
        if (n == 55) {
            return 14;
        }
        if (n == 56) {
            return 15;
        }
        if (n == 57) {
            return 16;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 0) {
            return 0;
        }
        // UP, DOWN, LEFT and RIGHT map to 1, 2, 3 and 4, FIRE maps to 20, and other actions map to
        // 0; getGameAction rejects invalid codes with an exception, which also maps to 0.
        try {
            switch (this.getGameAction(n)) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
                case 8:
                    break;
                default:
                    return 0;
            }
            return 20;
        } catch (Exception exception) {
            return 0;
        }
    }
}
