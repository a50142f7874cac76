/**
 * Blocks input: while shown it takes every event before the widgets under it.
 */
public class InputLayer extends Widget {

    public boolean handleEvent(Widget source, int type, int info) {
        // Returning visible claims every event while shown; when hidden, every event passes to the
        // widgets below.
        return visible;
    }
}
