public final class HudLayout extends Layout {
    public int labelIndex;
    public int hudX;
    public int hudY;
    public int iconIndex;
    public int barIndex;
    public int valueIndex;

    public HudLayout(int i, int j, int labelIndex2, int hudX, int barIndex, int iconIndex, int valueIndex,
            int hudY) {
        super(i, j);
        labelIndex = labelIndex2;
        this.hudX = hudX;
        this.barIndex = barIndex;
        this.valueIndex = valueIndex;
        this.iconIndex = iconIndex;
        this.hudY = hudY;
    }

    public final void layoutContent() {
        super.layoutContent();

        ObjectReader reader = this.sceneRef;

        // The fields are read as text indices, and hudX and hudY are used as text indices too.
        // Label text goes to text block 4.
        TextBuffer la = ModeController.getText(reader, labelIndex);
        MainGame.getTextBlock(reader, 4).setText(la);

        la = ModeController.getText(reader, hudX);
        MainGame.setText(body, la);

        la = ModeController.getText(reader, iconIndex);
        MainGame.setText(primaryLabel, la);
        primaryLabel.setStyle(barIndex);

        la = ModeController.getText(reader, hudY);
        MainGame.setText(secondaryLabel, la);
        secondaryLabel.setStyle(valueIndex);
    }
}
