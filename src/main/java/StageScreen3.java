public final class StageScreen3 extends StageScreen2 {

    public StageScreen3(int i, int j) {
        super(i, j, MainGame.getTitle(-25), false);
    }

    public final TextBlock getSelected() {
        // With no selection (-1), row 0 is used.
        int index = ModeController.max(list.selectedIndex, 0);
        return (TextBlock) list.getItem(index).getChild(0);
    }

    public final boolean onTouch(Widget ll, int i, int j) {
        boolean f = false;
        int k = list.selectedIndex;

        // The controllers at reader indices 11 to 15 match the rows in order, so row k uses
        // controller 11 + k.
        if (k >= 0)
            f = MainGame.getController(sceneRef, 11 + k).handleTouch(ll, i, j);

        if (!f)
            f = super.onTouch(ll, i, j);
        return f;
    }

    public final void placeSelected(TextBlock laz) {
        int index = ModeController.max(list.selectedIndex, 0);
        laz.setParent(list.getItem(index));
        laz.invalidate();
    }

    public final void raiseSelected() {
        ObjectReader lw = sceneRef;

        // Rows 0 to 4 take text entries 4 to 8. Controller 16 is then added as a sixth row.
        for (int i = 0; i < 5; i++) {
            Controller ldm = MainGame.getController(lw, 0xb + i);
            MainGame.setCaption(ldm, ModeController.getText(lw, 4 + i));
            attachWidget(ldm);
        }

        Controller ldm = MainGame.getController(lw, 0x10);
        TextBuffer la = new TextBuffer(2);

        la.append(ModeController.getText(lw, 9));
        // The caption is text 9, then the total, then text 10.
        la.append(new TextBuffer(MainGame.getTotal(), 2));
        la.append(ModeController.getText(lw, 10));

        MainGame.setCaption(ldm, la);
        attachWidget(ldm);

        list.jumpTo(0);
        super.raiseSelected();
    }

    public final short getPanelHeight() {
        return (short) 651;
    }
}
