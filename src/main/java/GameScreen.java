/**
 * Keeps three option menus in step with the player's ready flag and the sound and vibration
 * settings: raiseSelected copies current state into them, and releaseResources writes the ready
 * menu back to the player stats. Item id -11 is treated apart from the others: it drives the send
 * queue's option flag instead of being dispatched by level.
 */
public final class GameScreen extends StageScreen2
{
    public final boolean isSelected(int action)
    {
        // Both settings are read before super.isSelected runs, so the cue or vibration that
        // follows fires only when that setting was off as the action arrived.
        boolean notMuted = false;
        if (action == -67)
        {
            notMuted = !SettingsSync.isSoundEnabled();
        }

        boolean notPaused = false;
        if (action == -74)
        {
            notPaused = !SettingsSync.isVibrationEnabled();
        }

        boolean handled = super.isSelected(action);
        MainGame game = Platform.game();
        if (notMuted)
        {
            game.playCue(1);
        }

        if (notPaused)
        {
            game.vibrate(700);
        }

        return handled;
    }

    public final void raiseSelected()
    {
        ListMenu menu = this.list;
        ObjectReader reader = this.sceneRef;
        ListMenu option = MainGame.findMenu(reader, 6);
        // Menus are looked up by id: 6 holds the ready flag, 4 sound and 5 vibration, each set to
        // 1 for on and 0 for off.
        Util.setChecked(option, MainGame.currentStats().ready ? 1 : 0);
        option = MainGame.findMenu(reader, 4);
        Util.setChecked(option, SettingsSync.isSoundEnabled() ? 1 : 0);
        option = MainGame.findMenu(reader, 5);
        Util.setChecked(option, SettingsSync.isVibrationEnabled() ? 1 : 0);
        Util.setSelection(menu, 0, this.savedIndex);
        GameScreen6 parent = this.parent;
        // Under a parent of kind 15 the restored index is overridden and the selection moves to
        // the item with id -52.
        if (parent != null && parent.kind == 15)
        {
            MainGame.moveSelection(menu, MainGame.findIndex(menu, -52));
        }

        boolean onSwitch;
        if (menu.getItem(menu.selectedIndex).id == -11)
        {
            onSwitch = true;
        }
        else
        {
            onSwitch = false;
        }

        // The send queue option is enabled only while the selected item has id -11.
        this.sendQueue.setOptionEnabled(onSwitch);
        MainGame.refreshMenu(menu);
        super.raiseSelected();
    }

    public final void releaseResources()
    {
        if (this.sceneRef != null)
        {
            ListMenu option = MainGame.findMenu(this.sceneRef, 6);
            PlayerStats stats = MainGame.currentStats();
            boolean wasReady = stats.ready;
            boolean ready;
            if (option.selectedIndex == 1)
            {
                ready = true;
            }
            else
            {
                ready = false;
            }

            stats.ready = ready;
            // activate runs only on a change from not ready to ready, so closing with ready
            // already set does not call it again.
            if (ready && !wasReady)
            {
                stats.activate();
            }
        }

        super.releaseResources();
    }

    public final boolean onTouch(Widget widget, int action, int value)
    {
        boolean handled = super.onTouch(widget, action, value);
        // In state 6, toggling the switch with id -11 sets the send queue option directly, with
        // value 1 meaning on.
        if (action == -127 && widget instanceof Switch && this.state == 6)
        {
            if (((Switch) widget).id == -11)
            {
                MainGame game = this.sendQueue;
                boolean enabled;
                if (value == 1)
                {
                    enabled = true;
                }
                else
                {
                    enabled = false;
                }

                game.setOptionEnabled(enabled);
            }
        }
        else if (action == -106 && value == 1)
        {
            // The widget is cast to ListMenu here; a selected item other than -11 is re-dispatched
            // by its level, and that result replaces the base result.
            ListMenu menu = (ListMenu) widget;
            Switch item = menu.getItem(menu.selectedIndex);
            if (item.id != -11)
            {
                handled = this.isSelected(item.level);
            }
        }

        return handled;
    }

    public GameScreen(int width, int height)
    {
        super(width, height, MainGame.titleIndex(-24), true);
    }
}
