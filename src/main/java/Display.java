/**
 * The screen side of the camera. MainScreen2 places the board at cameraX() - 240,
 * cameraY() - 386: the view's top-left corner in board coordinates, which the board draws
 * and hit-tests at minus its position (MapView.layout, findTile), so the camera point shows at the
 * centre of the 480 by 772 view.
 */
public class Display {

	// Where the framed boxes sit in the free space of the camera bounds, in percent.
	public static void setOffset(int x, int y) {
		// Only forwards to CameraController; x and y are percentages, not pixels.
		CameraController.setParallax(x, y);
	}

	public static int cameraX() {
		// This is the board point at the view centre; the view's top-left corner is 240 and 386
		// less.
		return CameraController.getX();
	}

	public static int cameraY() {
		return CameraController.getY();
	}
}
