package cn.rallatra.mforce.ui.adapter;

import android.view.View;

import cn.rallatra.mforce.ui.view.ActivityViewHolder;

/**
 * Message row holder; MessageHolder.bindActivityViews fills its views.
 */
public class MessageHolder extends ActivityViewHolder {
    /**
     * Line under a child row of the sectioned lists (R.id.divider), bound by
     * SectionedExpandableAdapter.bindChildHolder.
     */
    public View divider;
}
