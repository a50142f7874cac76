/**
 * Shows a setup screen titled with getTitle(-17): raiseSelected calls selectItem on list menus 5,
 * 6 and 7 with 5, 0 and 1, and when the player is already ready adds switch 4 at the top of the
 * list in mode 2. Action -82 copies the choices into PlayerStats before the superclass handles it.
 */
public final class StageScreen5 extends StageScreen2 {

    public StageScreen5(int kind, int screenId) {
        super(kind, screenId, MainGame.getTitle(-17), true);
    }

    public final boolean isSelected(int action) {
        ObjectReader reader = sceneRef;

        if (action == -82) {
            PlayerStats player = MainGame.getPlayerStats();
            // Difficulty is the index plus one, so index 5 gives 6; lives take the list 6 index
            // unchanged.
            player.difficulty = (byte) (MainGame.getListMenu(reader, 5).selectedIndex + 1);
            player.lives = MainGame.getListMenu(reader, 6).selectedIndex;

            // Slots are set up only while the player is not yet ready.
            if (!player.ready) {
                player.initSlots();

                int slotType = ModeController.toSlotType(MainGame.getListMenu(reader, 7).selectedIndex);
                // Slot 1 gets 0 for slot type 3 and 2 for any other type.
                int v = slotType != 3 ? 2 : 0;
                player.setSlot(1, v, slotType);
            }
        }
        return super.isSelected(action);
    }

    public final void raiseSelected() {
        ObjectReader reader = sceneRef;
        ListMenu menu = list;

        ModeController.selectItem(MainGame.getListMenu(reader, 5), 5);
        ModeController.selectItem(MainGame.getListMenu(reader, 6), 0);
        ModeController.selectItem(MainGame.getListMenu(reader, 7), 1);

        if (MainGame.getPlayerStats().ready) {
            ModeController.insertItem(menu, ModeController.getSwitch(reader, 4), 0);
            MainGame.setListMode(menu, 2);
        }

        MainGame.layoutList(menu);
        ModeController.initList(menu, 0, title);

        super.raiseSelected();
    }
}
