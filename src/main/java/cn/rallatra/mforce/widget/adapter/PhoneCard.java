/*
 * Shows an order's phone number as a clickable row. Tapping the row dials the number and tapping
 * the arrow opens an SMS to it. bindRoomInfo stores the number for onClick and hides the row when
 * the number is empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.HotelOrder;
import cn.soldalix.mforce.R;

public class PhoneCard extends FormValueItem {

	private String phone;
	
	@Override
	protected final void bindRoomInfo(HotelOrder orderInfo) {
		phone = orderInfo.getPhone();
        if (StringUtil.isEmpty(phone)) {
            setContainerVisibility(View.GONE);
        } else {
            setContainerVisibility(View.VISIBLE);
            setKeyText(phone != null ? phone : "");
            setArrowIcon();
        }
	}

	@Override
	protected final int getIconRes() {
		return R.drawable.ico_call;
	}

	@Override
	protected final boolean showArrow() {
		return true;
	}

	@Override
    protected final boolean hasClickAction() {
        return true;
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.widget_child_container:
			// phone is set only in bindRoomInfo, so a click before binding, or with an empty
			// number, does nothing.
			if (!StringUtil.isEmpty(phone)) {
				IntentUtil.dial(getHost().getContext(), phone);
			}
			break;
		case R.id.widget_form_item_arrow:
			if (!StringUtil.isEmpty(phone)) {
				IntentUtil.sendSms(getHost().getContext(), phone, null);
			}
			break;
		}
	}

}
