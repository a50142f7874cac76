/**
 * Shows a list screen titled with getTitle(-25) whose five rows, controllers 11 to 15, get
 * captions from texts 4 to 8, and a sixth row, controller 16, whose caption joins text 9,
 * MainGame.getTotal() and text 10. A touch goes first to the controller of the selected row, then
 * to the superclass.
 */
public final class StageScreen3 extends StageScreen2 {

    public StageScreen3(int kind, int screenId) {
        super(kind, screenId, MainGame.getTitle(-25), false);
    }

    public final TextBlock getSelected() {
        int index = ModeController.max(list.selectedIndex, 0);
        return (TextBlock) list.getItem(index).getChild(0);
    }

    public final boolean onTouch(Widget widget, int i, int j) {
        boolean handled = false;
        int k = list.selectedIndex;

        // Selection k maps to controller 11 + k; for example k = 2 reaches controller 13.
        if (k >= 0)
            handled = MainGame.getController(sceneRef, 11 + k).handleTouch(widget, i, j);

        if (!handled)
            handled = super.onTouch(widget, i, j);
        return handled;
    }

    public final void placeSelected(TextBlock block) {
        int index = ModeController.max(list.selectedIndex, 0);
        block.setParent(list.getItem(index));
        block.invalidate();
    }

    public final void raiseSelected() {
        ObjectReader reader = sceneRef;

        for (int i = 0; i < 5; i++) {
            Controller row = MainGame.getController(reader, 0xb + i);
            MainGame.setCaption(row, ModeController.getText(reader, 4 + i));
            attachWidget(row);
        }

        Controller row = MainGame.getController(reader, 0x10);
        TextBuffer caption = new TextBuffer(2);

        caption.append(ModeController.getText(reader, 9));
        caption.append(new TextBuffer(MainGame.getTotal(), 2));
        caption.append(ModeController.getText(reader, 10));

        MainGame.setCaption(row, caption);
        attachWidget(row);

        // The list returns to its first item before the superclass runs.
        list.jumpTo(0);
        super.raiseSelected();
    }

    public final short getPanelHeight() {
        return (short) 651;
    }
}
