/**
 * Keeps three text buffers made with TextBuffer(source, 0x2), icon from the first argument,
 * highlight from the third and shadow from the fifth, and the given clip region as tileSet.
 */
public final class Sprites {

    public TextBuffer icon;
    public TextBuffer highlight;
    public TextBuffer shadow;
    public ClipRegion tileSet;

    public Sprites(TextBuffer textBuffer1, TextBuffer textBuffer2, TextBuffer textBuffer3, TextBuffer textBuffer4,
            TextBuffer textBuffer5, ClipRegion clipRegion) {
        icon = new TextBuffer(textBuffer1, 0x2);
        new TextBuffer(textBuffer2, 0x2);
        shadow = new TextBuffer(textBuffer5, 0x2);
        new TextBuffer(textBuffer4, 0x2);
        highlight = new TextBuffer(textBuffer3, 0x2);
        tileSet = clipRegion;
    }

}
