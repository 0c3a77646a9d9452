/*
 * Callback given the number of items left after a grid delete.
 */
package cn.rallatra.mforce.widget.base.grid;

public interface OnItemCountListener
{
    void onItemCountChanged(int count);
}
