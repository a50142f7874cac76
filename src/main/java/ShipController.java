/**
 * Shows a control Tile for a ship animation bound to the current unit's cursor slot. layoutAll
 * builds the tile once, with a default slot node from reader 172053 as its child, places it and
 * keeps it hidden. activate sets the track on two table sprites, attaches a movable to the tile,
 * binds the tile to the cursor slot, plays slot entry 26 and shows the tile. close unbinds and
 * clears the tile before the base close runs.
 */
public final class ShipController extends Stage {

    public StateTable host;

    public Tile control;

    public ShipController(StateTable host) {
        this.host = host;
        this.control = new Tile((short) -18, (short) -819, 8, 1);
    }

    public final void close() {
        control.setTile((ContainerNode) null);
        control.clear();
        super.close();
    }

    public final int measureSlot(short code, short targetCode, int ratio, int height) {
        return ModeController.computeOffset(host, code, targetCode, ratio, height);
    }

    public final void applyToSlot(PlayerStats stats, int slot) {
        getSecondarySlot(slot).loadStats(stats);
    }

    public final void layout(ClipRegion clip) {
        super.layout(clip);
    }

    public final void activate(int track) {
        ObjectReader reader = MainGame.openReader(172053);

        TableSprite first = MainGame.tableSprite(reader, 89);
        TableSprite second = MainGame.tableSprite(reader, 90);
        ModeController.getMovable(reader, 91).attach(control);
        first.setIndex(track);
        second.setIndex(track);

        // Bind the tile of the unit's current cursor slot
        control.setTile(getSecondarySlot(ModeController.currentUnit().cursor));

        ModeController.slots().play(26, ModeController.openCurve(), true);
        setControlVisible(true);
    }

    public final void setControlVisible(boolean visible) {
        control.setVisible(visible);
    }

    // The ship animation runs on the slot that MainScreen3 reserves for entry 26.
    public static boolean isBusy() {
        return SlotManager.isBusy(Engine.getSlotId(26));
    }

    /**
     * Both static checks concern entry 26, the one activate plays: isBusy asks SlotManager about
     * its engine slot id, and isSkillReady asks ModeController.slots.
     */
    public static boolean isSkillReady() {
        return ModeController.slots().isActive(26);
    }

    public final int getWidth() {
        return ModeController.getWidthValue();
    }

    public final int getHeight() {
        return 10;
    }

    public final void layoutAll() {
        super.layoutAll();
        Tile tile = this.control;
        Widget slot = createDefaultSlot();
        slot.setVisible(true);
        slot.setParent(tile);
        tile.setPosition((short) 36, (short) 838);
        tile.setParent(this);
        // The tile is added hidden; only activate or setControlVisible(true) shows it.
        tile.setVisible(false);
    }

    private static ContainerNode createDefaultSlot() {
        ObjectReader reader = MainGame.openReader(172053);
        return MainGame.findNode(reader, 88);
    }
}
