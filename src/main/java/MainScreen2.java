/**
 * Holds two full-size children, a measured node on top and a Stage below, plus a RouteScreen that
 * the constructor sets up from the top node's four corners and focus point. resizeAll moves both
 * children together to follow the display camera. resetAll resets the stage, clears the route and
 * detaches both children.
 */
public final class MainScreen2 extends ContainerNode
{
    public RouteScreen content = new RouteScreen();

    private void resetContent()
    {
        // The stage is reset while still attached; the loop then detaches both children, from
        // index 1 down to 0.
        this.getBottom().reset();
        this.content.clear();
        int index = 1;

        while (index >= 0)
        {
            ContainerNode child = this.getChild(index);
            child.setParent(null);
            --index;
        }

    }

    public final void resetAll()
    {
        this.resetContent();
    }

    public MainScreen2(MeasuredNode top, Stage bottom)
    {
        // The 480 by 772 size is used for this node, for both children and, less its margins, for
        // the route's area.
        this.setBounds((short) 0, (short) 0, (short) 480, (short) 772);
        // The order of attachment sets the child indexes: top becomes child 0 and bottom becomes
        // child 1, which getTop and getBottom rely on.
        top.setParent(this);
        bottom.setParent(this);

        int index;
        for (index = 1; index >= 0; --index)
        {
            ContainerNode child = this.getChild(index);
            child.setBounds((short) 0, (short) 0, (short) 480, (short) 772);
            child.enabled = true;
        }

        this.layoutScreen(top);
    }

    private void layoutScreen(MeasuredNode top)
    {
        int focus = top.getFocusPoint();
        short focusX = Util.unpackX(focus);
        short focusY = MainGame.unpackY(focus);
        boolean full = Util.currentUnit().isFull();
        // Full mode reserves 40 pixels at the top instead of 28, and 60 more come off the bottom,
        // so the area is 672 or 684 pixels high.
        int topMargin = full ? 40 : 28;
        int first = top.getFirstCorner();
        int second = top.getSecondCorner();
        int third = top.getThirdCorner();
        int fourth = top.getFourthCorner();
        RouteScreen route = this.content;
        short marginTop = (short) topMargin;
        short areaHeight = (short) (772 - topMargin - 60);
        // Each corner arrives packed into one int and is split into x and y shorts for
        // setUpCamera.
        short firstX = Util.unpackX(first);
        short firstY = MainGame.unpackY(first);
        short secondX = Util.unpackX(second);
        short secondY = MainGame.unpackY(second);
        short thirdX = Util.unpackX(third);
        short thirdY = MainGame.unpackY(third);
        short fourthX = Util.unpackX(fourth);
        short fourthY = MainGame.unpackY(fourth);
        route.setUpCamera(this, (short) 0, marginTop, (short) 480, areaHeight, firstX, firstY, secondX, secondY, thirdX, thirdY, fourthX, fourthY, focusX, focusY);
        // Full mode also sets the display offset to 25 and 90.
        if (full)
        {
            Display.setOffset(25, 90);
        }

    }

    public final Stage getBottom()
    {
        return (Stage) this.getChild(1);
    }

    public final MeasuredNode getTop()
    {
        return (MeasuredNode) this.getChild(0);
    }

    public final void layout(ClipRegion clip)
    {
        super.layout(clip);
    }

    public final void resizeAll()
    {
        // Both children sit at the camera point (Display) minus 240 by 386, half of the 480 by 772
        // view, so the point shows at the view's centre.
        short offsetX = (short) (Display.cameraX() - 240);
        short offsetY = (short) (Display.cameraY() - 386);
        int index = 1;

        while (index >= 0)
        {
            ContainerNode child = this.getChild(index);
            child.setPosition(offsetX, offsetY);
            --index;
        }

    }

    public ContainerNode getChild(int index)
    {
        return this.childAt(index);
    }
}
