/*
 * Shows the ended app messages of one calendar month, given by the "time" argument.
 * onActivityCreated reads that time before calling the parent, which starts the loader.
 * queryCursor parses the time, takes its year and month, and queries between that month's start
 * and end for the current user.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Calendar;
import java.util.Date;

public final class MonthAppMsgFragment extends AppMsgListFragment3 {

    private String time;

    public static MonthAppMsgFragment newInstance(Bundle args) {
        MonthAppMsgFragment fragment = new MonthAppMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final Cursor queryCursor(Context context, String toUserId) {
        final Date date = TimeFormatUtil.parseGmtTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a time in March gives 2, passed unchanged to
        // getMonthStart and getMonthEnd.
        final int month = calendar.get(Calendar.MONTH);
        final Date startTime = TimeFormatUtil.getMonthStart(year, month);
        final Date endTime = TimeFormatUtil.getMonthEnd(year, month);
        // The user filter comes from UserInfo, not from the toUserId parameter.
        final Cursor cursor = MessageQueries.queryEndedMsgsInTimeRange(context, projection,
                appId, UserInfo.getInstance().getUserId(),
                TimeFormatUtil.formatFullTime(startTime),
                TimeFormatUtil.formatFullTime(endTime),
                "3001");
        return cursor;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            // Without arguments time stays null and is still passed to parseGmtTime when the query
            // runs.
            time = args.getString("time");
        }
        // Called after reading time because the parent starts the loader here, and any query it
        // runs needs time already set.
        super.onActivityCreated(savedInstanceState);
    }
}
