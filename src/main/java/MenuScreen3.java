/**
 * A scene shown for a fixed time: once the time has run out it continues as the continue action
 * (-90) does.
 */
public class MenuScreen3 extends GameScreen6 {
    public int elapsed;

    public int limit;

    /**
     * limit is in the units of the deltas that onChange receives.
     */
    public MenuScreen3(int kind, int screenId, int limit) {
        super(kind, screenId);
        this.limit = limit;
    }

    // The time runs from each attach, so a scene shown again waits its full time.
    public void attachListeners() {
        super.attachListeners();
        elapsed = 0;
    }

    public void onChange(int time, int delta) {
        elapsed += delta;
        // elapsed keeps growing outside state 6, so an overdue scene continues as soon as it
        // reaches state 6.
        if (elapsed >= limit && state == 6) {
            isSelected(ScoreTimer.penaltyValue());
        }
    }
}
