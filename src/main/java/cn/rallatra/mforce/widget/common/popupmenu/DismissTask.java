/*
 * Runnable that dismisses the owning PopupMenu's window when run, and does nothing if that menu
 * has no window.
 */
package cn.rallatra.mforce.widget.common.popupmenu;

final class DismissTask implements Runnable
{
    final PopupMenu popupMenu;
    
    DismissTask(PopupMenu popupMenu)
    {
        this.popupMenu = popupMenu;
    }
    
    public final void run()
    {
        if (popupMenu.popupWindow !=null)
        {
        	popupMenu.popupWindow.dismiss();
           }
    }
}
