/**
 * Acts either as a text measurer and painter or as an audio player, chosen by the kind given to
 * the constructor. Kind 1 creates nothing up front; its readFrom reads a decoder and a Hint
 * source, which the text methods use. Kind 2 creates a SoundPlayer2, which the play, pause,
 * rewind, volume and looping methods drive, and any other kind creates a PlayerHolder. For every
 * kind but 1, readFrom replaces the holder with a fresh one tagged with a MIME type. Public
 * methods pass through chains of private ones that add fixed arguments, such as inkWidth true,
 * before reaching the decoder or the player.
 */
public final class SoundPlayer
{
    public PlayerHolder sound;
    public SoundPlayer2 player;
    public Hint source;
    public byte kind;
    public Drawable decoder;

    private byte decoderKind()
    {
        // Text metrics need kind 1 after readFrom, since decoder is set nowhere else.
        return this.decoder.getTopSpacing();
    }

    public final byte getTopInset()
    {
        return this.decoderKind();
    }

    private SoundPlayer playerSource()
    {
        return this.player.source;
    }

    public final SoundPlayer getPlayerOwner()
    {
        return this.playerSource();
    }

    private int decoderPriority()
    {
        return this.decoder.getBottomSpacing();
    }

    public final int getDescent()
    {
        return this.decoderPriority();
    }

    private int decoderCode()
    {
        return this.decoder.getLineSpacing();
    }

    public final int getLinePitch()
    {
        return this.decoderCode();
    }

    private short playerVolume()
    {
        // Player methods need kind 2, the only kind whose constructor creates player.
        return this.player.getVolume();
    }

    public final short getPlayerVolume()
    {
        return this.playerVolume();
    }

    private void readSoundStream(ObjectReader reader)
    {
        // The type name comes from a fixed list and is shared by reference; findSlot in
        // SoundSlots compares types with ==.
        String type = this.mimeType(reader.readInt());
        // A new holder is made even when the constructor already made one, replacing it.
        this.sound = new PlayerHolder();
        this.sound.mimeType = type;
        this.sound.load(reader);
    }

    public final void setLooping(boolean looping)
    {
        this.setPlayerLooping(looping);
    }

    public final void drawRange(ClipRegion clip, TextBuffer text, short x, short y, int start, int length)
    {
        this.dispatchDraw(clip, text, x, y, start, length);
    }

    private String mimeType(int type)
    {
        return mimeTypeName(type);
    }

    public final void setRenderTarget(ClipRegion clip)
    {
        this.setClipTarget(clip);
    }

    public final int textWidth(TextBuffer text)
    {
        return this.fullTextWidth(text);
    }

    public final void stopPlayer()
    {
        this.rewindPlayer();
    }

    public final boolean isPlaybackPaused()
    {
        return this.isPlayerStopped();
    }

    public final void applyPlayerVolume()
    {
        this.applyVolume();
    }

    public final void pausePlayback()
    {
        this.pauseSource();
    }

    private void setClipTarget(ClipRegion clip)
    {
        this.source.target = clip;
    }

    private void readDecoderStream(ObjectReader reader)
    {
        // The decoder is read before the Hint source, matching the order of values in the stream.
        this.decoder = MainGame.decoderFrom(reader.readValue((byte) -89, true, false));
        this.source = Util.hintFrom(reader.readValue((byte) 37, true, false));
        // For a TextLayout decoder, the source shares the layout's advances array and the char map
        // is built from it with the source's glyph count, so the source must already be read.
        if (this.decoder instanceof TextLayout)
        {
            this.source.glyphTable = ((TextLayout) this.decoder).advances;
            ((TextLayout) this.decoder).buildCharMap(this.source.glyphTable, this.source.glyphCount());
        }

    }

    public final int charAdvance(byte value, boolean first, boolean last)
    {
        return this.charAdvanceDefault(value, first, last);
    }

    public final void readFrom(ObjectReader reader)
    {
        // Kind 2 also takes this path, so it ends up with a holder as well as its player.
        if (this.kind != 1)
        {
            this.readSoundStream(reader);
            return;
        }

        this.readDecoderStream(reader);
    }

    public final int measureSpan(TextBuffer text, int start, int length, boolean inkWidth)
    {
        return this.measureSpanAt(text, start, length, inkWidth);
    }

    public final void startPlayback()
    {
        this.startSource();
    }

    private void setPlayerLooping(boolean looping)
    {
        this.player.setLooping(looping);
    }

    private int charAdvanceDefault(byte value, boolean first, boolean last)
    {
        return this.charAdvanceWith(value, first, last, true);
    }

    private int measureSpanAt(TextBuffer text, int start, int length, boolean inkWidth)
    {
        return this.measureSpanEx(text, start, length, inkWidth, true);
    }

    private int measureSpanEx(TextBuffer text, int start, int length, boolean inkWidth, boolean first)
    {
        return this.measureSpanRaw(text, start, length, inkWidth, first);
    }

    private int measureSpanRaw(TextBuffer text, int start, int length, boolean inkWidth, boolean first)
    {
        // A zero length returns 0 without calling the decoder.
        if (length == 0)
        {
            return 0;
        }

        return this.decoder.measureString(this.source, text, start, length, inkWidth, first);
    }

    private static String mimeTypeName(int type)
    {
        // Codes 2, 9, 11 and 12, and any code outside 0 to 12, give "Undefined". Each result is a
        // literal, and Java interns literals, so equal names are the same object.
        switch (type)
        {
        case 0:
            return "audio/x-wav";
        case 1:
            return "audio/midi";
        case 2:
            return "Undefined";
        case 3:
            return "audio/vnd.qcelp";
        case 4:
            return "audio/aac";
        case 5:
            return "audio/x-tone-seq";
        case 6:
            return "application/x-smaf";
        case 7:
            return "text/x-imelody";
        case 8:
            return "audio/mpeg";
        case 9:
            return "Undefined";
        case 10:
            return "audio/amr";
        case 11:
            return "Undefined";
        case 12:
            return "Undefined";
        default:
            return "Undefined";
        }
    }

    public SoundPlayer(int kind)
    {
        // The kind is kept as a byte; readFrom checks it to pick the stream format.
        this.kind = (byte) kind;

        switch (kind)
        {
        case 1:
            return;
        case 2:
            this.createPlayer();
            return;
        default:
            this.createSound();
            return;
        }
    }

    private void createPlayer()
    {
        this.player = new SoundPlayer2();
    }

    private int charAdvanceWith(byte value, boolean first, boolean last, boolean inkWidth)
    {
        return this.charAdvanceRaw(value, first, last, inkWidth);
    }

    private int charAdvanceRaw(byte value, boolean first, boolean last, boolean inkWidth)
    {
        // Single characters are measured against the same Hint source as spans.
        return this.decoder.measureChar(this.source, value, first, last, inkWidth);
    }

    public final void applyVolume()
    {
        this.player.applyVolume();
    }

    private void startSource()
    {
        this.player.play();
    }

    private int fullTextWidth(TextBuffer text)
    {
        // Measures the whole buffer, from 0 to its byte length, counting ink width.
        return this.measureSpanSimple(text, 0, text.byteLengthText());
    }

    private void dispatchDraw(ClipRegion clip, TextBuffer text, short x, short y, int start, int length)
    {
        this.decoder.paintText(this.source, clip, text, x, y, start, length);
    }

    private int measureSpanSimple(TextBuffer text, int start, int length)
    {
        return this.measureSpanDefault(text, start, length);
    }

    private int measureSpanDefault(TextBuffer text, int start, int length)
    {
        return this.measureSpan(text, start, length, true);
    }

    private void rewindPlayer()
    {
        this.player.rewind();
    }

    private void pauseSource()
    {
        this.player.pause();
    }

    private void createSound()
    {
        this.sound = new PlayerHolder();
    }

    private void setPlayerOwner(SoundPlayer owner)
    {
        this.player.setSource(owner);
    }

    private boolean isPlayerStopped()
    {
        return this.player.isStopped();
    }

    public final void attachPlayer(SoundPlayer owner)
    {
        this.setPlayerOwner(owner);
    }

    public final void draw(ClipRegion clip, TextBuffer text, short x, short y, int start, int length)
    {
        this.dispatchDraw(clip, text, x, y, start, length);
    }

    public final int getLineHeight()
    {
        return this.getLinePitch();
    }

    public final int getTopOffset()
    {
        return this.getTopInset();
    }

    /**
     * The height of one line of text: the line pitch less the top offset, plus the extra below.
     */
    public final int getHeight()
    {
        return this.getLineHeight() - this.getTopOffset() + this.getDescent();
    }

    public final int measure(TextBuffer text)
    {
        return this.textWidth(text);
    }

    public final int stringWidth(TextBuffer text)
    {
        return this.textWidth(text);
    }

    public final int measure(byte value, boolean first, boolean last)
    {
        return this.charAdvance(value, first, last);
    }

    public final int textWidth(TextBuffer text, int start, int length, boolean inkWidth)
    {
        return this.measureSpan(text, start, length, inkWidth);
    }

    public final void play()
    {
        // play and startPlayback make the same call, as do stop and stopPlayer, which rewind
        // rather than pause.
        this.startSource();
    }

    public final void stop()
    {
        this.rewindPlayer();
    }
}
