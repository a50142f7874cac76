/**
 * A container that keeps a list of items and the focus among them. Events that bubble up from
 * its widgets reach it through handleCommand.
 */
public class Controller extends ContainerNode {
    public Widget[] items = new Widget[0];
    public int itemCount;
    // Item count that relayout applies.
    public int itemTotal;
    public Switch nextButton;
    public Switch prevButton;
    public ContainerNode primaryList;
    public ContainerNode secondaryList;
    public ContainerNode focusManager = this;
    // Focus goes to the first item when the state is read.
    public boolean autoFocus = true;
    // The node that the controller drives: a player, or the sprite attached in its place.
    public ContainerNode owner;

    /**
     * Reads the controller body: the container body, the items, the next and previous buttons
     * and the two lists.
     */
    public void readState(ObjectReader r) {
        super.readState(r);
        // Both counts start at the stored count; itemTotal may later differ until relayout copies
        // it back.
        itemCount = itemTotal = r.readShort();
        // The array is exactly itemCount long, so setItem has to grow it for any index past the
        // items read here.
        items = new Widget[itemCount];
        for (int i = 0; i < itemCount; i++) {
            // Each item is read as a plain widget body, type -57, which newWidget turns into a
            // Widget.
            items[i] = (Widget) r.readValue((byte) -57, true, false);
        }
        nextButton = (Switch) r.readValue((byte) 13, true, false);
        prevButton = (Switch) r.readValue((byte) 13, true, false);
        primaryList = (ContainerNode) r.readValue((byte) 10, true, false);
        secondaryList = (ContainerNode) r.readValue((byte) 10, true, false);
        // The primary list is the content this controller drives (AttachedSprite takes it over).
        if (primaryList != null) {
            primaryList.setDriver(this);
        }
        // An empty list leaves the focus as it was; only a list with items moves it to item 0.
        if (autoFocus && itemCount > 0) {
            // focusManager is this controller unless something else was set before reading.
            focusManager.setFocus(items[0], false);
        }
    }

    public final <T extends Widget> T itemAt(int index) {
        return (T) items[index];
    }

    // Stores the item at the index, growing the list to itemTotal when needed.
    public final void setItem(int index, Widget item) {
        if (index >= items.length) {
            // Growing straight to itemTotal lets a run of setItem calls copy only once. For
            // example, itemTotal 8 and index 3 on a 2-long array gives 8 places.
            Widget[] grown = new Widget[Math.max(index + 1, itemTotal)];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
        }
        items[index] = item;
    }

    public final void relayout() {
        itemCount = itemTotal;
        layout();
    }

    public final boolean routeEvent(Widget source, int type, int info) {
        return handleCommand(source, type, info);
    }

    // A plain controller takes no command itself.
    public boolean handleCommand(Widget source, int type, int info) {
        return false;
    }

    // The downward pass: the focused item and the children first, then the controller's own
    // commands, so a list whose items hold no focus still takes its keys.
    public boolean handleEvent(Widget source, int type, int info) {
        return super.handleEvent(source, type, info) || handleCommand(source, type, info);
    }

    // A touch on one of this controller's widgets goes to its command handling.
    public final boolean handleTouch(Widget w, int type, int info) {
        // A touch from a widget outside this controller's chain never reaches handleCommand, since
        // && stops at the first false.
        return isInChain(w) && handleCommand(w, type, info);
    }
}
