/**
 * A button widget that reports to other widgets through dispatchEvent with negative command codes.
 * These are -127 for press changes, -124 for repeats, -126 for activation, -125 for hold changes
 * and auto-repeat ticks, and -128 for its action. Its press, repeat and hold events go out only
 * while the switch is active. routeEvent turns incoming commands into setHeldChecked, release,
 * press and cancel. While held with autoRepeat set, it registers for ticks, and onTap sends -125
 * with value 2 whenever tap passes 150.
 */
public class Switch extends ContainerNode {
    public boolean pressed;
    public short level;
    public boolean active;
    public byte hotKey = -1;
    public Widget target;
    public boolean autoRepeat;
    public boolean held;
    public int tap;
    public boolean checked;
    public boolean styled;
    public int group;

    public Switch() {
        this.enabled = false;
    }

    public final void onTap(int tick, int frames) {
        tap = tap + frames;

        if (tap > 150) {
            dispatchEvent(this, -125, 2);
            // tap goes back to 0, not down by 150, so frames past the threshold are dropped.
            tap = 0;
        }
    }

    public final void readState(ObjectReader r) {
        super.readState(r);
        // Reads in this order after the base state: target, active, hotKey, level, autoRepeat.
        target = ModeController.resolveWidget(r.readValue((byte) -57, true, false));
        active = r.readFlag();
        hotKey = r.readByte();
        level = r.readShort();
        autoRepeat = r.readFlag();
    }

    public void setState(int s) {
        hotKey = (byte) s;
    }

    public final void setChecked(boolean on) {
        checked = on;
        refresh();
    }

    public final void setStyled(boolean on) {
        styled = on;
        refresh();
    }

    // Tells the parents that this switch's action fired; info is its action key.
    public final void fireAction() {
        dispatchEvent(this, -128, level);
    }

    public final void updateInputSimple(boolean down, boolean repeat) {
        updateInput(down, repeat, true);
    }

    public final void updateInput(boolean down, boolean repeat, boolean extra) {
        if (active) {
            // -127 fires only when pressed changes, so repeated downs send none, while -124 fires
            // on every down with repeat, carrying 1 when extra is set.
            if (down != pressed) {
                pressed = down;
                dispatchEvent(this, -127, down ? 1 : 0);
            }

            if (down && repeat) {
                dispatchEvent(this, -124, extra ? 1 : 0);
            }
        }
    }

    public final void release() {
        if (active && pressed) {
            setHeldChecked(false);
        }
    }

    public final void press() {
        if (active) {
            // A press sends a down with repeat, so -124 with value 1 follows, and then the hold is
            // set.
            updateInputSimple(true, true);
            setHeldChecked(true);
        }
    }

    public final void cancel() {
        clearHeld();
    }

    public final void setPressed(boolean down) {
        updateInputSimple(down, false);
    }

    /**
     * Auto-repeat runs only when autoRepeat is set; tap starts at -350, so the first repeat comes
     * after 500 frames and later ones every 150.
     */
    public final void setHeldFlag(boolean flag) {
        held = flag;
        if (autoRepeat) {
            if (flag) {
                tap = -350;
                register();
            } else {
                unregister();
            }
        }
    }

    public final Widget asWidget() {
        return active && target != null ? target : this;
    }

    public final boolean routeEvent(Widget sender, int cmd, int val) {
        boolean on;

        // Commands -121 to -119 with value 5 set the hold: off for -121, on for -120 and -119.
        if (cmd >= -121 && cmd <= -119 && val == 5) {
            on = cmd != -121;
            setHeldChecked(on);
            return true;
        }

        switch (cmd) {
            case -118:
                release();
                return true;
            case -117:
            case -116:
                press();
                return true;
            case -115:
            case -114:
                cancel();
                return true;
            default:
                return super.routeEvent(sender, cmd, val);
        }
    }

    public final void setSwitchActive(boolean flag) {
        if (flag != active) {
            if (!flag) {
                // The hold is cleared and pressed set false while active is still true, because
                // updateInput sends nothing once the switch is inactive.
                clearHeld();
                setPressed(false);
            }

            active = flag;
            dispatchEvent(this, -126, flag ? 1 : 0);

            // isActive is the inherited node state, separate from the active field.
            if (!active && isActive()) {
                detach();
            }
        }
    }

    public final void clearHeld() {
        if (held) {
            // Clearing sends value 3, unlike setHeldChecked's 0, and runs even on an inactive
            // switch.
            setHeldFlag(false);
            dispatchEvent(this, -125, 3);
        }
    }

    public final void setHeldChecked(boolean on) {
        if (active && on != held) {
            setHeldFlag(on);
            dispatchEvent(this, -125, on ? 1 : 0);
        }
    }
}
