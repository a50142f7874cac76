public final class StageScreen4 extends StageScreen2 {

    public Sprite toppair[];
    public Sprite middlepair[];
    public Sprite bottompair[];
    public Sprite labels[] = new Sprite[6];

    public StageScreen4(int i, int j) {
        super(i, j, MainGame.getTitle(-36), false);
        bottompair = new Sprite[6];
        toppair = new Sprite[6];
        middlepair = new Sprite[6];

        labels[0] = null;
    }

    public final TextBlock getSelected() {
        int index = ModeController.max(list.selectedIndex, 0);
        return (TextBlock) list.getItem(index).getChild(0);
    }

    public final void placeSelected(TextBlock laz) {
        int index = ModeController.max(list.selectedIndex, 0);
        laz.setParent(list.getItem(index));
        laz.invalidate();
    }

    public final boolean onTouch(Widget target, int virtualKeyCode, int depth) {
        // List selection 0 reads menu 4 and selection 1 reads menu 5. With no selection (-1) menu
        // 3, the screen's own list (StageScreen2), takes the touch and selects a row.
        if (MainGame.getListMenu(sceneRef, 0x4 + list.selectedIndex).handleTouch(target, virtualKeyCode, depth))
            return true;

        return super.onTouch(target, virtualKeyCode, depth);
    }

    public final short getBarHeight() {
        return (short) 120;
    }

    public final short getPanelHeight() {
        return list.height;
    }

    public final void attachListeners() {
        super.attachListeners();
    }

    public final void releaseResources() {
        // labels[0] is set only by raiseSelected, so the check skips the detach step when the
        // sprites were never built.
        if (labels[0] != null) {
            for (int i = 0; i < 6; i++) {
                labels[i].setParent((ContainerNode) null);
                bottompair[i].setParent((ContainerNode) null);
                toppair[i].setParent((ContainerNode) null);
                middlepair[i].setParent((ContainerNode) null);
            }
        }
        super.releaseResources();
    }

    private void addHeader(int i) {
        ObjectReader lw = sceneRef;
        TextBlock laz = MainGame.getTextBlock(lw, 0x9);

        TextBuffer la = new TextBuffer(ModeController.getText(lw, 0xa), 2);
        MainGame.replaceArgument(la, 0, new TextBuffer(i, 2));
        laz.setText(la);
    }

    private static int levelOf(int level) {
        return MainGame.getProfile().getCareer().getProgress().getTable().getThreshold(level);
    }

    public final void raiseSelected() {
        ObjectReader lw = sceneRef;

        Hint hint = ModeController.getHint(lw, 0x35);
        Stats stats = MainGame.getProfile().getStats();
        Stats ldf = stats.getChild();
        Stats ldl = stats.getRoot();

        ListMenu lbl = MainGame.getListMenu(lw, 4);
        MainGame.configureList(lbl, 38, 0, true, true);
        attachWidget(lbl);

        lbl = MainGame.getListMenu(lw, 5);
        MainGame.configureList(lbl, 38, 0, true, true);
        attachWidget(lbl);

        // The widest of the six captions sets the label column for both blocks of bars.
        short scalechs = 0;
        for (int i = 0; i < 6; i++) {
            TextBlock laz = MainGame.getTextBlock(lw, 0xb + i);
            short chs = (short) laz.font.measure(laz.text);

            if (chs > scalechs)
                scalechs = chs;
        }

        int maxHits = ldl.getTotalSuccess();
        addHeader(maxHits);

        for (int i = 0; i < 6; i++) {
            Widget ll = MainGame.getTextBlock(lw, 0xb + i);
            ll.resize(scalechs, ll.height);

            ContainerNode le = MainGame.getContainer(lw, 0x11 + i);
            // The bar fills the rest of the 302-pixel row after the column plus 1 pixel.
            le.setBounds((short) (scalechs + 1), (short) 0, (short) (302 - scalechs), (short) 38);

            Sprite labels[] = this.labels;
            Sprite lcc = new Sprite(1);
            labels[i] = lcc;
            lcc.applyFrame(hint);
            lcc.resize(le.width, le.height);
            lcc.setParent(le);

            toppair[i] = new Sprite(1);
            toppair[i].applyFrame(ModeController.getHint(lw, 0x2f + i));
            toppair[i].setParent(le);

            int i5 = 60;
            int i6 = 0;
            int success = ldl.getSuccess(i);
            int attempt = ldl.getAttempt(i);

            if (attempt > 0 && success > 0) {
                // The bar is 60 pixels at minimum plus a share of the rest. For example, width 200
                // with 3 of 4 successes gives 60 + 3*140/4 = 165 pixels, shown as 75%. The attempt
                // > 0 check prevents a divide by zero.
                i5 = 60 + success * (le.width - 60) / attempt;
                i6 = success * 100 / attempt;
            }

            toppair[i].resize((short) i5, le.height);
            TextBlock laz = MainGame.getTextBlock(lw, 0x17 + i);
            TextBuffer la = new TextBuffer(i6, 2);
            // Appends byte 37, which is '%' in ASCII, after the number.
            la.insertAt(la.byteLengthText(), (byte) (37));
            laz.setText(la);
        }

        for (int i = 0; i < 6; i++) {
            Widget ll = MainGame.getTextBlock(lw, 0x1d + i);
            ll.resize(scalechs, ll.height);

            ContainerNode le = MainGame.getContainer(lw, 0x23 + i);
            le.setBounds((short) (scalechs + 1), (short) 0, (short) (302 - scalechs), (short) 38);

            Sprite lcc = new Sprite(1);
            bottompair[i] = lcc;
            lcc.applyFrame(hint);
            lcc.resize(le.width, le.height);
            lcc.setParent(le);

            lcc = new Sprite(1);
            middlepair[i] = lcc;
            lcc.applyFrame(ModeController.getHint(lw, 0x2f + i));
            lcc.setParent(le);

            int i5 = 60;
            int level = levelOf(MainGame.getStatLevel(i));
            int maxAttempt = ldl.getAttempt(i);
            // The attempt count is capped with the level threshold, which is also the divisor. If
            // the threshold is 0 while attempts are positive, the division throws.
            maxAttempt = ModeController.min(maxAttempt, level);

            if (maxAttempt > 0)
                i5 = 60 + maxAttempt * (le.width - 60) / level;

            lcc.resize((short) i5, le.height);

            TextBlock laz = MainGame.getTextBlock(lw, 0x29 + i);
            TextBuffer la = new TextBuffer(maxAttempt, 2);
            laz.setText(la);
        }

        MainGame.getTextBlock(lw, 0x36).setText(new TextBuffer(ldf.getHitsIndex(3), 2));
        MainGame.getTextBlock(lw, 0x37).setText(new TextBuffer(stats.getHitsTotal(), 2));
        MainGame.getTextBlock(lw, 0x38).setText(new TextBuffer(ldf.getHitsIndex(0), 2));
        MainGame.getTextBlock(lw, 0x39).setText(new TextBuffer(ldf.getHitsIndex(1), 2));

        TextBlock laz = MainGame.getTextBlock(lw, 0x3a);
        int streak = stats.getStreak();

        // The displayed streak is 1 when the value is -1, 25 when it is 24, and value + 2
        // otherwise.
        if (streak == -1)
            streak = 1;
        else if (streak == 24)
            streak++;
        else
            streak += 2;

        laz.setText(new TextBuffer(streak, 2));

        lbl = MainGame.getListMenu(lw, 6);
        MainGame.configureList(lbl, 28, 0, true, true);
        attachWidget(lbl);

        list.jumpTo(0);
        super.raiseSelected();
    }
}
