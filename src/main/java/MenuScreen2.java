public class MenuScreen2 extends ControlledScreen
{
    public ListMenu currentSound;
    public int savedIndex;

    public final void flushPending()
    {
        super.flushPending();
        // Restores the saved selection only when the menu has items; detach then runs on the item
        // that was at the saved index.
        if (this.currentSound.getItemCount() > 0)
        {
            Widget item = this.currentSound.getItem(this.savedIndex);
            this.currentSound.selectIndex(this.savedIndex, true);
            item.detach();
        }
    }

    public boolean isSelected(int action)
    {
        boolean selected = false;
        if (action == -98)
        {
            // Action -98 runs the selected item's own action first; otherwise the superclass
            // decides.
            selected = this.isSelected(this.currentSound.getItem(this.currentSound.selectedIndex).level);
        }

        if (!selected && !super.isSelected(action))
        {
            return false;
        }

        return true;
    }

    public MenuScreen2(int width, int height)
    {
        super(width, height);
        this.flags |= 32;
    }

    public void releaseResources()
    {
        if (this.currentSound != null)
        {
            // Remembers the selection so raiseSelected and flushPending can restore it after the
            // menu is bound again.
            this.savedIndex = this.currentSound.selectedIndex;
            this.currentSound = null;
        }

        super.releaseResources();
    }

    public final void bindScene()
    {
        super.bindScene();
        this.currentSound = MainGame.findMenu(this.sceneRef, -1);
    }

    public static SoundPlayer getDefaultSound()
    {
        return MainGame.defaultSound();
    }

    public SoundPlayer getActiveSound()
    {
        return MainGame.activeSound();
    }
}
