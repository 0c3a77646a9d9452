package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.MessageViewHolder;

/**
 * Message row holder with an extra activity line.
 */
public class ItemHolder extends MessageViewHolder {
    public TextView activityText;
    /**
     * Address line of a row with a position (R.id.widget_address); null in layouts without one.
     */
    public TextView locationView;
}
