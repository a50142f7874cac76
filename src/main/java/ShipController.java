public final class ShipController extends Stage {

    public StateTable host;

    public Tile control;

    public ShipController(StateTable bb) {
        this.host = bb;
        // The control tile is created once here and reused; close() detaches and clears it rather
        // than replacing it.
        this.control = new Tile((short) -18, (short) -819, 8, 1);
    }

    /**
     * The tile is detached before it is cleared so the bound slot is not cleared along with it.
     */
    public final void close() {
        control.setTile((ContainerNode) null);
        control.clear();
        super.close();
    }

    public final int measureSlot(short x, short y, int tx, int ty) {
        return ModeController.computeOffset(host, x, y, tx, ty);
    }

    public final void applyToSlot(PlayerStats b, int slot) {
        getSlotD(slot).loadStats(b);
    }

    public final void layout(ClipRegion lci) {
        super.layout(lci);
    }

    /**
     * Binds the two sprites from the same reader to one index, then points the control tile at the
     * current cursor slot and shows it.
     */
    public final void activate(int deta) {
        ObjectReader lw = MainGame.openReader(172053);

        TableSprite lcp = MainGame.tableSprite(lw, 89);
        TableSprite lcp1 = MainGame.tableSprite(lw, 90);
        ModeController.getMovable(lw, 91).attach(control);
        lcp.setIndex(deta);
        lcp1.setIndex(deta);

        // Bind the tile of the unit's current cursor slot
        Tile lcy = getSlotD(ModeController.currentUnit().cursor);
        control.setTile(lcy);

        ModeController.slots().play(26, ModeController.openCurve(), true);
        setEnabled(true);
    }

    public final void setEnabled(boolean visible) {
        control.setVisible(visible);
    }

    // The ship animation runs on the slot that MainScreen3 reserves for entry 26.
    public static boolean isBusy() {
        return SlotManager.isBusy(Engine.getSlotId(26));
    }

    public static boolean isSkillReady() {
        return ModeController.slots().isActive(26);
    }

    public final int getWidth() {
        return ModeController.getWidthValue();
    }

    public final int getHeight() {
        return 10;
    }

    /**
     * The control tile starts hidden and is only made visible by activate().
     */
    public final void layoutAll() {
        super.layoutAll();
        Tile lcy = this.control;
        Widget container2B = createDefaultSlot();
        container2B.setVisible(true);
        container2B.setParent(lcy);
        lcy.setPosition((short) 36, (short) 838);
        lcy.setParent(this);
        lcy.setVisible(false);
    }

    private static ContainerNode createDefaultSlot() {
        ObjectReader lw = MainGame.openReader(172053);
        ContainerNode lcp2 = MainGame.findNode(lw, 88);
        return lcp2;
    }
}
