/**
 * The dialog of the classic board view.
 */
public class OptionsDialog extends BaseDialog {
}
