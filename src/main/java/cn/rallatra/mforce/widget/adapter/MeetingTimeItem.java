/*
 * Renders a meeting time range as an address-and-time card with both clicking and item visibility
 * reported as off. Each GMT time is formatted as month, day and time, and the start and end fill
 * meeting_time_fmt.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.Date;

/**
 * 会议时间
 */

public class MeetingTimeItem extends AddressTimeCard {
    @Override
    protected final boolean isClickEnabled() {
        return false;
    }

    @Override
    protected final boolean isItemVisible() {
        return false;
    }

    /*
     *格式化时间
      */
    @Override
    protected final String formatTime(String time) {
        // A null or empty time returns an empty string; otherwise the parsed date is formatted.
        Date date = TimeFormatUtil.parseGmtTime(time);
        return !StringUtil.isEmpty(time) ? TimeFormatUtil.formatMonthDayTime(date) : "";
    }

    @Override
    protected final void bindTitles(TextView location, TextView time, String startTimeExtension, String startTime, String endTime, Context context) {
        // The time icon is shown when at least one end of the range is present; a null end appears
        // as empty text in the format.
        if (!StringUtil.isEmpty(endTime) || !StringUtil.isEmpty(startTime)) {
            ContactCard.setLeftDrawable(context, time, R.drawable.ic_card_time);
        }
        time.setText(context.getString(R.string.meeting_time_fmt, startTime == null ? "" : startTime, endTime == null ? "" : endTime));
    }
}
