/*
 * Callback told which item, by index and value, was picked from a BasePopupMenu.
 */
package cn.rallatra.mforce.widget.base.popupmenu;

public interface OnPopupMenuItemClickListener<T> {
    void onPopupMenuItemClick(BasePopupMenu<T> popupMenu, int index, T item);
}
