/*
 * Callback through which the menu list reports the position of a tapped item.
 */
package cn.rallatra.mforce.widget.common.popupmenu;

public abstract interface ItemClickListener
{
    public abstract void onItemSelected(int position);
}
