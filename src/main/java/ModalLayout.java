/**
 * Stretches the scene root and its first child to the area, insets body by 10 on every side and
 * centres body's second child across the inset width; body text comes from scene entry 6.
 */
public final class ModalLayout extends Layout {

    public ModalLayout(int i, int j) {
        super(i, j);
    }

    public final boolean isModal() {
        return false;
    }

    public final void layoutContent() {
        super.layoutContent();

        Widget inner = sceneRoot.getChild(0);

        ContainerNode content = (ContainerNode) body.getChild(1);

        short x = area.width;
        short y = area.height;

        x -= 20;

        // Example: area width 480 and content width 200 give x = (460 - 200) / 2 = 130.
        x = (short) ((x - content.width) / 2);
        y -= 20;

        sceneRoot.resize(area.width, area.height);
        inner.resize(area.width, area.height);

        body.setBounds((short) 10, (short) 10, (short) (area.width - 20), y);
        content.setPosition(x, MainGame.getPositionY(content.getPosArray()));

        MainGame.setText(body, MainGame.makeText(sceneRef.getEntry(6)));
    }
}
