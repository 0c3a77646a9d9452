package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.MessageViewHolder;

/**
 * Message row holder with an extra activity line.
 */
public class ItemHolder extends MessageViewHolder {
    public TextView activityText;
}
