/**
 * An empty holder; ModeController.newHolders fills an array with them.
 */
public final class BattleHolder {
}
