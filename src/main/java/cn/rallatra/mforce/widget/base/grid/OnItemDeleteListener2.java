/*
 * Callback that receives the AdapterView, the cell view and the position of a delete.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.AdapterView;

public abstract interface OnItemDeleteListener2 {

    void onItemDelete(AdapterView parent, View view, int position);
}
