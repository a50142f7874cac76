import java.util.Random;

/**
 * The question on show: its category (level, 6 before the first question), the four decoded
 * lines (the question, then the answers, the right one first), the shuffled order of the answers
 * on the cards, the card selection and the result flags. offset is where the lines start in the
 * question pack, so they can be decoded again.
 */
public final class EncoderState {
    private static final Random RANDOM = new Random();

    public int level = 6;
    public int offset;
    public int position;
    public int counter;
    public int cardCount;
    // 5: no card selected (GameScreen3.loadState)
    public int selectedCard = 5;
    public boolean finished;
    public boolean newRecord;
    public boolean dirty;
    public boolean active;
    public boolean enabled;
    public int id;
    public int value;
    public TextBuffer[] lines = new TextBuffer[4];
    public int[] order = {0, 1, 2};

    public final void setLevel(int level, int offset) {
        this.level = level;
        this.offset = offset;
    }

    public final void setLine(int index, TextBuffer line) {
        lines[index] = new TextBuffer(line, 2);
    }

    public final TextBuffer description() {
        return lines[0];
    }

    public final TextBuffer cardText(int card) {
        return lines[1 + order[card]];
    }

    // The card that shows the right answer.
    public final int answerCard() {
        int card = 0;
        // Ends only because order is a permutation of 0 to 2 that holds 0; resetOrder keeps it
        // one.
        while (order[card] != 0) {
            card++;
        }
        return card;
    }

    // One card for each answer line that is not empty.
    public final void rebuild() {
        cardCount = 0;
        while (cardCount < 3 && lines[1 + cardCount] != null && !lines[1 + cardCount].isEmptyText()) {
            cardCount++;
        }
    }

    public final void resetState() {
        // cardCount has to be up to date before resetOrder, which shuffles only that many places.
        rebuild();
        newRecord = false;
    }

    // Deals the answers onto the cards in a new random order.
    public final void resetOrder() {
        // The identity order comes back first, so the places past cardCount keep their own answer.
        for (int i = 0; i < 3; i++) {
            order[i] = i;
        }
        // Fisher-Yates over the first cardCount places only; with 0 or 1 card the loop does not
        // run and the order stays 0, 1, 2.
        for (int i = cardCount - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        // Card 0 replaces the 5 that marks no selection.
        selectedCard = 0;
    }
}
