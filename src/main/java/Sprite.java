// 可缩放的九宫格边框控件
public class Sprite extends Switch {

	// ---- 字段 ----
	public int flags;
	/**
	 * storedX, storedY, storedWidth and storedHeight are set only through setRect. They are the
	 * base that handleEvent scales from when a progress command arrives.
	 */
	public short storedX;
	public short storedY;
	public short storedWidth;
	public short storedHeight;
	public short[] data;
	public Hint frame;
	public Object stateOwner;
	public byte mode;

	public final void callTarget(Object obj, boolean flag) {
		notifyOn(obj, flag);
	}

	public final void layout(ClipRegion clip) {
		drawFrame(clip);
	}

	// 按九宫格切片绘制边框，尺寸不足时压缩边角
	public final void drawFrame(ClipRegion clip) {
		// Position and size come from the inherited bounds; storedX/storedY/storedWidth/storedHeight
		// keep the last bounds set through setRect and are the base that handleEvent scales from.
		short left = posX;
		short top = posY;
		short w = width;
		short h = height;

		// Three slices draw only the top row. More than three add the side and bottom slices.
		// Exactly eight fill the centre from data, and more than eight tile slice 8 there.
		int nSlices = frame.sliceCount();
		Hint hint = frame;
		ClipRegion region = hint.image;

		short sliceL = hint.offsetX(0);
		short sliceT = hint.offsetY(0);

		short sliceR = 0;
		short sliceB = 0;
		if (nSlices > 3) {
			sliceR = hint.offsetX(3);
			sliceB = hint.offsetX(5);
		}

		short topH = hint.height(0);
		short midH = hint.height(1);
		short leftW = hint.width(0);
		short rightW = hint.width(2);

		// The right margin is the space left in slice 2's frame after its offset and width, and it
		// is reused for the middle and bottom rows.
		int rightMargin = hint.frameWidth(2) - hint.offsetX(2) - rightW;

		short midLeftW = 0;
		short midRightW = 0;
		short botLeftW = 0;
		short botRightW = 0;
		int topRowH = topH;
		int midRowH = midH;
		short botH = 0;
		short botMidH = 0;
		int botRightMargin = 0;
		int botMargin = 0;
		int midRightMargin = 0;

		if (nSlices > 3) {
			botH = hint.height(5);
			botMidH = hint.height(6);
			midLeftW = hint.width(3);
			midRightW = hint.width(4);
			botLeftW = hint.width(5);
			botRightW = hint.width(7);
			midRightMargin = rightMargin;
			botRightMargin = rightMargin;
			botMargin = hint.frameHeight(5) - hint.offsetY(5) - botH;
		}

		int botRowH = botH;
		int botMidRowH = botMidH;

		// When the height cannot fit both corner rows, the shorter row keeps its size. For
		// example, h=24, topH=6 and botH=20 give half=12 and a bottom row of 18. If neither row is
		// shorter than half, both get half, so h=20 with 14 and 12 gives 10 and 10.
		if (nSlices > 3 && h < topH + botH) {
			int half = h / 2;
			if (topH < half) {
				botRowH = h - topH;
			} else if (botH < half) {
				topRowH = h - botH;
			} else {
				topRowH = half;
				botRowH = h - half;
			}
			midRowH = ModeController.min(topRowH, midH);
			botMidRowH = ModeController.min(botRowH, botMidRowH);
		}

		int leftColW = leftW;
		int rightColW = rightW;
		int midLeftColW = midLeftW;
		int botLeftColW = botLeftW;
		int midRightColW = midRightW;
		int botRightColW = botRightW;

		// Columns shrink the same way when the width is smaller than the left and right corners
		// together. The middle columns are capped by the new corner widths.
		if (w < leftW + rightW) {
			int half = w / 2;
			if (leftW < half) {
				rightColW = w - leftW;
			} else if (rightW < half) {
				leftColW = w - rightW;
			} else {
				leftColW = half;
				rightColW = w - half;
			}
			midLeftColW = ModeController.min(leftColW, midLeftColW);
			midRightColW = ModeController.min(rightColW, midRightColW);
			botLeftColW = leftColW;
			botRightColW = rightColW;
		}

		int topMidX = left + leftColW + sliceL;
		// The centre height is what remains after the top row, the bottom row, the top offset and
		// the bottom margin.
		int centerH = h - topRowH - sliceT - botRowH - botMargin;
		int centerW = w - midLeftColW - sliceR - midRightColW - midRightMargin;
		int botMidW = w - botLeftColW - sliceB - botRightColW - botRightMargin;
		int midY = top + sliceT + topRowH;

		clip.drawRegion(region, (short) (left + sliceL), (short) (top + sliceT), hint.srcX(0), hint.srcY(0),
				(short) leftColW, (short) topRowH);

		short topMidXs = (short) topMidX;
		short srcX1 = hint.srcX(1);
		short srcY1 = hint.srcY(1);
		short srcW1 = hint.width(1);
		short topMidY = (short) (top + hint.offsetY(1));
		int topMidW = w - leftColW - sliceL - rightColW - rightMargin;
		clip.drawTiledArea(region, srcX1, srcY1, srcW1, midH, topMidXs, topMidY, (short) topMidW, (short) midRowH);

		// When the right column is narrowed, the source x moves right by rightW minus rightColW,
		// so the outer edge of the corner is what stays visible.
		clip.drawRegion(region, (short) (topMidX + topMidW), (short) (top + hint.offsetY(2)),
				(short) (hint.srcX(2) + rightW - rightColW), hint.srcY(2), (short) rightColW, (short) topRowH);

		if (nSlices > 3) {
			clip.drawTiledArea(region, hint.srcX(3), hint.srcY(3), midLeftW, hint.height(3), (short) (left + sliceR),
					(short) midY, (short) midLeftColW, (short) centerH);
			clip.drawTiledArea(region, (short) (hint.srcX(4) + midRightW - midRightColW), hint.srcY(4), midRightW,
					hint.height(4), (short) (left + sliceR + midLeftColW + centerW), (short) midY,
					(short) midRightColW, (short) centerH);
			// Bottom pieces shift their source y by the rows removed, so the lower edge of each
			// bottom slice stays visible.
			clip.drawRegion(region, (short) (left + sliceB), (short) (midY + centerH), hint.srcX(5),
					(short) (hint.srcY(5) + botH - botRowH), (short) botLeftColW, (short) botRowH);
			clip.drawTiledArea(region, hint.srcX(6), (short) (hint.srcY(6) + botMidH - botMidRowH), hint.width(6),
					botMidH, (short) (left + sliceB + botLeftW), (short) (top + (h - botMidRowH) - botMargin),
					(short) botMidW, (short) botMidRowH);
			clip.drawRegion(region, (short) (left + sliceB + botLeftColW + botMidW), (short) (midY + centerH),
					(short) (hint.srcX(7) + botRightW - botRightColW),
					(short) (hint.srcY(7) + hint.height(7) - botRowH), (short) botRightColW, (short) botRowH);

			if (nSlices >= 8) {
				short centerX = (short) (left + midLeftColW + sliceR);
				short centerY = (short) midY;
				short centerWs = (short) centerW;
				short centerHs = (short) centerH;
				if (nSlices == 8) {
					// 只有八片时用 data 填充中心
					if (data != null) {
						clip.fillColor(centerX, centerY, centerWs, centerHs, Util.gradientColor(data),
								ModeController.getVecY(data), ModeController.getVecZ(data));
					}
				} else {
					clip.drawTiledArea(region, hint.srcX(8), hint.srcY(8), hint.width(8), hint.height(8), centerX,
							centerY, centerWs, centerHs);
				}
			}
		}
		// Children are drawn after the frame, so they appear on top of it.
		super.layout(clip);
	}

	public final void setFrame(Hint hint) {
		assignFrame(hint);
	}

	public void beginTransition(boolean flag) {
		// Mode 2 only shows or hides the sprite. Other modes also notify stateOwner.
		if (mode != 2) {
			setActiveState(flag);
			return;
		}
		showIf(flag);
	}

	public void endTransition(boolean flag) {
		if (mode != 2) {
			setOn(flag);
			return;
		}
		hideIfNeeded(flag);
	}

	public final void handleCommand(int i, boolean flag, Movable source) {
		// Mode 1 sends every command straight to Switch. Other modes intercept command 106 in
		// handleEvent.
		if (mode == 1) {
			super.handleCommand(i, flag, source);
		} else {
			handleEvent(i, flag, source);
		}
	}

	public final boolean containsPoint(short x, short y) {
		return hitTestSuper(x, y);
	}

	public final void applyFrame(Hint hint) {
		attach(hint);
	}

	public final void resetState(boolean flag) {
		initState(flag);
	}

	public final void releaseFrame() {
		clearRefs();
	}

	public final void setStoredBounds(short x, short y, short w, short h) {
		setRect(x, y, w, h);
	}

	public final void resizeTo(short w, short h) {
		setSize(w, h);
	}

	public final void moveTo(short x, short y) {
		setStoredPosition(x, y);
	}

	public final void finishEvent() {
		endTransitionIfDone();
	}

	public final void initState(boolean flag) {
		// A true flag puts level at -98, marks the sprite disabled and deactivates the switch.
		// False restores level 0 and enables it.
		level = (short) (flag ? -98 : 0);
		setSwitchActive(!flag);
		super.setState(0);
		enabled = !flag;
	}

	// 切换激活状态并启动过渡动画
	public void activate(boolean flag) {
		// Nothing happens when no transition runs and the requested state matches the open bit.
		boolean open = isTargetOpen();
		boolean running = isTransitionRunning();
		boolean unchanged = !running && flag == open;

		if (!unchanged) {
			SlotManager manager = ModeController.slots();

			Movable movable = ModeController.getMovable(Util.openReader(147474), 198);
			// Movable 198 is shared. If another listener owns it while slot 15 runs, that
			// animation is stopped before this sprite takes it over.
			if (movable.listener != this && SlotManager.isRunning(15)) {
				manager.stop(15);
			}
			movable.attach(this);

			// Bit 2 marks a running transition and bit 1 the target state, so opening sets 3 and
			// closing sets 2.
			flags = flag ? 3 : 2;

			int curve;
			if (flag) {
				curve = ModeController.openCurve();
			} else {
				curve = Util.closeCurve();
			}

			int slotId = ModeController.wrap(curve);

			// A running transition is restarted with the new curve, and beginTransition is skipped
			// because it already ran.
			if (running) {
				SlotManager.restart(15, slotId);
				return;
			}
			beginTransition(flag);
			manager.start(15, slotId);
		}
	}

	public final void resetToHidden() {
		resetAndHide();
	}

	public final void resetAndHide() {
		resetCore();
	}

	public final void resetCore() {
		// Leaves the sprite enabled but hidden with both flag bits cleared.
		resetToEnabled();
		flags = 0;
		setVisible(false);
	}

	public final void resetToEnabled() {
		resetState(false);
	}

	public final boolean isRunningBitSet() {
		return (flags & 2) != 0;
	}

	public final boolean isOpenBitSet() {
		return (flags & 1) != 0;
	}

	public final void attach(Hint hint) {
		// The old frame and data are cleared before the new frame is assigned and refreshed.
		releaseFrame();
		setFrame(hint);
	}

	public final void setOn(boolean flag) {
		hideIfNeeded(flag);
		// The target is notified only when one is set; stateOwner is never assigned here.
		if (getTarget() != null) {
			notifyChange(stateOwner, flag);
		}
	}

	public final void hideIfNeeded(boolean flag) {
		if (!flag) {
			setVisible(false);
		}
	}

	public final void assignFrame(Hint hint) {
		frame = hint;
		refresh();
	}

	public final void setRect(short x, short y, short w, short h) {
		// moveTo and resizeTo go through here while keeping the other stored pair, so the stored
		// bounds always match the last bounds set through them.
		storedX = x;
		storedY = y;
		storedWidth = w;
		storedHeight = h;
		setBounds(x, y, w, h);
	}

	public final void setStoredPosition(short x, short y) {
		setStoredBounds(x, y, storedWidth, storedHeight);
	}

	public final void notifyTarget(Object obj, boolean flag) {
		((Owner) obj).onChanged(flag, this);
	}

	public final void setSize(short w, short h) {
		setStoredBounds(storedX, storedY, w, h);
	}

	public final void clearRefs() {
		frame = null;
		data = null;
	}

	public final boolean hitTestSuper(short x, short y) {
		return super.containsPoint(x, y);
	}

	public final void notifyOn(Object obj, boolean flag) {
		((Owner) obj).onActivated(flag, this);
	}

	// 命令 106：按进度从中心缩放，并限制在父容器内
	public final void handleEvent(int i, boolean flag, Movable source) {
		if (i == 106) {
			if (flag) {
				// Progress is scaled out of 10000, so 10000 gives the full stored size.
				int percent = source.progress();

				short newW = (short) (storedWidth * percent / 10000);
				short newH = (short) (storedHeight * percent / 10000);

				// The scaled box stays centered on the stored bounds, e.g. storedWidth=200 at 5000
				// gives width 100 at x offset 50.
				short newX = (short) ((storedWidth - newW) / 2 + storedX);
				short newY = (short) ((storedHeight - newH) / 2 + storedY);

				ContainerNode parent = this.parent;
				// Clamping applies only to a parent that is bounded. X and Y are raised to 0, and
				// width and height are cut to the space left in the parent.
				if (parent != null && !parent.unbounded) {
					short parentRight = parent.width;
					short parentBottom = parent.height;

					newX = Util.max((short) 0, newX);
					newY = Util.max((short) 0, newY);

					newW = Util.min(newW, (short) (parentRight - newX));
					newH = Util.min(newH, (short) (parentBottom - newY));
				}

				// Bounds are reset only when a value changed.
				if (newX != posX || newW != width || newY != posY || newH != height) {
					setBounds(newX, newY, newW, newH);
				}
			}

			// Runs after every command 106, even when flag is false, so a finished slot 15 is
			// always settled.
			finishEvent();
			return;
		}
		super.handleCommand(i, flag, source);
	}

	public final void setActiveState(boolean flag) {
		showIf(flag);

		Object obj = getTarget();
		if (obj != null) {
			callTarget(obj, flag);
		}
	}

	public final void showIf(boolean flag) {
		if (flag) {
			setVisible(flag);
		}
	}

	public final void endTransitionIfDone() {
		SlotManager manager = ModeController.slots();

		// When slot 15 is done, the slot is reset and the running bit cleared. The sprite is
		// hidden if the target was closed, and endTransition then reports the final state.
		if (manager.isDone(15)) {
			manager.reset(15);
			flags &= ~2;

			boolean open = isTargetOpen();

			if (!open) {
				setVisible(false);
			}

			endTransition(open);
		}
	}

	public final void playTransition(boolean flag) {
		activate(flag);
	}

	public Sprite(int i) {
		mode = (byte) i;
		// Modes 0, 2 and any other value all end in resetCore, so the sprite starts hidden with
		// flags 0. Mode 1 only enables it.
		switch (i) {
			case 0: {
				 resetToHidden();
				 break;
			}
			case 1: {
				 resetToEnabled();
				 break;
			}
			case 2: {
				 resetCore();
				 break;
			}
			default: {
				 resetAndHide();
			}
		}
	}

	public final boolean isTransitionRunning() {
		return isRunningBitSet();
	}

	public final boolean isTargetOpen() {
		return isOpenBitSet();
	}

	public final void notifyChange(Object obj, boolean flag) {
		notifyTarget(obj, flag);
	}

	public final Object getTarget() {
		return stateOwner;
	}

}
