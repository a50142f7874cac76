/**
 * Base of everything that runs on a clock or follows a Movable: the callbacks are empty by
 * default, and register puts the object on the platform's group, which calls onTap every frame.
 */
public class Listener2 {

	/**
	 * Advances by frames; time is the running time of the group that calls it. Empty by default.
	 */
	public void onTap(int time, int frames) {
	}

	/**
	 * A Movable this object listens to has new values; changed is set when they differ from the
	 * last ones. Empty by default.
	 */
	public void handleCommand(int id, boolean changed, Movable source) {
	}

	public void refresh() {
	}

	public void register() {
		MainGame.host().group.add(this);
	}

	public void unregister() {
		MainGame.host().group.remove(this);
	}

	// Idle means not on the platform's clock.
	public boolean isIdle() {
		// True both before register and after unregister or clear.
		return !MainGame.host().group.contains(this);
	}

	public void clear() {
		// In this base class, clearing is the same as unregistering.
		unregister();
	}
}
