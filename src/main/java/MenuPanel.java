/**
 * Builds a hidden, disabled 480 by 772 container from reader 172053 holding a table sprite and a
 * hidden Menu made from two hints. A touch of type -118 with touch index 0 is turned into
 * navigator selection -98. dispose detaches and releases the menu, then detaches the panel.
 */
public final class MenuPanel extends ContainerNode {

    public Menu menu;
    public TableSprite panel;

    public MenuPanel() {
        super();
        ObjectReader reader = MainGame.openReader(172053);

        resize((short) 480, (short) 772);

        enabled = false;

        Hint marks = ModeController.getHint(reader, 0x4a);
        Hint face = ModeController.getHint(reader, 0x49);

        panel = MainGame.getTableSprite(reader, 0x4b);
        panel.setParent(this);

        menu = new Menu(face, marks);
        menu.setParent(this);
        menu.setVisible(false);

        setVisible(false);
    }

    public final boolean handleEvent(Widget source, int type, int info) {
        boolean handled = false;

        if (type == -118 && ModeController.getTouchIndex(info) == 0)
            handled = Platform.getNavigator().isSelected(-98);

        // The superclass is only asked when the navigator did not take the event.
        if (handled || super.handleEvent(source, type, info))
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
