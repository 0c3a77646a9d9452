/*
 * Handles signing in to a meeting attached to the host message. deactivate hides the button and
 * picks the first address schedule whose status is neither "0" nor "d". It then checks the current
 * user's entry in the supplement list to decide whether to show the button and which click handler
 * it gets. A status "5" entry with the sign property set gets a registration button that sends
 * status "7" through MeetingSignClickListener. Other live statuses, except "7", keep this class's
 * onClick, which sends status "5". Both paths use buildSignRequest, whose message then goes to
 * loadData.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeetingSignButton extends BaseButtonItem {

    /**
     * Build meeting sign request.
     * build 3002 request
     *
     * @param status status to send
     */
    MqttMessage buildSignRequest(String status) {
        // The outgoing users list holds only the current user's entries from the supplement list;
        // the given status is set directly on those entry objects.
        WidgetEnvironment host = getHost();
        String appId = host.getAppId();
        String msgId = host.getMsgId();
        // Requires a host message with a supplement list, which is iterated without a null check.
        List<ContactUser> receivers = host.getAppInfo().getSupplementList();

        MqttMessage message = new MqttMessage();
        message.setType("3002");
        message.setAppId(appId);
        message.setId(msgId);
        
        List<ContactUser> toUsers = new ArrayList<ContactUser>();
        String userId = UserInfo.getInstance().getUserId();
        for (ContactUser receiver: receivers) {
            if (StringUtil.equalsNonNull(userId, receiver.getUserId())) {
                receiver.setStatus(status);
                toUsers.add(receiver);
            }
        }

        message.setToUsers(toUsers);
        
        // The message is sent here and also returned so callers can pass it to loadData.
        NetworkUtils2.send(message);

        return message;
    }

    @Override
    protected final void onViewBound(View view) {
        Button button = (Button) view;
        WidgetNode property = getProperty();
        bindButton(button, property);
        button.setOnClickListener(this);
    }

    @Override
    protected final void deactivate() {
        // The root view is the bound Button; it starts hidden and the checks below decide whether
        // to show it.
        Button button = (Button) getWidgetRootView();
        button.setVisibility(View.GONE);

        WidgetEnvironment host = getHost();
        MqttMessage message = host.getAppInfo();
        if (message != null) {
            Context context = host.getContext();
            String userId = UserInfo.getInstance().getUserId();
            List<ContactUser> users = message.getSupplementList();
            List<AddressSchedule> schedules = message.getAddressDates();
            AddressSchedule schedule = null;
            // Schedules with status "0" or "d" are skipped; only the first other one is used for
            // the time checks.
            if (schedules != null && !schedules.isEmpty()) {
                for (AddressSchedule s: schedules) {
                    String status = s.getStatus();
                    if (!"0".equals(status) && !"d".equals(status)) {
                        schedule = s;
                        break;
                    }
                }
            }

            // Without users or a usable schedule the button stays hidden.
            if (users == null || users.isEmpty() || schedule == null) {
                return;
            }

            // Re-enabled on every pass, since an earlier pass may have disabled it before the sign
            // window opened.
            button.setEnabled(true);
            
            // check if start or end time of meeting is past
            WidgetNode property = getProperty();
            // Registration for status "5" is offered only when the sign property is true.
            boolean needSign = WidgetHelper.isTrueProperty(property, "sign");

            /*
             * Entries of the current user whose status is 0 or d are
             * skipped.
             */
            status_check: for (ContactUser u: users) {
                if (StringUtil.equalsNonNull(userId, u.getUserId())) {
                    String status = u.getStatus();
                    if ("0".equals(status) || "d".equals(status)) {
                        continue;
                    }

                    if ("5".equals(status)) {
                        if (needSign) {
                            Date startTime = TimeFormatUtil.parseGmtTime(
                                    schedule.getStartTime());
                            Date endTime = TimeFormatUtil.parseGmtTime(
                                    schedule.getEndTime());
                            if (startTime != null && endTime != null) {
                                Date curTime = new Date();
                                // Shown until the end time passes. For a start at 14:00 the button
                                // appears disabled before 13:30 and is clickable from 13:30 until
                                // the end time.
                                if (!endTime.before(curTime)) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(startTime);
                                    calendar.add(Calendar.MINUTE, -30);
                                    Date tipTime = calendar.getTime();
                                    
                                    button.setText(R.string.meeting_registration);
                                    button.setVisibility(View.VISIBLE);
                                    // Before the tip time the button is disabled and its listener
                                    // is not replaced.
                                    if (curTime.before(tipTime)) {
                                        button.setEnabled(false);
                                    } else {
                                        button.setOnClickListener(
                                                new MeetingSignClickListener(this));
                                    }
                                }
                            }
                        }
                    } else if ("7".equals(status)) {
                        // I have already registered, just stop processing
                        return;
                    } else {
                        // For any other status, a past or unparseable end time keeps the button
                        // hidden.
                        Date endTimeDb = TimeFormatUtil.parseGmtTime(
                                schedule.getEndTime());
                        Date currentTime = new Date();
                        if (endTimeDb == null || endTimeDb.before(currentTime)) {
                            return;
                        }

                        button.setVisibility(View.VISIBLE);
                        // Sets this object as listener again, replacing a MeetingSignClickListener
                        // that an earlier pass may have set.
                        button.setOnClickListener(this);
                    }

                    // Only the first entry of the current user whose status is not "0" or "d" is
                    // evaluated.
                    break status_check;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        WidgetNode property = getProperty();
        // A click sends status "5" only when isAllowed returns false for the property.
        if (!isAllowed(property)) {
            loadData(buildSignRequest("5"));
        }
    }
}
