public final class SettingsSync  {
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
