public final class AttachedSprite extends ContainerNode
{
	public boolean active;
	public short length;
	public short scale;
	public ContainerNode parent2;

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
			ObjectReader _lw = MainGame.openObject(131088);
			// The path is built from two steps: step 0 at the current position with length 0, step
			// 1 at the target with the scaled distance.
			short[] puzzleData = MainGame.toShorts(_lw.getObject(71));
			
			ActorGroup _g0 = ModeController.findGroup(_lw, 69);
			
			int[] objectMapData = new int[2];
			
			objectMapData[0] = this.posX;
			objectMapData[1] = this.posY;
			ModeController.setStep(0, (short)0, objectMapData, puzzleData);
			
			objectMapData[0]+=x; objectMapData[1]+=y;
			// Length scales the straight-line move distance; a move of (3,4) with scale 2 gives
			// length 10.
			this.length = (short)(scale*ModeController.sqrt(x*x + y*y));
			ModeController.setStep(1, length, objectMapData, puzzleData);
			
			// add the follower back to the world
			setParent(ModeController.findActor(_lw, 70));
			
			// flush the group
			_g0.flush();
			// The group is flushed, reset and disabled in this order after the new steps are
			// written.
			_g0.reset();
			_g0.disable();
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
		this.parent2 = player;
		this.scale = scale;
		this.length = 0;
		this.active = active;
		
		if (this.parent2 != null)
		{
			Controller _c = (Controller)(this.parent2.driver);

			ContainerNode parent2 = this.parent2;

			this.depth = parent2.depth;
			setBounds(parent2.posX, parent2.posY, parent2.width, parent2.height);


			setDriver(_c);
			attachAfter(parent2);
			parent2.setParent(null);

			_c.owner = this;
			int count = parent2.countChildren();

			// move all children of the player over to this node
			while (--count >= 0)
			{
				ContainerNode node = parent2.childAt(0);
				node.setParent(this);
			}
		}
	}



	/**
	 * @return true if the follower is in range to be grabbed, otherwise false
	 */
	public final boolean isInRange()
	{
		ObjectReader _lw = MainGame.openObject(131088);
		ActorGroup _g0 = ModeController.findGroup(_lw, 69);

		// In range only when the group's path is no longer than length and the path has completed.
		if (_g0.pathLength <= length)
		{
			if (_g0.isPathComplete())

				return true;
		}
		return false;
	}



	/**
	 * Reverses attachTo: children and the driver go back to the stored player, which takes this
	 * node's place again.
	 */
	public final void detach2()
	{
		// clear the follower path group
		ObjectReader _lw = MainGame.openObject(131088);
		ActorGroup _g1 = ModeController.findGroup(_lw, 69);
		_g1.reset2();

		// unlink all children manually
		ContainerNode parent = this.parent2;

		if (parent != null)
		{
			int count = countChildren();

			// Child 0 is taken on each pass because reparenting shrinks the child list.
			while (--count >= 0)
			{
				ContainerNode node = childAt(0);
				node.setParent(parent);
			}
			
			parent.setDriver(this.driver);
			((Controller) this.driver).owner = parent;
			parent.attachAfter(this);
			
			setParent(null);
		}
		this.parent2 = null;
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
