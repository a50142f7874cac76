/**
 * Base of the dialogs shown over the game view.
 */
public class BaseDialog extends ContainerNode {

    public void onOpen() {
        setActive(true);
    }

    // Called once the dialog has been taken off the view.
    public final void discard() {
        // Unlike close(), this does not detach the node first.
        dispose();
    }
}
