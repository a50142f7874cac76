public final class AttachedSprite extends ContainerNode
{
	public boolean active;
	public short length;
	public short scale;
	public ContainerNode storedPlayer;

	public final void move(short x, short y)
	{
		if (!this.active)
		{
			super.move(x, y);
			return;
		}
		
		// A zero move leaves the path group untouched.
		if (x != 0 || y != 0)
		{
			ObjectReader reader = MainGame.openObject(131088);
			// The path is built from two steps: step 0 at the current position with length 0, step
			// 1 at the target with the scaled distance.
			short[] path = MainGame.toShorts(reader.getObject(71));
			
			ActorGroup group = ModeController.findGroup(reader, 69);
			
			int[] point = new int[2];
			
			point[0] = this.posX;
			point[1] = this.posY;
			ModeController.setStep(0, (short)0, point, path);
			
			point[0]+=x; point[1]+=y;
			// Length scales the straight-line move distance; a move of (3,4) with scale 2 gives
			// length 10.
			this.length = (short)(scale*ModeController.sqrt(x*x + y*y));
			ModeController.setStep(1, length, point, path);
			
			// add the follower back to the world
			setParent(ModeController.findActor(reader, 70));
			
			// flush the group
			group.flush();
			// The group is flushed, reset and started in this order after the new steps are
			// written.
			group.reset();
			group.startRunning();
		}
	}
	
	public final void handleCommand(int cmd_index, boolean gesture, Movable arg)
	{
		if (cmd_index == 109)
			applyAction(gesture, arg);
		
		else
			super.handleCommand(cmd_index, gesture, arg);
	}

	/**
	 * Takes over the player's place: copies its depth and bounds, inherits its driver, takes its
	 * position in the tree and adopts all its children.
	 */
	public final void attachTo(short scale, boolean active, ContainerNode player)
	{
		this.storedPlayer = player;
		this.scale = scale;
		this.length = 0;
		this.active = active;
		
		if (this.storedPlayer != null)
		{
			Controller controller = this.storedPlayer.driver;

			ContainerNode stored = this.storedPlayer;

			this.depth = stored.depth;
			setBounds(stored.posX, stored.posY, stored.width, stored.height);


			setDriver(controller);
			attachAfter(stored);
			stored.setParent(null);

			controller.owner = this;
			int count = stored.countChildren();

			// move all children of the player over to this node
			while (--count >= 0)
			{
				ContainerNode node = stored.childAt(0);
				node.setParent(this);
			}
		}
	}



	/**
	 * @return true if the follower is in range to be grabbed, otherwise false
	 */
	public final boolean isInRange()
	{
		ObjectReader reader = MainGame.openObject(131088);
		ActorGroup group = ModeController.findGroup(reader, 69);

		// In range only when the group's path is no longer than length and the path has completed.
		if (group.pathLength <= length)
		{
			if (group.isPathComplete())

				return true;
		}
		return false;
	}



	/**
	 * Reverses attachTo: children and the driver go back to the stored player, which takes this
	 * node's place again.
	 */
	public final void restorePlayer()
	{
		// clear the follower path group
		ObjectReader reader = MainGame.openObject(131088);
		ActorGroup group = ModeController.findGroup(reader, 69);
		group.resetPath();

		// unlink all children manually
		ContainerNode player = this.storedPlayer;

		if (player != null)
		{
			int count = countChildren();

			// Child 0 is taken on each pass because reparenting shrinks the child list.
			while (--count >= 0)
			{
				ContainerNode node = childAt(0);
				node.setParent(player);
			}
			
			player.setDriver(this.driver);
			this.driver.owner = player;
			player.attachAfter(this);
			
			setParent(null);
		}
		this.storedPlayer = null;
	}

	

	private void applyAction(boolean gesture, Movable arg)
	{
		// A gesture moves this node to the touch point; a plain tap is forwarded with the current
		// position.
		if (gesture)
		{
			super.setPosition(arg.getX(), arg.getY());
			refresh();
		}
		else arg.onTap(posX, posY);
	}
}
