/*
 * A member card whose tap opens the message member screen with the recipients from getRecipients.
 * That override starts from the parent's recipient list. It drops the whole list when a live
 * schedule of the current message has already ended or has an end time that does not parse.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemberListCard extends CardMember {

    @Override
    public void onClick(View v) {
        WidgetEnvironment env = getHost();
        Intent intent = MsgMember.createIntentFromWhere3(env.getContext(),
                env.getAppId(), env.getMsgId(), getRecipients(env));
        WidgetHelper.startIntentFromWidget(env, intent);
    }

    // Recipients are only returned while every active schedule still has a future end time.
    @Override
    protected final ArrayList<String> getRecipients(WidgetEnvironment env) {
        // A null list from the parent is returned unchanged, without looking at any schedules.
        ArrayList<String> result = super.getRecipients(env);
        if (result != null) {
            MqttMessage msg = env.getAppInfo();
            env.getContext();
            List<AddressSchedule> list = msg.getAddressDates();
            if (list != null && !list.isEmpty()) {
                Date endTime;
                Date now = null;
                String status;
                for (AddressSchedule a : list) {
                    status = a.getStatus();
                    // Schedules with status d or 0 are left out of the end-time check.
                    if ("d".equals(status) || "0".equals(status)) {
                        continue;
                    }
                    endTime = TimeFormatUtil.parseGmtTime(a.getEndTime());
                    if (endTime != null) {
                        // The current time is taken once, lazily, and reused for every later
                        // schedule.
                        if (now == null) {
                            now = new Date();
                        }
                        // An end time equal to now still counts as open.
                        if (!endTime.before(now)) {
                            continue;
                        }
                    }
                    // This is reached for an end time before now or one that failed to parse. For
                    // example, an end one hour in the past nulls the list and stops the loop.
                    result = null;
                    break;
                }
            }
        }
        return result;
    }


}
