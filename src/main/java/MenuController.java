/**
 * Manages a level resource (id 8193) and the widget, hint and sprite taken from it. The calls
 * follow an order: loadLevel, then wait for isLoaded, then bindLevel takes widget 0 as target and
 * hint 1 + depth, then buildHud lays a sprite over the target. moveTo and follow later resize
 * target and sprite together; release undoes all of it.
 */
public final class MenuController {

    public Widget target;

    public Sprite hud;

    public Hint hint;

    public CachedResource level;

    public int depth;

    public MenuController() {
        // Default depth 6 makes bindLevel read hint 7.
        this(6);
    }

    public MenuController(int depth) {
        this.depth = depth;
    }

    public final boolean isLoaded() {
        return ModeController.isLoaded(level);
    }

    public final void loadLevel() {
        level = MainGame.loadResource(8193);
    }

    /**
     * Creates the sprite drawn over the target widget.
     */
    public final void buildHud() {
        // The cast in setParent requires target to be a ContainerNode; the sprite takes the
        // target's full size.
        Sprite sprite = new Sprite(1);
        hud = sprite;
        sprite.applyFrame(hint);
        sprite.setParent((ContainerNode) target);
        sprite.resize(target.width, target.height);
    }

    /**
     * Looks up the target widget and the hint in the loaded level.
     */
    public final void bindLevel() {
        ObjectReader reader = level.resource;
        target = MainGame.getWidget(reader, 0);
        hint = ModeController.getHint(reader, 1 + depth);
    }

    /**
     * After one call hud and level are null, so a second call does nothing.
     */
    public final void release() {
        if (hud != null)
            hud.setParent((ContainerNode) null);

        hud = null;

        if (level != null) {
            // The target is only hidden and detached when the level finished loading.
            if (level.isLoaded()) {
                setVisible(false);
                setParent(null);
            }
            MainGame.releaseResource(level);
            level = null;
        }
    }

    public final void setParent(ContainerNode parent) {
        if (target != null)
            target.setParent(parent);
    }

    public final void moveTo(ContainerNode parent) {
        Widget target = this.target;
        Sprite hud = this.hud;
        // Width comes from the parent while the target keeps its own height; the sprite follows
        // when it has been built.
        short width = parent.width;
        short height = target.height;
        target.setBounds((short) 0, (short) 0, width, height);
        if (hud != null)
            hud.resize(width, height);
    }

    public final void follow(Widget e) {
        if (e instanceof Switch) {
            byte k = ((Switch) e).kind;
            // Only Switch widgets of kind -10 to -13 move the target: it keeps its x and width and
            // takes e.getScreenX() as y and e's height; hud must have been built.
            if (k == -10 || k == -11 || k == -12 || k == -13) {
                Widget target = this.target;
                short newy = e.getScreenX();
                short height = e.height;
                target.setBounds(target.posX, newy, target.width, height);
                hud.resize(target.width, height);
            }
        }
    }

    public final void setVisible(boolean visibility) {
        if (target != null)
            target.setVisible(visibility);
    }

    public final void flush() {
        if (target != null) {
            target.invalidate();
        }
    }
}
