import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Drives one media Player through a PlayerHolder: setSource picks the sound, play and pause start
 * and stop it, rewind returns it to the start, and setLooping and applyVolume push settings to it.
 * Shared state is read and written under a lock on MainGame.getInstance(). stopped records a stop
 * made by pause; play and rewind clear it. Exceptions from the media calls in play, pause,
 * applyVolume and rewind are caught and dropped.
 */
public final class SoundPlayer2 {
    public SoundPlayer source;
    public PlayerHolder player;
    public boolean muted;
    public boolean stopped;
    public short volume;
    public boolean looping;

    public SoundPlayer2() {
        // Full volume; applyVolume converts it with MainGame.toVolumeLevel.
        volume = 255;
    }

    public final void setSource(SoundPlayer p) {
        synchronized (MainGame.getInstance()) {
            if (player != null) {
                // The old sound is rewound when it is playing, or when it was paused and the
                // settings do not keep its position.
                if (isStarted() || (isStopped() && !MainGame.getSettings().keepPosition))
                    rewind();
                // Reselecting the same open source returns here, after the rewind above.
                if (source == p && player.mediaPlayer != null)
                    return;

                // A prefetched player stays open, so it can be resumed without loading again.
                if (player.getState() != Player.PREFETCHED) {
                    if (player.mediaPlayer != null)
                        player.close();
                }
            }

            source = p;
            if (source != null) {
                PlayerHolder holder = p.sound;
                player = holder;

                // A holder whose media player is not open is loaded again.
                if (holder.mediaPlayer == null) {
                    holder.load();
                }

                // Reapplies the stored loop flag to the new player.
                setLooping(looping);
            } else {
                player = null;
            }
        }
    }

    public final void play() {
        PlayerHolder holder = player;

        // Needs a source set by setSource; a realized player is prefetched first.
        if (holder.getState() == Player.REALIZED)
            holder.prefetch();
        try {
            synchronized (MainGame.getInstance()) {
                // Starts only a prefetched player, and only when not muted and the game is not
                // paused; otherwise nothing happens.
                if (holder.getState() == Player.PREFETCHED && !muted && !MainGame.getInstance().isPaused()) {

                    applyVolume();
                    if (stopped)
                        stopped = false;

                    holder.mediaPlayer.start();
                }
            }
        } catch (Throwable e) {
        }
    }

    public final void pause() {
        try {
            synchronized (MainGame.getInstance()) {
                // A player that is not started leaves stopped unchanged.
                if (!isStarted())
                    return;

                player.mediaPlayer.stop();
                stopped = true;
            }
        } catch (Throwable e) {
        }
    }

    public final short getVolume() {
        synchronized (MainGame.getInstance()) {
            return volume;
        }
    }

    public final void setLooping(boolean b) {
        synchronized (MainGame.getInstance()) {

            // The flag is stored even when it cannot be applied now; in the media API a loop count
            // of -1 repeats without end and 1 plays once.
            looping = b;
            // A started player refuses a new loop count; the flag then waits for the next source.
            if (player != null && player.mediaPlayer != null && !isStarted())
                player.mediaPlayer.setLoopCount(b ? -1 : 1);
        }
    }

    public final void applyVolume() {
        try {
            VolumeControl vc;
            synchronized (MainGame.getInstance()) {
                // Does nothing when no source is set or the player has no VolumeControl.
                if (player != null && (vc = (VolumeControl) player.mediaPlayer.getControl("VolumeControl")) != null) {
                    MainGame.getInstance();
                    vc.setLevel(MainGame.toVolumeLevel(volume));
                }
            }

        } catch (Exception e) {
        }
    }

    public final void rewind() {
        PlayerHolder holder = player;
        if (holder != null && holder.mediaPlayer != null) {
            pause();
            try {
                synchronized (MainGame.getInstance()) {
                    // Clearing stopped after the pause means a rewound player no longer counts as
                    // paused in setSource.
                    stopped = false;
                    holder.mediaPlayer.setMediaTime(0);
                }
            } catch (Throwable throwable) {
            }

        }
    }

    public final boolean isStopped() {
        synchronized (MainGame.getInstance()) {
            return stopped;
        }
    }

    /**
     * True only when a holder with an open media player reports STARTED.
     */
    private boolean isStarted() {
        PlayerHolder holder = player;
        if (holder != null && holder.mediaPlayer != null) {
            synchronized (MainGame.getInstance()) {
                return (holder != null && holder.getState() == Player.STARTED);
            }
        }
        return false;
    }
}
