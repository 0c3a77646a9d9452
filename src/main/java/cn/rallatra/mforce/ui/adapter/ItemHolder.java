package cn.rallatra.mforce.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.MessageViewHolder;

/**
 * Message row holder with an extra activity line.
 */
public class ItemHolder extends MessageViewHolder {
    public TextView activityText;
    /**
     * Map thumbnail of a row with a position (R.id.location); null in layouts without one.
     */
    public ImageView locationView;
}
