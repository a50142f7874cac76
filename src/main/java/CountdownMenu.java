/**
 * Kind-14 scene that, besides MenuScreen3's behaviour, binds slot group 6 to its scene root with
 * the default slot on attach, and detaches that group before the base releases resources.
 */
public final class CountdownMenu extends MenuScreen3 {
    public CountdownMenu(int kind, int screenId, int limit) {
        super(kind, screenId, limit);
    }

    public final void attachListeners() {
        super.attachListeners();
        SlotManager slots = Engine.getSlotManager();
        slots.attachGroup(sceneRoot, 6, 4, 1);
        slots.setSlot(6, Engine.defaultSlot(), true);
    }

    public final void releaseResources() {
        Engine.getSlotManager().detachGroup(6, 1);
        super.releaseResources();
    }
}
