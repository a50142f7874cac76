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
        final int type;
        int pending = -1;

        V(int type) {
            this.type = type;
        }

        abstract void body(Out o);
    }

    /** A value written by a body lambda. */
    interface Body {
        void write(Out o);
    }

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

        void body(Out o) {
        }
    }

    static V ext(int id, int index) {
        return new Ext(id, index);
    }

    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final Entry entry;

        Out(Entry entry) {
            this.entry = entry;
        }

        void u8(int b) {
            bytes.write(b);
        }

        void flag(boolean b) {
            u8(b ? 1 : 0);
        }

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
                cs(2 + entry.extIndex((Ext) v));
            } else if (v.pending >= 0) {
                cs(2 + entry.childSlots() + v.pending);
            } else {
                cs(0);
                if (explicit) {
                    u8(v.type);
                }
                v.pending = entry.newCount++;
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

    static final class Entry {
        final int id;
        final int[] deps;
        final List<V> objects = new ArrayList<V>();
        int newCount;

        Entry(int id, int... deps) {
            this.id = id;
            this.deps = deps;
            ENTRIES[id >> 13] = this;
        }

        Entry set(int index, V v) {
            while (objects.size() <= index) {
                objects.add(null);
            }
            objects.set(index, v);
            return this;
        }

        int childSlots() {
            int n = 0;
            for (int d : deps) {
                n += ENTRIES[d >> 13].objects.size();
            }
            return n;
        }

        int extIndex(Ext e) {
            int n = 0;
            for (int d : deps) {
                if (d == e.id) {
                    return n + e.index;
                }
                n += ENTRIES[d >> 13].objects.size();
            }
            throw new IllegalStateException("entry " + id + " does not depend on " + e.id);
        }

        byte[] write() {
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
            o.cs(b.length + 1);
            o.raw(b);
            o.u8(0);
        });
    }

    /** A neutral label that names where the text stands. */
    static V label(int id, int index) {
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
        widget(o, x, y, w, h);
        o.flag(true);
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

    static V plain(int x, int y, int w, int h) {
        return v(-57, o -> widget(o, x, y, w, h));
    }

    /** Switch (13): a container with a target, active flag, hot key, level and repeat flag. */
    static V button(int x, int y, int w, int h, int level, V... children) {
        return v(13, o -> {
            container(o, x, y, w, h, children);
            o.ex(null);
            o.flag(true);
            o.u8(-1);
            o.cs(level);
            o.flag(false);
        });
    }

    /** ListMenu (12): a container of Switch items, the same Switches as its items. */
    static V list(int x, int y, int w, int h, V... items) {
        return v(12, o -> {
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
        return v(14, o -> {
            widget(o, x, y, w, h);
            o.im(text);
            o.im(FONT_REF);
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

    /** ActorGroup (20): timer, enabled, speed mask (16.0 in 16.16 runs unscaled), listeners. */
    static V group(V... listeners) {
        return v(20, o -> {
            o.i32(0);
            o.flag(true);
            o.i32(16 << 16);
            o.i32(listeners.length);
            for (V l : listeners) {
                o.ex(l);
            }
        });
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
        int rows = (95 + cols - 1) / cols;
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
            g.drawString(String.valueOf((char) c), x, y + fm.getAscent());
            int adv = fm.charWidth(c);
            int[] row = {x, y, adv, cell, 0, 0, adv, c};
            System.arraycopy(row, 0, glyphs, 8 * i, 8);
        }
        g.dispose();
        V table = shorts(52, glyphs);
        V layout = v(-89, o -> {
            o.im(table);
            o.i32(2 + 95);
            byte[] flags = new byte[17];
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
        FONT = font();
        build();
        int count = 0;
        for (int i = 0; i < ENTRIES.length; i++) {
            if (ENTRIES[i] != null) {
                count = i + 1;
            }
        }
        byte[][] bodies = new byte[count][];
        for (int i = 0; i < count; i++) {
            bodies[i] = ENTRIES[i] == null ? new byte[] {1} : ENTRIES[i].write();
        }
        Out index = new Out(null);
        index.cs(count);
        int offset = 8 + index.bytes.size() + 4 * count;
        for (byte[] b : bodies) {
            index.i32(offset);
            offset += b.length;
        }
        Out all = new Out(null);
        all.i32(0);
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
        Scenes.build();
    }
}
