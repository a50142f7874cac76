/**
 * Builds and owns the dialog, two side panels, a clipped HUD strip and a text row inside it;
 * switchView flips between the selected and plain presentation.
 */
public final class GameScreen2 extends Switch {
    public TableSprite leftPanel;
    public TableSprite rightPanel;
    public Sprite dialog;
    public Hint selectedFrame;
    public Hint plainFrame;
    public Sprite overlay;
    public TextBlock cardRow;
    public SoundPlayer plainFont;
    public SoundPlayer selectedFont;
    /**
     * Fixed 28-high strip that clips its children; init places it, and onChanged keeps its width
     * 77 less than the screen's.
     */
    public SpriteLayer hud = new SpriteLayer();
    /**
     * Its owner is the hud while running, and null while the text row is laid out or the screen is
     * torn down; refreshHud sets it back.
     */
    public Rider events = new Rider();

    private void detachAll() {
        this.dialog.setParent(null);
        // The overlay exists only after showOverlay has run, so it may still be null here.
        if (this.overlay != null) {
            this.overlay.setParent(null);
        }
        this.rightPanel.setParent(null);
        this.leftPanel.setParent(null);
        this.cardRow.setParent(null);
        this.hud.setParent(null);
        this.hud.clearItems();
        this.events.setOwner(null);
    }

    public final void dispose() {
        this.detachAll();
    }

    public final void onChanged() {
        // dialog is set by init, so nothing is resized before init has run; a 240-wide screen
        // gives the hud a width of 163.
        if (this.dialog != null) {
            this.dialog.resize(this.width, this.height);
            this.hud.setBounds(this.hud.posX, this.hud.posY, (short) (this.width - 77), (short) 28);
        }
        if (this.overlay != null) {
            this.overlay.resize(this.width, this.height);
        }
    }

    public final void layoutFor(TextBuffer text) {
        this.events.setOwner(null);
        TextBlock cardRow = this.cardRow;
        cardRow.assignText(text);
        // Direction 0 sizes the row to its first line; any other direction keeps the block's full
        // width.
        boolean horizontal = this.events.getDir() == 0;
        short height = cardRow.height;
        short maxWidth = horizontal ? cardRow.getFirstLineWidth() : cardRow.width;
        // Centres the row vertically: a 28-high hud and a 16-high row give a top of 6.
        short top = (short) ((this.hud.height - height) / 2);
        cardRow.setBounds(cardRow.posX, top, maxWidth, height);
    }

    public final void init(int windowWidth, int windowHeight, int scrollPeriod, int scrollStep, int wrapMode, Hint selectedFrame, Hint plainFrame, Hint rightCards, int panelIndex, SoundPlayer plainFont, SoundPlayer selectedFont) {
        // The last argument matches the hud height of 28 used below.
        this.events.init(0, 1, scrollPeriod, scrollStep, 28);
        this.plainFont = plainFont;
        this.selectedFont = selectedFont;
        this.selectedFrame = selectedFrame;
        this.plainFrame = plainFrame;
        // The selected font's position is used as the text row height, centred in the 28-high HUD.
        short lineHeight = (short) selectedFont.getLinePitch();
        Sprite dialog = this.dialog = new Sprite(1);
        dialog.applyFrame(plainFrame);
        // Centres the dialog on this screen: a 240-wide screen and a 200-wide window put it at x
        // 20.
        dialog.setBounds(
            (short) ((this.width - windowWidth) / 2),
            (short) ((this.height - windowHeight) / 2),
            (short) windowWidth,
            (short) windowHeight);
        dialog.setParent(this);

        TableSprite rightPanel = this.rightPanel = new TableSprite();
        // Both panels start at panelIndex, but only the right one gets a table here; addPanel
        // supplies the left table and its mode.
        rightPanel.setTable(rightCards);
        rightPanel.setIndex(panelIndex);
        rightPanel.setPosition((short) 0, (short) 0);
        rightPanel.setParent(this);

        TableSprite leftPanel = this.leftPanel = new TableSprite();
        leftPanel.setIndex(panelIndex);
        leftPanel.setPosition((short) 0, (short) 0);
        leftPanel.setParent(this);

        SpriteLayer hud = this.hud;
        hud.setBounds((short) 67, (short) 32, (short) 284, (short) 28);
        hud.clipChildren = true;
        hud.setTiling(false, false, (short) 28, (short) 0);
        // The hud is placed after the dialog, and the text row below is created as its child, so
        // the row is clipped to the hud.
        hud.attachAfter(dialog);

        TextBlock cardRow = this.cardRow = new TextBlock(this.hud);
        // Wrapping is on only for wrapMode 1.
        cardRow.setWrap(wrapMode == 1);
        cardRow.setFont(this.selectedFont);
        cardRow.setBounds((short) 0, (short) ((28 - lineHeight) / 2), (short) 284, lineHeight);

        this.setSwitchActive(true);
        this.setState(0);
    }

    /**
     * Re-applies the current view so the new font takes effect at once. showOverlay must have
     * run first, because isOverlayShown reads the overlay.
     */
    public final void setSelectedFont(SoundPlayer selectedFont) {
        this.selectedFont = selectedFont;
        this.switchView(this.isOverlayShown());
    }

    public final void switchView(boolean overlayVisible) {
        // Reads this.overlay without a check, so showOverlay must have created it before any call
        // here.
        this.overlay.setVisible(overlayVisible);
        SoundPlayer font;
        Hint frame;
        if (overlayVisible) {
            font = this.selectedFont;
            frame = this.selectedFrame;
        } else {
            font = this.plainFont;
            frame = this.plainFrame;
        }
        this.cardRow.setFont(font);
        this.dialog.setFrame(frame);
        // Exactly one panel shows: the left one with the overlay, the right one without it.
        this.rightPanel.setVisible(!overlayVisible);
        this.leftPanel.setVisible(overlayVisible);
    }

    public final void refreshHud() {
        this.events.setOwner(this.hud);
    }

    public final void addPanel(Hint leftCards, int leftMode) {
        this.leftPanel.setTable(leftCards);
        this.leftPanel.setIndex(leftMode);
    }

    public final void showOverlay(Hint card) {
        // The overlay is built once, full-screen and after the dialog, and the hud's listeners
        // attach only on that first call; later calls just change its frame.
        if (this.overlay == null) {
            Sprite overlay = this.overlay = new Sprite(1);
            overlay.applyFrame(card);
            overlay.setBounds((short) 0, (short) 0, this.width, this.height);
            overlay.attachAfter(this.dialog);
            this.hud.attachListeners();
        }
        this.overlay.setFrame(card);
    }

    // The font of an item that is not highlighted.
    public final SoundPlayer normalFont() {
        return this.plainFont;
    }

    /**
     * Unlike normalFont, this reads style font 1 from Game rather than a field of this screen.
     */
    public static SoundPlayer highlightFont() {
        return Game.getStyleFont(1);
    }

    public final boolean isOverlayShown() {
        return this.overlay.visible;
    }
}
