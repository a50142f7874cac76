/**
 * Base of the scene nodes; id names the scene a node belongs to.
 */
public class SceneBase extends Widget {
    public int id;
}
