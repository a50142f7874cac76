/**
 * Keeps the ids registered with the game-wide timer.
 */
public final class Timer {
    public int[] ids = new int[0];

    // Takes the first count ids; count must not exceed the array length.
    public final void configure(int[] ids, int count) {
        // A fresh array of exactly count ids, so later changes to the caller's array do not show
        // here.
        this.ids = new int[count];
        for (int i = 0; i < count; i++) {
            this.ids[i] = ids[i];
        }
    }
}
