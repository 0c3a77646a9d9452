/*
 * Item adapter for AppMsgListFragment5 whose row content is a work-time line built from each
 * message's payload rather than a stored text column. getContent forwards to getSummary, which
 * parses the payload as a message and takes the set time of its schedule item of type "end". That
 * time is formatted into the widget_home_work_time string.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.Date;
import java.util.List;

final class WorkTimeAdapter extends ItemDataAdapter {
    private Context context;
    final AppMsgListFragment5 owner;

    public WorkTimeAdapter(AppMsgListFragment5 owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final String getSummary(ChatMessage message) {
        // An empty string is returned whenever no end time yields a formatted date.
        String text = "";
        String data = message.getSenderType();
        MqttMessage msg = MqttMessage.parse(data);
        List<ScheduleItem> times = msg.getTimes();
        if (times != null && !times.isEmpty()) {
            String end = null;
            // If several items have type "end", the last one's set time is used.
            for (ScheduleItem time : times) {
                if ("end".equals(time.getType())) {
                    end = time.getSetTime();
                }
            }
            String formatted = null;
            if (!StringUtil.isEmpty(end)) {
                Context context = this.context;
                Date date = TimeFormatUtil.parseGmtTime(end);
                // An unparsable time leaves formatted null, so the row text stays empty.
                if (date != null) {
                    Context context2 = this.context;
                    formatted = TimeFormatUtil.formatWeekMonthDay(date);
                }
            }
            if (!StringUtil.isEmpty(formatted)) {
                text = this.context.getString(R.string.widget_home_work_time, formatted);
            }
        }
        return text;
    }

    @Override
    public final String getContent(Object item) {
        return this.getSummary((ChatMessage) item);
    }
}
