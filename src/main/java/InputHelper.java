public class InputHelper {

	// A touch screen device reports pointer events.
	public static boolean isTouch() {
		// MainGame.canvas has to be set before the first call.
		return MainGame.canvas.hasPointerEvents();
	}
}
