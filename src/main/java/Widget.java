/**
 * A node of the scene tree: a box at posX, posY in its parent's content coordinates that paints
 * itself and takes events. It is also a Listener2, so a node can follow a Movable through
 * handleCommand and tick while registered.
 */
public class Widget extends Listener2 {
    public ContainerNode parent;
    public short posX;
    public short posY;
    public short width;
    public short height;
    public boolean visible = true;

    // Reads the widget body: position, size and visibility.
    public void readState(ObjectReader r) {
        posX = r.readShort();
        posY = r.readShort();
        width = r.readShort();
        height = r.readShort();
        visible = r.readFlag();
    }

    // Draws the widget's own look at posX, posY; a plain widget has none.
    public void paint(ClipRegion clip) {
    }

    // A board view (a child of MainScreen2) sits at the view's corner in board coordinates and
    // holds its content at minus it, as MapView.layout draws its cells.
    public final boolean isBoardView() {
        return parent instanceof MainScreen2;
    }

    // Paints the widget in its parent's coordinates; containers add their children.
    public void layout(ClipRegion clip) {
        paint(clip);
    }

    /**
     * Detaches from the old parent and appends to the new one as its last (topmost) child; null
     * only detaches. Both places are repainted.
     */
    public void setParent(ContainerNode p) {
        if (parent != null) {
            // Repainted while still in the old parent, so the old screen area is the one marked.
            invalidate();
            parent.removeChild(this);
        }
        parent = p;
        if (p != null) {
            // Added at the end, which paints last and so on top.
            p.addChild(this, p.countChildren());
            // Repainted after joining, so the area is taken in the new parent's coordinates.
            invalidate();
        }
    }

    // Marks the widget's area on screen for repaint.
    public final void invalidate() {
        Engine.getPainter().clipToWidget(this);
    }

    public void refresh() {
        invalidate();
    }

    // A Movable this widget follows (a slot's timeline plays it): the widget is shown where it
    // points (Tile keeps its own command 1, Sprite 106, Stage 105). A slot's arrival (SlotManager's
    // listener) comes with no Movable.
    public void handleCommand(int id, boolean changed, Movable source) {
        if (changed && source != null) {
            setPosition(source.getX(), source.getY());
            setVisible(true);
        }
    }

    /**
     * The one place where position and size change: the old and the new area are repainted, and
     * onChanged runs when a shown widget changed size (a hidden one is laid out by its owner).
     */
    public void setBounds(short x, short y, short w, short h) {
        // Compared before the fields change. setPosition passes the same size, so it never
        // triggers onChanged.
        boolean sized = w != width || h != height;
        // Both the old and the new area are marked; a move needs both or the old spot keeps a
        // stale image.
        invalidate();
        posX = x;
        posY = y;
        width = w;
        height = h;
        invalidate();
        // A hidden widget does not run onChanged.
        if (sized && visible) {
            onChanged();
        }
    }

    public void setPosition(short x, short y) {
        setBounds(x, y, width, height);
    }

    public void resize(short w, short h) {
        setBounds(posX, posY, w, h);
    }

    public void setSize(short w, short h) {
        setBounds(posX, posY, w, h);
    }

    public void setSize(short[] dims) {
        setSize((short) MainGame.widthOf(dims), (short) Engine.heightOf(dims));
    }

    // Called after the size changed.
    public void onChanged() {
    }

    public void setVisible(boolean v) {
        // An unchanged flag causes no repaint.
        if (v != visible) {
            visible = v;
            invalidate();
        }
    }

    public void setActive(boolean on) {
        setVisible(on);
    }

    // A plain widget runs nothing that could pause.
    public void setPaused(boolean paused) {
    }

    // Stops the widget's ticking once it is no longer used.
    public void dispose() {
        unregister();
    }

    public final short getScreenX() {
        short x = posX;
        for (ContainerNode p = parent; p != null; p = p.parent) {
            // Each parent adds its position minus its scroll. A widget at 10 in a parent at 50
            // scrolled by 20 gives 40. The compound assignment narrows to short, so large sums
            // wrap.
            x += p.posX - p.scrollX;
        }
        return x;
    }

    public final short getScreenY() {
        short y = posY;
        for (ContainerNode p = parent; p != null; p = p.parent) {
            y += p.posY - p.scrollY;
        }
        return y;
    }

    // Hit test in the parent's coordinates.
    public boolean containsPoint(short x, short y) {
        // The right and bottom edges are excluded, so a widget of zero width or height contains no
        // point.
        return x >= posX && y >= posY && x < posX + width && y < posY + height;
    }

    // The widget under the point (in the parent's coordinates) or null.
    public Widget findAt(short x, short y) {
        // A hidden widget is never hit.
        return visible && containsPoint(x, y) ? this : null;
    }

    // A widget's own reaction to an event; true when it took it.
    public boolean routeEvent(Widget source, int type, int info) {
        return false;
    }

    // The downward pass of an event; a plain widget has nothing below it.
    public boolean handleEvent(Widget source, int type, int info) {
        return false;
    }

    // Offers the event to this widget and then to each parent until one takes it.
    public boolean dispatchEvent(Widget source, int type, int info) {
        // The event bubbles up through routeEvent only; handleEvent is not called here.
        for (Widget w = this; w != null; w = w.parent) {
            if (w.routeEvent(source, type, info)) {
                return true;
            }
        }
        return false;
    }

    // The selection inside this widget; a plain widget is its own.
    public Widget getSelectedItem() {
        return this;
    }

    // True while one of the parents holds this widget as its focus.
    public final boolean isActive() {
        for (ContainerNode p = parent; p != null; p = p.parent) {
            if (p.focus == this) {
                return true;
            }
        }
        return false;
    }

    // Gives up the focus held by any parent.
    public void detach() {
        for (ContainerNode p = parent; p != null; p = p.parent) {
            if (p.focus == this) {
                // Every parent holding this widget as focus gives it up, not only the nearest.
                p.setFocus(null, true);
            }
        }
    }

    // Moves the widget to the back of its parent, so the others paint over it.
    public final void lower() {
        ContainerNode p = parent;
        // Nothing happens without a parent or when the widget is already at the back, so there is
        // no repaint then.
        if (p != null && p.childAt(0) != this) {
            p.removeChild(this);
            p.addChild(this, 0);
            invalidate();
        }
    }
}
