/**
 * A choice among size options. Unit.options holds the answer cards of the current question;
 * Unit.timer holds the category chooser (index = category shown, flag = choice confirmed) and, in
 * level, the index of the right answer card.
 */
public final class OptionSet {
    public int index;
    public int size;
    public int level;
    // Value the chosen card must have to count as right.
    public boolean answer;
    // Set while the cards of a new question are still to be dealt.
    public boolean locked;
    public boolean applied;
    public boolean flag;

    public OptionSet() {
        // A new set expects the chosen card to be true, the same value reset sets.
        answer = true;
    }

    /**
     * Called once the cards are dealt: the first card is highlighted and input is open.
     */
    public final void reset() {
        index = 0;
        locked = false;
        // reset leaves level, size, applied and flag as they were.
        answer = true;
    }
}
