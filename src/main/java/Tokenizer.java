/**
 * Splits a text at any of the separator's characters; empty tokens are skipped.
 */
public final class Tokenizer {
    /**
     * position is the index just past the last token returned, starting at 0; text and separators
     * stay fixed after construction.
     */
    public String text;
    public String separators;
    public int position;

    public Tokenizer(TextBuffer text, TextBuffer separators) {
        this.text = MainGame.bufferToString(text);
        this.separators = MainGame.bufferToString(separators);
    }

    private boolean isSeparator(int index) {
        return separators.indexOf(text.charAt(index)) >= 0;
    }

    /**
     * Gives the first index at or after index that is not a separator, or text.length() when only
     * separators remain.
     */
    private int skipSeparators(int index) {
        while (index < text.length() && isSeparator(index)) {
            index++;
        }
        return index;
    }

    private int tokenEnd(int index) {
        while (index < text.length() && !isSeparator(index)) {
            index++;
        }
        return index;
    }

    public final boolean hasMoreTokens() {
        // Looks ahead without moving position, so repeated calls do not consume anything.
        return skipSeparators(position) < text.length();
    }

    public final String nextToken() {
        // With no token left, start equals text.length(), so an empty string is returned.
        int start = skipSeparators(position);
        position = tokenEnd(start);
        return text.substring(start, position);
    }

    // The tokens not taken yet.
    public final int countTokens() {
        int count = 0;
        int index = skipSeparators(position);
        while (index < text.length()) {
            count++;
            // Example: "a,,b" with separator "," counts 2.
            index = skipSeparators(tokenEnd(index));
        }
        return count;
    }
}
