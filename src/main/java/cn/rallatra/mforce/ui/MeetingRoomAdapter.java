/*
 * Binds meeting rooms to list rows built from one item layout, using a holder to cache each row's
 * views. A flag fixed at construction picks the row mode. When it is set, rows show a check box
 * and a person count. When it is not, the box is hidden and the second text shows a start and end
 * time, parsed from the room's create and last-modify fields.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.logic.transport.data.MeetingRoom;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.Date;

final class MeetingRoomAdapter extends ListBaseAdapter {
    
    /**
     * True shows the person count and check box; false shows the time range.
     */
    private boolean showCount;
    private Context context;

    public MeetingRoomAdapter(Context context, boolean showCount) {
        super(context);
        this.showCount = showCount;
        this.context = context;
    }

    @Override
    public final View createView(ViewHolder holder, ViewGroup parent, int position) {
        MeetingRoomViewHolder viewHolder = (MeetingRoomViewHolder) holder;
        View view = getInflater().inflate(R.layout.meeting_room_list_item, parent, false);
        viewHolder.group = view.findViewById(R.id.group);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check);
        viewHolder.nameText = (TextView) view.findViewById(R.id.widget_form_item_key);
        viewHolder.timeText = (TextView) view.findViewById(R.id.widget_form_item_value);
        ((CheckableView) viewHolder.group).setCheckable(viewHolder.checkBox);
        return view;
    }

    @Override
    public final ViewHolder newHolder() {
        return new MeetingRoomViewHolder();
    }

    @Override
    public final void bindView(ViewHolder holder, Object item, int position) {
        MeetingRoomViewHolder viewHolder = (MeetingRoomViewHolder) holder;
        MeetingRoom room = (MeetingRoom) item;
        getCount();
        UiUtils.setSingleItemBackground(viewHolder.group);
        String strName = room.getName();
        // A null name is shown as empty text, so a recycled row never keeps the previous room's
        // name.
        viewHolder.nameText.setText(strName != null ? strName : "");
        if (showCount) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText(context.getString(R.string.meeting_room_list_person_count_fmt, room.getPersonsCount()));
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            // Either side stays empty when its time parses to null, giving a range with a blank
            // start or end.
            String start = "";
            String end = "";
            Context _context = context;
            Date startTime = TimeFormatUtil.parseGmtTime(room.getCreateTime());
            Date endTime = TimeFormatUtil.parseGmtTime(room.getLastModifyTime());
            if (startTime != null) {
                Context context = this.context;
                start = TimeFormatUtil.formatMonthDayTime(startTime);
            }
            if (endTime != null) {
                Context context = this.context;
                end = TimeFormatUtil.formatMonthDayTime(endTime);
            }
            viewHolder.timeText.setText(context.getString(R.string.meeting_time_fmt, start, end));
        }
    }
}
