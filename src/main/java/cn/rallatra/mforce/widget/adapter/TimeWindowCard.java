/*
 * A member card that stays hidden unless the message has supplementary contacts selected for
 * display and the current time falls inside one of its address schedule windows. loadView hides
 * the view when it is first inflated. deactivate decides visibility on each refresh. A tap opens
 * the member screen with the recipients from getRecipients.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.List;

public class TimeWindowCard extends CardMember {

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = super.loadView(convertView, inflater, parent);
            // Starts hidden, so the card is not shown before deactivate has checked the time
            // window.
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment env = getHost();
        env.getAppId();
        env.getMsgId();
        UserInfo.getInstance().getUserId();
        env.getContext();
        MqttMessage msg = env.getAppInfo();
        // A null message gives no contacts and no schedules, which leaves the card hidden.
        List<ContactUser> list = msg != null ? msg.getSupplementList() : null;
        ArrayList<ContactUser> result = RelatedPersonCard.selectRecipients(list,
                1, isNotDisplayTo());
        List<AddressSchedule> scheduleList = msg != null ? msg.getAddressDates() : null;
        // With no schedules both bounds stay 0, so any current time fails the window test below.
        long startDateMillis = 0;
        long endDateMillis = 0;
        long currentDate = System.currentTimeMillis();
        if (scheduleList != null && scheduleList.size() > 0) {
            // Stops at the first schedule whose window contains now, with both ends inclusive. If
            // none matches, the bounds of the last schedule remain and fail the same test below.
            for (AddressSchedule as : scheduleList) {
                startDateMillis = TimeFormatUtil.getTimeMillis(as.getStartTime());
                endDateMillis = TimeFormatUtil.getTimeMillis(as.getEndTime());
                if (currentDate >= startDateMillis && currentDate <= endDateMillis) {
                    break;
                }
            }
        }

        // Given a non-empty recipient selection and a window from 9:00 to 17:00, a refresh at
        // 12:00 shows the card and one at 18:00 hides it.
        if (result != null && !result.isEmpty() && currentDate >= startDateMillis && currentDate <= endDateMillis) {
            getWidgetRootView().setVisibility(View.VISIBLE);
        } else {
            getWidgetRootView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment env = getHost();
        Intent intent = MsgMember.createIntentFromWhere4(env.getContext(), env.getAppId(),
                env.getMsgId(), getRecipients(env));
        WidgetHelper.startIntentFromWidget(env, intent);
    }
}
