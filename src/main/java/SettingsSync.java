public final class SettingsSync  {
	// The settings record: one chunk, written by saveSettings and read by loadSettings.
	public ResourceReader record = new ResourceReader(MainGame.fromString("settings"), new PacketBuffer[] {new PacketBuffer()}, 1, 0);

	// Applies the saved settings; without a saved record the defaults stay.
	public final void load() {
		record.isReady(0);
		loadSettings(record.getChunk(0, 0));
	}

	public final void save() {
		saveSettings(record.getChunk(0, 1));
		record.isReady(1);
	}

	public final  void saveSettings(PacketBuffer packet) {
		MainGame game = Platform.getGame();
		boolean mutted = game.isPaused();
		short volume = game.getVolume();
		boolean vibrated = game.isVibrationOn();
		// Field order here must match loadSettings exactly; the zero and one fields only pad the
		// layout.
		packet.writeBool(mutted);
		packet.writeShort(volume);
		packet.writeByte((byte) 0);
		packet.writeBool(false);
		packet.writeShort((short) 0);
		packet.writeShort((short) 0);
		packet.writeBool(vibrated);
		packet.writeInt(1);
		packet.writeInt(1);
		packet.writeInt((int) 0);
		// The flag marks the packet as carrying data; loadSettings reads nothing when it is unset.
		packet.setFlag(true);
	}

	public final  void loadSettings(PacketBuffer packet) {
		if (packet.flag) {
			boolean mutted = packet.readBool();
			short volume = packet.readShort();
			byte face = packet.readByte();
			boolean locked = packet.readBool();
			short stamina = packet.readShort();
			short maxStamina = packet.readShort();
			boolean vibrated = packet.readBool();

			int score = packet.readInt();
			int level = packet.readInt();
			int position = packet.readInt();

			MainGame game = Platform.getGame();
			// Of everything read, only the two booleans are applied; the rest is consumed just to
			// stay aligned.
			game.setSoundOn(mutted);
			game.setMusicOn(vibrated);
		}
	}

	public static void setMuted(boolean mutted) {
		Platform.getGame().setSoundOn(mutted);
	}

	public static void restore(boolean mutted) {
		setMuted(mutted);
	}

	public static boolean isMuted() {
		return Platform.getGame().isPaused();
	}

	public static boolean isLocked() {
		return false;
	}

	public static void setLocked(boolean locked) {
		Platform.getGame().setMusicOn(locked);
	}

	public static boolean isPaused() {
		return Platform.getGame().isVibrationOn();
	}


}
