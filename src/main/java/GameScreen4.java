/**
 * Menu screen that moves each list item into a row container from table 131088, gives each a 331
 * by 37 box sprite, and shows a panel through SlotManager slot 1. Choosing an item in state 6 runs
 * selectWeapon, which slides it with a Movable, swaps the two selection columns at x 149 and 192,
 * and starts slot 2 or 3. onChange reacts to those slots: slot 2 places arrow resources 67 and 68
 * around the selected row, and slot 3 in state 7 starts slot 1 again. canLeave and canClose wait
 * for slot 1 to be idle and opened or closed, and releaseResources unbinds the sprites and
 * detaches the items.
 */
public class GameScreen4 extends MenuScreen2 {

    public AttachedSprite input = new AttachedSprite();
    /**
     * firstSelection is the item last chosen with value 1, kept at x 192; secondSelection is the
     * one last chosen otherwise, kept at x 149; each new choice moves the previous holder to the
     * other column.
     */
    public Switch firstSelection, secondSelection;
    /**
     * One box sprite per list item, at the same index; filled in attachListeners and dropped in
     * releaseResources.
     */
    public Sprite[] tiles = null;

    public final void onChange(int time, int delta) {
        super.onChange(time, delta);
        SlotManager slots = Platform.getSlotManager();
        AttachedSprite sprite = (AttachedSprite) menuList.childAt(0);
        // Slot 2 is consumed only once the first child's sprite reports in range; the return skips
        // the slot 3 check for this tick.
        if (slots.isTriggered(2) && sprite.isInRange()) {
            slots.clear(2);
            updateArrows();
            return;
        }
        if (slots.isTriggered(3) && state == 7) {
            slots.clear(3);
            slots.activate(1, MainGame.forwardRate(), true);
        }
    }

    public void attachListeners() {
        super.attachListeners();
        ObjectReader reader = MainGame.getReader(131088);
        firstSelection = secondSelection = null;
        ListMenu list = this.menuList;

        input.attachTo((short) 9, false, list.childAt(0));
        ModeController.chooseWeapons(list, 6, context);

        input.visible = true;

        int length = list.getItemCount();
        Sprite[] arraySprites = new Sprite[length];
        tiles = arraySprites;

        MainGame.getScreenManager().register(this);

        // Items are visited last to first, each parked at x 480 and moved into the container named
        // by entry 53 + i of table 131088.
        for (int i = length - 1; i >= 0; i--) {
            Switch w = list.getItem(i);
            w.setPosition((short) 480, w.posY);
            w.setParent(ModeController.findContainer(reader.get(53 + i)));

            Sprite box = new Sprite(1);
            arraySprites[i] = box;

            // Entry 61 plus the item kind's icon offset picks the box frame.
            box.setFrame(ModeController.getHint(reader, 61 + MainGame.iconOffset(w.kind)));
            box.setBounds((short) 0, (short) 0, (short) 331, (short) 37);
            box.bind(w);
            box.refresh();
        }

        Screen screen = this.view;
        // The arrow resources move under the screen view before it is laid out.
        getResource(67).setParent(screen);
        getResource(68).setParent(screen);
        screen.layout();

        showPanel();
    }

    public final void onEnter() {
        setBusy(false);
        ModeController.getSlotManager().activate(1, MainGame.forwardRate(), true);
    }

    public final boolean canLeave() {
        SlotManager slots = ModeController.getSlotManager();
        return !SlotManager.isBusy(1) && slots.isOpened(1);
    }

    public final void onExit() {
        setBusy(true);
        selectWeapon(menuList.getItem(menuList.selectedIndex), 1);
    }

    public final void onShow() {
        SlotManager slots = ModeController.getSlotManager();
        slots.clear(2);
        slots.clear(3);

        setBusy(false);
        getResource(67).setVisible(false);
        getResource(68).setVisible(false);

        ListMenu menu = this.menuList;
        Switch w = menu.getItem(menu.selectedIndex);
        selectWeapon(w, 0);
    }

    public final boolean canClose() {
        SlotManager slots = ModeController.getSlotManager();
        return !SlotManager.isBusy(1) && slots.isClosed(1);
    }

    public final void onHide() {
        ModeController.getSlotManager().clear(3);
    }

    public final void selectWeapon(Switch sw, int value) {
        ObjectReader reader = MainGame.getReader(131088);
        SlotManager slots = ModeController.getSlotManager();
        int slot;
        // value 1 uses slot 2 and Movable 51 and hides the arrows; any other value uses slot 3 and
        // Movable 52.
        if (value == 1) {
            slot = 2;

            slots.clear(2);
            Movable mover = ModeController.getMovable(reader, 51);
            mover.attach(sw);
            mover.start();

            Widget previous = this.firstSelection;
            if (previous != null)
                previous.setPosition((short) 149, previous.posY);
            this.firstSelection = sw;
            sw.setPosition((short) 192, sw.posY);

            Widget above = getResource(67);
            Widget below = getResource(68);
            above.setVisible(false);
            below.setVisible(false);
        } else {
            slot = 3;

            slots.clear(3);
            Movable mover = ModeController.getMovable(reader, 52);
            mover.attach(sw);
            mover.start();

            Switch second = this.secondSelection;
            if (second != null)
                second.setPosition((short) 192, second.posY);
            this.secondSelection = second = sw;
            second.setPosition((short) 149, second.posY);
        }
        slots.start(slot, MainGame.forwardRate());
    }

    public final boolean isActive() {
        return true;
    }

    public final void onItemSelected(Switch sw, int value) {
        switch (state) {
            // Selections are acted on only in state 6.
            case 6:
                selectWeapon(sw, value);
        }
    }

    public final ListMenu getMenuList() {
        return menuList;
    }

    public final void updateArrows() {
        ListMenu menu = this.menuList;
        int active = menu.selectedIndex;
        Switch item = menu.getItem(active);
        short y = item.getScreenY();

        Widget above = getResource(67);
        Widget below = getResource(68);
        // Arrows sit 10 above and 37 below the selected row's screen y, matching the 37-pixel box;
        // the top one is hidden on the first item and the bottom one on the last.
        above.setPosition((short) 163, (short) (y + 0 - 10));
        below.setPosition((short) 163, (short) (y + 0 + 37));

        above.setVisible(active != 0);
        below.setVisible(active != menu.getItemCount() - 1);
    }

    public final void showPanel() {
        ObjectReader reader = MainGame.getReader(131088);
        SlotManager slots = Platform.getSlotManager();
        slots.show(reader, 1, 45, 3);
    }

    public static TableSprite getResource(int key) {
        ObjectReader reader = MainGame.getReader(131088);
        return MainGame.findTableSprite(reader.get(key));
    }

    public GameScreen4(int event, int param) {
        super(event, param);
    }

    public final void releaseResources() {
        if (resourceRef != null) input.restorePlayer();
        if (view != null) view.release();
        ModeController.getSlotManager().reset(1, 3);
        if (menuList != null)
            for (int i = 0; i < menuList.getItemCount(); i++) {
                // tiles must be at least as long as the item count, as attachListeners made it.
                tiles[i].bind(null);
                tiles[i] = null;
                // The rows are shared (131088), so the item leaves its row for the next menu.
                menuList.getItem(i).setParent(null);
            }
        tiles = null;
        super.releaseResources();
    }

}
