/**
 * Shows a results panel built from object 147474. populate takes the current unit's stats, using
 * item 0 when the item at the cursor can act. It fills idle or active text fields; the ratio field
 * is hits over successes as whole.tenths, so 17 over 5 gives 3.4. A message is picked by success
 * tiers when idle, or by par percentage otherwise. A stage then selects widget 137 + stage and
 * starts slot timers, with stages 0 and 2 also re-randomizing tile stats and container position.
 * hide clears those timers, unpauses timers, sounds, container and display, and deactivates the
 * panel.
 */
public final class StageScreen extends BattleSprite {
	public StageScreen() {
		super(2);
		setOpen(true);
		ObjectReader reader = MainGame.loadObject(147474);
		resultsReader = reader;
		enabled = true;
		placeAt((short)30, (short)255, (short)420, (short)262, 3);
		Widget frame = MainGame.findWidget(reader, 123);
		frame.resize(frame.width, (short)262);
		frame.setParent(this);
	}
	
	public ObjectReader resultsReader;
	
	public final void populate() {
		MainGame.playTune(3);
		ObjectReader reader = resultsReader;
		Unit unit = ModeController.currentUnit();
		boolean idle = unit.isIdle();
		int cursor = unit.getCursor();
		PlayerStats current = unit.getItem(cursor);
		PlayerStats shown;
		if (current.canAct()) {
			shown = unit.getItem(0);
		} else {
			shown = current;
		}

		Stats primary = shown.getPrimary();
		Stats secondary = shown.getSecondary();
		if (idle) {
			MainGame.findText(reader, 124).assignText(new TextBuffer(secondary.getTotalSuccess(), 2));
			MainGame.findText(reader, 125).assignText(new TextBuffer((int) secondary.totalAttempts(), 2));
			MainGame.findText(reader, 126).assignText(new TextBuffer(primary.getHitsIndex(3), 2));
		} else {
			MainGame.findText(reader, 128).assignText(new TextBuffer((int) secondary.totalAttempts(), 2));
			short successes = secondary.getTotalSuccessField();
			int hits = primary.getHitsIndex(0);
			TextBlock ratioText = MainGame.findText(reader, 130);
			int whole = 0;
			int tenths = 0;
			if (successes != 0) {
				whole = hits / successes;
				tenths = (hits - whole * successes) * 10 / successes;
			}

			TextBuffer ratio = new TextBuffer(whole, 2);
			ratio.append(MainGame.fromString("."));
			ratio.append(new TextBuffer(tenths, 2));
			ratioText.assignText(ratio);
			MainGame.findText(reader, 132).assignText(new TextBuffer(primary.getHitsIndex(3), 2));
		}

		Widget activePanel = MainGame.findWidget(reader, 136);
		boolean showActive;
		if (!idle) {
			showActive = true;
		} else {
			showActive = false;
		}

		activePanel.setVisible(showActive);
		MainGame.findWidget(reader, 135).setVisible(idle);
		TextBuffer message;
		if (idle) {
			if (unit.isSettledFlag()) {
				TextBuffer formatted = new TextBuffer(loadText(194), 2);
				message = formatted;
				MainGame.setTextAt(formatted, 0, new TextBuffer(cursor + 1, 2));
			} else if (cursor == 0) {
				int tier = 0;
				short successCount = secondary.getTotalSuccess();

				// Takes the first of the five entries the success count reaches, so SUCCESS_TIERS is
				// expected to fall from high to low; with none reached tier stays 0.
				for(int i = 0; i < 5; ++i) {
					if (successCount >= MainGame.SUCCESS_TIERS[i]) {
						tier = i;
						break;
					}
				}

				message = loadText(188 + tier);
			} else {
				message = loadText(192);
			}
		} else {
			short attempts = secondary.totalAttempts();
			int anchorY = unit.getPar();
			if (MainGame.rankOf(attempts, anchorY) != 3 && unit.isPaused()) {
				message = loadText(193);
			} else if (unit.isSettledFlag()) {
				TextBuffer formatted = new TextBuffer(loadText(194), 2);
				message = formatted;
				MainGame.setTextAt(formatted, 0, new TextBuffer(cursor + 1, 2));
			} else if (cursor == 0) {
				int percent = ModeController.scaleValue(1, 100 * attempts / anchorY);
				int tier = 0;

				for(int i = 4; i >= 0; --i) {
					if (percent > MainGame.PAR_TIERS[i]) {
						tier = i;
						break;
					}
				}

				message = loadText(188 + tier);
			} else {
				message = loadText(192);
			}
		}

		attachNow(message);
		relayout();
		if (unit.isFull()) {
			TextBlock nameText = MainGame.findText(reader, 134);
			nameText.assignText(MainGame.getTextHub().getStrings().getString(unit.getStageNumber()));
		}

		int stage;
		if (unit.isIdle()) {
			short successCount = secondary.getTotalSuccess();
			if (current.isFull()) {
				stage = ModeController.levelFor(successCount);
			} else {
				stage = 3;
			}
		} else {
			stage = MainGame.rankOf(secondary.totalAttempts(), unit.getPar());
		}

		Widget stageWidget = MainGame.getWidget(reader, 137 + stage);
		stageWidget.setParent(this);
		stageWidget.lower();
		setStage(stage);
		setBounds(posX, posY, width, height);
		activate(true);
	}

	public final void hide() {
		stopAllTimers();
		setAllPaused(false);
		activate(false);
	}

	private void randomizeTiles() {
		int index = 20 + MainGame.randomInt(0, 5);
		short[] stats = MainGame.loadShorts(resultsReader, index);
		ContainerNode container = ModeController.getContainer();
		Widget display = MainGame.getDisplayWidget();
		short childCount = container.countChildren();

		for(int i = 0; i < childCount; ++i) {
			if (container.childAt(i) instanceof StatBar) {
				((StatBar)container.childAt(i)).setStats(stats);
			}
		}

		int slot = MainGame.randomInt(0, 5);
		container.setOffsets(MainGame.SLOT_X[slot], MainGame.SLOT_Y[slot]);
		display.setPosition(MainGame.SLOT_X[slot], MainGame.SLOT_Y[slot]);
	}

	public final void resetLayout() {
		SlotManager slots = ModeController.getSlotManager();
		randomizeTiles();
		slots.setSlotFlag(20, ModeController.openCurve());
		slots.setSlotFlag(21, ModeController.openCurve());
	}

	private static void clearTimers() {
		SlotManager slots = ModeController.getSlotManager();
		slots.clearTimer(20);
		slots.clearTimer(21);
	}

	private void setStage(int stage) {
		SlotManager slots = ModeController.getSlotManager();
		if (stage == 0) {
			slots.setSlotFlag(18, ModeController.openCurve());
			resetLayout();
		}

		if (stage <= 1) {
			slots.setSlotFlag(17, ModeController.openCurve());
		}

		if (stage <= 2) {
			slots.setSlot(19, ModeController.openCurve(), true);
		}

		boolean visible;
		if (stage != 3) {
			visible = true;
		} else {
			visible = false;
		}

		MainGame.findWidget(resultsReader, 17).setVisible(visible);
		if (stage == 2) {
			resetLayout();
		}
	}

	private void stopAllTimers() {
		SlotManager slots = ModeController.getSlotManager();
		slots.clearTimer(17);
		slots.clearTimer(18);
		slots.clearTimer(19);
		clearTimers();
	}

	private static void setAllPaused(boolean paused) {
		MainGame.getTimers().setPaused(paused);
		ModeController.getSoundRegistry().setPaused(paused);
		ModeController.getContainer().setPaused(paused);
		MainGame.getDisplayWidget().setPaused(paused);
	}

	private TextBuffer loadText(int id) {
		return ModeController.getText(resultsReader, id);
	}
}
