/**
 * Panel screen that, in hard mode only, sets the levels of menu layers 4 and 5 to -20 and -21
 * before the base class attaches its listeners.
 */
public final class HudPanel extends GameScreen4
{
	private void setFrameOffset(int index, int offset) {
		ModeController.getLayer(this.menuList, index).level = (short)(byte)offset;
	}


	public HudPanel(int kind, int screenId)
	{
		super(kind, screenId);
	}

	@Override
	public final void attachListeners()
	{
		int offset_x = 0;
		int offset_y = 0;

		
		// settings are in hard mode
		if (MainGame.getSettings().hardMode)
		{
			offset_x = -20;
			offset_y = -21;
		}
		
		if (offset_x != 0)
		{
			setFrameOffset(4, offset_x);
			setFrameOffset(5, offset_y);
		}
	
		super.attachListeners();
	}

}
