/**
 * Sizes and lays out a framed sprite around text content, and setupMode decides at each call which
 * parts exist and which are touched. Eight padding slots drive the layout: left, right, top and
 * bottom, then the overlay-text insets. Every setSlot re-runs layoutChildren, which fits header
 * inside the padding and stretches the optional overlay across the top. createItem applies
 * resource frames and, when active, builds overlay and overlayText, whose height is kept in
 * length; the sign of length is the open state, and only a positive length insets the content.
 * measure and arrange then size the sprite to its content and place the controller inside it.
 */
public class BattleSprite extends Sprite {
    public TextBlock panel;
    public Controller handler;
    public TextBlock overlayText;
    public byte setupMode;
    public ContainerNode header;
    public Sprite overlay;
    public short[] slots;
    public ObjectReader body;
    public short length;

    public BattleSprite(int mode) {
        super(0);
        // setupMode selects the behaviour of most methods below: 2 keeps only the slot padding, 1
        // adds the controller and stored font, any other value builds the text panel alone.
        setupMode = (byte) mode;
        if (mode == 2) {
            initSlots();
        } else if (mode != 1) {
            initFrame();
        } else {
            initAll();
        }
    }

    /**
     * Reads handler from body, so body must be assigned first, as initAll does just before calling
     * this.
     */
    public final void initData() {
        initRoot();
    }

    public final void setPanelFont(SoundPlayer font) {
        panel.setFont(font);
    }

    /**
     * Mode 1 also sets the font on the handler's first item; every other mode sets it on panel
     * alone.
     */
    public final void applyFont(SoundPlayer font) {
        if (setupMode != 1) {
            setPanelFont(font);
        } else {
            setPanelAndHandlerFont(font);
        }
    }

    /**
     * Mode 2 has no panel, so it only toggles overlayText; the other modes also show or hide
     * panel.
     */
    public final void setPlaying(boolean playing) {
        if (setupMode != 2) {
            updateAll(playing);
        } else {
            updatePanel(playing);
        }
    }

    /**
     * Open means a strictly positive length, so a zero length counts as closed.
     */
    public final boolean isOpen() {
        return isPositive();
    }

    public final void setPanelAndHandlerFont(SoundPlayer font) {
        setPanelFont(font);
        ((TextBlock) handler.itemAt(0)).setFont(font);
    }

    /**
     * Only mode 1 gives the controller the event first; the other modes go straight to the base
     * class.
     */
    public final boolean handleEvent(Widget source, int x, int y) {
        if (setupMode != 1) {
            return super.handleEvent(source, x, y);
        }
        return handleInput(source, x, y);
    }

    /**
     * Mode 2 only builds the frame and overlay; the timed path also pushes the top padding below
     * the overlay, sets the style font and moves panel under header, so it needs panel to exist.
     */
    public final void placeItem(short startX, short startY, short dx, short dy, int i, Object w, boolean flag) {
        if (setupMode != 2) {
            createItemTimed(startX, startY, dx, dy, i, w, flag);
        } else {
            createItem(startX, startY, dx, dy, i, w, flag);
        }
    }

    public final void setState(int index) {
        setMode(index);
    }

    public final void setOverlayShown(boolean shown) {
        setSelected(shown);
    }

    /**
     * Mode 2 loads frames only, the default mode adds the style font, and mode 1 also pushes the
     * index into the controller's state.
     */
    public final void refreshState(int index) {
        if (setupMode != 2) {
            if (setupMode != 1) {
                setLevelSlot(index);
            } else {
                syncSlot(index);
            }
        } else {
            loadSlot(index);
        }
    }

    /**
     * The flag is inverted: hiding passes false, which makes handler invisible.
     */
    public final void setHidden(boolean hidden) {
        setPaused(!hidden);
    }

    public final void setOpen(boolean open) {
        toggleOpen(open);
    }

    public final boolean isPositive() {
        return length > 0;
    }

    public final void detachParts() {
        refreshMode();
    }

    public final void updateSize() {
        resetState();
    }

    /**
     * Both branches need overlayText, which exists only after createItem has run with active true;
     * mode 2 skips panel because it has none.
     */
    public final void onChanged() {
        if (setupMode != 2) {
            layoutPanel();
        } else {
            layoutOverlayText();
        }
    }

    /**
     * Each store re-runs the full layout through updateSize, resetState, layout and
     * layoutChildren.
     */
    public final void setSlot(int key, short value) {
        storeSlot(key, value);
    }

    public final short getSlot(int key) {
        return getSlots(key);
    }

    public final ContainerNode getOverlay() {
        return overlay;
    }

    public final ContainerNode getHeader() {
        return header;
    }

    public final void deactivate(boolean state) {
        onDeactivate(state);
    }

    public final void activate(boolean state) {
        onActivate(state);
    }

    public final void onDeactivate(boolean state) {
        super.deactivate(state);
        setPlaying(false);
    }

    public final void onActivate(boolean state) {
        super.activate(state);
        setPlaying(true);
    }

    /**
     * The slots are inner padding: with width 100, left 4 and right 6, header gets width 100 - 6 -
     * 4 = 90.
     */
    public final void layoutChildren() {
        super.layout();
        short left = getSlot(0);
        short top = getSlot(2);
        int innerW = width - getSlot(1) - left;
        int innerH = height - getSlot(3) - top;
        header.setBounds(left, top, (short) innerW, (short) innerH);
        if (overlay != null) {
            // The overlay height is max(overlay.height, length), capped at the sprite height: with
            // height 50, overlay height 20 and length 30 it becomes 30; a closed, negative length
            // falls back to overlay.height.
            overlay.resize(width, Game.minShort(height, Game.maxShort(overlay.height, length)));
            onChanged();
        }
    }

    public final void layout() {
        layoutChildren();
    }

    /**
     * The handler is placed in the given rectangle, and its first child fills it. The second child
     * is centred horizontally and keeps its y, so width 200 and a child width of 60 give x 70.
     */
    public final void layoutAll(TextBuffer content, short x, short y, short width, short height) {
        Controller handler = this.handler;
        handler.setParent(this);
        handler.setBounds(x, y, width, height);
        ((ContainerNode) handler.childAt(0)).resize(width, height);
        Widget holder = (ContainerNode) handler.childAt(1);
        holder.setPosition((short) ((width - holder.width) / 2), holder.posY);
        Game.bindText(handler, new TextBuffer(content, 2));
    }

    public final void createItemTimed(short startX, short startY, short dx, short dy, int i, Object w, boolean flag) {
        createItem(startX, startY, dx, dy, i, w, flag);
        // The top padding grows by the open overlay inset so header starts below the overlay: top
        // 4 with length 30 becomes 34. The value is added to the current slot, so each call adds
        // again.
        if (flag) {
            setSlot(2, (short) (getLength() + getSlot(2)));
            layout();
        }
        applyFont(Game.getStyleFont(i));
        panel.setParent(header);
    }

    public final void centerOverlayText() {
        relayout();
    }

    public final void attachNow(TextBuffer text) {
        updateData(text);
    }

    public final int overlayTextWidth() {
        return measureText();
    }

    /**
     * Width in pixels of overlayText's current text in its own font.
     */
    public final int measureText() {
        return overlayText.font.stringWidth(overlayText.text);
    }

    public final short getLength() {
        // Never negative: a closed overlay stores a negative length and yields 0 here.
        return overlayInset();
    }

    /**
     * The order matters: initFrame builds the slots, header and panel; body is loaded before
     * initData because initRoot reads it; the panel then starts hidden.
     */
    public final void initAll() {
        initFrame();
        body = Game.loadReader(122895);
        initData();
        setPanelVisible(false);
    }

    /**
     * The overlay frame comes from entry 11 + index for any index, but the sprite's own frame
     * comes from 5 + index only below 6, so index 3 reads entries 14 and 8.
     */
    public final void loadSlot(int index) {
        ObjectReader reader = Game.loadReader(122895);
        if (overlay != null) {
            overlay.setFrame(Engine.getHint(reader, 11 + index));
        }
        if (index < 6) {
            setFrame(Engine.getHint(reader, 5 + index));
        }
    }

    public final void toggleOpen(boolean open) {
        // Negation keeps the magnitude, so reopening restores the same height; with length 0
        // nothing changes and isOpen stays false.
        if (isOpen() != open) {
            length = (short) (-length);
        }
    }

    /**
     * With active false no overlay or overlayText is built, and later methods that use overlayText assume
     * this branch has run.
     */
    public final void createItem(short startX, short startY, short dx, short dy, int i, Object w, boolean active) {
        ObjectReader reader = Game.loadReader(122895);
        // The sprite frame comes from entry 5 + i, the same entry loadSlot uses.
        super.applyFrame(Engine.getHint(reader, 5 + i));
        setRect(startX, startY, dx, dy);
        target = (Widget) w;
        if (active) {
            Sprite spr = new Sprite(1);
            Hint seq = Engine.getHint(reader, 11 + i);
            // The height of the sequence's first frame becomes length, so a new overlay starts
            // open whenever that height is positive.
            length = seq.getHeight(0);
            spr.applyFrame(seq);
            spr.setBounds((short) 0, (short) 0, dx, length);
            spr.setParent(this);
            overlay = spr;
            SoundPlayer font = Game.loadFont(reader, 4);
            TextBlock block = new TextBlock();
            block.setFont(font);
            block.setParent(this);
            overlayText = block;
            // Runs only once overlayText exists, because onChanged lays it out.
            onChanged();
        }
    }

    public final void setMode(int key) {
        refreshState(key);
    }

    public final void storeSlot(int key, short value) {
        // key must be 0 to 7, the size of slots, or the array access throws.
        slots[key] = value;
        updateSize();
    }

    public final void releaseAll() {
        Engine.schedule(this);
    }

    public final void updatePanel(boolean active) {
        if (overlayText != null) {
            // The text shows only while the sprite is active and the overlay is open.
            overlayText.setVisible(active && isOpen());
        }
    }

    public final void refreshMode() {
        updateMode();
    }

    /**
     * Every branch ends in placeAtWith with a null target, which in turn calls placeItem with
     * active true.
     */
    public final void placeAt(short x, short y, short width, short height, int i) {
        if (setupMode != 2) {
            placeRaw(x, y, width, height, i);
        } else {
            placeAtSimple(x, y, width, height, i);
        }
    }

    public final void updateData(TextBuffer content) {
        overlayText.setText(content);
    }

    public final void measureAndSet(TextBuffer content) {
        measure(content);
    }

    /**
     * The handler sees the event first, and only while this sprite is visible; the base class
     * still gets it when the handler did not use it, and the result is true if either used it.
     */
    public final boolean handleInput(Widget source, int x, int y) {
        boolean used = false;
        if (visible) {
            used = handler.dispatchEvent(source, x, y);
        }
        if (!used && !super.handleEvent(source, x, y)) {
            return false;
        }
        return true;
    }

    public final void setLevelSlot(int index) {
        loadSlot(index);
        // Fonts, like the sprite's own frames, exist only for indexes below 6.
        if (index < 6) {
            applyFont(Game.getStyleFont(index));
        }
    }

    public final void syncSlot(int index) {
        setLevelSlot(index);
        // The controller state is applied after the frames and fonts for the same index.
        Engine.applyState(handler, index);
    }

    public final void setData(TextBuffer text) {
        attachNow(text);
        centerOverlayText();
    }

    public final void setPaused(boolean paused) {
        handler.setVisible(paused);
    }

    public final void layoutPanel() {
        layoutOverlayText();
        // The panel keeps its own height and takes header's width.
        panel.setBounds((short) 0, (short) 0, header.width, panel.height);
    }

    public final void measure(TextBuffer content) {
        short inset = getLength();
        // When the overlay is open, the width may not drop below the overlay text width plus 8.
        int headerH = isOpen() ? overlayTextWidth() + 8 : 0;
        int contentW = panel.font.stringWidth(content);
        // Content 300 wide with left and right padding of 10 gives 320; an open title 100 wide
        // needs 108, so w is 320. Content 500 wide gives 520, which is cut to 420 and leaves 400
        // for wrapping.
        int w = Engine.max(contentW + getSlot(0) + getSlot(1), headerH);
        // the size is capped at 420 x 736
        if (w > 420) {
            w = 420;
            contentW = 420 - getSlot(0) - getSlot(1);
        }
        // The height wraps the content at the final contentW, then adds the top and bottom padding
        // and the overlay inset.
        int h = Engine.measureHeight(content, panel.font, contentW) + getSlot(2) + getSlot(3) + inset;
        if (h > 736) {
            h = 736;
        }
        resizeTo((short) w, (short) h);
        onChanged();
    }

    public final void setTitle(TextBuffer content) {
        panel.setText(content);
    }

    public final void setTitleText(TextBuffer content) {
        setTitle(content);
    }

    public final void setPanelVisible(boolean visible) {
        setPanelEnabled(visible);
    }

    public final void setPanelEnabled(boolean visible) {
        panel.setVisible(visible);
    }

    public final void relayout() {
        overlayText.setAlignment((byte) 1);
    }

    public final void initSlots() {
        // header is created before the loop because each setSlot lays out and sets header's
        // bounds.
        slots = new short[8];
        header = new ContainerNode();
        for (int i = 0; i < 8; ++i) {
            setSlot(i, Game.defaultPadding[i]);
        }
        header.setParent(this);
    }

    public final void setSelected(boolean selected) {
        setOpen(selected);
        // Needs overlay and overlayText, so createItem must have run with active true.
        overlay.setVisible(selected);
        overlayText.setVisible(selected);
    }

    public final short overlayInset() {
        return Game.maxShort((short) 0, length);
    }

    public final void setContent(TextBuffer content) {
        setData(content);
    }

    public final void updateMode() {
        // Mode 2 only schedules this sprite; mode 1 detaches handler and then panel; other modes
        // detach panel; each path ends in Engine.schedule(this).
        byte modes = setupMode;
        if (modes != 2) {
            if (modes != 1) {
                clearMenu();
            } else {
                clearStage();
            }
        } else {
            releaseAll();
        }
    }

    public final void resetState() {
        layout();
    }

    public final void placeAtSimple(short x, short y, short width, short height, int i) {
        placeAtWith(x, y, width, height, i, null);
    }

    public final void createItemSimple(short x, short y, short width, short height, int i, Object w) {
        placeItem(x, y, width, height, i, w, true);
    }

    public final short getSlots(int key) {
        return slots[key];
    }

    public final void clearStage() {
        handler.setParent(null);
        clearMenu();
    }

    public final void clearMenu() {
        panel.setParent(null);
        releaseAll();
    }

    public final void placeRaw(short x, short y, short width, short height, int i) {
        placeAtWith(x, y, width, height, i, null);
    }

    public final void placeContent(TextBuffer content, short x, short y, short width, short height) {
        layoutAll(content, x, y, width, height);
    }

    public final void arrange(TextBuffer content) {
        measureAndSet(content);
        // The handler area sits inside the padding and below the inset: width 420 with left and
        // right 10 gives 400; height 200 with inset 30, top 4 and bottom 6 gives 160 at y 34.
        placeContent(content, getSlot(0), (short) (getSlot(2) + getLength()), (short) (width - getSlot(0) - getSlot(1)),
                (short) (height - getLength() - getSlot(2) - getSlot(3)));
    }

    public final void initFrame() {
        initSlots();
        panel = new TextBlock();
        panel.setWrap(true);
    }

    public final void placeAtWith(short left, short top, short width, short height, int i, Object w) {
        if (setupMode != 2) {
            createItemWithOverlay(left, top, width, height, i, w);
        } else {
            createItemSimple(left, top, width, height, i, w);
        }
    }

    public final void arrangeNow(TextBuffer text) {
        arrange(text);
    }

    public final void initRoot() {
        handler = Game.loadController(body, 18);
    }

    /**
     * Slots 4 to 6 are left, right and vertical offset for overlayText; the text is centred vertically
     * in the overlay height, so length 30 and text 12 give y = 9 + slots[6].
     */
    public final void layoutOverlayText() {
        TextBlock block = overlayText;
        short textHeight = (short) block.font.getHeight();
        // When closed the inset is 0, so a 12-pixel font gives y = -6 + slots[6].
        short y = (short) ((getLength() - textHeight) / 2 + slots[6]);
        block.setBounds(slots[4], y, (short) (width - slots[4] - slots[5]), textHeight);
    }

    public final void updateAll(boolean active) {
        updatePanel(active);
        setPanelVisible(active);
    }

    public final void createItemWithOverlay(short x, short y, short width, short height, int i, Object w) {
        placeItem(x, y, width, height, i, w, true);
    }
}
