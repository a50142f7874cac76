/**
 * Kind-5 timed menu that binds slot 4 to its scene root while attached and, on each change, sets
 * the table sprite under the root's child 3 to frame 0, 1 or 2 as the score passes 1450 and 1550.
 */
public final class TimedMenu extends ScoreTimer {
    public TimedMenu(int time, int itemWidth, int itemHeight) {
        super(time, itemWidth, itemHeight);
    }

    public final void attachListeners() {
        super.attachListeners();
        SlotManager slots = Engine.getSlotManager();
        slots.attach(sceneRoot, 4, 4);
        slots.setSlot(4, Engine.defaultSlot(), true);
    }

    public final void releaseResources() {
        Engine.getSlotManager().detach(4);
        super.releaseResources();
    }

    public final void onChange(int currentScore, int currentTime) {
        super.onChange(currentScore, currentTime);
        TableSprite sprite = MainGame.findTableSprite(this.sceneRoot.getChild(3));
        // Bounds are exclusive above: a score of 1500 gives frame 1, and 1550 gives frame 2.
        if (score < 1450) {
            sprite.setIndex(0);
        } else if (score < 1550) {
            sprite.setIndex(1);
        } else {
            sprite.setIndex(2);
        }
    }
}
