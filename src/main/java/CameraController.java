/**
 * Drives a camera whose state lives entirely in MainGame static fields, moving camX/camY toward
 * the centre of the current view. steer measures the gap to that centre and either jumps there and
 * calls update, or splits the gap into a drag budget and an ease budget and registers itself.
 * onTap then spends frames from those budgets until the ease runs out, when it snaps to the target
 * and unregisters. shift and recenter change viewX/viewY, clamp them into the waypoint polygon and
 * then steer; reset must fill limits, waypoints and counters first.
 */
public abstract class CameraController extends Listener2
{
	public final void onTap(int time, int frames)
	{
		short baseX = getBaseX();
		short baseY = getBaseY();
		
		int oldX = MainGame.camX;
		int oldY = MainGame.camY;
		
		int dragDistance = MainGame.dragDistance;
		int easeDuration = MainGame.easeDuration;
		
		// Frames come off the drag budget first and any excess comes off the ease budget. Example:
		// dragRemaining 10 and frames 25 give dragLeft -15, so easeRemaining drops by 15 and
		// dragRemaining becomes 0.
		int dragLeft = MainGame.dragRemaining - frames;
		int easeLeft = MainGame.easeRemaining;

		if (dragLeft < 0)
		{
			easeLeft+=dragLeft;
			dragLeft = 0;
		}
		MainGame.dragRemaining=dragLeft;
		MainGame.easeRemaining=easeLeft;
		
		boolean finished = easeLeft <= 0;

		int x, y;
		
		if (finished)
		{
			unregister();
			
			x = baseX;
			MainGame.camX = baseX;
			MainGame.camStartX = baseX;
			y = baseY;
			MainGame.camY = baseY;
			MainGame.camStartY = baseY;
		}
		else
		{
			int stepX = 0;
			int stepY = 0;
			
			// Distance covered in the drag phase, scaled by 50/80 to undo the 80/50 factor steer
			// applied when storing dragDistance. Example: dragDistance 160 with dragLeft 80 gives
			// 80*50/80 = 50 units.
			int travelled = (dragDistance-dragLeft)*50/80;
			
			int distX = baseX-MainGame.camStartX;
			int distY = baseY-MainGame.camStartY;
			int len = ModeController.sqrt(distX*distX + distY*distY);
			
			if (len > 0)
			{
				stepX = distX*travelled/len;
				stepY = distY*travelled/len;
			}

			int targetX = MainGame.camStartX+stepX;
			int targetY = MainGame.camStartY+stepY;
			
			// easing factor from the remaining and total ease time
			int remaining = MainGame.toFixed(easeLeft<<16);
			int t = MainGame.fixedRatio(MainGame.toFixed(easeDuration<<16), 16, remaining);
			// t2 is t multiplied by itself with a 16-bit shift, so the leftover gap applied below
			// shrinks with the square of t.
			int t2 = ModeController.mulShift(t, 16, t);
			
			int offX = MainGame.scale(16, ModeController.mulShift(t2, 16, MainGame.toFixed(baseX-targetX<<16)));
			int offY = MainGame.scale(16, ModeController.mulShift(t2, 16, MainGame.toFixed(baseY-targetY<<16)));
			
			// The camera sits short of the target by the gap between it and the drag-phase point,
			// scaled by t2 and taken back out of fixed point.
			MainGame.camX = x = baseX - offX;
			MainGame.camY = y = baseY - offY;
		}
		
		if (oldX != x || oldY != y || finished)
		{
			update();
		}
	}
	
	public final void tick()
	{
		refresh();
	}
	
	public static void setLimits(short x, short y, short width, short height) {
		MainGame.boundsX = x;
		MainGame.boundsY = y;
		MainGame.boundsWidth = width;
		MainGame.boundsHeight = height;
	}
	
	public static void setParallax(int x, int y) {
		MainGame.parallaxX = x;
		MainGame.parallaxY = y;
	}
	
	public final boolean isSteerable()
	{
		return isActive();
	}
	
	public final boolean isComplete()
	{
		return isIdle();
	}
	
	public static short getX() {
		return (short)MainGame.camX;
	}
	
	public static short getY() {
		return (short)MainGame.camY;
	}
	
	public static short getBaseX() {
		return (short)(MainGame.viewX+240);
	}
	
	public static short getBaseY() {
		return (short)(MainGame.viewY+386);
	}
	
	public final void shift(int x, int y)
	{
		MainGame.viewX+=x; MainGame.viewY+=y;
		
		clampPosition();
		refreshSteer();
	}
	
	/**
	 * The eight waypoint coordinates are the polygon corners constrainPoint walks, in order.
	 * Counters are zeroed so no motion is pending, and since viewX is focusX-240 the camera lands
	 * exactly on the focus point.
	 */
	public final void reset(short x, short y, short width, short height, short x0, short y0, short x1, short y1, short x2, short y2, short x3, short y3, int focusX, int focusY)
	{
		CameraController.setLimits(x, y, width, height);
		
		short[] d = MainGame.waypoints;
		d[0] = x0;
		d[1] = y0;
		d[2] = x1;
		d[3] = y1;
		d[4] = x2;
		d[5] = y2;
		d[6] = x3;
		d[7] = y3;
		
		MainGame.dragDistance=0;
		MainGame.dragRemaining=0;
		MainGame.easeDuration=0;
		MainGame.easeRemaining=0;
		
		MainGame.viewX = (short)(focusX-240);
		MainGame.viewY = (short)(focusY-386);
		
		MainGame.viewWidth = 480;
		MainGame.viewHeight = 772;
		
		setParallax(50, 50);
		
		MainGame.camStartX=MainGame.camX= getBaseX();
		MainGame.camStartY=MainGame.camY= getBaseY();
		
		update();
	}
	
	
	public final void setView(short x1, short y1, short x2, short y2) {
		MainGame.viewX = x1;
		MainGame.viewY = y1;
		
		MainGame.viewWidth = x2;
		MainGame.viewHeight = y2;
		
		saveView();
	}
	
	public final void extendView(short x, short y, short width, short height)
	{
		int spanX = unionSpan(MainGame.savedX, MainGame.savedWidth, x, width, MainGame.boundsWidth);
		int spanY = unionSpan(MainGame.savedY, MainGame.savedHeight, y, height, MainGame.boundsHeight);
		
		MainGame.savedX = ModeController.lowWord(spanX);
		MainGame.savedY = ModeController.lowWord(spanY);
		
		MainGame.savedWidth = MainGame.highWord(spanX);
		MainGame.savedHeight = MainGame.highWord(spanY);
	}
	
	
	
	/**
	 * An axis whose saved span is narrower than the bounds takes the saved start and length; an
	 * axis that reached the full bounds keeps the current view.
	 */
	public final void adjustView()
	{
		if (MainGame.savedWidth < MainGame.boundsWidth)
		{
			MainGame.viewX = MainGame.savedX;
			MainGame.viewWidth = MainGame.savedWidth;
		}
		if (MainGame.savedHeight < MainGame.boundsHeight)
		{
			MainGame.viewY = MainGame.savedY;
			MainGame.viewHeight = MainGame.savedHeight;
		}
		saveView();
	}
	
	
	public static void restoreView()
	{
		MainGame.viewX = MainGame.savedX;
		MainGame.viewY = MainGame.savedY;
		MainGame.viewWidth = MainGame.savedWidth;
		MainGame.viewHeight = MainGame.savedHeight;
	}
	
	
	public static void saveView()
	{
		MainGame.savedX = MainGame.viewX;
		MainGame.savedY = MainGame.viewY;
		MainGame.savedWidth = MainGame.viewWidth;
		MainGame.savedHeight = MainGame.viewHeight;
	}
	
	
	public final void recenter(boolean smooth)
	{
		restoreView();
		applyDrag();
		clampPosition();
		steer(smooth);
	}
	
	
	public void update() {
	}
	
	
	public void refresh() {
		unregister();
	}
	
	
	
	public abstract boolean isActive();
	
	/**
	 * Returns the union of two spans packed as start and length. A union longer than max is cut to
	 * max, keeping the saved start when it comes first, otherwise keeping the union end. Example:
	 * saved 0 length 100, new 150 length 100, max 200 gives start 0, length 200.
	 */
	public static int unionSpan(short savedStart, short savedLength, short start, short length, int max) {
		
		int unionStart = MainGame.min(savedStart, start);
		
		int unionEnd = ModeController.max(savedStart+savedLength, start+length);
		
		// limit the covered span to max, keeping the side that did not move
		if (unionEnd-unionStart > max)
		{
			if (unionStart == savedStart)
				unionEnd = unionStart + max;
			else
				unionStart = unionEnd - max;
		}
		
		return MainGame.pack((short)unionStart, (short)(unionEnd-unionStart));
	}

	
	public final void clampPosition()
	{
		int p = constrainPoint(MainGame.viewX, MainGame.viewY);
		
		MainGame.viewX = ModeController.lowWord(p);
		MainGame.viewY = MainGame.highWord(p);
	}

	
	/**
	 * Walks the edges from waypoint 3 to 0, then 0 to 1, 1 to 2 and 2 to 3; whenever inside
	 * returns false, the point moves to its projection on that edge, and later edges test the
	 * moved point.
	 */
	public final int constrainPoint(short pointX, short pointY)
	{
		short x = getWaypointX(3);
		short y = getWaypointY(3);
		
		// walk the edges of the waypoint polygon and pull the point inside
		for (int i = 0; i < 4; i++)
		{
			short x2 = getWaypointX(i);
			short y2 = getWaypointY(i);
			
			
			int projected = MainGame.projectOnSegment(x, y, x2, y2, pointX, pointY);
			
			short projX = ModeController.lowWord(projected);
			short projY = MainGame.highWord(projected);
			
			if (!ModeController.inside(pointX, pointY, x, y, x2, y2, projX, projY))
			{
				pointX = projX;
				pointY = projY;
			}
			
			x = x2;
			y = y2;
		}
		
		return MainGame.pack(pointX, pointY);
	}
	
	
	public static short getWaypointX(int i) {
		return MainGame.waypoints[i*2];
	}
	
	public static short getWaypointY(int i) {
		return MainGame.waypoints[i*2+1];
	}
	
	/**
	 * The slack between bounds and view uses the view size before it is reset, and parallax is a
	 * percentage. Example: boundsX 0, boundsWidth 680, viewWidth 480, parallaxX 50 moves viewX
	 * back by 100.
	 */
	public static void applyDrag()
	{
		
		MainGame.viewX-=MainGame.boundsX+(MainGame.boundsWidth-MainGame.viewWidth)*MainGame.parallaxX/100;
		MainGame.viewY-=MainGame.boundsY+MainGame.parallaxY*(MainGame.boundsHeight-MainGame.viewHeight)/100;
		
		MainGame.viewWidth = 480;
		MainGame.viewHeight = 772;
	}
	
	
	public final void steer(boolean smooth)
	{
		short tx = getBaseX();
		short ty = getBaseY();

		int x = MainGame.camX;
		int y = MainGame.camY;

		x = tx-x;
		y = ty-y;
		
		// Gaps under 3 units on both axes count as arrived.
		if (MainGame.abs(x) < 3 && MainGame.abs(y) < 3)
			return;
		
		if (isSteerable() && smooth)
		{
			MainGame.camStartX = MainGame.camX;
			MainGame.camStartY = MainGame.camY;

			int len = ModeController.sqrt(x*x+y*y);
			
			int drag = 0;

			int easeLength = len;

			// Up to maxStep of the gap is eased and the rest becomes drag, stored scaled by 80/50.
			// Example: gap 300 with maxStep 100 gives drag 200*80/50 = 320.
			if (len > MainGame.maxStep())
			{
				easeLength = MainGame.maxStep();
				drag = len - MainGame.maxStep();
			}

			drag = drag*80/50;

			MainGame.dragRemaining = drag;
			MainGame.dragDistance = drag;

			easeLength = 80*ModeController.sqrt(easeLength);
			MainGame.easeDuration = easeLength;
			MainGame.easeRemaining = easeLength;

			register();
		}
		else {
			MainGame.camX = tx;
			MainGame.camY = ty;
			
			update();
		}
	}
	
	public final void refreshSteer()
	{
		steer(true);
	}
}
