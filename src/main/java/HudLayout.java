/**
 * Fills a layout's text from its scene reader at four stored indices: the label, the body text and
 * the primary and secondary label texts, each of those two labels then taking its stored style.
 * The superclass lays out first.
 */
public final class HudLayout extends Layout {
    public int labelIndex;
    public int bodyIndex;
    public int secondaryIndex;
    public int primaryIndex;
    public int primaryStyle;
    public int secondaryStyle;

    /**
     * Argument order differs from field order: each label's style comes before its index.
     */
    public HudLayout(int kind, int screenId, int labelIndex, int bodyIndex, int primaryStyle, int primaryIndex, int secondaryStyle,
            int secondaryIndex) {
        super(kind, screenId);
        this.labelIndex = labelIndex;
        this.bodyIndex = bodyIndex;
        this.primaryStyle = primaryStyle;
        this.secondaryStyle = secondaryStyle;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
    }

    public final void layoutContent() {
        super.layoutContent();

        ObjectReader reader = this.sceneRef;

        // Label text goes to text block 4.
        TextBuffer text = ModeController.getText(reader, labelIndex);
        MainGame.getTextBlock(reader, 4).setText(text);

        text = ModeController.getText(reader, bodyIndex);
        MainGame.setText(body, text);

        text = ModeController.getText(reader, primaryIndex);
        MainGame.setText(primaryLabel, text);
        // Style is set after the text.
        primaryLabel.setStyle(primaryStyle);

        text = ModeController.getText(reader, secondaryIndex);
        MainGame.setText(secondaryLabel, text);
        secondaryLabel.setStyle(secondaryStyle);
    }
}
