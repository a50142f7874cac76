public final class MenuPanel extends ContainerNode {

    public Menu menu;
    public TableSprite panel;

    public MenuPanel() {
        super();
        ObjectReader lw = MainGame.openReader(172053);

        // Fixed size of 480 by 772. Both the panel and the menu start hidden.
        resize((short) 480, (short) 772);

        enabled = false;

        Hint i = ModeController.getHint(lw, 0x4a);
        Hint j = ModeController.getHint(lw, 0x49);

        panel = MainGame.getTableSprite(lw, 0x4b);
        panel.setParent(this);

        menu = new Menu(j, i);
        menu.setParent(this);
        menu.setVisible(false);

        setVisible(false);
    }

    public final boolean handleEvent(Widget ll, int i, int j) {
        boolean f = false;

        // A press on touch index 0 is sent to the navigator as command -98.
        if (i == -118 && ModeController.getTouchIndex(j) == 0)
            f = Platform.getNavigator().isSelected(-98);

        if (f || super.handleEvent(ll, i, j))
            return true;

        return false;
    }

    public final void selectIndex(int i) {
        menu.select(i);
    }

    public final void dispose() {
        menu.setParent((ContainerNode) null);
        menu.release();
        menu = null;

        panel.setParent((ContainerNode) null);
    }
}
