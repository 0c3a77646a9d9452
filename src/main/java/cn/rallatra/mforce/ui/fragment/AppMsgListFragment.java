/*
 * Queries messages through MessageQueries.queryEndedMsgsFiltered, sorted newest first by last
 * modify time and filtered by text, passing a start and an end date string. Both dates are
 * computed on first use and cached in startDate and endDate, so later queries reuse them.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Calendar;
import java.util.Date;

public class AppMsgListFragment extends AppMessageListFragment{
	//日程的开始和结束时间
	protected String startDate,endDate;
	
	
	public static AppMsgListFragment newFragment(Bundle bundle){
		AppMsgListFragment aml=new AppMsgListFragment();
		aml.setArguments(bundle);
		return aml;
	}

	@Override
	public final Cursor queryMessages(Context context, String filterText) {
		"creator".equals(memberType);
		// The two date arguments come from showOptionsDialog (start) and showDeleteDialog (end).
		return MessageQueries.queryEndedMsgsFiltered(context, messageProjection, appId, memberType,
				memberUserId, "AppMsg.lastModifyTimestamp DESC", filterText, 
			    false,true,showOptionsDialog(),showDeleteDialog(),false);
	}

	protected String showOptionsDialog() {
		// Computed only while startDate is empty. Today plus 7 days puts the reference date in the
		// following week before its Monday is taken.
		if (StringUtil.isEmpty(startDate)) {
			// get the first date in next week
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.add(Calendar.DATE, 7); // 曾加一周
			Date date = TimeFormatUtil.getMondayOf(c.getTime());
			getActivity();
			startDate = TimeFormatUtil.formatFullTime(date);
		}
		return startDate;
	}
	protected String showDeleteDialog() {
		// Same lazy pattern as the start date, but it takes the Sunday of the week seven days
		// ahead and caches it in endDate.
		if (StringUtil.isEmpty(endDate)) {
			// get the last date in next week
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.add(Calendar.DATE, 7); // 曾加一周
			Date date = TimeFormatUtil.getSundayOf(c.getTime());
			getActivity();
			endDate = TimeFormatUtil.formatFullTime(date);
		}
		return  endDate;
	}
}
