/**
 * The message box of the game screen: shows one text at a time in the message node of the view
 * (Engine.getMessageNode(): a container whose child 0 is the text block); a text shown while
 * another is up waits until that one is closed. The texts are entries of 147474: 141 + index for
 * the banners (0 to 7) and messages (8 to 19), 161 for the count.
 */
public final class MessageBox {
    // A text is up and waits to be closed
    public boolean visible;

    public ContainerNode panel;

    // Whether the text up asks for a confirmation (the messages) rather than informs (banners)
    public boolean prompt;

    // A text that came while another was up
    public TextBuffer next;

    public boolean nextPrompt;

    public MessageBox() {
        panel = (ContainerNode) Engine.getMessageNode();
        // The box starts hidden, with nothing waiting.
        panel.setVisible(false);
    }

    // The banner of a turn, with the player's label as argument 0.
    public final void show(int index, TextBuffer label) {
        // index must stay in 0 to 19, because 141 + 20 is the count entry 161.
        TextBuffer text = new TextBuffer(Util.openReader(147474).getString(141 + index), 2);
        MainGame.format(text, 0, label);
        open(text, false);
    }

    public final void showMessage(int index) {
        open(new TextBuffer(Util.openReader(147474).getString(141 + index), 2), true);
    }

    // The count left in a category: argument 0 is the count, argument 1 the category name.
    public final void showCount(int category, int count) {
        TextBuffer text = new TextBuffer(Util.openReader(147474).getString(161), 2);
        MainGame.format(text, 0, new TextBuffer(count, 2));
        MainGame.format(text, 1, Util.levelName(category));
        open(text, false);
    }

    public final void showText(TextBuffer text) {
        open(text, false);
    }

    private void open(TextBuffer text, boolean asPrompt) {
        if (visible) {
            // Only one text waits. A later one replaces it, along with its prompt kind.
            next = text;
            nextPrompt = asPrompt;
            return;
        }
        prompt = asPrompt;
        visible = true;
        ((TextBlock) panel.childAt(0)).setText(text);
        panel.setVisible(true);
    }

    // Closing shows the text that waited, if any.
    public final void setOpen(boolean open) {
        // Reopening shows the panel again with the text and prompt kind it last held. It does not
        // take the waiting text.
        if (open) {
            panel.setVisible(true);
            visible = true;
            return;
        }
        panel.setVisible(false);
        visible = false;
        prompt = false;
        // The waiting text opens right after the close, so visible, and hasMore, stay true when
        // one had waited.
        if (next != null) {
            TextBuffer text = next;
            next = null;
            open(text, nextPrompt);
        }
    }

    public final boolean isShowing() {
        // Unlike hasMore, this also needs the panel node itself to be visible.
        return visible && panel.visible;
    }

    public final boolean hasPrompt() {
        return visible && prompt;
    }

    // True when closing the last text brought up one that had waited.
    public final boolean hasMore() {
        return visible;
    }
}
