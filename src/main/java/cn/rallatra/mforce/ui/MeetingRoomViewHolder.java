/*
 * Holds one room row's views, filled once when the row is created and reused on each bind.
 */
package cn.rallatra.mforce.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class MeetingRoomViewHolder implements ViewHolder
{
    public View group;
    public CheckBox checkBox;
    public TextView nameText;
    public TextView timeText;
}
