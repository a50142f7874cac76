public class ScoreTimer extends GameScreen6 {
	public int score;
	public int limit;

	public ScoreTimer(int duration, int addTime, int limit) {
		super(duration, addTime);
		this.limit = limit;
		this.flags = 1;
	}

	public static int penaltyValue() {
		return -90;
	}

	/**
	 * Key action 6 ends the round at once instead of being handled as a fire key.
	 */
	public final boolean isFireKeyDown(int keyAction) {
		if (keyAction == 6) {
			ModeController.getMainScreen().onTimeUp();
			return true;
		} else {
			return super.isFireKeyDown(keyAction);
		}
	}

	/**
	 * Every change past the limit applies the penalty again, not only the first crossing.
	 */
	public void onChange(int source, int amount) {
		score += amount;
		if (score > limit) {
			Validator.clearState();
			applyPenalty(penaltyValue());
		}
	}

	// The rest of the time runs out at once: the change that takes the score past the limit.
	public final void onTimeUp() {
		onChange(0, limit + 1 - score);
	}

	// The time-out runs the given action as if it had been selected.
	public final void applyPenalty(int action) {
		isSelected(action);
	}

	/**
	 * A limit of zero or less skips verification.
	 */
	public void attachListeners() {
		super.attachListeners();
		if (limit > 0) {
			Validator.verify();
		}
	}
}
