/**
 * Holds a kind code, a private copy of an int array with its length and an index, and a pending
 * flag. dispatch(i) acts by the mode fixed at construction. Mode 0 only marks pending, and mode 1
 * drives the product catalog by kind. Mode 2 refreshes the game world and sends kind with i as a
 * command. Any other mode first clears the overlay turn flags and then does what mode 2 does.
 * Every constructor path ends in clearBuffer, so a new instance has no buffer and kind 24.
 */
public final class Animation {

	// ---- 字段 ----
	public int kind;
	public int[] buffer;
	public int length;
	public int index;
	public boolean pending;
	public byte mode;

	public final void dispatch(int i) {
		switch (mode) {
			case 0: {
				setFlag();
				break;
			}
			case 1: {
				applyKind(i);
				break;
			}
			case 2: {
				refreshAndSend(i);
				break;
			}
			default: {
				resetOverlayAndSend(i);
			}
		}
	}

	public final int getIndex() {
		return index;
	}

	public final void finish() {
		// Mode 1 never sets pending, so only the other modes clear it here.
		if (mode != 1) {
			clearFlag();
		}
	}

	public final int getKind() {
		return kind;
	}

	public final void loadData(int kind, int[] buffer, int length, int origin) {
		load(kind, buffer, length, origin);
	}

	private void reset() {
		clearBuffer();
	}

	private void resetAll() {
		reset();
	}

	private void clearBuffer() {
		buffer = null;
		kind = 24;
	}

	private void clearFlag() {
		pending = false;
	}

	private void refreshAndSend(int i) {
		int kind = getKind();

		Platform.gameWorld().refresh();
		Platform.commands().sendCommand(kind, i);
		if (kind == 15) {
			setFlag();
		}
	}

	// 根据 kind 调用目录的对应操作
	private void applyKind(int i) {
		int kind = getKind();
		ProductCatalog catalog = Platform.catalog();

		switch (kind) {
			case 9: catalog.setStateIfValid(i); break;
			case 10: catalog.setBuyMode(i); break;
			case 11: catalog.setCatMode(i); break;
			case 12: catalog.setPage(i); break;
			case 13: catalog.reverseProducts(); break;
		}

		// Event -87 is posted after every call, including kinds 9 to 13 and any other kind that
		// changes nothing.
		Platform.events().post(-87);
	}

	private void resetOverlayAndSend(int i) {
		Platform.gameWorld().overlayInstance.clearTurnFlags();
		refreshAndSend(i);
	}

	/**
	 * Copies the first count entries into a fresh array, so later writes to data do not reach
	 * buffer. A data array shorter than count throws, and a negative count fails when the array is
	 * allocated.
	 */
	private void load(int kind, int[] data, int count, int origin) {
		this.kind = kind;
		this.buffer = new int[count];
		this.length = count;
		this.index = origin;

		for (int i = 0; i < count; ++i) {
			this.buffer[i] = data[i];
		}
	}

	private void setFlag() {
		pending = true;
	}

	public Animation(int i) {
		mode = (byte) i;
		if (i != 3) {
			if (i != 0) {
				reset();
				return;
			}
			clearBuffer();
			return;
		}
		resetAll();
	}

}
