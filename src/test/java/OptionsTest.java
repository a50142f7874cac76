/*
 * Checks the sound and vibration options from the option screen through to the record store and
 * back. The JUnit test wraps the host's Device in a proxy that records each vibrate argument, and
 * then runs toggle through Emulator.call. toggle opens the screen with open, taps each option's on
 * and off items with tap, and after each round checks the record with assertSaved. reload clears
 * or writes the record, changes the live settings, and then checks that SettingsSync.load brings
 * back the saved values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The sound and vibration options: taps on the off/on lists of the real option screen (GameScreen,
 * kind 8) reach the sound cue and Display.vibrate and are written to the record store "settings";
 * at the next start SettingsSync.load brings them back.
 */
public class OptionsTest {
    /**
     * Each vibrate call's first argument, in call order, added by the proxy's handler.
     */
    static final Vector vibrations = new Vector();

    @Test(timeout = 30000)
    public void optionsReachSoundAndVibrationAndAreSaved() throws Exception {
        Emulator.start();
        // The host's device records the game's Display.vibrate calls.
        final Device device = DeviceFactory.getDevice();
        // The proxy forwards every Device method to the original device, so the game runs as
        // before and only vibrate is also recorded.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            vibrations.addElement(args[0]);
                        }
                        return method.invoke(device, args);
                    }
                }));
        try {
            Emulator.call(OptionsTest.class, "toggle");
        } finally {
            DeviceFactory.setDevice(device);
        }
        // Vibration is off before the taps, and only the tap that turns it on vibrates, so the
        // list ends up holding exactly one value, 700.
        assertEquals("one vibration, when turned on", "[700]", vibrations.toString());
    }

    /**
     * Both settings start off, so each tap below changes exactly one setting, and tap can wait for
     * that one expected state.
     */
    public static void toggle() throws Exception {
        synchronized (MainGame.lock) {
            SettingsSync.setSoundEnabled(false);
            SettingsSync.setVibrationEnabled(false);
        }
        GameScreen6 options = open();
        // The channel is read once here, so both cue checks look at the same player.
        SoundPlayer channel = MainGame.soundQueue().getChannel(0);
        synchronized (MainGame.lock) {
            Platform.getGame().release();
        }
        // The right item (x 360) of the upper list (y 120) turns sound on, while vibration stays
        // off.
        tap(360, 120, true, false);
        assertSame("the cue of sound on", MainGame.getResource(426036).getObject(1), channel.player.source);
        tap(360, 260, true, true);
        // In option lists 4 and 5, index 1 is on and index 0 is off.
        assertEquals(1, MainGame.findMenu(options.sceneRef, 4).selectedIndex);
        assertEquals(1, MainGame.findMenu(options.sceneRef, 5).selectedIndex);
        assertSaved(true, true);

        synchronized (MainGame.lock) {
            Platform.getGame().release();
        }
        // Sound goes off first, so the expected state of the next wait still has vibration on.
        tap(120, 120, false, true);
        tap(120, 260, false, false);
        assertNull("no cue when turned off", channel.player.source);
        assertEquals(0, MainGame.findMenu(options.sceneRef, 4).selectedIndex);
        assertEquals(0, MainGame.findMenu(options.sceneRef, 5).selectedIndex);
        assertSaved(false, false);
    }

    @Test(timeout = 30000)
    public void savedSettingsComeBackAtStart() throws Exception {
        Emulator.call(OptionsTest.class, "reload");
    }

    /**
     * Runs under the game lock for its set-up and loads, so the game thread can't change the
     * settings between the steps.
     */
    public static void reload() throws Exception {
        MainGame game = Platform.getGame();
        synchronized (MainGame.lock) {
            // A first run: no record, the defaults stay.
            if (contains(RecordStore.listRecordStores(), "settings")) {
                RecordStore.deleteRecordStore("settings");
            }
            game.setSoundOn(true);
            new SettingsSync().load();
            assertTrue(SettingsSync.isSoundEnabled());
            // Sound on, vibration off, saved by the option; then a start that loads them.
            SettingsSync.setVibrationEnabled(false);
            // Selecting this option saves sound on and vibration off. The two setters after it
            // flip the live values, so the asserts pass only if load restores them.
            MainGame.world.sceneManager.isSelected(-67);
            game.setSoundOn(false);
            game.setVibrationOn(true);
            new SettingsSync().load();
            assertTrue("sound on again", SettingsSync.isSoundEnabled());
            assertFalse("vibration off again", SettingsSync.isVibrationEnabled());
            assertFalse("the device sound follows", SoundSlots.isMuted());
        }
        GameScreen6 options = open();
        // The screen shows the loaded values: sound on (1) and vibration off (0).
        assertEquals(1, MainGame.findMenu(options.sceneRef, 4).selectedIndex);
        assertEquals(0, MainGame.findMenu(options.sceneRef, 5).selectedIndex);
    }

    static boolean contains(String[] names, String name) {
        // listRecordStores returns null when no stores exist, which the null check treats as not
        // found.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    static GameScreen6 open() {
        Play.waitUntil("a scene", 20000, new Play.Condition() {
            public boolean holds() {
                return MainGame.currentScene != null;
            }
        });
        synchronized (MainGame.lock) {
            MainGame.world.sceneManager.requestScene(8);
        }
        GameScreen6 options = Play.waitScene(GameScreen.class, 10000);
        // The lists are synced when the scene comes in (raiseSelected).
        Play.pause(300);
        return options;
    }

    /** Taps an option and waits until the sound and vibration settings are as given. */
    static void tap(int x, int y, final boolean sound, final boolean vibration) {
        Play.tap(x, y);
        // The condition is checked under the game lock, and the wait fails after 2 s if the
        // settings never match.
        Play.waitUntil("sound " + sound + ", vibration " + vibration, 2000, new Play.Condition() {
            public boolean holds() {
                return SettingsSync.isSoundEnabled() == sound && SettingsSync.isVibrationEnabled() == vibration;
            }
        });
    }

    /** The record: magic, save counter, then the chunk: its size and SettingsSync's fields. */
    static void assertSaved(boolean sound, boolean vibration) throws Exception {
        RecordStore store = RecordStore.openRecordStore("settings", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // getRecord returns its own copy of the bytes, so the store can be closed before they are
        // read.
        store.closeRecordStore();
        assertEquals(0x9004D800, in.readInt());
        // The save counter changes with each save, so it is skipped and not compared.
        in.readInt();
        assertEquals(22, in.readInt());
        assertEquals(sound, in.readBoolean());
        assertEquals(MainGame.soundQueue().volume, in.readShort());
        // Skips six bytes of the chunk that lie between the volume and the vibration flag.
        in.skipBytes(6);
        assertEquals(vibration, in.readBoolean());
        assertEquals(1, in.readInt());
    }
}
