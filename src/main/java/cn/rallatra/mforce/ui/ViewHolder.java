/*
 * Holds the name TextView that MonthAdapter caches in each row's tag.
 */
package cn.rallatra.mforce.ui;

import android.widget.TextView;

final class ViewHolder implements cn.rallatra.android.framework.ui.adapter.ViewHolder {

    public TextView nameView;
}
