/**
 * flags bit 1 is cycling, which skips inactive items; bit 2 is wrapping; bit 4 is sticky, which
 * fires the action on click. The default value 1 means cycling only.
 */
public final class ListMenu extends Controller {
    public int selectedIndex = -1;
    public byte flags = 1;
    public int savedIndex = -1;

    private boolean isWrapping() {
        return (this.flags & 2) != 0;
    }

    private boolean isCycling() {
        return (this.flags & 1) != 0;
    }

    private boolean isSticky() {
        return (this.flags & 4) != 0;
    }

    // Selects the first item whose hot key matches the key, skipping inactive
    // items when cycling; returns true if one was found
    public final boolean selectItemByKey(int command, int key) {
        boolean cycling = this.isCycling();
        for (int i = 0; i < itemCount; i++) {
            Switch item = (Switch) this.items[i];
            if ((!item.active && cycling) || key != item.hotKey) {
                continue;
            }
            this.select(i, true, true, true);
            // Command -121 clears the held state. Any other command sets it.
            item.setHeldChecked(command != -121);
            return true;
        }
        return false;
    }

    // Core selection; notifyAction fires the item's action, and the new
    // selection is remembered as the saved index
    private void select(int index, boolean notifyAction, boolean setActive, boolean focus) {
        int old = this.selectedIndex;
        this.selectedIndex = index;
        // The previous item is unpressed only when it is a valid index that differs from the new
        // one.
        if (old >= 0 && old != index && old < this.itemCount) {
            ((Switch) this.items[old]).setPressed(false);
        }
        Switch item = (Switch) this.items[index];
        this.focusManager.setFocus(item, false);
        item.updateInput(true, setActive, focus);
        this.updateFocus();
        if (notifyAction) {
            item.fireAction();
        }
        this.savedIndex = this.selectedIndex;
    }

    // Enables the next/previous buttons depending on whether an active item
    // lies beyond the selection
    public final void updateFocus() {
        if (this.nextButton != null) {
            if (!this.isWrapping()) {
                int current = this.selectedIndex;
                int lastIndex = this.itemCount - 1;

                // Scan from the top for the first active item (prev candidate)
                // and from the bottom for the last active item (next candidate)
                int prev = -1;
                int next = -1;

                for (int i = 0; i < this.itemCount; i++) {
                    if (prev == -1 && ((Switch) this.items[i]).active) {
                        prev = i;
                    }
                    if (next == -1 && ((Switch) this.items[lastIndex - i]).active) {
                        next = lastIndex - i;
                    }
                    // The loop stops only when both prev and next are -1 (their OR is -1).
                    // Otherwise it keeps scanning, and later hits cannot overwrite the values
                    // already found.
                    if ((prev | next) != -1) {
                        break;
                    }
                }

                this.nextButton.setSwitchActive(current < next);
                this.prevButton.setSwitchActive(current > prev);
            } else {
                this.nextButton.setSwitchActive(true);
                this.prevButton.setSwitchActive(true);
            }
        }
    }

    // Drops the selection and unpresses the selected item
    public final void resetSelection() {
        if (this.selectedIndex >= 0) {
            ((Switch) this.items[this.selectedIndex]).setPressed(false);
        }
        this.selectedIndex = -1;
    }

    // Selects the item at the index without firing its action
    public final void jumpTo(int index) {
        this.selectIndex(index, false);
    }

    // On command -124, selects the item containing the widget before passing
    // the command on
    public final boolean handleCommand(Widget m, int command, int key) {
        if (-124 == command) {
            for (int i = 0; i < this.itemCount; i++) {
                if (this.getItem(i).isInChain(m)) {
                    this.selectIndex(i, this.isSticky());
                    this.dispatchEvent(this, -106, key);
                    break;
                }
            }
        }
        // An arrow press moves the selection: up (1) and left (3) back, down (2) and right (4) on.
        if (-121 == command && key >= 1 && key <= 4) {
            this.moveFocus(key % 2 == 0 ? 1 : -1);
            return true;
        }

        return super.handleCommand(m, command, key);
    }

    // Selects the item and marks it focused; fires its action if notifyAction is true
    private void selectWithOptions(int index, boolean notifyAction, boolean setActive) {
        this.select(index, notifyAction, setActive, true);
    }

    // Moves the selection by delta; with notifyAction set, selects the new
    // item and fires its action
    public final void moveSelection(int delta, boolean notifyAction) {
        int old = this.selectedIndex;
        int index = old;
        int count = this.itemCount;
        boolean wrapping = this.isWrapping();
        boolean cycling = this.isCycling();

        // Without wrapping, stepping past either end undoes the step. If that fallback item is
        // inactive while cycling, the old selection is kept.
        do {
            index += delta;
            int unwrapped = index;
            if (index < 0) {
                index = count - 1;
            }
            if (index >= count) {
                index = 0;
            }
            if (wrapping) {
                if (index == old) {
                    break;
                }
            } else if (index != unwrapped) {
                index = unwrapped - delta;
                if (cycling && !((Switch) this.items[index]).active) {
                    index = this.selectedIndex;
                }
                break;
            }
        } while (cycling && !((Switch) this.items[index]).active);

        if (notifyAction) {
            // savedIndex is restored first, so select unpresses the last item that was committed
            // rather than a transient one.
            if (this.savedIndex != this.selectedIndex) {
                this.selectedIndex = this.savedIndex;
            }
            this.select(index, true, true, false);
        } else {
            this.selectedIndex = index;
        }
    }

    // Returns the selected item's selection, or this if nothing is selected
    public final Widget getSelectedItem() {
        return this.selectedIndex == -1 ? this : this.childAt(this.selectedIndex).getSelectedItem();
    }

    public final Switch getItem(int index) {
        return (Switch) super.itemAt(index);
    }

    public final void setWrapping(boolean wrap) {
        if (wrap) {
            this.flags = (byte) (this.flags | 2);
            return;
        }
        this.flags = (byte) (this.flags & -3);
    }

    // Selects the item at the index, optionally firing its action
    public final void selectIndex(int index, boolean notifyAction) {
        this.selectWithOptions(index, notifyAction, false);
    }

    public final void moveFocus(int delta) {
        this.moveSelection(delta, true);
    }

    // Reads instance data from the reader
    public final void readState(ObjectReader reader) {
        super.readState(reader);
        int index = 0;

        // index starts at 0, so a saved -1 still skips the jump. The else branch writes
        // selectedIndex directly without jumping.
        if (ObjectReader.alwaysTrue()) {
            index = reader.readInt();
        } else {
            this.selectedIndex = reader.readInt();
        }

        this.flags = reader.readByte();
        if (ObjectReader.alwaysTrue() && index >= 0) {
            this.jumpTo(index);
        }
    }

    // Sets the number of items in the menu
    public final void setItemCount(int count) {
        this.itemCount = count;
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    public ListMenu() {
        this.autoFocus = false;
    }
}
