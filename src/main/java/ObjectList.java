/*
 * Wraps a Vector that starts empty and grows by 32 slots at a time; get casts each element to
 * Widget.
 */
import java.util.Vector;

public final class ObjectList {
    public Vector items;

    public ObjectList() {
        this(0, 32);
    }

    private ObjectList(int initCapacity, int increment) {
        items = new Vector(initCapacity, increment);
    }

    public final int size() {
        return items.size();
    }

    public final Widget get(int index) {
        return (Widget) items.elementAt(index);
    }

    public static int getDefault() {
        return 0;
    }
}
