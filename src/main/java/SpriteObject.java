/**
 * Widget that draws one clip frame read from its state with two flip bits, and sizes itself to
 * that frame when no flip is set.
 */
public class SpriteObject extends Widget
{
	public boolean flipX;
	public boolean flipY;
	public ClipRegion frame;
	
	
	
	public void fitToFrame()
	{
		resize(this.frame.getWidth(), this.frame.getHeight());
	}

	@Override
	public void readState(ObjectReader r)
	{
		super.readState(r);

		this.frame = ModeController.toClip(r.readValue((byte) -20, true, false));

		byte b = r.readByte();

		// Bit 0 sets flipX and bit 1 flipY; other bits are ignored.
		this.flipX = (b & 1) != 0;
		this.flipY = (b & 2) != 0;
	}

	public void paint(ClipRegion clip)
	{
		ClipRegion frame = this.frame;
		if (frame == null)
			return;

		// With any flip set, drawing goes through paintTiled over the whole widget size instead of
		// paintFrame.
		if (!flipX && !flipY)
			clip.paintFrame(frame, this.posX, this.posY, (short)0, (short)0, this.width, this.height);
		else
		{
			short cropWidth = frame.getWidth();
			short cropHeight = frame.getHeight();
			
			clip.paintTiled(frame, frame.getWidth(), frame.getHeight(), (short)0, (short)0, (short)0, (short)0, cropWidth, cropHeight, this.posX, this.posY, this.width, this.height);
		}
	}

	public final void attachFrame(ClipRegion spriteFrame)
	{
		this.frame = spriteFrame;

		if (this.frame != null && !flipX && !flipY)
			resize(this.frame.getWidth(), this.frame.getHeight());
	}
}
