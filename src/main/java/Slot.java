/**
 * Plain holder pairing an actor group with an index and a visibility flag.
 */
public final class Slot {
    public ActorGroup target;
    public int index;
    public boolean visible;
}
