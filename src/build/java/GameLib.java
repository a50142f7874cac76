import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's data archive, the classpath file gamelib.0, in the format that ResourceReader,
 * ResourceLoader, ObjectReader and MainGame.readObject parse. Run by the build before packaging,
 * with the output directory as its argument. Texts are neutral labels that name their entry and index;
 * art is a blank placeholder of the size the layouts use, and one glyph sheet drawn with the JDK's
 * own font serves every font.
 */
public class GameLib {

    // ---------------------------------------------------------------------------------------
    // Values: each is written as a compact-short code (0 new, 1 null, 2+ reference), then for a
    // new value its type byte (explicit slots only) and its body.
    // ---------------------------------------------------------------------------------------

    abstract static class V {
        /**
         * The type goes out only for explicit slots, as its low byte: -20 becomes 0xEC and -88
         * becomes 0xA8.
         */
        final int type;
        /**
         * This is -1 until written. After that it is the value's number among its entry's new
         * values, so later uses become references.
         */
        int pending = -1;
        // The entry whose pending list holds this value: a value is written in one entry only.
        Entry owner;

        V(int type) {
            this.type = type;
        }

        abstract void body(Out o);
    }

    /** A value written by a body lambda. */
    interface Body {
        void write(Out o);
    }

    /**
     * Each call makes a fresh value, and a value can be written in one entry only. To share a
     * value, pass the same V again within that entry.
     */
    static V v(int type, Body b) {
        return new V(type) {
            void body(Out o) {
                b.write(o);
            }
        };
    }

    /** A reference to a top-level object of a dependency entry. */
    static final class Ext extends V {
        final int id;
        final int index;

        Ext(int id, int index) {
            super(0);
            this.id = id;
            this.index = index;
        }

        /**
         * This is never called: value() turns an Ext into a reference before any type or body.
         */
        void body(Out o) {
        }
    }

    static V ext(int id, int index) {
        return new Ext(id, index);
    }

    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final Entry entry;

        /**
         * An Out with a null entry is only for raw bytes. value() needs an entry to number values.
         */
        Out(Entry entry) {
            this.entry = entry;
        }

        void u8(int b) {
            bytes.write(b);
        }

        void flag(boolean b) {
            u8(b ? 1 : 0);
        }

        /**
         * This is big-endian, and write() keeps the low 8 bits, so no mask is needed. 274 is
         * written as 00 00 01 12.
         */
        void i32(int v) {
            u8(v >>> 24);
            u8(v >>> 16);
            u8(v >>> 8);
            u8(v);
        }

        void raw(byte[] b) {
            bytes.write(b, 0, b.length);
        }

        // ObjectReader.readShort's compact form: 7, 14 or 16 bits with a continuation bit each.
        void cs(int v) {
            if (v >= -64 && v <= 63) {
                u8((v << 1) & 0xFE);
            } else if (v >= -8192 && v <= 8191) {
                u8(((v & 0x7F) << 1) | 1);
                u8(((v >> 7) << 1) & 0xFE);
            } else {
                u8(((v & 0x7F) << 1) | 1);
                u8((((v >> 7) & 0x7F) << 1) | 1);
                u8(((v >> 14) << 1) & 0xFE);
            }
        }

        /** A value read with readValue(hint, explicit, ...). */
        void value(V v, boolean explicit) {
            if (v == null) {
                cs(1);
            } else if (v instanceof Ext) {
                // A dependency object's code is 2 plus its position across the dependencies, taken
                // in deps order. FONT_REF in 131088 is 2 + 4 (426036's objects) + 4 = 10.
                cs(2 + entry.extIndex((Ext) v));
            } else if (v.pending >= 0) {
                // A pending number means something only inside its owner entry, so one V can never
                // be written into two entries.
                if (v.owner != entry) {
                    throw new IllegalStateException("a value of entry " + v.owner.id + " used in " + entry.id);
                }
                // A value already written in this entry is a reference past all dependency
                // objects. In 131088, for example, dependencies 426036 (4 objects) and 122895 (31
                // objects) put its first new value at 2 + 35 + 0 = 37.
                cs(2 + entry.childSlots() + v.pending);
            } else {
                cs(0);
                if (explicit) {
                    u8(v.type);
                }
                // The value takes its number before its body runs, so it is numbered ahead of
                // every value its body writes. That gives depth-first order, and reordering these
                // lines would renumber every later reference.
                v.pending = entry.newCount++;
                v.owner = entry;
                v.body(this);
            }
        }

        void ex(V v) {
            value(v, true);
        }

        void im(V v) {
            value(v, false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Entries
    // ---------------------------------------------------------------------------------------

    static final Entry[] ENTRIES = new Entry[200];

    /**
     * Objects are positional. Gaps that set() leaves are null and are written as code 1.
     */
    static final class Entry {
        final int id;
        final int[] deps;
        final List<V> objects = new ArrayList<V>();
        int newCount;

        Entry(int id, int... deps) {
            this.id = id;
            this.deps = deps;
            // id >> 13 is the entry number and the low bits are the cache slot; 122895 is 15 << 13
            // | 15. A second Entry with the same number replaces the first. Every id listed in
            // deps must be built before main writes.
            ENTRIES[id >> 13] = this;
        }

        Entry set(int index, V v) {
            while (objects.size() <= index) {
                objects.add(null);
            }
            objects.set(index, v);
            return this;
        }

        /**
         * This counts null gaps too. Setting a higher index in a dependency therefore shifts every
         * reference number of its dependents.
         */
        int childSlots() {
            int n = 0;
            for (int d : deps) {
                n += ENTRIES[d >> 13].objects.size();
            }
            return n;
        }

        /**
         * The deps order fixes the numbering and must match the order the reader sums in.
         */
        int extIndex(Ext e) {
            int n = 0;
            for (int d : deps) {
                if (d == e.id) {
                    if (e.index >= ENTRIES[d >> 13].objects.size()) {
                        throw new IllegalStateException("entry " + d + " has no object " + e.index);
                    }
                    return n + e.index;
                }
                n += ENTRIES[d >> 13].objects.size();
            }
            throw new IllegalStateException("entry " + id + " does not depend on " + e.id);
        }

        byte[] write() {
            // The body is written first because newCount is known only after every value has been
            // written. The header is built afterwards and prepended.
            Out o = new Out(this);
            for (V v : objects) {
                o.ex(v);
            }
            Out head = new Out(this);
            head.u8(0);
            head.i32(0);
            head.i32(objects.size());
            head.i32(newCount);
            head.raw(o.bytes.toByteArray());
            return head.bytes.toByteArray();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Type codes (MainGame.readObject) and bodies
    // ---------------------------------------------------------------------------------------

    static V integer(int n) {
        return v(1, o -> o.i32(n));
    }

    static V bytes(byte[] b) {
        return v(2, o -> {
            o.i32(b.length);
            o.raw(b);
        });
    }

    /** TextBuffer (35): cshort length + Latin-1 bytes, the last one the terminating 0. */
    static V text(String s) {
        return v(35, o -> {
            byte[] b = latin1(s);
            // The length counts the terminating 0: "15.18" is written as cs(6) and six bytes.
            o.cs(b.length + 1);
            o.raw(b);
            o.u8(0);
        });
    }

    /** A neutral label that names where the text stands. */
    static V label(int id, int index) {
        // label(122895, 18) gives "15.18".
        return text((id >> 13) + "." + index);
    }

    static V shorts(int type, int... s) {
        return v(type, o -> {
            o.cs(s.length);
            for (int x : s) {
                o.cs(x);
            }
        });
    }

    static V ints(int... s) {
        return v(-88, o -> {
            o.cs(s.length);
            for (int x : s) {
                o.i32(x);
            }
        });
    }

    /** ClipRegion image (-20): int32 length + PNG bytes. */
    static V image(int w, int h) {
        return v(-20, o -> {
            // BufferedImage rejects a zero size, so every image is at least 1 x 1.
            byte[] png = png(new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB));
            o.i32(png.length);
            o.raw(png);
        });
    }

    /** Hint (37): explicit image + implicit short[] frame table (8 shorts a frame). */
    static V hint(V sheet, V frames) {
        return v(37, o -> {
            o.ex(sheet);
            o.im(frames);
        });
    }

    /** A blank hint of n frames, each w x h. */
    static V hint(int n, int w, int h) {
        // Every frame covers the whole w x h image from 0, 0. Shorts 2, 3, 6 and 7 are w and h,
        // and the rest stay 0.
        int[] t = new int[8 * n];
        for (int i = 0; i < n; i++) {
            t[8 * i + 2] = w;
            t[8 * i + 3] = h;
            t[8 * i + 6] = w;
            t[8 * i + 7] = h;
        }
        return hint(image(w, h), shorts(52, t));
    }

    /** Widget base body: position, size, visibility. */
    static void widget(Out o, int x, int y, int w, int h) {
        o.cs(x);
        o.cs(y);
        o.cs(w);
        o.cs(h);
        o.flag(true);
    }

    /** ContainerNode body: widget, enabled, kind, style, children. */
    static void container(Out o, int x, int y, int w, int h, V... children) {
        container(o, true, x, y, w, h, children);
    }

    static void container(Out o, boolean enabled, int x, int y, int w, int h, V... children) {
        widget(o, x, y, w, h);
        o.flag(enabled);
        o.u8(0);
        o.cs(0);
        o.cs(children.length);
        for (V c : children) {
            o.ex(c);
        }
    }

    static V node(int x, int y, int w, int h, V... children) {
        return v(10, o -> container(o, x, y, w, h, children));
    }

    /** A container that is no touch target itself (a decoration over the game view's panels). */
    static V deco(int x, int y, int w, int h, V... children) {
        return v(10, o -> container(o, false, x, y, w, h, children));
    }

    static V plain(int x, int y, int w, int h) {
        return v(-57, o -> widget(o, x, y, w, h));
    }

    /** Switch (13): a container with a target, active flag, hot key, level and repeat flag. */
    static V button(int x, int y, int w, int h, int level, V... children) {
        return v(13, o -> {
            container(o, x, y, w, h, children);
            o.ex(null);
            o.flag(true);
            // -1 goes out as the byte 0xFF.
            o.u8(-1);
            o.cs(level);
            o.flag(false);
        });
    }

    /** ListMenu (12): a container of Switch items, the same Switches as its items. */
    static V list(int x, int y, int w, int h, V... items) {
        return v(12, o -> {
            // The items are written first as children, so writing them again below produces
            // references. An item that is not a child would be written in full there.
            container(o, x, y, w, h, items);
            o.cs(items.length);
            for (V i : items) {
                o.ex(i);
            }
            o.ex(null);
            o.ex(null);
            o.ex(null);
            o.ex(null);
            o.i32(0);
            o.u8(0);
        });
    }

    /** TextBlock (14): widget, implicit text, implicit font, alignment, unused short, wrap. */
    static V textBlock(int x, int y, int w, int h, V text) {
        // FONT_REF works only in entries that depend on 122895. Inside 122895 itself, extIndex
        // would throw, so base() passes FONT.
        return textBlock(x, y, w, h, text, FONT_REF);
    }

    static V textBlock(int x, int y, int w, int h, V text, V font) {
        return v(14, o -> {
            widget(o, x, y, w, h);
            o.im(text);
            o.im(font);
            o.u8(0);
            o.cs(0);
            o.flag(true);
        });
    }

    static V sprite(int x, int y, int w, int h) {
        return v(15, o -> {
            widget(o, x, y, w, h);
            o.ex(image(w, h));
            o.u8(0);
        });
    }

    static V table(int x, int y, int w, int h, V hint) {
        return v(16, o -> {
            widget(o, x, y, w, h);
            o.ex(hint);
            o.cs(0);
        });
    }

    /** ActorGroup (20): timer, enabled, time scale (65536 = 1.0 in 16.16 runs unscaled), listeners. */
    static V group(V... listeners) {
        return v(20, o -> {
            o.i32(0);
            o.flag(true);
            o.i32(1 << 16);
            o.i32(listeners.length);
            for (V l : listeners) {
                o.ex(l);
            }
        });
    }

    /**
     * ShortTable (22), the archive's Movable: explicit listener (a widget of this entry, or null),
     * listener id (the command the listener acts on), offsets flag (false: none), implicit key table
     * {n, time, v0 .. v(n-1), time, ...}.
     */
    static V mover(V listener, int id, V keys) {
        return v(22, o -> {
            o.ex(listener);
            o.i32(id);
            o.flag(false);
            o.im(keys);
        });
    }

    /** A Movable that nothing follows yet: one key at time 0 with x, y = 0. */
    static V mover() {
        // This means two values a key and one key, at time 0.
        return mover(null, 0, shorts(89, 2, 0, 0, 0));
    }

    /** StatBar (18): widget, colour 0xRRGGBB, rectangles x, y, w, h. */
    static V statBar(int x, int y, int w, int h, int colour, int... rects) {
        return v(18, o -> {
            widget(o, x, y, w, h);
            o.i32(colour);
            o.cs(rects.length);
            for (int r : rects) {
                o.cs(r);
            }
        });
    }

    /** A nine-patch frame set (Sprite): nine blank w x h slices. */
    static V nine() {
        return hint(9, 8, 8);
    }

    /** A timeline slot (SlotManager): object index the timeline, index + 1 its length in ms. */
    static void slot(Entry e, int index, V timeline, int ms) {
        // A slot takes index and index + 1, and a later slot() on the same index replaces both.
        e.set(index, timeline);
        e.set(index + 1, integer(ms));
    }

    /** n slots from index on, each an empty group of the given length. */
    static void slots(Entry e, int index, int n, int ms) {
        for (int i = 0; i < n; i++) {
            // Slots are spaced two apart, so slots(e, 27, 10, ...) fills indexes 27 to 46.
            slot(e, index + 2 * i, group(), ms);
        }
    }

    /** Neutral labels for the objects from .. to of the entry. */
    static void labels(Entry e, int from, int to) {
        for (int i = from; i <= to; i++) {
            e.set(i, label(e.id, i));
        }
    }

    /** A template label: the entry and index, then the argument markers the code fills. */
    static V template(int id, int index, int args) {
        // template(147474, 161, 2) gives "18.161 %0 %1".
        StringBuilder b = new StringBuilder((id >> 13) + "." + index);
        for (int i = 0; i < args; i++) {
            b.append(" %").append(i);
        }
        return text(b.toString());
    }

    /** Sound (38): MIME code 0 (audio/x-wav), int32 length, a short silent 8-bit mono WAV. */
    static V silence() {
        // 80 samples at 8000 Hz is 10 ms of sound, and the file is 44 + 80 = 124 bytes.
        int samples = 80;
        Out w = new Out(null);
        w.raw(latin1("RIFF"));
        // The RIFF size counts everything after the first 8 bytes: 36 header bytes plus the data.
        le32(w, 36 + samples);
        w.raw(latin1("WAVEfmt "));
        le32(w, 16);
        // These fields are PCM format 1, mono, 8000 Hz, a byte rate of 8000 (rate times one byte),
        // block align 1 and 8 bits.
        le16(w, 1);
        le16(w, 1);
        le32(w, 8000);
        le32(w, 8000);
        le16(w, 1);
        le16(w, 8);
        w.raw(latin1("data"));
        le32(w, samples);
        for (int i = 0; i < samples; i++) {
            // 0x80 is the midpoint of unsigned 8-bit samples, which makes it silence.
            w.u8(0x80);
        }
        byte[] wav = w.bytes.toByteArray();
        return v(38, o -> {
            o.i32(0);
            o.i32(wav.length);
            o.raw(wav);
        });
    }

    static void le16(Out o, int v) {
        o.u8(v);
        o.u8(v >>> 8);
    }

    static void le32(Out o, int v) {
        le16(o, v);
        le16(o, v >>> 16);
    }

    // ---------------------------------------------------------------------------------------
    // The font: ASCII 32-126 drawn with the JDK's own font into one sheet.
    // ---------------------------------------------------------------------------------------

    static V FONT;

    // Fonts elsewhere refer to the one font, object 4 of entry 122895.
    static final V FONT_REF = ext(122895, 4);

    static V font() {
        Font awt = new Font(Font.SANS_SERIF, Font.PLAIN, 20);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(awt);
        int cell = fm.getHeight();
        int cols = 16;
        // 95 glyphs (ASCII 32 to 126) in 16 columns need 6 rows.
        int rows = (95 + cols - 1) / cols;
        // A max advance of 0 or less means none is known, so the cell height is used.
        int cw = fm.getMaxAdvance() > 0 ? fm.getMaxAdvance() : cell;
        BufferedImage sheet = new BufferedImage(cols * cw, rows * cell, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(awt);
        g.setColor(Color.WHITE);
        int[] glyphs = new int[8 * 95];
        for (int c = 32; c < 127; c++) {
            int i = c - 32;
            int x = (i % cols) * cw;
            int y = (i / cols) * cell;
            // drawString's y is the baseline, so adding the ascent keeps each glyph inside its
            // cell.
            g.drawString(String.valueOf((char) c), x, y + fm.getAscent());
            int adv = fm.charWidth(c);
            int[] row = {x, y, adv, cell, 0, 0, adv, c};
            System.arraycopy(row, 0, glyphs, 8 * i, 8);
        }
        g.dispose();
        // The table is shared: the layout writes it first, and the hint then writes only a
        // reference. Both must stay inside the one entry that holds FONT.
        V table = shorts(52, glyphs);
        V layout = v(-89, o -> {
            o.im(table);
            o.i32(2 + 95);
            byte[] flags = new byte[17];
            // The cast keeps only the low 8 bits of the cell height.
            flags[1] = (byte) cell;
            o.raw(flags);
        });
        V sheetImage = v(-20, o -> {
            byte[] p = png(sheet);
            o.i32(p.length);
            o.raw(p);
        });
        return v(36, o -> {
            o.ex(layout);
            o.ex(hint(sheetImage, table));
        });
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    static byte[] latin1(String s) {
        try {
            return s.getBytes("ISO-8859-1");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // The archive
    // ---------------------------------------------------------------------------------------

    public static void main(String[] args) throws IOException {
        // FONT must exist before build(). base() stores it as object 4 of 122895, and built later
        // that slot would hold null.
        FONT = font();
        build();
        int count = 0;
        // count is the highest built entry plus 1. The packs end at entry 65, so count is 66.
        for (int i = 0; i < ENTRIES.length; i++) {
            if (ENTRIES[i] != null) {
                count = i + 1;
            }
        }
        byte[][] bodies = new byte[count][];
        for (int i = 0; i < count; i++) {
            // Entry numbers with nothing built get the single byte 1.
            bodies[i] = ENTRIES[i] == null ? new byte[] {1} : ENTRIES[i].write();
        }
        Out index = new Out(null);
        index.cs(count);
        // The 8 covers the two leading int32s. With 66 entries, cs(66) takes 2 bytes, so the first
        // body starts at 8 + 2 + 264 = 274.
        int offset = 8 + index.bytes.size() + 4 * count;
        for (byte[] b : bodies) {
            index.i32(offset);
            offset += b.length;
        }
        Out all = new Out(null);
        all.i32(0);
        // After the loop, offset is the total length of the archive.
        all.i32(offset);
        all.raw(index.bytes.toByteArray());
        for (byte[] b : bodies) {
            all.raw(b);
        }
        File dir = new File(args.length > 0 ? args[0] : ".");
        dir.mkdirs();
        try (FileOutputStream f = new FileOutputStream(new File(dir, "gamelib.0"))) {
            f.write(all.bytes.toByteArray());
        }
    }

    /** Every entry the game reads, by id (entry << 13 | cache slot). */
    static void build() {
        shared();
        Scenes.build();
    }

    // ---------------------------------------------------------------------------------------
    // The shared entries: everything outside the scene layouts. Dependencies follow
    // ResourceManager.collectIds, in its order.
    // ---------------------------------------------------------------------------------------

    static final int STAGES = 25;

    static void shared() {
        // The hint over the sound question's list (MenuController(0): widget 0, hint 1 + 0).
        new Entry(8193).set(0, node(0, 0, 480, 80)).set(1, nine());

        // The catalog's comma-separated categories (ProductCatalog.loadCategories): neutral names
        // that the descriptor's MG_PRODUCTS and MG_ keys use too (attribute names take no dot).
        new Entry(16386).set(0, text("2_0,2_1,2_2"));

        base();
        icons();
        game();
        board();
        map();
        // This entry holds no objects, so dependents count 0 from it.
        new Entry(98316, 122895);
        new Entry(139281, 122895);

        // The par of each stage (ModeController.readField).
        Entry pars = new Entry(204825);
        for (int s = 0; s < STAGES; s++) {
            pars.set(s, integer(10));
        }

        // Sound cues (MainGame.setState): 1 sound switched on, 2 right answer, 3 results.
        Entry cues = new Entry(426036);
        // Object 0 stays null.
        for (int c = 1; c <= 3; c++) {
            cues.set(c, silence());
        }
        new Entry(434229);

        // The stage maps: entry 27 + stage, object 0 the board data (StateTable kind 3).
        for (int s = 0; s < STAGES; s++) {
            // (27 + s) * 8193 equals (27 + s) << 13 | (27 + s), so entry and cache slot are both
            // 27 + s. Stage 0 is 221211.
            new Entry((27 + s) * 8193).set(0, bytes(stageBoard()));
        }

        packs();
    }

    /** 122895: the font, the frames of the text panels and the label tables. */
    static void base() {
        Entry e = new Entry(122895);
        e.set(4, FONT);
        // BattleSprite: frame 5 + i (i < 6), overlay 11 + i (i up to 6); its height opens it.
        for (int i = 5; i <= 10; i++) {
            e.set(i, nine());
        }
        for (int i = 11; i <= 17; i++) {
            e.set(i, hint(9, 8, 30));
        }
        // BattleSprite(1)'s handler (a ListMenu: Engine.applyState): item 0 the text, the two
        // lists hold a TableSprite each (ModeController.setLabels).
        V text = textBlock(0, 0, 400, 30, label(122895, 18), FONT);
        V primary = node(0, 0, 40, 40, table(0, 0, 16, 16, null));
        V secondary = node(0, 0, 40, 40, table(0, 0, 16, 16, null));
        // text, primary and secondary are written as children, so the items and the two lists
        // after them are references.
        e.set(18, controller(12, 0, 0, 400, 30, new V[] {text, primary, secondary}, new V[] {text},
                primary, secondary));
        // ModeController.setLabels: 19 + i, or 25 + i for style -7.
        for (int i = 19; i <= 30; i++) {
            e.set(i, hint(9, 16, 16));
        }
    }

    /** 131088: the main menu's parts (GameScreen4, AttachedSprite) and the two small fonts. */
    static void icons() {
        Entry e = new Entry(131088, 426036, 122895);
        // Both slots write the same reference code, 10.
        e.set(14, FONT_REF).set(15, FONT_REF);
        // Slots 1 to 3 (show(reader, 1, 45, 3)).
        slots(e, 45, 3, 300);
        // The menu item pressed slides from x 192 to 149 (51), the one let go back to 192 (52),
        // over the 300 ms of slots 2 and 3 (GameScreen4.selectWeapon).
        e.set(51, mover(null, 0, shorts(89, 2, 0, 192, 0, 300, 149, 0)));
        e.set(52, mover(null, 0, shorts(89, 2, 0, 149, 0, 300, 192, 0)));
        // The rows of the menu items (items parked at x 480 stay inside for the hit test).
        for (int i = 0; i < 6; i++) {
            // The rows sit at y 200, 260 and so on up to 500.
            e.set(53 + i, node(0, 200 + 60 * i, 680, 40));
        }
        // Item backgrounds, 61 + the item's kind.
        for (int i = 61; i <= 66; i++) {
            e.set(i, nine());
        }
        e.set(67, table(163, 0, 24, 16, hint(1, 24, 16)));
        e.set(68, table(163, 0, 24, 16, hint(1, 24, 16)));
        // The follower's path group: a ShortTable over the path table 71 (AttachedSprite).
        V path = shorts(89, 2, 0, 0, 0, 0, 0, 0);
        // path is first written inside this group's mover, so object 71 becomes a reference to the
        // same table.
        e.set(69, group(mover(null, 109, path)));
        e.set(70, node(0, 0, 480, 772));
        e.set(71, path);
    }

    /** 147474: the game view (MainScreen3, GameScreen3, StageScreen, MessageBox, ...). */
    static void game() {
        int id = 147474;
        Entry e = new Entry(id, 122895, 139281);
        // Soft-key icons 3 + value (ChannelPair), values 0 to 11.
        labels(e, 3, 14);
        e.set(15, deco(0, 0, 480, 772));
        // Results decoration: its StatBars take the rectangles 20 to 24 (StageScreen).
        e.set(16, deco(0, 0, 480, 772, statBar(0, 0, 480, 100, 0xFFFFFF, 0, 0, 0, 0)));
        e.set(17, node(0, 0, 480, 772));
        e.set(18, node(0, 0, 480, 772));
        for (int i = 20; i <= 24; i++) {
            e.set(i, shorts(89, 0, 0, 0, 0));
        }
        // Slots 14 to 23 (initSlot(reader, 14, 27, 10)); slot 15 plays the Sprite transitions,
        // its mover 198 sends progress 0 to 10000 as command 106.
        slots(e, 27, 10, 300);
        // This means one value a key: 0 at 0 ms and 10000 at 250 ms, matching the slot's 250 ms.
        V transition = mover(null, 106, shorts(89, 1, 0, 0, 250, 10000));
        // This must come after slots(e, 27, ...). It replaces slot 15's empty group at 29 and its
        // length at 30.
        slot(e, 29, group(transition), 250);
        // transition is already written inside slot 29's group, so 198 is a reference.
        e.set(198, transition);
        e.set(47, mover());
        e.set(48, plain(0, 0, 480, 772));
        e.set(49, image(32, 32));
        // Question panel (GameScreen3): card frames, overlays and badges by category.
        e.set(66, nine()).set(67, nine());
        for (int i = 68; i <= 73; i++) {
            e.set(i, nine());
        }
        e.set(74, sprite(0, 0, 40, 40)).set(75, sprite(0, 0, 40, 40));
        e.set(76, hint(9, 16, 16));
        for (int i = 77; i <= 82; i++) {
            e.set(i, hint(9, 16, 16));
        }
        e.set(83, hint(1, 45, 45)).set(84, hint(9, 45, 45));
        e.set(85, table(0, 0, 40, 40, hint(9, 40, 40)));
        // Slots 7 to 13 (bind) and the movers the panel's parts follow (x, y keys): slot 11 brings
        // the board up from 772 to its strip at 714 (closed backward), slot 7 opens it to 116 and
        // slot 8 deals the cards to 356 + 98 i (GameScreen3.isPanelSettled, isAtStrip, isAtBottom).
        V strip = mover(null, 1, shorts(89, 2, 0, 30, 772, 300, 30, 714));
        slot(e, 86, group(strip), 300);
        e.set(88, strip);
        V open = mover(null, 1, shorts(89, 2, 0, 30, 714, 300, 30, 116));
        slot(e, 89, group(open), 300);
        e.set(105, open);
        V[] deal = new V[3];
        for (int c = 0; c < 3; c++) {
            // Cards 0, 1 and 2 end at y 552, 454 and 356, all starting from 800.
            deal[c] = mover(null, 1, shorts(89, 2, 0, 60, 800, 300, 60, 356 + 98 * (2 - c)));
            e.set(108 + 2 * c, deal[c]);
        }
        // The three deal movers are first written inside this group, so 108, 110 and 112 hold
        // references to them.
        slot(e, 91, group(deal), 300);
        slot(e, 93, group(), 300);
        slot(e, 95, group(), 300);
        slot(e, 97, group(), 300);
        slot(e, 101, group(), 300);
        for (int i : new int[] {99, 100, 103, 106, 109, 111, 113, 115, 116, 118, 119, 120}) {
            e.set(i, mover());
        }
        // Fonts: text styles 2 and on (ModeController.loadSprite).
        e.set(122, FONT_REF);
        // Results panel (StageScreen): the frame 123 holds, below the medal message, the panel
        // 135 (a game of players: texts 124 to 126) and the panel 136 (a stage: texts 128, 130,
        // 132 and the stage's name 134); populate fills them and shows one.
        int[] texts = {124, 125, 126, 128, 130, 132, 134};
        V[] rows = new V[texts.length];
        for (int k = 0; k < texts.length; k++) {
            // Rows 0 to 2 sit at y 0, 40 and 80, and the stage rows at 0, 40, 80 and 120.
            rows[k] = textBlock(20, 40 * (k < 3 ? k : k - 3), 380, 24, label(id, texts[k]));
            e.set(texts[k], rows[k]);
        }
        V players = node(0, 60, 420, 200, rows[0], rows[1], rows[2]);
        V stage = node(0, 60, 420, 200, rows[3], rows[4], rows[5], rows[6]);
        // Index 123 is written before 124 to 136, so players, stage and their rows are new values
        // here. The later slots only reference them.
        e.set(123, node(0, 0, 420, 262, players, stage)).set(135, players).set(136, stage);
        for (int i = 137; i <= 140; i++) {
            e.set(i, plain(0, 0, 40, 40));
        }
        // Messages (MessageBox): banners 0 to 7 take the player's label, 8 to 19 none; 161 the
        // count and the category.
        for (int i = 141; i <= 148; i++) {
            e.set(i, template(id, i, 1));
        }
        labels(e, 149, 160);
        e.set(161, template(id, 161, 2));
        // Answer results (GameScreen3.showResult), medals (StageScreen) and the player template.
        labels(e, 179, 182);
        labels(e, 188, 193);
        e.set(194, template(id, 194, 1));
        e.set(196, plain(0, 0, 40, 40));
        e.set(199, plain(0, 0, 16, 69));
        // The message node: child 0 the text (MessageBox); the busy indicator; the banner.
        e.set(200, node(40, 300, 400, 120, textBlock(10, 10, 380, 100, label(id, 200))));
        e.set(201, plain(0, 0, 40, 40));
        e.set(202, plain(0, 0, 80, 30));
        // Category names (Util.levelName).
        labels(e, 203, 208);
        // The two-choice prompt (MainScreen4): children 0 and 1 the choices.
        e.set(210, node(40, 600, 400, 80, button(0, 0, 200, 80, 0), button(200, 0, 200, 80, 0)));
    }

    /** 172053: the board view (Stage, Tile, PlayerPanel, MenuPanel, TargetFinder, ShipController). */
    static void board() {
        int id = 172053;
        Entry e = new Entry(id, 122895, 139281, 147474);
        // Token frames of players 0 to 3 (Tile: 49 + player for the token, 53 + player for its
        // place on the board).
        for (int i = 49; i <= 56; i++) {
            e.set(i, plain(0, 0, 32, 32));
        }
        // Player rows (PlayerPanel): children 3 to 8 the six wedges.
        for (int i = 57; i <= 60; i++) {
            V[] cells = new V[9];
            for (int c = 0; c < 9; c++) {
                cells[c] = plain(4 * c, 0, 4, 40);
            }
            e.set(i, node(0, 0, 40, 40, cells));
        }
        labels(e, 65, 65);
        for (int i = 66; i <= 69; i++) {
            e.set(i, textBlock(0, 40, 160, 24, label(id, i)));
        }
        e.set(70, node(0, 0, 480, 80));
        slot(e, 71, group(), 300);
        // MenuPanel: the page indicator's face and marks, and the panel.
        e.set(73, hint(9, 45, 45)).set(74, hint(9, 45, 45));
        e.set(75, table(0, 0, 100, 40, hint(9, 100, 40)));
        // Slots 24 and 25 (configureMenus) and the two movers the menu follows.
        slots(e, 76, 2, 300);
        e.set(81, mover()).set(82, mover());
        // Classic board marks (TargetFinder).
        for (int i = 83; i <= 87; i++) {
            e.set(i, plain(0, 0, 40, 40));
        }
        // The ship (ShipController): its tile's frame, the two badges and its mover.
        e.set(88, node(0, 0, 40, 40));
        e.set(89, table(0, 0, 40, 40, hint(9, 40, 40)));
        e.set(90, table(0, 0, 40, 40, hint(9, 40, 40)));
        e.set(91, mover());
        // Token parts (Tile): 92 + player, then six widgets a token from 96.
        for (int i = 92; i <= 95; i++) {
            e.set(i, node(0, 0, 32, 32));
        }
        for (int i = 96; i <= 119; i++) {
            e.set(i, plain(0, 0, 8, 8));
        }
        // Slot 26 (MainScreen3 on the classic board).
        slot(e, 121, group(), 300);
    }

    /** 188439: stage names, the stage map's tiles and the hud of the map view. */
    static void map() {
        int id = 188439;
        Entry e = new Entry(id, 122895, 139281, 147474, 204825);
        // Stage names (ResourceManager.getStrings().getString(stage)).
        labels(e, 0, STAGES - 1);
        // Hud of the stage map (MenuScreen).
        e.set(57, node(0, 0, 480, 120));
        for (int i = 58; i <= 61; i++) {
            e.set(i, textBlock(10 + 110 * (i - 58), 10, 100, 24, label(id, i)));
        }
        labels(e, 62, 64);
        e.set(66, node(332, 82, 100, 40));
        // Map tiles (MapView): 67 the big tile (types 0, 1), 68 to 81 the small ones.
        e.set(67, image(120, 96));
        for (int i = 68; i <= 81; i++) {
            e.set(i, image(80, 48));
        }
        e.set(82, mover()).set(83, mover());
        e.set(85, table(0, 0, 40, 40, hint(16, 40, 40)));
        e.set(86, table(0, 0, 40, 40, hint(16, 40, 40)));
        // Slots 28 to 33 (MainScreen3.initDialog).
        slots(e, 87, 6, 300);
        // The stage number template (ModeController).
        e.set(99, template(id, 99, 1));
        // Titles of the list screens (MainGame.getTitle: 100 - code).
        for (int code : new int[] {-17, -24, -25, -36}) {
            // Codes -17, -24, -25 and -36 give indexes 117, 124, 125 and 136.
            e.set(100 - code, label(id, 100 - code));
        }
    }

    /**
     * A stage map (StateTable kind 3) on the classic numbering that the rules use
     * (ModeController.kindOf): 0 the hub, spoke s the cells 1 + 5s to 5 + 5s outwards, the ring
     * 31 to 72 clockwise from the top, spoke s meeting it at 31 + 7s. Little-endian shorts: +2 the
     * cell count, +4 to +10 the left, top, right and bottom of the view's top left corner (the 480
     * by 772 view stays on the 2 * centre square map), from +16 a record offset a cell. A record:
     * short x, short y (the centre), byte type (1 big tile, 2 small), byte zone (the category),
     * byte link count, the linked cells as shorts.
     */
    static byte[] stageBoard() {
        // 73 cells are the hub, 6 spokes of 5 cells and a ring of 42.
        int cells = 73;
        int centre = 640;
        int radius = 560;
        int[][] links = new int[cells][];
        int[] x = new int[cells];
        int[] y = new int[cells];
        int[] zone = new int[cells];
        x[0] = centre;
        y[0] = centre;
        zone[0] = 6;
        // The hub links to the first cell of each spoke, 1 + 5s.
        links[0] = new int[] {1, 6, 11, 16, 21, 26};
        for (int r = 0; r < 42; r++) {
            int c = 31 + r;
            // y grows downward, so sin and -cos run clockwise from the top. r = 0 lands at (640,
            // 80).
            double a = 2 * Math.PI * r / 42;
            x[c] = centre + (int) Math.round(radius * Math.sin(a));
            y[c] = centre - (int) Math.round(radius * Math.cos(a));
            // A junction (r % 7 == 0) takes its spoke number, positions 2 and 5 take zone 6, and
            // the others cycle through 0 to 5.
            zone[c] = r % 7 == 0 ? r / 7 : r % 7 == 2 || r % 7 == 5 ? 6 : (r / 7 + r % 7) % 6;
            int prev = 31 + (r + 41) % 42;
            int next = 31 + (r + 1) % 42;
            // A junction also links to its spoke's outer cell, 5 + 5s.
            links[c] = r % 7 == 0 ? new int[] {next, prev, 5 + 5 * (r / 7)} : new int[] {next, prev};
        }
        for (int s = 0; s < 6; s++) {
            for (int k = 1; k <= 5; k++) {
                int c = 5 * s + k;
                int wedge = 31 + 7 * s;
                // Cell k sits k/6 of the way from the hub to the junction. Integer division
                // truncates toward zero.
                x[c] = centre + (x[wedge] - centre) * k / 6;
                y[c] = centre + (y[wedge] - centre) * k / 6;
                zone[c] = (s + k) % 6;
                // The outward neighbour comes first and the inward one second. The first spoke
                // cell links inward to the hub 0.
                links[c] = new int[] {k == 5 ? wedge : c + 1, k == 1 ? 0 : c - 1};
            }
        }
        Out o = new Out(null);
        le16(o, 0);
        le16(o, cells);
        le16(o, 0);
        le16(o, 0);
        // 2 * 640 - 480 = 800 and 2 * 640 - 772 = 508. These limits keep the view's top left
        // corner on the 1280 square map.
        le16(o, 2 * centre - 480);
        le16(o, 2 * centre - 772);
        le16(o, 0);
        le16(o, 0);
        // The offsets take 2 bytes a cell after the 16-byte header, so the first record starts at
        // 162. The hub's record is 7 + 2 * 6 = 19 bytes, so cell 1's record starts at 181.
        int offset = 16 + 2 * cells;
        for (int c = 0; c < cells; c++) {
            le16(o, offset);
            offset += 7 + 2 * links[c].length;
        }
        for (int c = 0; c < cells; c++) {
            le16(o, x[c]);
            le16(o, y[c]);
            o.u8(c == 0 ? 1 : 2);
            o.u8(zone[c]);
            o.u8(links[c].length);
            for (int l : links[c]) {
                le16(o, l);
            }
        }
        return o.bytes.toByteArray();
    }

    /**
     * The question packs: entry 54 + the packs of the categories before + the pack, cache slot
     * 54 + 2 * category (SaveableTrack). Object 0: bytes 3 to 6 the length N of the questions,
     * little-endian, then from byte 7 N bytes of questions of four zero-terminated lines (the
     * question, the right answer, two wrong ones), each line a label of the entry and its number.
     */
    static void packs() {
        // This gives 12 packs in entries 54 to 65. Category s uses entries 54 + 2s and 55 + 2s,
        // both with cache slot 54 + 2s.
        int[] levelCounts = {2, 2, 2, 2, 2, 2};
        int questions = 3;
        int entry = 54;
        for (int s = 0; s < 6; s++) {
            for (int k = 0; k < levelCounts[s]; k++) {
                Out q = new Out(null);
                for (int line = 0; line < 4 * questions; line++) {
                    q.raw(latin1(entry + "." + line));
                    q.u8(0);
                }
                byte[] body = q.bytes.toByteArray();
                Out pack = new Out(null);
                pack.u8(0);
                pack.u8(0);
                pack.u8(0);
                // In entry 54, lines "54.0" to "54.9" take 5 bytes each and "54.10" and "54.11"
                // take 6, so N is 62 and the object is 69 bytes.
                le32(pack, body.length);
                pack.raw(body);
                new Entry(entry << 13 | (54 + 2 * s)).set(0, bytes(pack.bytes.toByteArray()));
                entry++;
            }
        }
    }

    /**
     * A Controller body (ListMenu: code 12, then the initial selection -1 and flags): the container
     * with its children, the items (references to children), next and previous buttons (none), the
     * two lists.
     */
    static V controller(int type, int x, int y, int w, int h, V[] children, V[] items, V primary, V secondary) {
        return v(type, o -> {
            container(o, x, y, w, h, children);
            o.cs(items.length);
            for (V i : items) {
                o.ex(i);
            }
            o.ex(null);
            o.ex(null);
            o.ex(primary);
            o.ex(secondary);
            // Only code 12 carries the selection int and the flag byte.
            if (type == 12) {
                // No initial selection: a ListMenu selects only Switch items.
                o.i32(-1);
                o.u8(0);
            }
        });
    }
}
