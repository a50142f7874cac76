/*
 * Both tests run the game's real code in the emulator. The pause test calls the lifecycle methods
 * directly, then polls shared fields (paused, resumeQueued, held, queueSize, time) until the game
 * thread has acted on them. The browser test runs outside the MIDlet's loader: it counts emulator
 * messages ending with the URL and rewrites the descriptor property between calls to launch. It
 * restores the property in a finally block so later tests see the suite's own value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The MIDlet's lifecycle as the platform drives it: a pause (pauseApp, or the canvas hidden)
 * stops play time, drops queued input and held keys and mutes the sound; a resume gives them
 * back. And the browser launch, which only the app property Browser-Launch-Enabled "1" allows.
 */
public class LifecycleTest {
    static final String KEY = "Browser-Launch-Enabled";
    static final String URL = "http://example.invalid/lifecycle";
    /**
     * Raised by the message listener the browser test registers, once for each message that ends
     * with URL.
     */
    static int requests;

    @Test(timeout = 30000)
    public void pauseStopsPlayTimeAndDropsInput() throws Exception {
        Emulator.call(LifecycleTest.class, "pauseAndResume");
    }

    public static void pauseAndResume() {
        final trivialpursuit m = MainGame.midlet;
        final Platform p = Engine.getPlatform();
        Play.waitUntil("a scene", 20000, new Play.Condition() {
            public boolean holds() {
                return MainGame.currentScene != null;
            }
        });
        boolean muted = SoundSlots.isMuted();
        assertEquals("audio on is sound not muted", !muted, MainGame.soundQueue().isAudioOn());
        // A key held down as the game goes away, and one still queued when the pause comes.
        MainGame.canvas.keyPressed(-1);
        Play.waitUntil("the key held", 2000, new Play.Condition() {
            public boolean holds() {
                return p.held != 0;
            }
        });
        int frozen;
        // The lock keeps the game thread from draining the queue between the key press and
        // pauseApp. That is why the queue can be seen holding only the pause, with its kind 5 in
        // the upper 32 bits; the queued key -2 is already dropped.
        synchronized (MainGame.lock) {
            MainGame.canvas.keyPressed(-2);
            m.pauseApp();
            assertEquals("only the pause is queued", 1, m.queueSize);
            assertEquals(5, (int) (m.eventQueue[0] >> 32));
            frozen = m.elapsedPlayTime();
        }
        waitPaused(m, true);
        assertEquals("held keys dropped", 0, p.held);
        assertTrue("sound muted while paused", SoundSlots.isMuted());
        // The frame clock, taken after the pause has been handled; it must not move during the 600
        // ms wait.
        int time = p.time;
        Play.pause(600);
        MainGame.canvas.keyPressed(-2);
        assertEquals("input refused while paused", 0, m.queueSize);
        assertEquals(frozen, m.elapsedPlayTime());
        assertEquals("no frame while paused", time, p.time);

        m.startApp();
        waitPaused(m, false);
        assertEquals("sound state restored", muted, SoundSlots.isMuted());
        // A 600 ms pause counted as play time would give at least 600 here, so the 300 bound tells
        // the two apart.
        assertTrue("the pause is not play time", m.elapsedPlayTime() - frozen < 300);
        Play.waitUntil("frames again", 2000, new Play.Condition() {
            public boolean holds() {
                // Frames resume once the frame clock is back within 100 ms of play time.
                return p.time > m.elapsedPlayTime() - 100;
            }
        });

        // The canvas hidden and shown again (hideNotify / showNotify) takes the same path.
        MainGame.canvas.hideNotify();
        // frozen is read only after the pause is handled, so the hidden time is measured the same
        // way as for pauseApp.
        waitPaused(m, true);
        frozen = m.elapsedPlayTime();
        Play.pause(600);
        MainGame.canvas.showNotify();
        waitPaused(m, false);
        assertTrue("the pause is not play time", m.elapsedPlayTime() - frozen < 300);
    }

    static void waitPaused(final trivialpursuit m, final boolean paused) {
        Play.waitUntil(paused ? "paused" : "resumed", 3000, new Play.Condition() {
            public boolean holds() {
                return m.paused == paused && !m.resumeQueued;
            }
        });
    }

    @Test(timeout = 30000)
    public void browserLaunchOnlyWithThePropertyOne() throws Exception {
        // Registered before the MIDlet starts, so a request made while the property is "1" shows
        // up as one counted message.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.endsWith(URL)) {
                    requests++;
                }
            }
        });
        // The emulator must be running before property can reach its descriptor through
        // reflection.
        Emulator.start();
        String saved = property(KEY, null);
        try {
            // The headless host answers a platform request with false: the game goes on.
            property(KEY, "1");
            assertEquals(Boolean.TRUE, Emulator.call(LifecycleTest.class, "launch"));
            // Waits up to 100 × 20 ms = 2 s for the message; it may arrive after launch returns.
            for (int i = 0; i < 100 && requests == 0; i++) {
                Thread.sleep(20);
            }
            assertEquals("platformRequest reached", 1, requests);
            // Only the exact value "1" allows a launch, so "true" is refused like a missing
            // property.
            property(KEY, "true");
            assertEquals(Boolean.FALSE, Emulator.call(LifecycleTest.class, "launch"));
            property(KEY, null);
            assertEquals(Boolean.FALSE, Emulator.call(LifecycleTest.class, "launch"));
            // Gives any late message time to arrive, so the count still being 1 means neither
            // refused launch reached the platform.
            Thread.sleep(300);
            assertEquals("no request without the property", 1, requests);
        } finally {
            property(KEY, saved);
        }
    }

    public static Boolean launch() {
        // The return value is reported across the class loader boxed as a Boolean.
        boolean launched = MainGame.midlet.launchBrowser(URL, false);
        assertFalse(MainGame.midlet.destroyed);
        return Boolean.valueOf(launched);
    }

    /** Sets (null: removes) an app property in MicroEmulator's descriptor; returns the old value. */
    static String property(String key, String value) throws Exception {
        Field f = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
        f.setAccessible(true);
        Object common = f.get(null);
        String old = null;
        // Both descriptors are changed, so the property reads the same whichever one is consulted.
        String[] places = {"manifest", "jad"};
        for (int i = 0; i < places.length; i++) {
            Field d = common.getClass().getDeclaredField(places[i]);
            d.setAccessible(true);
            Manifest descriptor = (Manifest) d.get(common);
            if (descriptor != null) {
                Attributes a = descriptor.getMainAttributes();
                // When both descriptors hold the key, the jad value, read second, is the one
                // returned.
                old = a.getValue(key) != null ? a.getValue(key) : old;
                if (value == null) {
                    a.remove(new Attributes.Name(key));
                } else {
                    a.putValue(key, value);
                }
            }
        }
        return old;
    }
}
