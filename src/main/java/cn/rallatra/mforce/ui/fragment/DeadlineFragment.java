/*
 * Supplies the start date for the message list and fills in a default the first time it is empty.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Calendar;
import java.util.Date;

public final class DeadlineFragment extends AppMsgListFragment {
    public static final DeadlineFragment newInstance(Bundle args) {
		final DeadlineFragment fragment = new DeadlineFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected final String showOptionsDialog() {
		if (StringUtil.isEmpty(startDate)) {
			final Calendar cal = Calendar.getInstance();
			final Date now = new Date();
			cal.setTime(now);
			cal.add(Calendar.DAY_OF_MONTH, 14);
			final Date nextMonday = TimeFormatUtil.getMondayOf(cal.getTime());
			getActivity();
			startDate = TimeFormatUtil.formatFullTime(nextMonday);
		}
		return startDate;
	}

	@Override
	protected final String showDeleteDialog() {
		return null;
	}
}
