/**
 * Passes each command to the delegate screen first, and to the base handler only when the delegate
 * returns false.
 */
public final class DelegatingLayer extends Listener2 {
    public StageScreen2 delegate;

    public DelegatingLayer(StageScreen2 p) {
        this.delegate = p;
    }

    public final void handleCommand(int msg, boolean autoConsume, Movable source) {
        if (!this.delegate.handleMessage(msg, autoConsume, source)) {
            super.handleCommand(msg, autoConsume, source);
        }
    }
}
