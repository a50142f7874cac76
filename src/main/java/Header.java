/**
 * The bar at the top of the game screen; it is highlighted while a turn's result is revealed.
 */
public class Header extends ContainerNode {
    public boolean highlighted;

    public final void setHighlighted(boolean on) {
        // Only a real change refreshes, so repeated calls with the same value do nothing.
        if (highlighted != on) {
            highlighted = on;
            refresh();
        }
    }
}
