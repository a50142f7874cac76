/**
 * A scene whose nodes are placed by code once they are attached: the root is the scene's object
 * 0 (listener), the body its object 3, and the body's children 0 and 1 are the two labels. The
 * area is the screen's root node.
 */
public class Layout extends GameScreen6 {
    public Widget area;
    public ContainerNode body;
    public ContainerNode primaryLabel;
    public ContainerNode secondaryLabel;

    public Layout(int kind, int screenId) {
        super(kind, screenId);
    }

    public void attachListeners() {
        // The listeners are attached first, then the nodes are looked up from the scene's objects.
        super.attachListeners();
        layoutContent();
    }

    public void layoutContent() {
        area = MainGame.rootNode;
        // Object 3 has to be a ContainerNode with at least two children, or the casts and getChild
        // fail.
        body = (ContainerNode) sceneRef.getObject(3);
        primaryLabel = (ContainerNode) body.getChild(0);
        secondaryLabel = (ContainerNode) body.getChild(1);
    }
}
