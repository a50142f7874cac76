import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The more-games catalog that the game builds (GameWorld), reading the suite descriptor's MG_
 * properties and its categories from entry 16386. The licence check (checkOk) stays in force, so
 * the paid codes -47 and -48 never come.
 */
public class CatalogTest {
    @Test(timeout = 30000)
    public void listsTheDescriptorsProductsWithTheirCodes() throws Exception {
        Emulator.call(CatalogTest.class, "codes");
    }

    @Test(timeout = 30000)
    public void storeStateAndModesNarrowTheList() throws Exception {
        Emulator.call(CatalogTest.class, "narrowed");
    }

    public static void codes() {
        ProductCatalog c = loaded();
        // The catalog is the game's own, shared with its thread and with the other tests, hence
        // the lock and fresh first.
        synchronized (MainGame.lock) {
            fresh(c);
            c.setStateIfValid(3);
            assertEquals(3, c.state);
            assertEquals("2_0 2_1 2_2 2_3", list(c, 0));
            assertEquals("-49 -49 0 0", list(c, 1));
            assertEquals("-50 -43 -50 -43", list(c, 2));
            // Not a store state: no product can be bought.
            c.setStateIfValid(1);
            assertEquals("0 0 0 0", list(c, 1));
            assertEquals("-43 -43 -43 -43", list(c, 2));
        }
    }

    public static void narrowed() {
        ProductCatalog c = loaded();
        synchronized (MainGame.lock) {
            fresh(c);
            // State 2 keeps the products with a buy or a category address.
            c.setStateIfValid(2);
            assertEquals("2_0 2_1 2_2", list(c, 0));
            assertEquals("-50 0 -50", list(c, 2));
            // Mode 2 turns the buy, then the category addresses off.
            c.setBuyMode(2);
            assertEquals("0 0 0", list(c, 1));
            c.setCatMode(2);
            assertEquals("0 0 0", list(c, 2));
            // Left off again, so later tests find the catalog as the game starts.
            fresh(c);
        }
    }

    /** The game's catalog once its categories (16386) have loaded. */
    static ProductCatalog loaded() {
        final ProductCatalog c = Platform.catalog();
        Play.waitUntil("the catalog's categories", 10000, new Play.Condition() {
            public boolean holds() {
                return c.hasPending();
            }
        });
        return c;
    }

    /** Puts the game's catalog back as it starts: off, and nothing read yet. */
    static void fresh(ProductCatalog c) {
        c.products = null;
        c.categories = null;
        c.state = 0;
        c.buyMode = 0;
        c.catMode = 0;
    }

    /** The products (what 0), their buy codes (1) or their category codes (2). */
    static String list(ProductCatalog c, int what) {
        StringBuffer b = new StringBuffer();
        // count, not the array's length, bounds the list: state 3 gives 4 products, state 2 only
        // 3.
        for (int i = 0; i < c.count; i++) {
            TextBuffer p = c.products[i];
            b.append(i > 0 ? " " : "").append(what == 0 ? MainGame.bufferToString(p)
                    : String.valueOf(what == 1 ? c.getCodeFor(p) : c.getPurchaseStatus(p)));
        }
        return b.toString();
    }
}
