/**
 * The platform's clock: an ActorGroup whose timer is the game time in milliseconds.
 */
public class Group extends ActorGroup {

	/**
	 * Advances the clock by a 16.16 fixed-point number of milliseconds; the fraction is kept in
	 * handle, as onTap keeps it for a scaled group.
	 */
	public final void add(int amount) {
		int total = handle + amount;
		int frames = total >> 16;
		handle = total - (frames << 16);
		timer += frames;
		updateItems(timer, frames);
	}
}
