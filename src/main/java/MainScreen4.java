/**
 * The two-choice prompt of the game view (147474 object 210: a container whose children 0 and 1
 * are the two choices). It is confirmed when it is closed after being shown; choice() is the
 * choice that was selected then.
 */
public final class MainScreen4 extends ContainerNode {
    public int selected;

    public boolean confirmed;

    public MainScreen4() {
        ContainerNode node = MainGame.readNode(Util.openReader(147474), 210);
        setBounds(node.posX, node.posY, node.width, node.height);
        // The container takes over the node's place and size, so the node moves to the container's
        // origin.
        node.setPosition((short) 0, (short) 0);
        node.setParent(this);
    }

    public final int choice() {
        return selected;
    }

    public final boolean isConfirmed() {
        return confirmed;
    }

    public final void show(boolean shown) {
        if (shown) {
            // Each showing starts unconfirmed, with choice 0 checked.
            confirmed = false;
            select(0);
        } else if (visible) {
            confirmed = true;
        }
        setVisible(shown);
    }

    public final void reset() {
        confirmed = false;
        selected = 0;
        ((ContainerNode) childAt(0)).setParent(null);
    }

    // A press on a choice selects it; its release or its switch's selection confirms it.
    public final boolean handleEvent(Widget source, int type, int info) {
        // A hidden prompt takes no events, so its choice cannot change while it is closed.
        if (!visible) {
            return false;
        }
        ContainerNode choices = childAt(0);
        for (int i = 0; i < 2; i++) {
            if (source == choices.childAt(i)) {
                select(i);
                // Closing through show(false) is what sets confirmed. Other event types only
                // select.
                if (type == -117 || type == -125) {
                    show(false);
                }
                return true;
            }
        }
        return super.handleEvent(source, type, info);
    }

    private void select(int index) {
        selected = index;
        ContainerNode choices = childAt(0);
        for (int i = 0; i < 2; i++) {
            ((Switch) choices.childAt(i)).setChecked(i == index);
        }
    }
}
