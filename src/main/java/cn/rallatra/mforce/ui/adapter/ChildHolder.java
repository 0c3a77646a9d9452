package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

/**
 * Views of one app row (child) of UserAppListAdapter, kept in the row's tag.
 */
final class ChildHolder {
    /**
     * Package-private so the adapter fills and reads the views directly.
     */
    TextView titleView;
    NotifyNumberView badgeView;
    View iconView;
    View dividerView;
}
