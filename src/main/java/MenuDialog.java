/**
 * A dialog built from nodes; attachListeners lets go of what it still holds.
 */
public class MenuDialog extends ContainerNode {

    public void attachListeners() {
        clearItems();
    }
}
