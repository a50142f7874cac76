public final class BoardSetup {
    public BoardSetup() {
        // Slot numbers and their second arguments are fixed layout data.
        MainGame.stage().defineSlot(20, 5);
        MainGame.stage().defineSlot(26, 5);

        MainGame.stage().defineSlot(22, 6);
        MainGame.stage().defineSlot(23, 6);
        MainGame.stage().defineSlot(27, 6);
    }
}
