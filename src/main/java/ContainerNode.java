import java.util.Vector;

/**
 * A widget that holds children. Children are painted in order, so the last one is on top; their
 * positions are relative to this node's content origin (posX - scrollX, posY - scrollY).
 */
public class ContainerNode extends SceneBase {
    public Vector children = new Vector(4, 4);
    public int scrollX;
    public int scrollY;
    // Takes input only while enabled.
    public boolean enabled = true;
    // Children are not confined to this node's box.
    public boolean unbounded;
    public boolean clipChildren;
    public byte kind;
    public int style;
    public int anchor;
    public short spacingX;
    public short spacingY;
    public int depth;
    public Controller driver;
    // The widget that keys go to first.
    public Widget focus;

    /**
     * Reads the container body: the widget body, the enabled flag, kind, style and the children,
     * which are attached in the order read.
     */
    public void readState(ObjectReader r) {
        super.readState(r);
        enabled = r.readFlag();
        // The kind byte is also the node's id (GameScreen looks its items up by id).
        id = kind = r.readByte();
        style = r.readShort();
        for (int n = r.readShort(), i = 0; i < n; i++) {
            Widget child = (Widget) r.readValue((byte) -57, true, false);
            // A null value adds no child.
            if (child != null) {
                child.setParent(this);
            }
        }
    }

    public final void addChild(Widget child, int index) {
        children.insertElementAt(child, index);
    }

    public final void removeChild(Widget child) {
        children.removeElement(child);
    }

    public final <T extends Widget> T childAt(int index) {
        return (T) children.elementAt(index);
    }

    public Widget getChild(int index) {
        return childAt(index);
    }

    public final short countChildren() {
        return (short) children.size();
    }

    // Detaches every child.
    public final void clearItems() {
        // The count is taken once, and each pass detaches whatever child is first.
        for (int i = countChildren(); i > 0; --i) {
            childAt(0).setParent(null);
        }
    }

    // Takes the place right after the sibling in the sibling's parent.
    public final void attachAfter(Widget sibling) {
        ContainerNode p = sibling.parent;
        // Detaching first means the sibling's index is found without this node in the list, even
        // when both shared a parent.
        setParent(null);
        parent = p;
        p.addChild(this, p.children.indexOf(sibling) + 1);
        invalidate();
    }

    // Puts this node behind everything else in the item; null only detaches.
    public final void bind(ContainerNode item) {
        setParent(item);
        lower();
    }

    public final void moveBefore(Widget child, Widget sibling) {
        // The child is removed before the index lookup, so the index is right on either side. The
        // sibling must be a child here, because indexOf gives -1 otherwise.
        removeChild(child);
        addChild(child, children.indexOf(sibling));
        child.invalidate();
    }

    public final void moveAfter(Widget child, Widget sibling) {
        removeChild(child);
        // With a sibling that is not a child, -1 + 1 puts the child first.
        addChild(child, children.indexOf(sibling) + 1);
        child.invalidate();
    }

    // True when the widget is this node or lies inside it.
    public final boolean isInChain(Widget w) {
        for (; w != null; w = w.parent) {
            if (w == this) {
                return true;
            }
        }
        return false;
    }

    // Moves by the given amount.
    public void move(short dx, short dy) {
        // The sum is cast to short, so positions wrap past 32767.
        setPosition((short) (posX + dx), (short) (posY + dy));
    }

    public final void setDriver(Controller c) {
        driver = c;
    }

    public final short[] getPosArray() {
        return MainGame.toPoint(posX, posY);
    }

    // Entry of the painter: the root paints itself and everything below it.
    public void paint(ClipRegion clip) {
        if (visible) {
            layout(clip);
        }
    }

    // Paints the visible children with the origin moved to this node's content (a board view's
    // content at minus its position).
    public void layout(ClipRegion clip) {
        boolean view = isBoardView();
        // Subtracting the scroll here is the inverse of findAt adding it back.
        short dx = (short) (view ? -posX : posX - scrollX);
        short dy = (short) (view ? -posY : posY - scrollY);
        clip.translate(dx, dy);
        for (int i = 0; i < countChildren(); i++) {
            Widget child = childAt(i);
            if (child.visible) {
                child.layout(clip);
            }
        }
        // The translation is undone so that later siblings paint in the parent's coordinates.
        clip.translate((short) -dx, (short) -dy);
    }

    // Lays the children out again and repaints.
    public void layout() {
        relayoutChildren();
        invalidate();
    }

    public final void relayoutChildren() {
        for (int i = countChildren() - 1; i >= 0; i--) {
            Widget child = childAt(i);
            if (child instanceof ContainerNode) {
                ((ContainerNode) child).layout();
            }
        }
    }

    public final void invalidateLayout() {
        invalidate();
    }

    public void onChanged() {
        onSizeChange(width, height);
    }

    public void onSizeChange(int w, int h) {
        layout();
    }

    public final void setStyle(int s) {
        style = s;
        invalidate();
    }

    public final void setSpacing(short x, short y) {
        spacingX = x;
        spacingY = y;
        layout();
    }

    // Scrolls the content so that (x, y) is at the node's origin.
    public final void setOffsets(short x, short y) {
        scrollX = x;
        scrollY = y;
        invalidate();
    }

    // A node that does not scroll shows its content from the origin.
    public final void setScrollable(boolean on) {
        // Turning scrolling on keeps the current offsets.
        if (!on) {
            scrollX = 0;
            scrollY = 0;
            invalidate();
        }
    }

    // Shows and enables, or hides and disables.
    public void setActive(boolean on) {
        // enabled is set before the base class shows or hides the node.
        enabled = on;
        super.setActive(on);
    }

    public void deactivate(boolean on) {
        setActive(!on);
    }

    // Pauses or resumes everything below.
    public void setPaused(boolean paused) {
        for (int i = countChildren() - 1; i >= 0; i--) {
            childAt(i).setPaused(paused);
        }
    }

    public final boolean hasFocus() {
        return focus != null;
    }

    public final void setFocus(Widget w, boolean repaint) {
        Widget old = focus;
        focus = w;
        // Both the old and the new focus are invalidated, so the old highlight is cleared.
        if (repaint) {
            if (old != null) {
                old.invalidate();
            }
            if (w != null) {
                w.invalidate();
            }
        }
    }

    /**
     * The downward pass: the focused widget gets the event first, then the visible children from
     * the top one down; a disabled node takes nothing.
     */
    public boolean handleEvent(Widget source, int type, int info) {
        if (!enabled) {
            return false;
        }
        // The focused widget is asked even when it is hidden.
        if (focus != null && focus.dispatchEvent(source, type, info)) {
            return true;
        }
        // The top child is asked first, the reverse of paint order, so the widget drawn on top
        // answers first.
        for (int i = countChildren() - 1; i >= 0; i--) {
            Widget child = childAt(i);
            if (child.visible && child.handleEvent(source, type, info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The deepest visible widget under the point (in the parent's coordinates) or null; a disabled
     * node is passed over, but its children can still be hit.
     */
    public Widget findAt(short x, short y) {
        // An unbounded node skips its own box test, so children drawn outside the box can still be
        // hit.
        if (!visible || !unbounded && !containsPoint(x, y)) {
            return null;
        }
        // The point is moved into content coordinates, undoing layout's offset of posX - scrollX.
        short cx = (short) (x - posX + scrollX);
        short cy = (short) (y - posY + scrollY);
        for (int i = countChildren() - 1; i >= 0; i--) {
            Widget hit = childAt(i).findAt(cx, cy);
            if (hit != null) {
                return hit;
            }
        }
        // The node itself counts as a hit only inside its box and only when enabled.
        return enabled && containsPoint(x, y) ? this : null;
    }

    // Leaves the tree and lets go of what it holds.
    public void close() {
        // The node is detached before its contents are disposed.
        setParent(null);
        dispose();
    }

    public void release() {
        clearItems();
    }

    public void unload() {
        dispose();
    }

    public void update() {
        refresh();
    }
}
