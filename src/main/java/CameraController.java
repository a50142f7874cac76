public abstract class CameraController extends Listener2
{
	public final void onTap(int dx, int dy)
	{
		short last_x = getBaseX();
		short last_y = getBaseY();
		
		int offset_x = MainGame.camX;
		int offset_y = MainGame.camY;
		
		int noclamp = MainGame.dragDistance;
		int tclamp = MainGame.easeDuration;
		
		// The drag budget is consumed first; any overshoot below zero is charged to the ease
		// budget.
		int _fr = MainGame.dragRemaining - dy;
		int _frc = MainGame.easeRemaining;

		if (_fr < 0)
		{
			_frc+=_fr;
			_fr = 0;
		}
		MainGame.dragRemaining=_fr;
		MainGame.easeRemaining=_frc;
		
		// Once the ease budget is spent, the camera snaps to the base point and the drag is
		// cancelled.
		boolean finished = _frc <= 0;

		int x, y;
		
		if (finished)
		{
			unregister();
			
			x = last_x;
			MainGame.camX = last_x;
			MainGame.camStartX = last_x;
			y = last_y;
			MainGame.camY = last_y;
			MainGame.camStartY = last_y;
		}
		else
		{
			int stepX = 0;
			int stepY = 0;
			
			// Converts consumed drag back to distance with the inverse of the 80/50 scale used in
			// steer; 80 consumed gives 50.
			int _frf = (noclamp-_fr)*50/80;
			
			int distX = last_x-MainGame.camStartX;
			int distY = last_y-MainGame.camStartY;
			int len = ModeController.sqrt(distX*distX + distY*distY);
			
			// A zero distance leaves the step at 0 and avoids dividing by zero.
			if (len > 0)
			{
				stepX = distX*_frf/len;
				stepY = distY*_frf/len;
			}

			int targetX = MainGame.camStartX+stepX;
			int targetY = MainGame.camStartY+stepY;
			
			// easing factor from the remaining and total ease time
			int remaining = MainGame.toFixed(_frc<<16);
			// Ease factor comes from remaining over total ease time, then is squared for a
			// quadratic ease-out.
			int t = MainGame.lerp(MainGame.toFixed(tclamp<<16), 16, remaining);
			int t2 = ModeController.lerp(t, 16, t);
			
			int offX = MainGame.scale(16, ModeController.lerp(t2, 16, MainGame.toFixed(last_x-targetX<<16)));
			int offY = MainGame.scale(16, ModeController.lerp(t2, 16, MainGame.toFixed(last_y-targetY<<16)));
			
			MainGame.camX = x = last_x - offX;
			MainGame.camY = y = last_y - offY;
		}
		
		// Update runs only when the camera moved or the ease finished.
		if (offset_x != x || offset_y != y || finished)
		{
			update();
		}
	}
	
	public final void tick()
	{
		refresh();
	}
	
	public static void setLimits(short v1, short v2, short v3, short v4) {
		MainGame.boundsX = v1;
		MainGame.boundsY = v2;
		MainGame.boundsWidth = v3;
		MainGame.boundsHeight = v4;
	}
	
	public static void setOffsetStatic(int v1, int v2) {
		MainGame.parallaxX = v1;
		MainGame.parallaxY = v2;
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
		// The base point is the view origin offset by half of the 480x772 view.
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
	
	public final void reset(short x1, short y1, short x2, short x3, short dx, short dxy, short dy, short dxx, short dr, short dt, short left, short top, int spawnX, int spawnY)
	{
		CameraController.setLimits(x1, y1, x2, x3);
		
		short[] d = MainGame.waypoints;
		d[0] = dx;
		d[1] = dxy;
		d[2] = dy;
		d[3] = dxx;
		d[4] = dr;
		d[5] = dt;
		d[6] = left;
		d[7] = top;
		
		MainGame.dragDistance=0;
		MainGame.dragRemaining=0;
		MainGame.easeDuration=0;
		MainGame.easeRemaining=0;
		
		MainGame.viewX = (short)(spawnX-240);
		MainGame.viewY = (short)(spawnY-386);
		
		MainGame.viewWidth = 480;
		MainGame.viewHeight = 772;
		
		setOffsetStatic(50, 50);
		
		// Start and current camera point both begin at the base point, so no ease is pending.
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
	
	public final void interpolate(short x1, short x2, short y1, short y2)
	{
		int p1 = computeStep(MainGame.savedX, MainGame.savedWidth, x1, y1, MainGame.boundsWidth);
		int p2 = computeStep(MainGame.savedY, MainGame.savedHeight, x2, y2, MainGame.boundsHeight);
		
		MainGame.savedX = ModeController.lowWord(p1);
		MainGame.savedY = ModeController.lowWord(p2);
		
		MainGame.savedWidth = MainGame.highWord(p1);
		MainGame.savedHeight = MainGame.highWord(p2);
	}
	
	
	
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
	
	
	public final void recenter(boolean immediate)
	{
		restoreView();
		applyDrag();
		clampPosition();
		steer(immediate);
	}
	
	
	public void update() {
	}
	
	
	public void refresh() {
		unregister();
	}
	
	
	
	public abstract boolean isActive();
	
	/**
	 * Returns the union of the two spans, packed as start and length, capped at max.
	 */
	public static int computeStep(short camX, short camY, short newX, short newY, int max) {
		
		int prevX = MainGame.min(camX, newX);
		
		int maxEnd = ModeController.max(camX+camY, newX+newY);
		
		// limit the covered span to max, keeping the side that did not move
		if (maxEnd-prevX > max)
		{
			// When the old span started first, its start is kept and the end is cut; otherwise the
			// end is kept.
			if (prevX == camX)
				maxEnd = prevX + max;
			else
				prevX = maxEnd - max;
		}
		
		return MainGame.pack((short)prevX, (short)(maxEnd-prevX));
	}

	
	public final void clampPosition()
	{
		int p = constrainPoint(MainGame.viewX, MainGame.viewY);
		
		MainGame.viewX = ModeController.lowWord(p);
		MainGame.viewY = MainGame.highWord(p);
	}

	
	/**
	 * Walks the four edges from waypoint 3 to 0, 1, 2, 3, replacing the point with its projection
	 * on any edge it lies outside.
	 */
	public final int constrainPoint(short dx, short dt)
	{
		short x = getWaypointX(3);
		short y = getWaypointY(3);
		
		// walk the edges of the waypoint polygon and pull the point inside
		for (int i = 0; i < 4; i++)
		{
			short x2 = getWaypointX(i);
			short y2 = getWaypointY(i);
			
			
			int src = MainGame.projectOnSegment(x, y, x2, y2, dx, dt);
			
			short _dx = ModeController.lowWord(src);
			short _dy = MainGame.highWord(src);
			
			if (!ModeController.inside((int)dx, (int)dt, (int)x, (int)y, (int)x2, (int)y2, (int)_dx, (int)_dy))
			{
				dx = _dx;
				dt = _dy;
			}
			
			x = x2;
			y = y2;
		}
		
		return MainGame.pack(dx, dt);
	}
	
	
	public static short getWaypointX(int i) {
		return MainGame.waypoints[i*2];
	}
	
	public static short getWaypointY(int i) {
		return MainGame.waypoints[i*2+1];
	}
	
	public static void applyDrag()
	{
		
		// Offsets the view by the bounds origin plus a parallax percentage of the spare bounds
		// size; 50 means half.
		MainGame.viewX-=MainGame.boundsX+(MainGame.boundsWidth-MainGame.viewWidth)*MainGame.parallaxX/100;
		MainGame.viewY-=MainGame.boundsY+MainGame.parallaxY*(MainGame.boundsHeight-MainGame.viewHeight)/100;
		
		MainGame.viewWidth = 480;
		MainGame.viewHeight = 772;
	}
	
	
	public final void steer(boolean immediate)
	{
		short tx = getBaseX();
		short ty = getBaseY();

		int x = MainGame.camX;
		int y = MainGame.camY;

		x = tx-x;
		y = ty-y;
		
		// Targets closer than 3 units on both axes are ignored.
		if (MainGame.abs(x) < 3 && MainGame.abs(y) < 3)
			return;
		
		if (isSteerable() && immediate)
		{
			MainGame.camStartX = MainGame.camX;
			MainGame.camStartY = MainGame.camY;

			int len = ModeController.sqrt((int)(x*x+y*y));
			
			int noclamp = 0;

			int len2 = len;

			// Distance beyond maxStep becomes the drag budget, scaled by 80/50; the rest sets the
			// ease duration as 80 times its square root.
			if (len > MainGame.maxStep())
			{
				len2 = MainGame.maxStep();
				noclamp = len - MainGame.maxStep();
			}

			noclamp = noclamp*80/50;

			MainGame.dragRemaining = noclamp;
			MainGame.dragDistance = noclamp;

			len2 = 80*ModeController.sqrt(len2);
			MainGame.easeDuration = len2;
			MainGame.easeRemaining = len2;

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
