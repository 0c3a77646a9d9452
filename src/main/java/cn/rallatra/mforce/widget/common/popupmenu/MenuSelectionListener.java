/*
 * Callback through which PopupMenu reports the index of a chosen menu item.
 */
package cn.rallatra.mforce.widget.common.popupmenu;

public abstract interface MenuSelectionListener
{
    public abstract void onMenuItemSelected(int index);
}
