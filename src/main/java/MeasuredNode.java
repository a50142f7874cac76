/**
 * A board view that can tell where its cells are: positions and sizes come packed as x, y pairs
 * (MainGame.pack), in the view's coordinates.
 */
public abstract class MeasuredNode extends ContainerNode {

    // The cell nearest to the packed point within touch range, or -1.
    public abstract short findTile(int point);

    // Top-left corner of a cell.
    public abstract int getStart(short cell);

    // Width and height of a cell.
    public abstract int getScaledSize(short cell);

    // Centre of a cell.
    public abstract int getItemPositionRaw(short cell);

    // The point the camera starts on, and the four corners that bound it.
    public abstract int getFocusPoint();

    public abstract int getFirstCorner();

    public abstract int getSecondCorner();

    public abstract int getThirdCorner();

    public abstract int getFourthCorner();
}
