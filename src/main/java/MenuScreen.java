/**
 * Builds a menu dialog from the layout opened with reader id 188439 and refreshes its parts from
 * player stats. The constructor makes the screen container this dialog's parent and fills the
 * attempt counter and level text from the current unit's current slot. It then attaches container
 * 66 and table sprites 85 and 86 as children. showStats, updateLevel, reattachButton and
 * applyEffect each reopen the same reader id and look elements up by index, so they can run again
 * after the stats change. applyEffect drives the two choice sprites, which clear hides and dismiss
 * may show; setSoundOn and reattachButton write slots 33 and 22 of the slot manager.
 */
public final class MenuScreen extends BaseDialog {
    public ContainerNode screen;

    public MenuScreen() {
        ObjectReader r = MainGame.openReader(188439);
        screen = MainGame.findContainer(r, 57);
        setParent(screen);
        screen.setActive(true);

        PlayerStats stats = ModeController.currentUnit().currentSlot();
        showStats(stats);
        updateLevel(stats);

        Widget btn;

        Widget container = MainGame.findContainer(r, 66);
        container.setParent(this);
        MainGame.attachWidget(container);

        btn = MainGame.findTableSprite(r, 85);
        btn.setParent(this);
        MainGame.attachWidget(btn);

        btn = MainGame.findTableSprite(r, 86);
        btn.setParent(this);
        MainGame.attachWidget(btn);
    }

    /**
     * The screen container loses its parent before the base dialog opens.
     */
    public final void onOpen() {
        screen.setParent(null);
        super.onOpen();
    }

    // No choice is offered: the choice icons are hidden.
    public final void clear() {
        applyEffect(0, false);
    }

    public final void dismiss() {
        Unit player = MainGame.activeUnit();
        // The sprites are shown only when the active unit is clear and not movable; otherwise
        // dismiss changes nothing and whatever clear or an earlier call set stays.
        boolean busy = player.isClear() && !player.isMovable();
        if (busy) {
            applyEffect(player.countChoices(), true);
        }
    }

    public final void showStats(PlayerStats stats) {
        ObjectReader r = MainGame.openReader(188439);
        TextBlock block = MainGame.findTextBlock(r, 58);

        // An attempt still under way counts: while the current unit has not finished, one is
        // added. The total is capped at 99, so 99 attempts unfinished give 100, shown as 99.
        int total = stats.getSecondary().totalAttempts();
        if (!ModeController.currentUnit().hasFinished()) {
            total = total + 1;
        }

        int clamped = ModeController.min(total, 99);
        TextBuffer buf = new TextBuffer(clamped, 2);
        block.assignText(buf);
    }

    public final void setSoundOn(boolean on) {
        // A pending change on slot 33 is updated in place instead of the slot being set directly.
        int value = on ? ModeController.openCurve() : MainGame.offValue();
        int code = ModeController.wrap(value);
        SlotManager mgr = ModeController.getSlotManager();

        if (mgr.hasPending(33)) {
            SlotManager.updatePending(33, code);
            return;
        }
        mgr.setSlot(33, code, true);
    }

    public final void updateLevel(PlayerStats stats) {
        ObjectReader r = MainGame.openReader(188439);
        short attempts = stats.getSecondary().totalAttempts();
        int stage = MainGame.activeUnit().getStageNumber();
        int band = ModeController.bandOf(stage);
        int delta = ModeController.minus(attempts, 1);

        // pick the first of at most three thresholds above delta
        int count = 0;
        int threshold;
        // Example: with thresholds 3, 6 and 9 for the band and a delta of 4, count 0 fails since 4
        // >= 3, and count 1 stops with threshold 6. A delta past all three still stops at count 2,
        // with the third threshold.
        while (true) {
            threshold = ModeController.threshold(count, band);
            if (delta < threshold || count == 2) {
                break;
            }
            count++;
        }

        TextBlock label = MainGame.findTextBlock(r, 61);
        // Text entries 62, 63 and 64 match counts 0, 1 and 2.
        label.assignText(ModeController.getText(r, 62 + count));

        TextBlock block = MainGame.findTextBlock(r, 59);
        Widget icon = MainGame.findTextBlock(r, 60);

        // Any medal bit of this stage inside the band mask means the band is earned; then the
        // threshold number is shown, otherwise the stage's own cell text.
        boolean hasAll = MainGame.maskBits(MainGame.activeStats().getStageResults().getMedals(stage), band) != 0;
        TextBuffer buf;
        if (hasAll) {
            buf = new TextBuffer(threshold, 2);
        } else {
            buf = MainGame.activeStats().getStageResults().getCell(stage);
        }

        block.assignText(buf);

        // Icon 60 and label 61 are shown in turn, so exactly one of them is visible.
        boolean missing = !hasAll;
        icon.setVisible(missing);
        label.setVisible(hasAll);
    }

    public final void reattachButton() {
        ObjectReader r = MainGame.openReader(188439);
        Widget c = MainGame.findContainer(r, 66);
        c.setParent(this);
        MainGame.attachWidget(c);

        // Unlike setSoundOn, the open-curve value goes to slot 22 without wrap and without a
        // pending check.
        ModeController.getSlotManager().setSlot(22, ModeController.openCurve(), true);
    }

    /**
     * Sprite 86 always gets the index from iconIndex(n), but sprite 85 gets index 3 only when
     * unlocking; with unlock false both are hidden.
     */
    public static void applyEffect(int n, boolean unlock) {
        ObjectReader r = MainGame.openReader(188439);
        TableSprite ts;

        int idx = MainGame.iconIndex(n);
        ts = MainGame.findTableSprite(r, 86);
        ts.setIndex(idx);
        ts.setVisible(unlock);

        ts = MainGame.findTableSprite(r, 85);
        if (unlock) {
            ts.setIndex(3);
        }
        ts.setVisible(unlock);
    }
}
