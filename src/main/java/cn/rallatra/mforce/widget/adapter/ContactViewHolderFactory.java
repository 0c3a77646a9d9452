/*
 * Shows the order's getMaxLate time as a relative time beside a clock icon. The row is hidden when
 * that value is empty, cannot be parsed, or parses to epoch zero.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.HotelOrder;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.Date;

public class ContactViewHolderFactory extends FormValueItem {

	@Override
	protected final void bindRoomInfo(HotelOrder orderInfo) {
		String lastPlanTime = orderInfo.getMaxLate();
		if (StringUtil.isEmpty(lastPlanTime)) {
			setContainerVisibility(View.GONE);
		} else {
			final Context context = getHost().getContext();
			Date lastPlanDate = TimeFormatUtil
					.parseGmtTime(lastPlanTime);
			String lastPlanString = null;
			// A parse failure leaves lastPlanString null and an epoch-zero time makes it empty.
			// Both cases hide the container below.
			if (lastPlanDate != null) {
				long lastGoTime = lastPlanDate.getTime();
				lastPlanString = lastGoTime == 0 ? "" : TimeFormatUtil
						.formatRelativeTime(context, lastGoTime);
			}
			if (StringUtil.isEmpty(lastPlanString)) {
				setContainerVisibility(View.GONE);
			} else {
				setContainerVisibility(View.VISIBLE);
				setValueText(lastPlanString);
			}
		}
	}

	@Override
	protected final int getIconRes() {
		return R.drawable.ic_card_time;
	}

}
