public final class SettingsSync  {
	// The settings record: one chunk, written by saveSettings and read by loadSettings.
	public ResourceReader record = new ResourceReader(MainGame.fromString("settings"), new PacketBuffer[] {new PacketBuffer()}, 1, 0);

	// The profile (PlayerStats(1): hints, statistics, question decks) and the game in progress
	// (chunk 0 the unit, 1 its board, 2 on its players): records of their own.
	public ResourceReader profile = new ResourceReader(MainGame.fromString("profile"), new PacketBuffer[] {new PacketBuffer()}, 1, 0);
	public ResourceReader game = new ResourceReader(MainGame.fromString("game"), new PacketBuffer[] {new PacketBuffer(), new PacketBuffer(), new PacketBuffer(), new PacketBuffer(), new PacketBuffer(), new PacketBuffer()}, 6, 0);

	// Applies the saved settings, profile and game; without a saved record the defaults stay.
	public final void load() {
		record.syncRecord(0);
		loadSettings(record.getChunk(0, 0));
		profile.syncRecord(0);
		MainGame.getProfile().loadState(profile.getChunk(0, 0));
		game.syncRecord(0);
		loadGame(game.getChunk(0, 0), MainGame.getUnit());
	}

	public final void saveProfile() {
		MainGame.getProfile().saveState(profile.getChunk(0, 1));
		profile.syncRecord(1);
	}

	// At the start of every turn, and when a game ends (then no game is kept).
	public final void saveGame() {
		saveProfile();
		saveGame(game.getChunk(0, 1), MainGame.getUnit());
		game.syncRecord(1);
	}

	/**
	 * The unit: its players (kind, difficulty; each player's own record in chunk 2 + i), whose
	 * turn and the phase to re-enter, the board kind (the board's record in chunk 1), the stage
	 * and the rules. A game in progress also shows as a ready setup (StageScreen5 offers it).
	 */
	private void saveGame(PacketBuffer packet, Unit unit) {
		int count = unit.finished ? 0 : unit.count;
		packet.writeByteValue(count);
		for (int i = 0; i < count; i++) {
			packet.writeByte(unit.players[i].kind);
			packet.writeByte(unit.players[i].difficulty);
			unit.players[i].saveState(game.getChunk(2 + i, 1));
		}
		packet.writeByteValue(unit.cursor);
		packet.writeByteValue(unit.phase);
		packet.writeByte(unit.board.kind);
		unit.board.read(game.getChunk(1, 1));
		packet.writeByteValue(unit.stage);
		packet.writeShort((short) unit.history);
		packet.writeByteValue(unit.low);
		packet.writeByteValue(unit.high);
		packet.writeByteValue(unit.limit);
		packet.setFlag(true);
		MainGame.getPlayerStats().ready = count > 0;
	}

	private void loadGame(PacketBuffer packet, Unit unit) {
		if (packet.flag) {
			unit.count = packet.readByteAsInt();
			unit.unitCount = unit.count;
			for (int i = 0; i < unit.count; i++) {
				unit.players[i] = new PlayerStats(game.getChunk(2 + i, 0), packet.readByte());
				unit.players[i].difficulty = packet.readByte();
			}
			unit.cursor = packet.readByteAsInt();
			unit.phase = packet.readByteAsInt();
			unit.board.kind = packet.readByte();
			unit.board.restore(game.getChunk(1, 0));
			unit.stage = packet.readByteAsInt();
			unit.history = packet.readShort();
			unit.low = packet.readByteAsInt();
			unit.high = packet.readByteAsInt();
			unit.limit = packet.readByteAsInt();
			MainGame.getPlayerStats().ready = unit.count > 0;
		}
	}

	public final void save() {
		saveSettings(record.getChunk(0, 1));
		record.syncRecord(1);
	}

	public final  void saveSettings(PacketBuffer packet) {
		MainGame game = Platform.getGame();
		boolean soundOn = game.isPaused();
		short volume = game.getVolume();
		boolean vibrationOn = game.isVibrationOn();
		// Field order here must match loadSettings exactly; the zero and one fields only pad the
		// layout.
		packet.writeBool(soundOn);
		packet.writeShort(volume);
		packet.writeByte((byte) 0);
		packet.writeBool(false);
		packet.writeShort((short) 0);
		packet.writeShort((short) 0);
		packet.writeBool(vibrationOn);
		packet.writeInt(1);
		packet.writeInt(1);
		packet.writeInt(0);
		// The flag marks the packet as carrying data; loadSettings reads nothing when it is unset.
		packet.setFlag(true);
	}

	public final  void loadSettings(PacketBuffer packet) {
		if (packet.flag) {
			boolean soundOn = packet.readBool();
			short volume = packet.readShort();
			byte face = packet.readByte();
			boolean locked = packet.readBool();
			short stamina = packet.readShort();
			short maxStamina = packet.readShort();
			boolean vibrationOn = packet.readBool();

			int score = packet.readInt();
			int level = packet.readInt();
			int position = packet.readInt();

			MainGame game = Platform.getGame();
			// Of everything read, only the two booleans are applied; the rest is consumed just to
			// stay aligned.
			game.setSoundOn(soundOn);
			game.setVibrationOn(vibrationOn);
		}
	}

	public static void setSoundEnabled(boolean soundOn) {
		Platform.getGame().setSoundOn(soundOn);
	}

	public static void restore(boolean soundOn) {
		setSoundEnabled(soundOn);
	}

	public static boolean isSoundEnabled() {
		return Platform.getGame().isPaused();
	}

	public static boolean isLocked() {
		return false;
	}

	public static void setVibrationEnabled(boolean vibrationOn) {
		Platform.getGame().setVibrationOn(vibrationOn);
	}

	public static boolean isVibrationEnabled() {
		return Platform.getGame().isVibrationOn();
	}


}
