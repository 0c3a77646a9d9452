/*
 * Submits the message being edited in the host's menu helper. A click takes effect only when the
 * host accepts the loading state. It then hides the keyboard, marks the message as type 3001 with
 * the host's behavior id, sends it and passes it to loadData. In onResult the receivers' mobile
 * numbers are looked up, and if any are found an SMS with the message content is started. The host
 * is then told to refresh.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A "OK" button, which sends a message to remote
 *
 */
public class SubmitButton2 extends BaseButtonItem {

    @Override
    protected final void onViewBound(View view) {
        Button button = (Button) view;
        WidgetNode property = getProperty();
        // Applies the item's properties to the button along with the OK icon.
        inflateItem(button, property, R.drawable.ic_ok);

        button.setOnClickListener(this);
    }

    @Override
    public final void onResult(MessageSender sender, String title, String text) {
        WidgetEnvironment host = getHost();
        MqttMessage message = host.getMenuHelper().getMessageContent();
        if (message != null) {
            Context context = host.getContext();
            String userId = UserInfo.getInstance().getUserId();
            List<String> mobileNumbers = null;
            List<ContactUser> receivers = message.getSupplementList();
            // Receiver user ids are collected in list order, duplicates included, and resolved to
            // mobile numbers together with the current user id.
            if (receivers != null && !receivers.isEmpty()) {
                List<String> userIds = new ArrayList<String>();
                for (ContactUser receiver: receivers) {
                    userIds.add(receiver.getUserId());
                }
                
                if (!userIds.isEmpty()) {
                	mobileNumbers = Contact.listMobileIds(context,
                            userIds.toArray(new String[userIds.size()]), userId);
                }
            }
            // The SMS body is the message content.
            String content = message.getContent();
            // No SMS is started when no mobile number was found; the list is cleared after being
            // copied to the array.
            if (mobileNumbers != null && !mobileNumbers.isEmpty()) {
            	IntentUtil.sendSms(context, mobileNumbers.toArray(new String[mobileNumbers.size()]), content);
            	mobileNumbers.clear();
            }
        }

        // A refresh is requested even when no message content is available.
        WidgetHelper.notifyRefresh(host);
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();
        // When setLoading(true) returns false, the click does nothing.
        if (host.setLoading(true)) {
            Context context = host.getContext();
            View rootView = getWidgetRootView();
            UiUtil.hideSoftInput(context, rootView);

            MqttMessage message = host.getMenuHelper().getMessageContent();
            message.setType("3001");
            message.setBehaviorId(host.getBehaviorId());
            NetworkUtils2.send(message);

            loadData(message);
        }
    }
}
