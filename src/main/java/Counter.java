/**
 * Holds one public static int count that any code may read or change.
 */
public final class Counter {

    public static int count;

}
