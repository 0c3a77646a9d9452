/*
 * Handles the final status of a title-bar request. It dismisses the progress first; on success it
 * inspects the reply carried in the intent's "msg_data" extra, and on failure it shows a message
 * chosen by the status code. A success whose reply parses and whose ref matches the owner's
 * new-meeting or send id shows the reply's content. A success whose reply does not parse either
 * opens the return dialog or moves to the next page, going back when there is none. Status -5
 * resends the message carried in the intent.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

final class RequestResultListener implements StatusListener {
    final TitleBarWidget owner;

    RequestResultListener(TitleBarWidget titleBarWidget) {
        this.owner = titleBarWidget;
    }

    @Override
    public final void onStatus(MessageSender sender, int status, String ref, Intent msgIntent) {
        // Stays 0 on the success paths and for unlisted status codes, so nothing is shown at the
        // end for them.
        int resId = 0;
        final WidgetEnvironment host = owner.getHost();
        final Context context = host.getContext();
        owner.dismissProgress();
        switch (status) {
            case 0:
                if (msgIntent != null) {
                    final String msgData = msgIntent.getStringExtra("msg_data");
                    if (!StringUtil.isEmpty(msgData)) {
                        // The reply is parsed and tagged with type "11"; a null result sends
                        // control to the branch that opens the return dialog or the next page.
                        final MqttMessage msg = NetworkUtils2.attachMessageType(MqttMessage.parse(msgData), "11");
                        if (msg != null) {
                            // A parsed reply for any other ref is ignored without a message.
                            if (StringUtil.equalsNonNull(owner.newMeetingMsgId, ref)
                                    || StringUtil.equalsNonNull(owner.sendMsgId, ref)) {
                                owner.dismissProgress();
                                String content = msg.getContent();
                                if (!StringUtil.isEmpty(content)) {
                                    WidgetHelper.showMessage(host, content);
                                } else {
                                    WidgetHelper.showMessageRes(host, R.string.widget_action_failed);
                                }
                                return;
                            } else {
                                return;
                            }
                        } else {
                            // The new-meeting request opens the return dialog; any other ref tries
                            // the next page and goes back only if tryOpenNextPage returns false.
                            if (StringUtil.equalsNonNull(owner.newMeetingMsgId, ref)) {
                                owner.showReturnDialog();
                            } else {
                                if (!owner.tryOpenNextPage()) {
                                    owner.dismissProgress();
                                    WidgetHelper.goBack(host);
                                }
                            }
                        }
                    }
                }
                return;
            case -1:
                resId = R.string.connect_status_network_broken;
                break;
            case -2:
                resId = R.string.connect_status_server_error;
                break;
            case -4:
                resId = R.string.action_failed;
                break;
            // The carried message is resent through the owner, and action_failed is still shown
            // afterwards. Without an intent or msg_data the method returns with nothing shown.
            case -5:
                resId = R.string.action_failed;
                if (msgIntent != null) {
                    final String messageData = msgIntent.getStringExtra("msg_data");
                    if (!StringUtil.isEmpty(messageData)) {
                        MqttMessage msg = MqttMessage.parse(messageData);
                        owner.sendMessage(msg);
                        break;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case -3:
                resId = R.string.action_timeout;
                break;
        }
        owner.dismissProgress();
        // Only statuses -1 to -5 reach here with a resource id; an empty resolved string is
        // skipped.
        if (resId != 0) {
            String msg = context.getString(resId);
            if (!StringUtil.isEmpty(msg)) {
                WidgetHelper.showMessage(host, msg);
            }
        }
    }
}
