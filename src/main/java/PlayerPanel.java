/**
 * Builds a column of player rows from the resource loaded under 172053 and marks the selected one.
 * The constructor reads one row node per player of the current unit from object 0x39 onward,
 * places them under a root node ending at x 480, sets each row's category cells through updateRow,
 * and selects the unit's cursor row. selectRow and restoreRows shift the same rows by the same
 * amount in opposite directions, and attachListeners detaches the rows stored here.
 */
public final class PlayerPanel extends MenuDialog {
    // Number of player rows
    public int itemCount;

    // Index of currently-selected row (-1 = none yet)
    public int selected;

    // Per-row nodes
    public ContainerNode[] rows;

    public PlayerPanel() {
        // Sized for the maximum player count; only the first itemCount entries are filled.
        this.rows = new ContainerNode[Unit.MAX_PLAYERS];
        this.selected = -1;

        this.itemCount = ModeController.currentUnit().getCount();

        ObjectReader reader = MainGame.loadReader(172053);
        Unit unit = ModeController.currentUnit();
        int count = this.itemCount;
        int lastIdx = count - 1;
        ContainerNode root = PlayerPanel.createRoot();
        root.setParent(this);

        for (int i = 0; i < count; i++) {
            // Row nodes sit at consecutive object indices, so player i uses object 0x39 + i.
            int slot = 0x39 + i;
            ContainerNode entry = ModeController.findContainer(reader.getObject(slot));
            this.setRow(i, entry);
            entry.setParent(root);
            // Rows are 40 wide with 2 between them and end at 480 (0x1E0). Example with count 3: x
            // is 480 - 120 - 4 = 356, then 398, then 440.
            entry.setPosition(
                    (short)(0x1E0 - (count - i) * 0x28 - (lastIdx - i) * 2),
                    (short)0
            );

            PlayerStats stats = unit.getItem(i);
            // Rows whose player can act get the text from object 0x41.
            if (stats.canAct()) {
                PlayerPanel.textAt(i).assignText(ModeController.getText(reader, 0x41));
            }
            this.updateRow(stats, i);
        }

        // Highlight the current row
        this.selectRow(unit.getCursor());

        // Loads slot 27 from object 0x47 of the same resource.
        this.bindSlots();
    }

    // Detach every row, then chain to the base class.
    public final void attachListeners() {
        for (int idx = this.itemCount - 1; idx >= 0; idx--) {
            rowAt(idx).setParent((ContainerNode) null);
        }
        super.attachListeners();
    }

    // Shifts rows up to the selected one left and shows only its text
    public final void selectRow(int newSel) {
        // Undoing the previous shift first keeps offsets from piling up across calls.
        int old = this.selected;
        if (old != -1) {
            this.restoreRows(old);
        }
        this.selected = newSel;
        // Example: newSel 1 moves rows 0 and 1 left by 26 (0x1A); with -1 no row moves.
        for (int i = 0; i <= newSel; i++) {
            Widget cell = this.rowAt(i);
            cell.setPosition((short)(cell.posX - 0x1A), cell.posY);
        }
        // Every text block up to the maximum player count is hidden except the selected one; -1
        // hides all of them.
        for (int i = 0; i < Unit.MAX_PLAYERS; i++) {
            Widget t = PlayerPanel.textAt(i);
            t.setVisible(i == newSel);
        }
    }

    private void bindSlots() {
        ObjectReader reader = MainGame.loadReader(172053);
        ModeController.slots().loadSlot(reader, 27, 0x47);
    }

    private static ContainerNode createRoot() {
        return MainGame.readNode(MainGame.loadReader(172053), 0x46);
    }

    // Writes the value for the current or default mode into slot 27
    public final void refreshValue(boolean hasEnabler) {
        int mode;
        if (hasEnabler) {
            mode = ModeController.currentMode();
        } else {
            mode = MainGame.defaultMode();
        }
        int value = ModeController.slotFor(mode);

        SlotManager slots = ModeController.slots();
        boolean hasPending = slots.hasPending(27);
        // A slot with a pending value is set through the static setter; otherwise setSlot writes
        // it with true.
        if (hasPending) {
            SlotManager.setSlotValue(27, value);
        } else {
            slots.setSlot(27, value, true);
        }
    }

    private void restoreRows(int throughIdx) {
        for (int i = 0; i <= throughIdx; i++) {
            Widget cell = this.rowAt(i);
            cell.setPosition((short)(cell.posX + 0x1A), cell.posY);
        }
    }

    private void setRow(int idx, ContainerNode row) {
        this.rows[idx] = row;
    }

    private ContainerNode rowAt(int i) {
        return this.rows[i];
    }

    private static TextBlock textAt(int i) {
        return MainGame.readText(MainGame.loadReader(172053), 0x42 + i);
    }

    public final void updateRow(PlayerStats st, int idx) {
        for (int j = 0; j < Unit.CATEGORIES; j++) {
            // Category j is shown by the row's child 3 + j, visible only when that category is
            // set.
            Widget cell = rowAt(idx).childAt(3 + j);
            cell.setVisible(st.isSet(j));
        }
    }
}
