package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;

import java.util.List;

/**
 * Time info label ("newTimeInfoLabel"): the active start and end times of the message's schedule,
 * as "start ~ end" or whichever of the two exists. The row hides when the message has neither.
 * WidgetHelper.updateListPadding asks isShown to hide a list's top padding under a shown label.
 */
public class TimeInfoWidget extends TextCard {

    @Override
    protected void deactivate() {
        MqttMessage message = getHost().getAppInfo();
        // With no message, times is null and both ends come out null.
        List<ScheduleItem> times = message != null ? message.getTimes() : null;
        ScheduleItem start = QuestionUtils.findItemById(times, "start");
        ScheduleItem end = QuestionUtils.findItemById(times, "end");
        String startTime = start != null ? start.getSetTime() : null;
        String endTime = end != null ? end.getSetTime() : null;

        String text;
        if (!StringUtil.isEmpty(startTime) && !StringUtil.isEmpty(endTime)) {
            // With both ends present the value reads start, " ~ ", end.
            text = startTime + " ~ " + endTime;
        } else if (!StringUtil.isEmpty(startTime)) {
            text = startTime;
        } else {
            // endTime may be null or empty here; either way the row hides below.
            text = endTime;
        }

        if (StringUtil.isEmpty(text)) {
            // This hides the whole card view, so isShown reports false for the list padding.
            setContainerVisibility(View.GONE);
        } else {
            setContainerVisibility(View.VISIBLE);
            setLabeledValue(text);
        }
    }
}
