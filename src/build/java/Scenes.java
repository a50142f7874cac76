/**
 * The scene layouts of the archive: one entry a screen id (GameScreen6.screenId), object 0 the root
 * container, 1 and 2 the soft-key switches, the rest as each scene class reads them. A switch's
 * level is the action it runs (SceneManager.isSelected: k > 2 opens the scene of kind k, 2 back,
 * 1 quit, -90 continue, -98 the selected item's action, ...). Texts are labels "entry.index"; the
 * screen is 480 x 800 with the soft keys in the bottom 60 pixels.
 */
final class Scenes extends GameLib {

    /**
     * 740 + 60 = 800, so the soft-key strip ends at the bottom edge of the screen.
     */
    static final int KEYS_Y = 740;

    // ---------------------------------------------------------------------------------------
    // Bodies with the fields GameLib's helpers leave at their defaults
    // ---------------------------------------------------------------------------------------

    /** ContainerNode body with visibility and kind (the item kind: icon, or its id). */
    static void box(Out o, int x, int y, int w, int h, boolean visible, int kind, V... children) {
        // The write order must match the readers: the widget body first, then what
        // ContainerNode.readState reads (enabled flag, kind byte, style, child count, children).
        o.cs(x);
        o.cs(y);
        o.cs(w);
        o.cs(h);
        o.flag(visible);
        o.flag(true);
        // ContainerNode.readState stores this byte as both the kind and the node's id.
        o.u8(kind);
        // The style, always 0 here.
        o.cs(0);
        o.cs(children.length);
        for (V c : children) {
            o.ex(c);
        }
    }

    /** Switch (13): a container, no target, active, no hot key, level = its action. */
    static V sw(int x, int y, int w, int h, boolean visible, int kind, int level, V... children) {
        return v(13, o -> {
            box(o, x, y, w, h, visible, kind, children);
            // These fields follow the container body in the order the switch reads them, and
            // moving one shifts every later field.
            o.ex(null);
            o.flag(true);
            o.u8(-1);
            o.cs(level);
            o.flag(false);
        });
    }

    /**
     * Visible, kind 0.
     */
    static V sw(int x, int y, int w, int h, int level, V... children) {
        return sw(x, y, w, h, true, 0, level, children);
    }

    /**
     * ListMenu (12): its children, then its items (the Switches; references when they are
     * children), no next/previous buttons, the primary list (the content node it drives), the
     * selection made on load (-1 none) and the cycling flag.
     */
    static V menu(int x, int y, int w, int h, int select, V primary, V[] items, V... children) {
        return v(12, o -> {
            box(o, x, y, w, h, true, 0, children);
            // The item count comes first, then each item.
            o.cs(items.length);
            for (V i : items) {
                o.ex(i);
            }
            o.ex(null);
            o.ex(null);
            o.ex(primary);
            o.ex(null);
            o.i32(select);
            o.u8(1);
        });
    }

    /** A list whose children are its items. */
    static V menu(int x, int y, int w, int h, V... items) {
        // This overload has no primary list and selects item 0, and every item is written as a
        // child and again as an item.
        return menu(x, y, w, h, 0, null, items, items);
    }

    /** Controller (11) with no items of its own. */
    static V rowController(int x, int y, int w, int h, V... children) {
        return v(11, o -> {
            box(o, x, y, w, h, true, 0, children);
            o.cs(0);
            o.ex(null);
            o.ex(null);
            o.ex(null);
            o.ex(null);
        });
    }

    /** A hidden, empty widget: a timeline's listener that takes no touch. */
    static V blank() {
        return v(-57, o -> {
            o.cs(0);
            o.cs(0);
            o.cs(0);
            o.cs(0);
            o.flag(false);
        });
    }

    /** A text label "entry.path". */
    static V name(int id, String path) {
        // A label starts with the entry number id >> 13. For example, 24579 >> 13 = 3, so the
        // start screen's caption "0" is "3.0".
        return text((id >> 13) + "." + path);
    }

    static V caption(int id, String path, int x, int y, int w, int h) {
        return textBlock(x, y, w, h, name(id, path));
    }

    /** A soft key: object 1 on the left, object 2 on the right, labelled. */
    static V key(int id, int index, int level) {
        // Key 1 covers x 0 to 240 and any other index covers 240 to 480, both from y 740 to 800.
        // The caption is text "1" or "2" of the entry.
        return sw(index == 1 ? 0 : 240, KEYS_Y, 240, 60, level, caption(id, "" + index, 0, 0, 240, 60));
    }

    /** The root: a background, the two soft keys, then the rest. */
    static V root(V key1, V key2, V... rest) {
        // Children paint in order, so the background at child 0 lies under everything. The rest,
        // from child 3 on, paints over the keys and gets events before them.
        V[] children = new V[3 + rest.length];
        children[0] = plain(0, 0, 480, 800);
        children[1] = key1;
        children[2] = key2;
        System.arraycopy(rest, 0, children, 3, rest.length);
        return node(0, 0, 480, 800, children);
    }

    /** A scene entry: the screen list's dependencies, then the extra ones. */
    static Entry scene(int id, int... extra) {
        // The three shared dependencies always come first, and the extra ones start at index 3.
        int[] deps = new int[3 + extra.length];
        deps[0] = 426036;
        deps[1] = 122895;
        deps[2] = 131088;
        System.arraycopy(extra, 0, deps, 3, extra.length);
        return new Entry(id, deps);
    }

    /** Objects 0, 1, 2 of a scene. */
    static Entry layout(Entry e, V root, V key1, V key2) {
        return e.set(0, root).set(1, key1).set(2, key2);
    }

    // ---------------------------------------------------------------------------------------
    // The screens
    // ---------------------------------------------------------------------------------------

    static void build() {
        start();
        logo();
        soundQuestion();
        carousel(49158, new int[] {13, 8, 9, 17, 12, 11}, 11);
        setup();
        options();
        help();
        page(81930);
        quit();
        listMenu();
        carousel(114702, new int[] {7, 8, 17, 16, 12, 2}, 2);
        countdown();
        page(163860);
        stats();
        gameStrip();
    }

    /** The start screen (MenuScreen3, kind 4): it continues (-90) after its time, or on key 1. */
    static void start() {
        int id = 24579;
        // Key 1 does what the timeout does, and key 2 opens the scene of kind 11.
        V k1 = key(id, 1, -90);
        V k2 = key(id, 2, 11);
        layout(scene(id, 434229), root(k1, k2, caption(id, "0", 0, 360, 480, 80)), k1, k2);
    }

    /** The countdown (CountdownMenu, kind 14): root child 4 runs on group slot 6; -90 starts the game. */
    static void countdown() {
        int id = 155667;
        V k1 = key(id, 1, -90);
        V k2 = key(id, 2, 2);
        // The blank is root child 4, after the background, the two keys and the caption at child
        // 3.
        layout(scene(id), root(k1, k2, caption(id, "0", 0, 360, 480, 80), blank()), k1, k2);
    }

    /** The logo (TimedMenu, kind 5): root child 3 shows frame 0, 1 or 2; child 4 runs on slot 4. */
    static void logo() {
        int id = 32772;
        V k1 = key(id, 1, -90);
        V k2 = key(id, 2, 11);
        // The table is root child 3 and the blank is child 4, which are the positions the class
        // comment gives.
        V r = root(k1, k2, table(140, 300, 200, 100, hint(3, 200, 100)), blank());
        layout(scene(id, 434229), r, k1, k2);
    }

    /**
     * The sound question (StatusPanel, kind 6): object 3 the frame whose items answer yes (-67,
     * sound on) or no (-68, sound off); both continue. The highlight of 8193 joins the frame at its top
     * (nothing moves it), so the items start below it.
     */
    static void soundQuestion() {
        int id = 40965;
        V k1 = key(id, 1, -98);
        V k2 = key(id, 2, -68);
        // The frame starts at y 200. Its items at 100 and 210 leave the top 100 pixels to the
        // highlight.
        V frame = menu(40, 200, 400, 320,
                sw(0, 100, 400, 90, -67, caption(id, "3.0", 0, 0, 400, 90)),
                sw(0, 210, 400, 90, -68, caption(id, "3.1", 0, 0, 400, 90)));
        // Object 3 is the frame itself, which is also root child 4.
        layout(scene(id), root(k1, k2, caption(id, "0", 0, 100, 480, 80), frame), k1, k2).set(3, frame);
    }

    /**
     * The animated menus (GameScreen4: main menu, kind 15; HudPanel: game menu, kind 13): object 3
     * the list; its child 0 is the content node (its primary list) that the AttachedSprite takes
     * over, holding the rows 131088 #53.. into which the code moves the items. Items are parked at
     * x 480; the current one slides to x 149 and the one let go back to 192 (movers 51, 52), so the
     * content sits 149 to the left: the current item at the left edge under the arrows (x 163),
     * the others 43 further right, parked ones from x 331. Item kinds pick the icons 131088 #61...
     */
    static void carousel(int id, int[] levels, int back) {
        V k1 = key(id, 1, -98);
        V k2 = key(id, 2, back);
        // There is one row per level, and row i is object 53 + i of entry 131088.
        V[] rows = new V[levels.length];
        V[] items = new V[levels.length];
        for (int i = 0; i < levels.length; i++) {
            rows[i] = ext(131088, 53 + i);
            // Kind i picks the item's icon, and levels[i] is the action it runs.
            items[i] = sw(480, 0, 192, 50, true, i, levels[i], caption(id, "3." + i, 0, 0, 192, 50));
        }
        // The content node is both child 0 of the list and its primary list.
        V content = node(-149, 0, 680, 600, rows);
        // The list spans y 100 to 700, which stays clear of the soft keys at 740.
        V list = menu(0, 100, 480, 600, 0, content, items, content);
        layout(scene(id), root(k1, k2, caption(id, "0", 0, 20, 480, 60), list), k1, k2).set(3, list);
    }

    /** Items of a choice list: n switches side by side, no action of their own. */
    static V[] choices(int id, int list, int n, int w, int h) {
        V[] items = new V[n];
        for (int i = 0; i < n; i++) {
            // Items leave a 4-pixel gap. With w 80, six items at x 0 to 400, each 76 wide, fill
            // the 480-pixel row.
            items[i] = sw(i * w, 0, w - 4, h, 0, caption(id, list + "." + i, 0, 0, w - 4, h));
        }
        return items;
    }

    /** An off/on list's two items side by side, each with the action that sets its value. */
    static V[] offOn(int id, int list, int off, int on) {
        // The two items take 236 + 4 + 236 = 476 of the 480-pixel row.
        return new V[] {sw(0, 0, 236, 120, off, caption(id, list + ".0", 0, 0, 236, 120)),
                sw(240, 0, 236, 120, on, caption(id, list + ".1", 0, 0, 236, 120))};
    }

    /**
     * The new game (StageScreen5, kind 7): object 3 the list of rows (the title is its first text
     * block), 4 the row that insertItem puts first when a game is in progress (setup ready; hidden
     * until then; every row is 120 high, as insertItem places them): it continues that game (14),
     * 5 difficulty (6 choices), 6 game length (6), 7 opponent (none, computer levels 0 to 2). -82
     * starts a new game.
     */
    static void setup() {
        int id = 57351;
        V k1 = key(id, 1, -82);
        V k2 = key(id, 2, 2);
        // Each choice list sits under its row's 40-pixel title, inside the 120-pixel row.
        V l5 = menu(0, 40, 480, 80, choices(id, 5, 6, 80, 80));
        V l6 = menu(0, 40, 480, 80, choices(id, 6, 6, 80, 80));
        V l7 = menu(0, 40, 480, 80, choices(id, 7, 4, 120, 80));
        // Rows are 120 apart and cover y 0 to 480. Only the last row has its own action, -82.
        V[] rows = {
            sw(0, 0, 480, 120, 0, caption(id, "3.0", 0, 0, 480, 40), l5),
            sw(0, 120, 480, 120, 0, caption(id, "3.1", 0, 0, 480, 40), l6),
            sw(0, 240, 480, 120, 0, caption(id, "3.2", 0, 0, 480, 40), l7),
            sw(0, 360, 480, 120, -82, caption(id, "3.3", 0, 0, 480, 120)),
        };
        // The anchor is hidden on load and is not among the list's items.
        V anchor = sw(0, 0, 480, 120, false, 0, 14, caption(id, "4", 0, 0, 480, 120));
        // The four rows are the items, while the anchor and the title are only children. The title
        // at y -70 lies above the list, at screen y 50.
        V list = menu(0, 120, 480, 600, 0, null, rows,
                rows[0], rows[1], rows[2], rows[3], anchor, caption(id, "3", 0, -70, 480, 60));
        // Objects 5 to 7 are the choice lists, not the rows that hold them.
        layout(scene(id), root(k1, k2, list), k1, k2)
                .set(3, list).set(4, anchor).set(5, l5).set(6, l6).set(7, l7);
    }

    /**
     * The options (GameScreen, kind 8): object 3 the rows, 4 sound, 5 vibration, 6 hints, each an
     * off/on list that fills its row; the sound and vibration items set the option (-68/-67,
     * -75/-74), so the list shows the setting. The last row (kind -52: selected when the main menu
     * opened the options) goes back.
     */
    static void options() {
        int id = 65544;
        // Both keys go back.
        V k1 = key(id, 1, 2);
        V k2 = key(id, 2, 2);
        V l4 = menu(0, 0, 480, 120, offOn(id, 4, -68, -67));
        V l5 = menu(0, 0, 480, 120, offOn(id, 5, -75, -74));
        V l6 = menu(0, 0, 480, 120, choices(id, 6, 2, 240, 120));
        // Rows are 140 apart and 120 high, so they leave 20-pixel gaps. The list spans y 60 to
        // 700.
        V list = menu(0, 60, 480, 640,
                sw(0, 0, 480, 120, 0, l4),
                sw(0, 140, 480, 120, 0, l5),
                sw(0, 280, 480, 120, 0, l6),
                sw(0, 420, 480, 120, true, -52, 2, caption(id, "3.3", 0, 0, 480, 120)));
        layout(scene(id), root(k1, k2, list), k1, k2).set(3, list).set(4, l4).set(5, l5).set(6, l6);
    }

    /**
     * The help (StageScreen3, kind 9): object 3 the list of six rows, each opening the help page
     * (kind 10); 4 to 8 the captions of controllers 11 to 15, 9 and 10 around the question count
     * for controller 16. The code adds the controllers to the list beside the rows.
     */
    static void help() {
        int id = 73737;
        V k1 = key(id, 1, 10);
        V k2 = key(id, 2, 2);
        V[] rows = new V[6];
        for (int i = 0; i < 6; i++) {
            // Rows are 95 high and 105 apart, and 6 * 105 = 630 fits the 660-pixel list.
            rows[i] = sw(0, 105 * i, 120, 95, 10, caption(id, "3." + i, 0, 0, 120, 95));
        }
        V list = menu(0, 60, 480, 660, rows);
        Entry e = layout(scene(id), root(k1, k2, list), k1, k2).set(3, list);
        for (int i = 4; i <= 10; i++) {
            e.set(i, label(id, i));
        }
        for (int i = 0; i < 6; i++) {
            // Controller i lines up with row i at the same y, starting at x 130, 10 pixels past
            // the 120-wide row.
            e.set(11 + i, rowController(130, 105 * i, 350, 95, caption(id, "" + (11 + i), 0, 0, 350, 95)));
        }
    }

    /**
     * A text page (ModalLayout: help page kind 10, about kind 16): object 3 the body, whose
     * children 0 and 1 are the soft keys (the code centres key 2) and whose text block takes text
     * 6.
     */
    static void page(int id) {
        // These keys are body children 0 and 1, not root children. Key 2 at body y 700 lands at
        // screen y 710 to 770.
        V k1 = sw(0, 0, 200, 60, -32, caption(id, "1", 0, 0, 200, 60));
        V k2 = sw(0, 700, 200, 60, 2, caption(id, "2", 0, 0, 200, 60));
        V body = node(10, 10, 460, 780, k1, k2, caption(id, "3", 0, 80, 460, 600));
        // The root has only the background and the body, with no strip keys.
        V r = node(0, 0, 480, 800, plain(0, 0, 480, 800), body);
        // For 81930, 81930 >> 13 = 10, so the labels read "10.1", "10.2" and so on.
        layout(scene(id), r, k1, k2).set(3, body).set(6, label(id, 6));
    }

    /**
     * The quit question (HudLayout(11, 90123, 5, 6, 0, 7, 0, 8)): object 3 the body, whose
     * children 0 and 1 are the soft keys (quit, back) labelled with texts 7 and 8 and whose text
     * block takes text 6; 4 the title block (text 5).
     */
    static void quit() {
        int id = 90123;
        // Keys at body y 480 sit at screen y 680 to 740, just above the strip.
        V k1 = sw(0, 480, 240, 60, 1, caption(id, "1", 0, 0, 240, 60));
        V k2 = sw(240, 480, 240, 60, 2, caption(id, "2", 0, 0, 240, 60));
        V body = node(0, 200, 480, 540, k1, k2, caption(id, "3", 0, 0, 480, 400));
        V title = caption(id, "4", 0, 40, 480, 60);
        // The title is a root child, outside the body.
        V r = node(0, 0, 480, 800, plain(0, 0, 480, 800), title, body);
        Entry e = layout(scene(id), r, k1, k2).set(3, body).set(4, title);
        for (int i = 5; i <= 8; i++) {
            e.set(i, label(id, i));
        }
    }

    /**
     * The list menu (MenuScreen2, kind 12): object 3 the list (about, help page, start screen, logo,
     * back); the start screen and the logo lead on to the sound question and the main menu.
     */
    static void listMenu() {
        int id = 106509;
        V k1 = key(id, 1, -98);
        V k2 = key(id, 2, 2);
        // In the order of the class comment: 16 about, 10 help page, 4 start screen, 5 logo, 2
        // back.
        int[] levels = {16, 10, 4, 5, 2};
        V[] items = new V[levels.length];
        for (int i = 0; i < levels.length; i++) {
            // Items are 100 apart and 80 high, so five items span 0 to 480 of the 600-pixel list.
            items[i] = sw(0, 100 * i, 400, 80, levels[i], caption(id, "3." + i, 0, 0, 400, 80));
        }
        V list = menu(40, 100, 400, 600, items);
        layout(scene(id), root(k1, k2, caption(id, "0", 0, 20, 480, 60), list), k1, k2).set(3, list);
    }

    /** A statistics row: caption, bar container and value blocks at the given objects. */
    static V statRow(Entry e, int id, int i, int caption, int bar, int value) {
        // The caption covers 0 to 150, the bar 151 to 302 and the value 310 to 410, in a row 38
        // high.
        V c = caption(id, "" + caption, 0, 0, 150, 38);
        V b = node(151, 0, 151, 38);
        V t = caption(id, "" + value, 310, 0, 100, 38);
        // Each block is both a child of the row and a numbered object of the entry.
        e.set(caption, c).set(bar, b).set(value, t);
        return sw(0, 38 * i, 480, 38, 0, c, b, t);
    }

    /**
     * The statistics (StageScreen4, kind 17): object 3 the list of the three tabs (the code
     * attaches lists 4, 5 and 6 under them), 4 and 5 six category rows each (caption 11.. / 29..,
     * bar 17.. / 35.., value 23.. / 41..), 6 five total rows (values 54 to 58), 9 the header that
     * takes template 10 ("%0" = right answers), 47 to 52 the bar of each category, 53 the bar
     * background.
     */
    static void stats() {
        int id = 180246;
        V k1 = key(id, 1, -32);
        V k2 = key(id, 2, 2);
        // The entry is made before the rows because statRow sets objects on it.
        Entry e = scene(id, 139281);
        V[] rows4 = new V[6];
        V[] rows5 = new V[6];
        for (int i = 0; i < 6; i++) {
            rows4[i] = statRow(e, id, i, 11 + i, 17 + i, 23 + i);
            rows5[i] = statRow(e, id, i, 29 + i, 35 + i, 41 + i);
        }
        V[] rows6 = new V[5];
        for (int i = 0; i < 5; i++) {
            V t = caption(id, "" + (54 + i), 310, 0, 100, 28);
            e.set(54 + i, t);
            // Total rows are 28 high, and their values are objects 54 to 58.
            rows6[i] = sw(0, 28 * i, 480, 28, 0, caption(id, "6." + i, 0, 0, 300, 28), t);
        }
        // The lists fit their rows exactly (6 * 38 = 228, 5 * 28 = 140). Each one starts right
        // under its tab: 30, 290 and 550, under tabs at 0, 260 and 520.
        V l4 = menu(0, 30, 480, 228, rows4);
        V l5 = menu(0, 290, 480, 228, rows5);
        V l6 = menu(0, 550, 480, 140, rows6);
        // The list spans y 40 to 730, which stays clear of the keys at 740.
        V list = menu(0, 40, 480, 690,
                sw(0, 0, 480, 30, 0, caption(id, "3.0", 0, 0, 480, 30)),
                sw(0, 260, 480, 30, 0, caption(id, "3.1", 0, 0, 480, 30)),
                sw(0, 520, 480, 30, 0, caption(id, "3.2", 0, 0, 480, 30)));
        V header = caption(id, "9", 0, 0, 480, 40);
        layout(e, root(k1, k2, header, list), k1, k2)
                .set(3, list).set(4, l4).set(5, l5).set(6, l6).set(9, header)
                .set(10, text((id >> 13) + ".10 %0"));
        // There are seven objects, 47 to 53.
        for (int i = 47; i <= 53; i++) {
            e.set(i, hint(9, 8, 8));
        }
    }

    /**
     * The game (GameScreen5, kind 3): only the soft-key strip, so the game view's own widgets
     * take the touches elsewhere. Key 1 is game key 4 (confirm, action -100 - 4), key 2 opens the
     * game menu (-19).
     */
    static void gameStrip() {
        int id = 196632;
        // Positions are relative to the strip, so y 0 is screen y 740. The level -104 is -100 - 4.
        V k1 = sw(0, 0, 240, 60, -104, caption(id, "1", 0, 0, 240, 60));
        V k2 = sw(240, 0, 240, 60, -19, caption(id, "2", 0, 0, 240, 60));
        layout(scene(id, 139281, 204825), node(0, KEYS_Y, 480, 60, k1, k2), k1, k2);
    }
}
