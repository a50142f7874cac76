/**
 * One integer statistic.
 */
public final class Stat {
    public int value;

    public final void set(int value) {
        // Any int is kept as given.
        this.value = value;
    }
}
