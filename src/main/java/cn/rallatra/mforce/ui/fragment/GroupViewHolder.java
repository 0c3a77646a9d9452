/*
 * Holds one group row's root view and its name label for reuse.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

final class GroupViewHolder implements ViewHolder {
    View groupView;
    TextView keyView;
}
