/**
 * Binds stage keys 20 and 26 to 5, and keys 22, 23 and 27 to 6.
 */
public final class BoardSetup {
    public BoardSetup() {
        MainGame.stage().bindKey(20, 5);
        MainGame.stage().bindKey(26, 5);

        MainGame.stage().bindKey(22, 6);
        MainGame.stage().bindKey(23, 6);
        MainGame.stage().bindKey(27, 6);
    }
}
