/*
 * Callback told which delete button was tapped, before the item is removed.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;

public interface OnItemDeleteListener
{
    void onItemDelete(View view);
}
