package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Views of one group header of UserAppListAdapter, kept in the header's tag.
 */
final class GroupHolder {
    /**
     * Package-private so the adapter sets and reads the views directly.
     */
    TextView titleView;
    View contentView;
}
