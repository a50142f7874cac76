import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound: its bytes from the archive and, while loaded, the media Player made from them. A
 * loaded holder takes one of the mixer's slots and gives it back when closed.
 */
public final class PlayerHolder {
    public Player mediaPlayer;
    public String mimeType;
    public byte[] data;

    // Body: int32 n, then the n bytes of the sound file.
    public final void load(ObjectReader reader) {
        data = reader.readBytes(reader.readInt());
    }

    /**
     * Creates and realizes the player. When the platform cannot play the data, mediaPlayer stays
     * null and the holder reads as closed.
     */
    public final void load() {
        // The slot is looked up before the player exists but filled by setSound only once realize
        // succeeds, so a holder whose data cannot be played is never put in the mixer.
        SoundSlots mixer = MainGame.soundQueue().mixer;
        int slot = mixer.findSlot(true, mimeType);
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream(data), mimeType);
            p.realize();
            mediaPlayer = p;
            mixer.setSound(this, slot);
        } catch (Exception e) {
            mediaPlayer = null;
        }
    }

    /**
     * Every exception is swallowed, including the one from a null player, so prefetch and stop do
     * nothing on a holder that failed to load.
     */
    public final void prefetch() {
        try {
            mediaPlayer.prefetch();
        } catch (Exception e) {
        }
    }

    public final int getState() {
        if (mediaPlayer == null) {
            return Player.CLOSED;
        }
        return mediaPlayer.getState();
    }

    public final void stop() {
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
        }
    }

    public final void close() {
        if (mediaPlayer != null) {
            mediaPlayer.close();
            mediaPlayer = null;
        }
        // The mixer is asked to drop the holder even when no player was ever made.
        MainGame.soundQueue().mixer.removeSound(this);
    }
}
