import java.util.Vector;

/**
 * MainGame's resource, text and collection helpers (merged into MainGame).
 */
public class MainGameData {
    public static boolean blockingLoad;
    public static CachedResource[] cache;
    public static CacheManager cacheManager;
    public static boolean menuOpen;
    public static int revealIndex;

    // resources/reader

    /**
     * Builds the value of one type code (see the type table in the data notes): the class is
     * created and reads its own body. An unknown code reads nothing.
     */
    public static Object readObject(ObjectReader reader, byte type) {
        switch (type) {
            case 1:
                return new Integer(reader.readInt());
            case 2:
                return reader.readBytes(reader.readInt());
            case 35: {
                TextBuffer text = new TextBuffer(2);
                text.readFromStream(reader);
                return text;
            }
            case 36: {
                SoundPlayer font = new SoundPlayer(1);
                font.readFrom(reader);
                return font;
            }
            case 38: {
                SoundPlayer sound = new SoundPlayer(0);
                sound.readFrom(reader);
                return sound;
            }
            case 37: {
                Hint hint = new Hint();
                hint.load(reader);
                return hint;
            }
            case -89:
                return new TextLayout().read(reader);
            case -20:
                return ClipRegion.readImage(reader);
            case 52:
            case 89:
                return reader.readShorts(reader.readShort());
            case -88: {
                int[] values = new int[reader.readShort()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = reader.readInt();
                }
                return values;
            }
            case 20: {
                ActorGroup group = new ActorGroup();
                group.load(reader);
                return group;
            }
            case 21: {
                ZoneGroup group = new ZoneGroup();
                group.load(reader);
                return group;
            }
            case 22: {
                ShortTable table = new ShortTable();
                table.load(reader);
                return table;
            }
            default:
                Widget widget = newWidget(type);
                if (widget != null) {
                    widget.readState(reader);
                }
                return widget;
        }
    }

    private static Widget newWidget(byte type) {
        switch (type) {
            case -57:
                return new Widget();
            case 10:
                return new ContainerNode();
            case 11:
                return new Controller();
            case 12:
                return new ListMenu();
            case 13:
                return new Switch();
            case 14:
                return new TextBlock();
            case 15:
                return new SpriteObject();
            case 16:
                return new TableSprite();
            case 18:
                return new StatBar();
            default:
                return null;
        }
    }

    public static ResourceLoader openLoader(TextBuffer name) {
        return new ResourceLoader(name);
    }

    public static ResourceManager getResourceManager() {
        return Platform.getResources();
    }

    /**
     * Loads the entry and the entries it depends on, or takes another reference to it; the caller
     * releases it with releaseResource.
     */
    public static CachedResource loadResource(int id) {
        return getResourceManager().load(id, (short) 0, 0);
    }

    public static CachedResource loadCached(int id) {
        return loadResource(id);
    }

    public static void releaseResource(CachedResource resource) {
        if (resource != null) {
            getResourceManager().release(resource);
        }
    }

    public static void releaseEntry(CachedResource resource) {
        releaseResource(resource);
    }

    // The reader of an entry that is already loaded; the cache slot is the low 13 bits of the id.
    public static ObjectReader getResource(int id) {
        return cache[id & 8191].resource;
    }

    public static ObjectReader getReader(int id) {
        return getResource(id);
    }

    public static ObjectReader openReader(int id) {
        return getResource(id);
    }

    public static ObjectReader loadReader(int id) {
        return getResource(id);
    }

    public static ObjectReader openObject(int id) {
        return getResource(id);
    }

    public static ObjectReader loadObject(int id) {
        return getResource(id);
    }

    public static int currentResourceId() {
        return MainGame.currentScene.screenId;
    }

    // Ids in the data are stored as they are used.
    public static int resolveId(int id) {
        return id;
    }

    /**
     * A question-pack code (bit 27) holds the first pack's entry and the slot; index picks the pack
     * after it.
     */
    public static int resourceId(int code, int index) {
        return (code & 0x7FFFFFF) + (index << 13);
    }

    public static void ensureReady() {
        ModeController.ensureReady();
    }

    // The reader queue of the asynchronous loads.
    public static Vector queue() {
        return MainGame.currentSession().entries;
    }

    public static void load(ObjectReader reader, Vector queue) {
        queue.addElement(reader);
    }

    public static void cancelLoad(ObjectReader reader, Vector queue) {
        queue.removeElement(reader);
    }

    public static void addEntry(Object entry, Vector queue) {
        queue.addElement(entry);
    }

    public static Object toEntry(Object value) {
        return value;
    }

    public static Object entryOf(ObjectReader reader, int index) {
        return reader.getObject(index);
    }

    public static byte[] toBytes(Object value) {
        return (byte[]) value;
    }

    public static short[] loadShorts(ObjectReader reader, int index) {
        return (short[]) reader.getObject(index);
    }

    public static Widget getObjectAt(ObjectReader reader, int index) {
        return (Widget) reader.getObject(index);
    }

    public static ContainerNode readNode(ObjectReader reader, int index) {
        return (ContainerNode) reader.getObject(index);
    }

    // A kerning pair is {first << 16 | second, adjustment}.
    public static short readKerning(int[] pair) {
        return (short) pair[1];
    }

    // Line tables hold three ints a line: start, end, width.
    public static int readByte(TextBuffer lines, int line) {
        return lines.get(bitIndex(line, (byte) 1));
    }

    public static TextBuffer getAppProperty2(TextBuffer key) {
        String value = MainGame.midlet.getAppProperty(bufferToString(key));
        if (value == null) {
            return new TextBuffer(2);
        }
        return fromString(value);
    }

    // text

    // Text is Latin-1, one byte a character, zero-terminated.
    public static TextBuffer fromString(String value) {
        int length = value.length();
        byte[] bytes = new byte[length + 1];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) value.charAt(i);
        }
        return new TextBuffer(bytes, 2);
    }

    public static String bufferToString(TextBuffer text) {
        int length = text.byteLengthText();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (text.chars[i] & 0xFF);
        }
        return new String(chars);
    }

    public static TextBuffer charText(byte value) {
        return new TextBuffer(new byte[]{value, 0}, 2);
    }

    public static TextBuffer toText(Object value) {
        return (TextBuffer) value;
    }

    public static TextBuffer makeText(Object value) {
        return toText(value);
    }

    public static TextBuffer resolveText(Object value) {
        return toText(value);
    }

    public static SoundPlayer toFont(Object value) {
        return (SoundPlayer) value;
    }

    public static SoundPlayer fontAt(ObjectReader reader, int index) {
        return toFont(reader.getObject(index));
    }

    public static TextBlock getTextBlock(ObjectReader reader, int index) {
        return (TextBlock) reader.getObject(index);
    }

    public static TextBlock findText(ObjectReader reader, int index) {
        return getTextBlock(reader, index);
    }

    public static TextBlock findTextBlock(ObjectReader reader, int index) {
        return getTextBlock(reader, index);
    }

    public static TextBlock readText(ObjectReader reader, int index) {
        return getTextBlock(reader, index);
    }

    public static ResourceManager getTextHub() {
        return getResourceManager();
    }

    // Sets the text of the node's first text block.
    public static void setText(ContainerNode node, TextBuffer text) {
        for (int i = 0; i < node.childCount(); i++) {
            Widget child = node.getChild(i);
            if (child instanceof TextBlock) {
                ((TextBlock) child).setText(text);
                return;
            }
        }
    }

    /**
     * Replaces the marker of argument index, '%' and the digit, with value; a text without the
     * marker is left as it is.
     */
    public static void format(TextBuffer text, int index, TextBuffer value) {
        int at = 0;
        while ((at = text.indexOf((byte) '%', at)) >= 0) {
            if (text.byteAtIndex(at + 1) == '0' + index) {
                text.replace(at, value, 2);
                return;
            }
            at++;
        }
    }

    public static void setTextAt(TextBuffer text, int index, TextBuffer value) {
        format(text, index, value);
    }

    // The player number, counted from 1.
    public static TextBuffer labelFor(int index) {
        return new TextBuffer(index + 1, 2);
    }

    public static short highWord(int value) {
        return (short) (value >> 16);
    }

    // Character classes (charWidth): 0 end, 1 line break, 2 space, 3 punctuation, 4 letter.
    public static boolean isWordChar(int charClass) {
        return charClass == 4;
    }

    // collections/arrays

    // Puts the animation in the first free place.
    public static void addAnimation(Animation animation, Animation[] animations) {
        for (int i = 0; i < animations.length; i++) {
            if (animations[i] == null) {
                animations[i] = animation;
                return;
            }
        }
    }

    public static void addElement(Listener2 listener, Vector items) {
        items.addElement(listener);
    }

    public static <T> T elementAt(int index, Vector items) {
        return (T) items.elementAt(index);
    }

    public static Animation animAt(int index, AnimState[] animations) {
        return (Animation) (Object) animations[index];
    }

    public static AnimSequence sequenceAt(int index, AnimSequence[] sequences) {
        return sequences[index];
    }

    public static int bitCount(int value) {
        int count = 0;
        for (; value != 0; value &= value - 1) {
            count++;
        }
        return count;
    }

    // The place of field (0 to 2) of entry index in a list of three ints an entry.
    public static int bitIndex(int index, byte field) {
        return index * 3 + field;
    }

    public static int extractSize(int value, int shift) {
        return value >> shift & 0xFF;
    }

    public static int countOf(short[] keys) {
        return keys.length;
    }

    // An int list keeps its count in place 0.
    public static void setCount(int count, int[] values) {
        values[0] = count;
    }

    public static short shortAt(int index, TextBuffer list) {
        return (short) list.get(index);
    }

    public static SoundPlayer[] createChannels(int count) {
        SoundPlayer[] channels = new SoundPlayer[count];
        for (int i = 0; i < count; i++) {
            channels[i] = new SoundPlayer(2);
        }
        return channels;
    }

    public static Tile[] createTiles(int count) {
        Tile[] tiles = new Tile[count];
        for (int i = 0; i < count; i++) {
            tiles[i] = new Tile(0);
        }
        return tiles;
    }

    // The index of the menu item with the given id, -1 if none.
    public static int findIndex(ListMenu menu, int id) {
        for (int i = 0; i < menu.itemCount; i++) {
            if (menu.getItem(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    // Players keep their order on the board slots.
    public static int mapIndex(int index) {
        return index;
    }

    public static int slotAt(int index) {
        return index;
    }

    // The size of the layer's first child along the axis (0 x, 1 y).
    public static int lookupIndex(SpriteLayer layer, int axis) {
        Widget child = layer.getChild(0);
        return axis == 0 ? child.width : child.height;
    }

    public static int sizeOf(int size) {
        return size;
    }

    public static short[] toShortArray(Object value) {
        return (short[]) value;
    }
}
