/*
 * Field holder for one row's divider, icon, title and badge views, read and written by code in
 * this package.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

final class ItemViewHolder {
    protected View dividerView;
    protected View iconView;
    protected TextView titleView;
    protected NotifyNumberView badgeView;
}
