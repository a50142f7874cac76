/**
 * The platform's clock: an ActorGroup whose timer is the game time in milliseconds.
 */
public class Group extends ActorGroup {

	/**
	 * Advances the clock by a 16.16 fixed-point number of milliseconds; the fraction is kept in
	 * timeFraction, as onTap keeps it for a scaled group.
	 */
	public final void add(int amount) {
		// The whole milliseconds leave the fraction. For example, timeFraction 0x8000 plus amount
		// 0x18000 gives total 0x20000, which is two milliseconds and fraction 0.
		int total = timeFraction + amount;
		int frames = total >> 16;
		timeFraction = total - (frames << 16);
		timer += frames;
		updateItems(timer, frames);
	}
}
