/**
 * Builds and drives a screen of three stacked cards, a board with a level panel, a scroll menu and
 * two marker buttons, all read from resource reader 147474. The constructor creates the widgets,
 * detaches the buttons, binds animation slots 7 to 13 to resource movables through the shared
 * SlotManager, and then loadState fills the screen from the current unit's state. The board's y of
 * 116, 714 or 772, card 2 at y 552, and whether slots 7 to 11 are running together show which
 * phase the screen is in. tryOpen, tryClosePanel, dealCards and openCards branch on these checks.
 */
public class GameScreen3 extends ContainerNode {

	// ---- 字段 ----
	public GameScreen2[] cards = ModeController.cardArray(3);
	public BattleSprite board;
	public ObjectReader resources;
	public Rider layout;
	public SpriteLayer viewport;
	public SpriteObject okButton;
	public SpriteObject cancelButton;
	public Menu scrollBar;
	public TableSprite panel;

	public final void dispose() {
		releaseAll();
	}

	/**
	 * Result 5 means show the panel for level, and level starts at 6. A cell held by the slot at
	 * level 6 or higher gives 0 when the unit has cleared it, 3 when it failed, and otherwise the
	 * panel for that level. An empty slot gives 1 only for a cell whose kind is 2. A selected cell
	 * gives 2. For example, a held cell at level 3 calls showPanel(3), and a held cell at level 7
	 * that the unit cleared calls showResult(0).
	 */
	public final void resolveSlot(StateTable slot, short cellId, Unit unit) {
		int level = 6;
		int result = 5;
		if (slot.contains(cellId)) {
			level = slot.levelAt(cellId);
			if (level >= 6) {
				if (unit.isCleared(cellId)) {
					result = 0;
				} else if (unit.isFailed(cellId)) {
					result = 3;
				}
			}
		} else if (slot.size() == 0) {
			if (ModeController.kindOf(cellId) == 2) {
				result = 1;
			}
		} else if (slot.selected() == cellId) {
			result = 2;
		}
		if (result == 5) {
			showPanel(level);
			return;
		}
		showResult(result);
	}

	public final void setPage(int page) {
		scrollBar.select(page);
	}

	public final void unload() {
		layout.setOwner(viewport);
		for (int i = 0; i < 3; i++) {
			cards[i].update();
		}
	}

	public final void populate(EncoderState data) {
		ObjectReader resources = this.resources;
		int level = data.level;
		BattleSprite board = this.board;

		panel.setVisible(true);
		panel.setIndex(level);

		board.setMode(level);
		board.setTitle(Util.levelName(level));

		TextBuffer text = new TextBuffer(2);
		text.append(data.description());

		layout.setOwner(null);
		board.setContent(text);

		// All three cards are detached first, and only the first cardCount are reattached, so
		// cards beyond the count stay off screen. cardCount must not exceed 3.
		GameScreen2[] cards = this.cards;
		for (int i = 0; i < 3; i++) {
			cards[i].setParent(null);
		}

		for (int i = 0; i < data.cardCount; i++) {
			GameScreen2 card = cards[i];
			// Hint ids are offset by level: overlay 68+level and panel 77+level, so level 2 uses
			// 70 and 79.
			card.showOverlay(ModeController.getHint(resources, 68 + level));
			card.addPanel(ModeController.getHint(resources, 77 + level), i);
			card.setSelectedFont(Util.levelFont(data.level));
			card.layoutFor(new TextBuffer(data.cardText(i), 2));
			card.switchView(false);
			card.setParent(this);
			card.refreshHud();
		}

		// 5 is no card selected, which leaves every card unselected.
		if (data.selectedCard != 5) {
			selectSlot(data.selectedCard, data);
		}
	}

	public final void selectSlot(int cardIdx, EncoderState data) {
		// Hides the overlay on every shown card among the first count, then shows only cardIdx, so
		// at most one of those cards stays selected. cardIdx must index the card array.
		int count = data.cardCount;
		for (int i = 0; i < count; i++) {
			GameScreen2 card = cards[i];
			if (card.isOverlayShown()) {
				card.switchView(false);
			}
		}
		cards[cardIdx].switchView(true);
	}

	public final void switchTo(int pageIdx) {
		// The cancel button moves to the previously selected card only when that card differs from
		// the target. Trigger 103 is attached to the previously selected card in either case.
		int selected = selectedIndex();
		if (selected != pageIdx) {
			cancelButton.setPosition((short) 0, (short) 0);
			cancelButton.setParent(cards[selected]);
		}
		ModeController.triggerOf(resources.read(103)).attach(cards[selected]);

		Widget button = okButton;
		button.setVisible(false);
		button.setPosition((short) 0, (short) 0);
		button.setParent(cards[pageIdx]);

		// Banner 202 sits 29 pixels left of and 26 above the ok button's screen position, so it
		// must be placed after the button has its new parent.
		Widget banner = Util.widget(resources, 202);
		banner.setParent(this);
		banner.setPosition((short) (button.getScreenX() - 29), (short) (button.getScreenY() - 26));
	}

	public final void showMarker(boolean ok) {
		Widget btn;
		// Only the ok button is made visible here, and the cancel button keeps its current
		// visibility. Either button goes to the fixed spot 375,696 on this screen.
		if (ok) {
			btn = okButton;
			btn.setVisible(true);
		} else {
			btn = cancelButton;
		}
		scrollBar.setVisible(false);
		btn.setParent(this);
		btn.setPosition((short) 375, (short) 696);
	}

	public final void detachButtons() {
		okButton.setParent(null);
		cancelButton.setParent(null);
	}

	public final void placeBoardBelow() {
		// Collapses the board to a 60-high strip at y 772, the position isAtBottom tests, and
		// hides all cards.
		board.setBounds((short) 30, (short) 772, (short) 420, (short) 60);
		setCardsVisible(false);
	}

	public final void setMode(boolean scroll) {
		scrollBar.setVisible(scroll);
		setScroll(scroll);
	}

	public final void tryOpen() {
		// Skips the open when the board already rests at y 714 with slot 11 idle. Otherwise it
		// shows the scroll menu, parks the board at 772 and plays slot 11 with the open curve.
		if (!isAtStrip()) {
			setMode(true);
			placeBoardBelow();
			ModeController.slots().play(11, ModeController.openCurve(), true);
		}
	}

	public final void tryClosePanel() {
		// Skips the close when the board already rests at y 772. Otherwise it sets the board at
		// 714 and plays slot 11 with the close curve.
		if (!isAtBottom()) {
			placeBoard(true);
			ModeController.slots().play(11, Util.closeCurve(), true);
		}
	}

	public final boolean isAtStrip() {
		// Board y 714 with slot 11 idle means the strip position is reached and open.
		boolean atStrip = board.posY == 714;
		boolean moving = ModeController.slots().isActive(11);
		if (atStrip && !moving) {
			return true;
		}
		return false;
	}

	public final boolean isAtBottom() {
		// Reports true only when the board sits at 772 and slot 11 is not animating.
		boolean atBottom = board.posY == 772;
		boolean moving = ModeController.slots().isActive(11);
		if (atBottom && !moving) {
			return true;
		}
		return false;
	}

	public final void dealCards(boolean instant) {
		SlotManager manager = ModeController.slots();

		// Slots 7 and 8 play only while the panel is not settled. When instant is set and any of
		// slots 7 to 10 runs, 7 and 8 are finished at once.
		if (!isPanelSettled()) {
			manager.play(7, ModeController.openCurve(), true);
			manager.play(8, ModeController.openCurve(), true);
		}

		if (instant && anyFlag()) {
			manager.finish(7);
			manager.finish(8);
		}

		boolean hasExtra = false;
		// Board slot 5 gets height 77 when the current unit has an extra, and 0 otherwise.
		if (ModeController.currentUnit().hasExtra()) {
			hasExtra = true;
		}
		applyScroll(hasExtra);
		updateStatus();
	}

	public final void openCards(boolean instant) {
		SlotManager manager = ModeController.slots();

		// Here the click on slot 9 and slot 10 play only when the panel is settled. The instant
		// path finishes 9 and 10.
		if (isPanelSettled()) {
			playClick();
			manager.play(10, ModeController.openCurve(), true);
		}

		if (instant && anyFlag()) {
			manager.finish(9);
			manager.finish(10);
		}
	}

	public final boolean isPanelSettled() {
		// Settled means this screen, the board and card 2 are visible, card 2 sits at 552, the
		// board sits at 116, and none of slots 7 to 10 runs.
		if (visible && board.visible && cards[2].visible && cards[2].posY == 552 && board.posY == 116
				&& !anyFlag()) {
			return true;
		}
		return false;
	}

	public final boolean needsRefresh() {
		boolean notVisible = !visible;
		boolean boardOther = board.posY != 116;
		boolean flagNormal = !anyFlag();
		boolean card0NotVisible = !cards[0].visible;
		boolean boardNotVisible = !board.visible;

		// Returns true when the screen is hidden, when card 0 and the board are both hidden, or
		// when the board is away from 116 with no slot running.
		return notVisible || (card0NotVisible && boardNotVisible) || (boardOther && flagNormal);
	}

	public final boolean anyFlag() {
		SlotManager manager = ModeController.slots();
		// Slots 7 to 10 are the card and board animations that bindFlags, bindSlots, bindCounters
		// and bindTargets bind.
		return manager.isActive(7) || manager.isActive(8) || manager.isActive(9) || manager.isActive(10);
	}

	// 返回选中卡片的下标，没有则为 5
	public final int selectedIndex() {
		// The lowest index with a shown overlay wins when more than one is shown.
		for (int i = 0; i < 3; i++) {
			if (cards[i].isOverlayShown()) {
				return i;
			}
		}
		return 5;
	}

	public static boolean allowsInput() {
		return true;
	}

	public final void setCardsVisible(boolean shown) {
		for (int i = 0; i < 3; i++) {
			cards[i].setVisible(shown);
		}
	}

	public final void releaseAll() {
		// Widgets are detached before they are released, and the board's items are cleared before
		// the board leaves this screen.
		okButton.setParent(null);
		cancelButton.setParent(null);
		panel.setParent(null);
		layout.setOwner(null);
		board.clearItems();
		board.setParent(null);
		viewport.setParent(null);
		viewport.release();
		for (int i = 0; i < 3; i++) {
			GameScreen2 card = cards[i];
			card.release();
			card.setParent(null);
		}
		scrollBar.release();
		scrollBar.setParent(null);
	}

	public void setScroll(boolean flag) {
		applyScroll(flag);
	}

	public static void playClick() {
		ModeController.slots().play(9, ModeController.openCurve(), true);
	}

	public static void updateStatus() {
		// The font lookup's result is discarded, so only its side effects, if any, matter.
		Util.levelFont(ModeController.currentUnit().currentState().level);
	}

	public final void loadState() {
		Unit unit = ModeController.currentUnit();
		EncoderState state = unit.currentState();
		Scoreboard scoreboard = ModeController.scoreboard();

		int level = state.level;
		setPage(unit.page());
		// A score is recorded only when the state is both finished and marked as a new record.
		if (state.finished && state.newRecord) {
			scoreboard.record(state, level);
		}

		// Level 6 leaves the cards and board as they are. It is the same level that resolveSlot
		// and showResult use for result screens.
		if (state.level != 6) {
			populate(state);
		}

		int selectedCard = state.selectedCard;
		if (selectedCard != 5) {
			selectSlot(selectedCard, state);
		}
	}

	public final void bindAll() {
		// Each bind step attaches resource movables to widgets and binds one SlotManager slot, so
		// okButton, cancelButton and the cards must exist first.
		bindTop();
		bindBoard();
		bindSlots();
		bindFlags();
		bindTargets();
		bindCounters();
	}

	public final void showResult(int result) {
		board.setMode(6);
		TableSprite panel = this.panel;
		// Only result 1 shows the panel, at index 6. The title text is entry 179+result, so result
		// 3 reads entry 182.
		if (result == 1) {
			panel.setIndex(6);
			panel.setVisible(true);
		} else {
			panel.setVisible(false);
		}

		board.setTitle(Util.text(Util.openReader(147474).read(179 + result)));
	}

	public final void showPanel(int level) {
		board.setMode(level);
		panel.setIndex(level);
		panel.setVisible(true);

		board.setTitle(Util.levelName(level));
	}

	public final void initBoard() {
		layout.init(ModeController.axisOf(1), 1, 46, 1500, 42);

		BattleSprite board = this.board;
		board.setScrollable(false);
		// Slot 3 is written back with its own value.
		board.setSlot(3, board.getSlot(3));
		// y 116 is the resting position that isPanelSettled and needsRefresh test.
		board.placeAt((short) 30, (short) 116, (short) 420, (short) 228, 0);
		board.setVisible(true);

		ContainerNode element = board.getHeader();
		element.unbounded = true;
		board.setParent(this);

		SpriteLayer viewport = this.viewport;
		// The viewport takes the header's size and is linked to it before being parented inside
		// it.
		viewport.setTiling(false, false, (short) 0, (short) 42);
		viewport.unbounded = true;
		viewport.resize(element.width, element.height);
		Util.link(element, viewport);
		viewport.setParent(element);
	}

	public final void initPanel() {
		// The panel hangs from the board's overlay, so initBoard must run first.
		panel = Util.panel(resources, 85);
		panel.setParent(board.getOverlay());
	}

	public final void initCards() {
		ObjectReader reader = resources;
		Hint hint1 = ModeController.getHint(reader, 66);
		Hint hint2 = ModeController.getHint(reader, 67);
		Hint hint3 = ModeController.getHint(reader, 76);

		// Cards are laid out 98 apart from y 356, so card 2 lands at 552, the position isPanelSettled
		// expects.
		for (int i = 2; i >= 0; i--) {
			// Each card takes its level from CARD_LEVELS by index and starts with the level-0
			// font.
			cards[i].level = Util.CARD_LEVELS[i];
			cards[i].setBounds((short) 60, (short) (356 + i * 98), (short) 361, (short) 92);
			cards[i].init(361, 92, 32, 2000, ModeController.axisOf(0), hint1, hint2, hint3, i, Util.defaultStyle(),
					Util.levelFont(0));
		}
	}

	public final void initScroll() {
		ObjectReader reader = resources;
		Hint mainHint = ModeController.getHint(reader, 83);
		Hint hspreadHint = ModeController.getHint(reader, 84);

		// The slider is parented to the board at 343,8, so it moves with the board.
		Menu slider = new Menu(mainHint, hspreadHint);
		scrollBar = slider;
		slider.setBounds((short) 343, (short) 8, (short) 45, (short) 45);
		slider.setParent(board);
	}

	public void applyScroll(boolean flag) {
		int height = 0;
		if (flag) {
			height = 77;
		}

		board.setSlot(5, (short) height);
	}

	public final void placeBoard(boolean atStrip) {
		// True puts the strip at 714, the position isAtStrip tests. False puts it at 772.
		int y = atStrip ? 714 : 772;
		board.setBounds((short) 30, (short) y, (short) 420, (short) 60);

		setCardsVisible(false);
	}

	public final void bindTop() {
		ObjectReader reader = resources;
		SlotManager slotManager = ModeController.slots();

		// Movables 100 and 99 both drive the ok button, and 103 drives card 0.
		ModeController.getMovable(reader, 100).attach(okButton);
		ModeController.getMovable(reader, 99).attach(okButton);
		slotManager.bind(reader, 12, 97);
		slotManager.bind(reader, 13, 101);
		ModeController.getMovable(reader, 103).attach(cards[0]);
	}

	public final void bindBoard() {
		ObjectReader reader = resources;
		ModeController.getMovable(reader, 88).attach(board);
		ModeController.slots().bind(reader, 11, 86);
	}

	public final void bindSlots() {
		ObjectReader reader = resources;

		// i/2 maps movables 108 to 113 onto cards 2,2,1,1,0,0.
		for (int i = 0; i < 6; i++) {
			ModeController.getMovable(reader, 108 + i).attach(cards[2 - i / 2]);
		}

		ModeController.slots().bind(reader, 8, 91);
	}

	public final void bindFlags() {
		ObjectReader reader = resources;

		for (int i = 0; i < 2; i++) {
			ModeController.getMovable(reader, 105 + i).attach(board);
		}

		ModeController.slots().bind(reader, 7, 89);
	}

	public final void bindTargets() {
		ObjectReader reader = resources;

		// Movables 118, 119 and 120 map onto cards 2, 1 and 0.
		for (int i = 0; i < 3; i++) {
			ModeController.getMovable(reader, 118 + i).attach(cards[2 - i / 1]);
		}

		ModeController.slots().bind(reader, 10, 95);
	}

	public final void bindCounters() {
		ObjectReader reader = resources;

		for (int i = 0; i < 2; i++) {
			ModeController.getMovable(reader, 115 + i).attach(board);
		}

		ModeController.slots().bind(reader, 9, 93);
	}

	// ---- 构造器 ----
	public GameScreen3() {
		// The init calls run in this order because the panel needs the board's overlay and the
		// slider needs the board. The buttons must exist before bindAll, and loadState comes last
		// because populate uses the cards, panel and layout.
		board = new BattleSprite(0);
		layout = new Rider();
		viewport = new SpriteLayer();

		this.unbounded = true;

		this.setBounds((short) 0, (short) 0, (short) 480, (short) 772);

		ObjectReader objectReader = Util.openReader(147474);
		this.resources = objectReader;

		this.initCards();
		this.initBoard();
		this.initPanel();
		this.initScroll();

		this.okButton = ModeController.button(objectReader, 74);
		this.cancelButton = ModeController.button(objectReader, 75);

		// The buttons start detached and are attached later by switchTo or showMarker.
		this.detachButtons();
		this.bindAll();
		this.loadState();
	}
}
