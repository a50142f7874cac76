/**
 * Base of the list screens: a scene whose object 3 is a list that the subclasses fill with rows
 * (attachWidget) when the scene is raised, under a title text.
 */
public class StageScreen2 extends GameScreen6 {
    public ListMenu list;

    // Selection of the list when the scene was released; restored by the subclasses
    public int savedIndex;

    public TextBuffer title;

    // Index of the title in the strings reader; resolved when the scene is bound
    public int titleId;

    // Whether the list wraps from its last row to the first
    public boolean wrap;

    public StageScreen2(int kind, int screenId, int titleId, boolean wrap) {
        super(kind, screenId);
        this.titleId = titleId;
        this.wrap = wrap;
    }

    public void bindScene() {
        super.bindScene();
        list = MainGame.findMenu(sceneRef, -1);
        // bindScene expects the scene to hold a list for findMenu to return.
        list.setWrapping(wrap);
        title = MainGame.getTextHub().getStrings().getString(titleId);
    }

    // The rows are filled once the scene's nodes are attached to the view.
    public void attachListeners() {
        // super runs first so the nodes are in the view before the list is relaid out.
        super.attachListeners();
        raiseSelected();
    }

    // Adds a controller as the next row of the list.
    public final void attachWidget(Controller row) {
        row.setParent(list);
    }

    public void raiseSelected() {
        list.relayout();
    }

    // Listener messages (DelegatingLayer) are left to the layer itself.
    public boolean handleMessage(int msg, boolean autoConsume, Movable source) {
        return false;
    }

    public void releaseResources() {
        if (list != null) {
            // The index is read before list is dropped. A second release finds list null and keeps
            // the saved index.
            savedIndex = list.selectedIndex;
            list = null;
        }
        super.releaseResources();
    }
}
