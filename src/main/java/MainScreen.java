/**
 * A menu screen that moves the main button and the scroll bar onto itself when shown. It then
 * schedules menu slots on the mode controller's slot manager, all starting at an offset taken from
 * the unit's elapsed time. hide clears slots 29 and 28 and hands the scroll bar back to the board.
 */
public final class MainScreen extends GameScreen3 {

	/**
	 * Field initialisers run before the constructor body, so bindListeners and bindMainButton can
	 * already read objects 82, 83 and 66 from this reader.
	 */
	public ObjectReader panelReader = MainGame.openReader(188439);

	public final void show() {

		Unit unit = MainGame.getUnit();
		SlotManager sm = ModeController.getSlotManager();
		setActive(true);
		bindUI();
		int timeframe = getTimeSlot();
		if (unit.isFast()) {
			sm.scheduleSlot(
					29,
					ModeController.openCurve(), timeframe);
		} else {
			sm.scheduleSlot(
					28,
					ModeController.openCurve(), timeframe);
		}
		sm.scheduleSlot(
				22,
				ModeController.openCurve(), timeframe, true);
	}

	public final void hide() {
		SlotManager sm = ModeController.getSlotManager();
		sm.clearSlot(29);
		sm.clearSlot(28);
		unbindUI();
	}

	/**
	 * 绑定菜单滚动条
	 * 
	 */
	private void bindUI() {
		bindMainButton();
		Widget right = scrollBar;
		right.setParent(this);
		right.setPosition(
				(short) 373,
				(short) 124);
	}

	/**
	 * 解绑菜单滚动条
	 */
	private void unbindUI() {
		Widget right = scrollBar;
		right.setParent(board);
		right.setPosition(
				(short) 343,
				(short) 8);
	}

	public final void applyScroll(boolean flag) {
		// The flag passed in is ignored, and the parent always receives true.
		super.applyScroll(true);
	}

	public MainScreen() {

		bindListeners();
		bindMainButton();
	}

	private void bindListeners() {
		ModeController.triggerOf(panelReader.getObject(82)).attach(scrollBar);
		ModeController.triggerOf(panelReader.getObject(83))
				.attach(scrollBar);
	}

	/* 主菜单按钮 */
	private void bindMainButton() {
		Widget button = MainGame.getWidget(panelReader, 66);
		button.setParent(this);
		button.setPosition((short) 332, (short) 82);
	}

	private int getTimeSlot() {
		Unit unit = MainGame.getUnit();
		int timeCount = unit.getElapsed();
		// The offset wraps at 2000, or at 4000 when the unit is fast. Elapsed 4500 gives 500
		// either way, while elapsed 2500 gives 500 normally but 2500 when fast.
		int slot = timeCount % 2000;
		if (unit.isFast()) {
			slot = timeCount % 4000;
		}
		return slot;
	}
}
