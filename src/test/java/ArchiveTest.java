import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Reads the generated archive back through the game's own ResourceManager, ResourceLoader and
 * ObjectReader: every entry the game loads, and one object of each kind. A wrong offset or body
 * length makes the reader wait for ever, hence the timeout.
 */
public class ArchiveTest {
    /**
     * Each id is n * 8193, which is n | n << 13 for n below 8192: 122895 is 15 * 8193, and the
     * stage map below is 27 * 8193.
     */
    static final int[] IDS = {8193, 16386, 24579, 32772, 40965, 49158, 57351, 65544, 73737, 81930,
            90123, 106509, 114702, 122895, 131088, 147474, 155667, 163860, 172053, 180246, 188439,
            196632, 204825};

    @Test(timeout = 60000)
    public void everyEntryLoads() throws Exception {
        Emulator.call(ArchiveTest.class, "loadAll");
    }

    public static void loadAll() {
        final CachedResource[] held = new CachedResource[IDS.length];
        // The game thread reads the same statics, so the loads and the flag change happen under
        // its lock.
        synchronized (MainGame.lock) {
            // exchangeFlag returns the earlier value, which goes back once the loads are made.
            boolean saved = ResourceManager.exchangeFlag(true);
            for (int i = 0; i < IDS.length; i++) {
                held[i] = MainGame.loadResource(IDS[i]);
            }
            ResourceManager.exchangeFlag(saved);
        }
        // An entry the game had queued for an asynchronous load finishes on the game thread.
        Play.waitUntil("every entry loaded", 10000, new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < held.length; i++) {
                    if (!held[i].isLoaded()) {
                        return false;
                    }
                }
                return true;
            }
        });
        synchronized (MainGame.lock) {
            boolean saved = ResourceManager.exchangeFlag(true);
            // The finally gives the flag back even when an assertion fails, since the one emulator
            // serves every later test.
            try {
                ObjectReader base = MainGame.getResource(122895);
                assertTrue(base.getObject(4) instanceof SoundPlayer);
                assertTrue(base.getObject(5) instanceof Hint);
                ObjectReader card = MainGame.getResource(147474);
                assertTrue(card.getObject(3) instanceof TextBuffer);
                assertTrue(card.getObject(49) instanceof ClipRegion);
                assertTrue(MainGame.getResource(204825).getObject(0) instanceof Integer);
                assertTrue(MainGame.getResource(426036).getObject(1) instanceof SoundPlayer);
                // A stage map (entry 27 + stage) and a question pack (a code with bit 27) hold byte[].
                CachedResource stage = MainGame.loadResource(27 * 8193);
                assertTrue(stage.isLoaded() && stage.resource.getObject(0) instanceof byte[]);
                CachedResource pack = MainGame.loadResource(MainGame.resourceId(54 | 54 << 13 | 1 << 27, 0));
                assertTrue(pack.isLoaded() && pack.resource.getObject(0) instanceof byte[]);
                MainGame.releaseResource(stage);
                MainGame.releaseResource(pack);
                ObjectReader scene = MainGame.getResource(65544);
                assertTrue(scene.getObject(0) instanceof ContainerNode);
                assertTrue(scene.getObject(1) instanceof Switch);
                assertTrue(scene.getObject(4) instanceof ListMenu);
                assertNotNull(((ListMenu) scene.getObject(4)).childAt(0));
                assertEquals(2, ((ListMenu) scene.getObject(4)).getItemCount());
                // Each entry of IDS was loaded once above and is released once here.
                for (int i = 0; i < held.length; i++) {
                    MainGame.releaseResource(held[i]);
                }
            } finally {
                ResourceManager.exchangeFlag(saved);
            }
        }
    }
}
