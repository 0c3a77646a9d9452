/*
 * Callback receiving the view and position of an item acted on.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;

interface OnItemActionListener
{
    void onItemAction(View view, int position);
}
