public final class SoundPlayer
{
    public PlayerHolder sound;
    public SoundPlayer2 player;
    public Hint source;
    public byte kind;
    public Drawable decoder;

    private byte decoderKind()
    {
        return this.decoder.getKind();
    }

    public final byte getVolume()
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
        return this.decoder.getPriority();
    }

    public final int getDuration()
    {
        return this.decoderPriority();
    }

    private int decoderCode()
    {
        return this.decoder.getCode();
    }

    public final int getPosition()
    {
        return this.decoderCode();
    }

    private short playerVolume()
    {
        return this.player.getVolume();
    }

    public final short getLoopPoint()
    {
        return this.playerVolume();
    }

    private void readSoundStream(ObjectReader reader)
    {
        // The type name comes from a fixed list and is shared by reference; findSound in
        // SoundSlots compares types with ==.
        String type = this.mimeType(reader.readInt());
        this.sound = new PlayerHolder();
        this.sound.mimeType = type;
        this.sound.load(reader);
    }

    public final void setLooping(boolean looping)
    {
        this.setPlayerLooping(looping);
    }

    public final void renderSample(ClipRegion clip, TextBuffer text, short x, short y, int start, int length)
    {
        this.dispatchSample(clip, text, x, y, start, length);
    }

    private String mimeType(int type)
    {
        return mimeTypeName(type);
    }

    public final void render(ClipRegion clip)
    {
        this.setClipTarget(clip);
    }

    public final int sampleLength(TextBuffer text)
    {
        return this.lengthOf(text);
    }

    public final void stopPlayer()
    {
        this.rewindPlayer();
    }

    /**
     * Returns the player's stopped state despite the name.
     */
    public final boolean isPlaying()
    {
        return this.isPlayerStopped();
    }

    public final void closePlayer()
    {
        this.applyVolume();
    }

    public final void resumePlayer()
    {
        this.pauseSource();
    }

    private void setClipTarget(ClipRegion clip)
    {
        this.source.target = clip;
    }

    private void readDecoderStream(ObjectReader reader)
    {
        this.decoder = MainGame.decoderFrom(reader.readValue((byte) -89, true, false));
        this.source = Util.hintFrom(reader.readValue((byte) 37, true, false));
        // A text layout decoder shares its advance widths with the hint and builds its character
        // map from them.
        if (this.decoder instanceof TextLayout)
        {
            this.source.glyphWidths = ((TextLayout) this.decoder).advances;
            short[] widths = this.source.glyphWidths;
            int count = this.source.glyphCount();
            ((TextLayout) this.decoder).buildCharMap(widths, count);
        }

    }

    public final int readByteFlags(byte value, boolean first, boolean second)
    {
        return this.readByteDefault(value, first, second);
    }

    /**
     * Kind 1 reads decoder and hint data; every other kind reads a sound stream.
     */
    public final void readFrom(ObjectReader reader)
    {
        if (this.kind != 1)
        {
            this.readSoundStream(reader);
            return;
        }

        this.readDecoderStream(reader);
    }

    public final int readSample(TextBuffer text, int start, int length, boolean first)
    {
        return this.readSampleAt(text, start, length, first);
    }

    public final void pausePlayer()
    {
        this.startSource();
    }

    private void setPlayerLooping(boolean looping)
    {
        this.player.setLooping(looping);
    }

    private int readByteDefault(byte value, boolean first, boolean second)
    {
        return this.readByteWith(value, first, second, true);
    }

    private int readSampleAt(TextBuffer text, int start, int length, boolean first)
    {
        return this.readSampleEx(text, start, length, first, true);
    }

    private int readSampleEx(TextBuffer text, int start, int length, boolean first, boolean second)
    {
        return this.readSampleRaw(text, start, length, first, second);
    }

    private int readSampleRaw(TextBuffer text, int start, int length, boolean first, boolean second)
    {
        // A zero length returns 0 without calling the decoder.
        if (length == 0)
        {
            return 0;
        }

        return this.decoder.renderText(this.source, text, start, length, first, second);
    }

    private static String mimeTypeName(int type)
    {
        // Codes 2, 9, 11, 12 and any unknown code map to "Undefined".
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

    /**
     * Kind 1 creates nothing, because readFrom supplies the decoder. Kind 2 gets a player, and
     * every other kind gets an empty sound holder.
     */
    public SoundPlayer(int kind)
    {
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

    private int readByteWith(byte value, boolean first, boolean second, boolean third)
    {
        return this.readByteRaw(value, first, second, third);
    }

    private int readByteRaw(byte value, boolean first, boolean second, boolean third)
    {
        return this.decoder.pickTarget(this.source, value, first, second, third);
    }

    public final void applyVolume()
    {
        this.player.applyVolume();
    }

    private void startSource()
    {
        this.player.play();
    }

    private int lengthOf(TextBuffer text)
    {
        return this.readSampleSimple(text, 0, text.byteLengthText());
    }

    private void dispatchSample(ClipRegion clip, TextBuffer text, short x, short y, int start, int length)
    {
        this.decoder.onEvent(this.source, clip, text, x, y, start, length);
    }

    private int readSampleSimple(TextBuffer text, int start, int length)
    {
        return this.readSampleDefault(text, start, length);
    }

    private int readSampleDefault(TextBuffer text, int start, int length)
    {
        return this.readSample(text, start, length, true);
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
        this.dispatchSample(clip, text, x, y, start, length);
    }

    public final int getLineHeight()
    {
        return this.getPosition();
    }

    public final int getTopOffset()
    {
        return this.getVolume();
    }

    /**
     * The height of one line of text: the line pitch less the top offset, plus the extra below.
     */
    public final int getHeight()
    {
        return this.getLineHeight() - this.getTopOffset() + this.getDuration();
    }

    public final int measure(TextBuffer text)
    {
        return this.sampleLength(text);
    }

    public final int stringWidth(TextBuffer text)
    {
        return this.sampleLength(text);
    }

    public final int measure(byte value, boolean first, boolean last)
    {
        return this.readByteFlags(value, first, last);
    }

    public final int sampleLength(TextBuffer text, int start, int length, boolean first)
    {
        return this.readSample(text, start, length, first);
    }

    public final void play()
    {
        this.startSource();
    }

    public final void stop()
    {
        this.rewindPlayer();
    }
}
