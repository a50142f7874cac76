/**
 * Base of the menu scenes (MenuScreen2 and its animated subclasses): a scene whose view takes
 * input only while the scene is shown.
 */
public class ControlledScreen extends GameScreen6 {
    // What the menu is built for, handed to ModeController.chooseWeapons
    public Object context;

    public ControlledScreen(int kind, int screenId) {
        super(kind, screenId);
    }

    // The view receives input only while busy, that is between onExit and onShow.
    public final void setBusy(boolean busy) {
        // The flag is written as given, so setBusy(false) cuts the view off from input at once.
        view.enabled = busy;
    }
}
