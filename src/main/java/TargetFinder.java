public final class TargetFinder extends MeasuredNode
{
	
	
	public final short findTile(int objectMapData)
	{
		// get the target position
		short x = (short) (this.posX + ModeController.lowWord(objectMapData));
		short y = (short) (this.posY + MainGame.highWord(objectMapData));
		
		// track shortest distance so far (large by default)
		int shortest_distance = 842402;
		
		// track ID of intersecting slot, if we intersect at all (-1 by default)
		short snap = -1;
		

		// iterate through all slots
		for (int i = 0; i < AiTable.CELLS; i++)
		{
			// get coordinates of the current slot
			int startPos = getItemPositionRaw((short) i);
			
			// get size of current slot (in this case, it's static at 55,40)
			int limit = getScaledSize((short) i);
			limit = MainGame.distance(ModeController.lowWord(limit), MainGame.highWord(limit));
			
			// divide it in half
			limit=(short)(limit>>1);

			
			// compute the extents of the current slot
			limit = limit*limit<<1;
			
			// get the x/y values of the slot's position
			int slotX = ModeController.lowWord(startPos);
			int slotY = MainGame.highWord(startPos);
			
			// compute the distance from the target position to the current slot
			int distance = y - slotY;
			
			distance=distance*distance;
			int distanceX = x - slotX;
			
			distanceX=distanceX*distanceX;
			distance+=distanceX; // summarize coordinate distances
			
			
			// test if the current slot is a better candidate for the snap slot
			if (distance < limit && distance < shortest_distance)
			{
				snap=(short)i;
				shortest_distance = distance;
			}
		}

		return snap;
	}
	
	
	

	public TargetFinder()
	{
		// bind size of screen
		resize((short)480, (short)772);
		
		ObjectReader reader = MainGame.openObject(172053);

		// link slots to the view
		for (int i = 0; i < 5; i++)
		{
			MainGame.getObjectAt(reader, 83+i).setParent(this);
		}
	}
	
	public final int getFirstCorner()
	{
		return MainGame.pack((short) -324, (short) -388);
	}
	

	public final int getSecondCorner() {
		return MainGame.pack((short) -155, (short) -388);
	}
	
	
	public final int getThirdCorner() {
		return MainGame.pack((short) -324, (short) -387);
	}
	
	
	public final int getFourthCorner() {
		return MainGame.pack((short) -155, (short) -387);
	}
	
	
	public final int getFocusPoint() {
		return MainGame.pack((short) 0, (short) -1022);
	}
	
	public final int getStart(short slot_index)
	{
		int packed = getScaledSize(slot_index);

		short orgX = ModeController.lowWord(packed);
		// Subtracts half the scaled size from the raw position to get the item's top-left corner.
		int orgY = MainGame.highWord(packed) / 2;

		packed = getItemPositionRaw(slot_index);

		orgX = (short) (ModeController.lowWord(packed) - orgX / 2);
		orgY = (short) (MainGame.highWord(packed) - orgY);

		return MainGame.pack(orgX, (short) orgY);
	}
	
	
	public final int getScaledSize(short slot_index)
	{
		return MainGame.pack((short) 55, (short) 40);
	}
	
	
	public final int getItemPositionRaw(short slot_index)
	{
		AiTable table = ModeController.getDefault();
		
		int posX = table.xAt(slot_index);
		return MainGame.packWithin(ModeController.lowWord(posX), ModeController.lowWord(table.yAt(slot_index)), ModeController.getLimit());
	}

}
