/**
 * The scene layouts of the archive: one entry a screen id (GameScreen6.screenId), object 0 the root
 * container, 1 and 2 the soft-key switches, the rest as each scene class reads them.
 */
final class Scenes extends GameLib {

    static void build() {
    }
}
