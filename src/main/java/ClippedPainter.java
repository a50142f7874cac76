/*
 * Draws onto a Graphics target within a ClipRegion. fill sets the colour and shifts the rectangle
 * by the region's offsets. fillClipped then trims the rectangle to the region's bounds before
 * clipping and filling it. blit copies a window of another region's image, using drawRegion only
 * when a transform is given. graphics has to be assigned before any of these calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClippedPainter extends ClipRegion{

	public ClippedPainter(int[] matrix) {
		super(matrix);
	}
	
	public Graphics graphics;
	// The picture of an image region (ClipRegion.readImage).
	public Image image;

	public final Image getImage() {
		return image;
	}
	
	private void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}
	
	// Fills the part of the rectangle that lies inside this region.
	public final void fillClipped(short x, short y, short w, short h) {
		// The rectangle is intersected with the region. For example, a region with left 10 and
		// width 100, and a rectangle with x 0 and w 50, gives x 10 and width 40.
		int right = left + width;
		int rectRight = x + w;
		int bottom = top + height;
		int rectBottom = y + h;
		if (left > x) {
			x = left;
		}
	
		if (top > y) {
			y = top;
		}
	
		if (right < rectRight) {
			rectRight = right;
		}
	
		if (bottom < rectBottom) {
			rectBottom = bottom;
		}
	
		short clippedWidth = (short)(rectRight - x);
		short clippedHeight = (short)(rectBottom - y);
		graphics.setClip(x, y, clippedWidth, clippedHeight);
		graphics.fillRect(x, y, clippedWidth, clippedHeight);
	}
	
	public final void fill(short x, short y, short w, short h, int r, int g, int b) {
		graphics.setColor(r, g, b);
		fillClipped((short)(x + offsetX), (short)(y + offsetY), w, h);
	}
	
	public final void blit(ClipRegion source, int x, int y, int srcX, int srcY, int width, int height, byte transform) {
		Image image = source.getImage();
		setClip(x, y, width, height);
		if (transform != 0) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left corner of
			// the drawn region.
			graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
		} else {
			// The whole image is drawn so that point srcX,srcY lands on x,y. The clip set above
			// leaves only the width-by-height window visible.
			graphics.drawImage(image, -srcX + x, -srcY + y, 20);
		}
	}
}
