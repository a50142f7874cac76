/**
 * An element of a list vector.
 */
public class ListEntry {
}
