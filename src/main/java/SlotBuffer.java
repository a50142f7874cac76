/**
 * Tracks one input slot: its last key buffer and the widget found under those keys on the current
 * layer. Changes are reported as byte event codes to that widget and to the registered listeners.
 * add, remove and update act only between activate and deactivate. deactivate, and refresh through
 * it, sends a clear event and forgets the widget.
 */
public final class SlotBuffer {
	public short[][] buffers;
	public Widget[] slots = new Widget[1];
	public boolean enabled;
	public boolean running;
	public ObjectList listeners;

	public SlotBuffer() {
		buffers = ModeController.createTable(1);
		enabled = true;
		listeners = new ObjectList();
		int i = 0;
		while (i < 1) {
			slots[i] = null;
			i++;
		}
	}

	private void dispatchEvent(Widget widget, byte code, int value, byte mode) {
		// Mode 0 reaches both the widget and the listeners, mode 1 only the listeners, and mode 2
		// only the widget. The widget is also reached only when it is non-null and the buffer is
		// enabled.
		if ((mode == 0 || mode == 2) && widget != null && enabled) {
			widget.dispatchEvent(widget, code, value);
		}
		if (mode == 0 || mode == 1) {
			int i = ObjectList.getDefault();
			while (i < listeners.size()) {
				listeners.get(i).dispatchEvent(widget, code, value);
				i++;
			}
		}
	}

	private void notifyListeners(Widget widget, byte code, int value) {
		dispatchEvent(widget, code, value, (byte) 0);
	}

	public final void add(short[] keys) {
		addAt(keys, (byte) 0);
	}

	public final void remove(short[] keys) {
		removeAt(keys, (byte) 0);
	}

	public final void update(short[] keys) {
		updateAt(keys, (byte) 0);
	}

	private void addAt(short[] keys, byte index) {
		if (running) {
			keys = normalize(keys);
			MainGame.copyKeys(keys, buffers[index]);
			int typeCode = ModeController.keyOf(keys);
			int count = ModeController.getVecY(keys);
			Widget widget = MainGame.getLayer().findAt((short) typeCode, (short) count);
			slots[index] = widget;
			int packedKey = ModeController.slotIndex(keys, index);
			notifyListeners(widget, (byte) -117, packedKey);
		}
	}

	private void removeAt(short[] keys, byte index) {
		if (running) {
			keys = normalize(keys);
			int packedKey = ModeController.slotIndex(keys, index);
			notifyListeners(slots[index], (byte) -118, packedKey);
			slots[index] = null;
		}
	}

	private void updateAt(short[] keys, byte index) {
		if (!running)
			return;
		keys = normalize(keys);
		// Unchanged keys return here, so no lookup is done and no event is sent.
		if (MainGame.sameKeys(keys, buffers[index]))
			return;
		int keyCode = ModeController.keyOf(keys);
		int count = ModeController.getVecY(keys);
		Widget widget = MainGame.getLayer().findAt((short) keyCode, (short) count);
		replaceAt(keys, index, widget);
	}

	private void replaceAt(short[] keys, byte index, Widget widget) {
		MainGame.copyKeys(keys, buffers[index]);
		Widget old = slots[index];
		int packedKey = ModeController.slotIndex(keys, index);
		// The previous widget receives -115 only when a different widget is now under the keys.
		// Listeners and the new widget always receive -116.
		if (widget != old) {
			dispatchEvent(old, (byte) -115, packedKey, (byte) 2);
			slots[index] = widget;
		}
		notifyListeners(widget, (byte) -116, packedKey);
	}

	private static short[] normalize(short[] keys) {
		return keys;
	}

	public final void refresh() {
		if (running) {
			deactivate();
			activate();
		}
	}

	public final void deactivate() {
		running = false;
		clearAll((byte) 0);
	}

	public final void activate() {
		running = true;
	}

	private void clearAll(byte mode) {
		// Clear events carry the keys (-1, -1) packed with the slot index.
		short[] keys = MainGame.makeKey((short) -1, (short) -1);
		int i = 0;
		while (i < 1) {
			int packedKey = ModeController.slotIndex(keys, (byte) i);
			dispatchEvent(slots[i], (byte) -114, packedKey, mode);
			// Mode 1 tells only the listeners and keeps the widget reference.
			if (mode == 0 || mode == 2) {
				slots[i] = null;
			}
			i++;
		}
	}
}
