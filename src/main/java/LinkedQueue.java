import java.util.Vector;

/**
 * A first-in, first-out queue of the scene instance's pending items.
 */
public class LinkedQueue extends Vector {
}
