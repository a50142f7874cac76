/**
 * Holds the audio volume and mute switch, registers itself as the host's audio manager and owns a
 * single playback channel. Stop, play and resume walk the channel array under MainGame's shared
 * lock, and setVolume clamps the level before each channel applies it.
 */
public final class AudioManager {
	/** 音频混合器 */
	public SoundSlots mixer;

	public short volume;
	public short pendingVolume;
	public boolean enabled;
	public boolean paused;
	public SoundPlayer[] channels = null;

	public AudioManager() {
		pendingVolume = 255;
		mixer = new SoundSlots();
		volume = pendingVolume;
		MainGame.getHost().audioManager = this;
		// Exactly one channel is created, and every loop below covers index 0 only, so this count
		// and those loop bounds must change together.
		channels = MainGame.createChannels(1);
	}

	public final void setAudioMuted(boolean flag) {
		SoundSlots.setMuted(flag);
	}

	public final boolean isAudioOn() {
		return !SoundSlots.isMuted();
	}

	public final void stopAll() {
		synchronized (MainGame.getLock()) {
			for (int index = 0; index < 1; index++) {
				channels[index].stop();
			}
		}
	}

	public final void setVolume(short newVolume) {
		if (newVolume > 255) {
			newVolume = 255;
		}
		if (newVolume < 0) {
			newVolume = 0;
		}
		pendingVolume = newVolume;
		volume = pendingVolume;
		for (int index = 0; index < 1; index++) {
			channels[index].applyVolume();
		}
	}

	public final SoundPlayer getChannel(int index) {
		return channels[index];
	}

	public final void playAll() {
		synchronized (MainGame.getLock()) {
			for (int index = 0; index < 1; index++) {
				channels[index].play();
			}
		}
	}

	public final void updateActive() {
		synchronized (MainGame.getLock()) {
			for (int index = 0; index < 1; index++) {
				if (channels[index].isPlaybackPaused()) {
					channels[index].startPlayback();
				}
			}
		}
	}

}
