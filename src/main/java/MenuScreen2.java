/**
 * Base for screens built around one list menu, found in the scene by id -1. The selected index is
 * saved when resources are released and restored in flushPending, and the -98 action forwards the
 * selected item's level to isSelected.
 */
public class MenuScreen2 extends ControlledScreen
{
    public ListMenu menuList;
    public int savedIndex;

    public final void flushPending()
    {
        super.flushPending();
        if (this.menuList.getItemCount() > 0)
        {
            Widget item = this.menuList.getItem(this.savedIndex);
            // The saved index is selected again and that item is then detached.
            this.menuList.selectIndex(this.savedIndex, true);
            item.detach();
        }
    }

    public boolean isSelected(int action)
    {
        boolean selected = false;
        if (action == -98)
        {
            // The call is virtual, so a subclass override handles the level; either route
            // reporting true makes the result true.
            selected = this.isSelected(this.menuList.getItem(this.menuList.selectedIndex).level);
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
        if (this.menuList != null)
        {
            this.savedIndex = this.menuList.selectedIndex;
            this.menuList = null;
        }

        super.releaseResources();
    }

    public final void bindScene()
    {
        super.bindScene();
        this.menuList = MainGame.findMenu(this.sceneRef, -1);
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
