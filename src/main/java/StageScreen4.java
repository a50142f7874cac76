/**
 * Builds a statistics screen titled with getTitle(-36). raiseSelected fills two blocks of bar
 * rows, one row per category: the upper block shows each category's success rate, the lower block
 * its attempts measured against a threshold from the player's career progress, followed by totals,
 * a streak and three list menus. The sprites it creates are kept in four arrays so
 * releaseResources can detach them; touches go to list menu 4 plus the selected index before the
 * superclass.
 */
public final class StageScreen4 extends StageScreen2 {

    public Sprite topBars[];
    public Sprite bottomBars[];
    public Sprite bottomFrames[];
    /**
     * Created by the initializer; the constructor creates the other three arrays with the same
     * Stats.CATEGORIES length.
     */
    public Sprite topFrames[] = new Sprite[Stats.CATEGORIES];

    public StageScreen4(int kind, int screenId) {
        super(kind, screenId, MainGame.getTitle(-36), false);
        bottomFrames = new Sprite[Stats.CATEGORIES];
        topBars = new Sprite[Stats.CATEGORIES];
        bottomBars = new Sprite[Stats.CATEGORIES];

        topFrames[0] = null;
    }

    public final TextBlock getSelected() {
        int index = ModeController.max(list.selectedIndex, 0);
        return (TextBlock) list.getItem(index).getChild(0);
    }

    public final void placeSelected(TextBlock block) {
        int index = ModeController.max(list.selectedIndex, 0);
        block.setParent(list.getItem(index));
        block.invalidate();
    }

    public final boolean onTouch(Widget target, int action, int value) {
        // List selection 0 reads menu 4 and selection 1 reads menu 5. With no selection (-1) menu
        // 3, the screen's own list (StageScreen2), takes the touch and selects a row.
        if (MainGame.getListMenu(sceneRef, 0x4 + list.selectedIndex).handleTouch(target, action, value))
            return true;

        return super.onTouch(target, action, value);
    }

    public final short getBarHeight() {
        return (short) 120;
    }

    public final short getPanelHeight() {
        // Panel height follows the list's own height.
        return list.height;
    }

    public final void attachListeners() {
        super.attachListeners();
    }

    public final void releaseResources() {
        // topFrames[0] is set only by raiseSelected, so the check skips the detach step when the
        // sprites were never built.
        if (topFrames[0] != null) {
            for (int i = 0; i < Stats.CATEGORIES; i++) {
                topFrames[i].setParent(null);
                bottomFrames[i].setParent(null);
                topBars[i].setParent(null);
                bottomBars[i].setParent(null);
            }
        }
        super.releaseResources();
    }

    /**
     * Fills argument 0 of template text 0xa with the hit count and shows it in text block 9.
     */
    private void addHeader(int hits) {
        ObjectReader reader = sceneRef;
        TextBlock block = MainGame.getTextBlock(reader, 0x9);

        TextBuffer text = new TextBuffer(ModeController.getText(reader, 0xa), 2);
        MainGame.replaceArgument(text, 0, new TextBuffer(hits, 2));
        block.setText(text);
    }

    /**
     * Reads the threshold for a level from the profile's career progress table.
     */
    private static int levelOf(int level) {
        return MainGame.getProfile().getCareer().getProgress().getTable().getThreshold(level);
    }

    public final void raiseSelected() {
        ObjectReader reader = sceneRef;

        Hint hint = ModeController.getHint(reader, 0x35);
        Stats stats = MainGame.getProfile().getStats();
        Stats child = stats.getChild();
        Stats root = stats.getRoot();

        ListMenu menu = MainGame.getListMenu(reader, 4);
        MainGame.configureList(menu, 38, 0, true, true);
        attachWidget(menu);

        menu = MainGame.getListMenu(reader, 5);
        MainGame.configureList(menu, 38, 0, true, true);
        attachWidget(menu);

        // The widest category label sets one shared width, so every label lines up and every row
        // starts just after it.
        short labelWidth = 0;
        for (int i = 0; i < Stats.CATEGORIES; i++) {
            TextBlock block = MainGame.getTextBlock(reader, 0xb + i);
            short width = (short) block.font.measure(block.text);

            if (width > labelWidth)
                labelWidth = width;
        }

        int maxHits = root.getTotalSuccess();
        addHeader(maxHits);

        for (int i = 0; i < Stats.CATEGORIES; i++) {
            Widget label = MainGame.getTextBlock(reader, 0xb + i);
            label.resize(labelWidth, label.height);

            ContainerNode row = MainGame.getContainer(reader, 0x11 + i);
            // Example: labelWidth 100 gives a row at x 101 with width 202 and height 38.
            row.setBounds((short) (labelWidth + 1), (short) 0, (short) (302 - labelWidth), (short) 38);

            Sprite sprite = new Sprite(1);
            topFrames[i] = sprite;
            sprite.applyFrame(hint);
            sprite.resize(row.width, row.height);
            sprite.setParent(row);

            topBars[i] = new Sprite(1);
            topBars[i].applyFrame(ModeController.getHint(reader, 0x2f + i));
            topBars[i].setParent(row);

            // A bar is at least 60 wide; for a row width of 202, 3 successes in 4 attempts give 60
            // + 3 * 142 / 4 = 166 and 75 percent, with integer division.
            int barWidth = 60;
            int percent = 0;
            int success = root.getSuccess(i);
            int attempt = root.getAttempt(i);

            // No attempts or no successes keep the minimum bar and 0 percent, and the division is
            // skipped.
            if (attempt > 0 && success > 0) {
                barWidth = 60 + success * (row.width - 60) / attempt;
                percent = success * 100 / attempt;
            }

            topBars[i].resize((short) barWidth, row.height);
            TextBlock block = MainGame.getTextBlock(reader, 0x17 + i);
            TextBuffer text = new TextBuffer(percent, 2);
            // Byte 37 is inserted at the end of the number's text.
            text.insertAt(text.byteLengthText(), (byte) (37));
            block.setText(text);
        }

        for (int i = 0; i < Stats.CATEGORIES; i++) {
            Widget label = MainGame.getTextBlock(reader, 0x1d + i);
            label.resize(labelWidth, label.height);

            ContainerNode row = MainGame.getContainer(reader, 0x23 + i);
            row.setBounds((short) (labelWidth + 1), (short) 0, (short) (302 - labelWidth), (short) 38);

            Sprite sprite = new Sprite(1);
            bottomFrames[i] = sprite;
            sprite.applyFrame(hint);
            sprite.resize(row.width, row.height);
            sprite.setParent(row);

            sprite = new Sprite(1);
            bottomBars[i] = sprite;
            sprite.applyFrame(ModeController.getHint(reader, 0x2f + i));
            sprite.setParent(row);

            int barWidth = 60;
            // The bar scales maxAttempt against the threshold: threshold 10 and maxAttempt 5 on a
            // 202-wide row give 60 + 5 * 142 / 10 = 131; when maxAttempt is not positive the
            // division by the threshold is skipped.
            int level = levelOf(MainGame.getStatLevel(i));
            int maxAttempt = root.getAttempt(i);
            maxAttempt = ModeController.min(maxAttempt, level);

            if (maxAttempt > 0)
                barWidth = 60 + maxAttempt * (row.width - 60) / level;

            sprite.resize((short) barWidth, row.height);

            TextBlock block = MainGame.getTextBlock(reader, 0x29 + i);
            // The label shows maxAttempt, not the raw attempt count.
            block.setText(new TextBuffer(maxAttempt, 2));
        }

        // Blocks 0x36 to 0x39 show child hits at index 3, the overall hit total, then child hits
        // at indices 0 and 1.
        MainGame.getTextBlock(reader, 0x36).setText(new TextBuffer(child.getHitsIndex(3), 2));
        MainGame.getTextBlock(reader, 0x37).setText(new TextBuffer(stats.getHitsTotal(), 2));
        MainGame.getTextBlock(reader, 0x38).setText(new TextBuffer(child.getHitsIndex(0), 2));
        MainGame.getTextBlock(reader, 0x39).setText(new TextBuffer(child.getHitsIndex(1), 2));

        TextBlock block = MainGame.getTextBlock(reader, 0x3a);
        int streak = stats.getStreak();

        // Example mapping: -1 shows 1, 24 shows 25, 5 shows 7; 23 also shows 25.
        if (streak == -1)
            streak = 1;
        else if (streak == 24)
            streak++;
        else
            streak += 2;

        block.setText(new TextBuffer(streak, 2));

        menu = MainGame.getListMenu(reader, 6);
        MainGame.configureList(menu, 28, 0, true, true);
        attachWidget(menu);

        list.jumpTo(0);
        super.raiseSelected();
    }
}
