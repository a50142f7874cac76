public final class StageScreen5 extends StageScreen2 {

    public StageScreen5(int i, int j1) {
        super(i, j1, MainGame.getTitle(-17), true);
    }

    /**
     * On -82, copies the list selections into PlayerStats before the base class handles the
     * selection.
     */
    public final boolean isSelected(int i) {
        ObjectReader lw = sceneRef;

        if (i == -82) {
            PlayerStats player = MainGame.getPlayerStats();
            // The list index starts at 0, so difficulty is stored from 1. For example, index 4
            // gives difficulty 5.
            player.difficulty = (byte) (MainGame.getListMenu(lw, 5).selectedIndex + 1);
            player.lives = MainGame.getListMenu(lw, 6).selectedIndex;

            // Slots are set up only for a player who is not ready yet, so an existing setup is
            // kept.
            if (!player.ready) {
                player.initSlots();

                int f = ModeController.toSlotType(MainGame.getListMenu(lw, 7).selectedIndex);
                // Slot type 3 gets value 0, and every other type gets 2.
                int v = f != 3 ? 2 : 0;
                player.setSlot(1, v, f);
            }
        }
        return super.isSelected(i);
    }

    public final void raiseSelected() {
        ObjectReader lw = sceneRef;
        ListMenu lbl = list;

        // Sets the default selections: 5, 0 and 1.
        ModeController.selectItem(MainGame.getListMenu(lw, 5), 5);
        ModeController.selectItem(MainGame.getListMenu(lw, 6), 0);
        ModeController.selectItem(MainGame.getListMenu(lw, 7), 1);

        if (MainGame.getPlayerStats().ready) {
            ModeController.insertItem(lbl, ModeController.getSwitch(lw, 4), 0);
            MainGame.setListMode(lbl, 2);
        }

        MainGame.layoutList(lbl);
        ModeController.initList(lbl, 0, title);

        super.raiseSelected();
    }
}
