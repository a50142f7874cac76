// 回调的默认空实现
public class Listener {

	public void onChange(int i, int j) {
	}

	/**
	 * Returns false for every widget and point unless overridden.
	 */
	public boolean onTouch(Widget widget, int i, int j) {
		return false;
	}

}
