/*
 * Shows who published the message and when, as a non-clickable card with no arrow. deactivate
 * loads the sender's contact through the shared contact cache to build the key text, and formats
 * the message creation time for the value.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

// 显示发布人和发布时间
public class CardPlanPersons extends SingleLineFormItem {

    @Override
    protected final boolean isChildClickable() {
        return false;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment host = getHost();

        Context context = host.getContext();
        MqttMessage appInfo = host.getAppInfo();
        String fromUserId = appInfo.getFromUserId();
        ContactCache syncContacts = ContactCache.getInstance(context,
                UserInfo.getInstance().getUserId());
        String[] userIds = new String[] { fromUserId };
        // The contact is preloaded before it is read; when it is still missing, the key text is
        // left as it was.
        syncContacts.preload(userIds);
        ContactInfo2 syncContact = syncContacts.getContact(fromUserId);
        if (syncContact == null) {
            setValueText("");
        } else {
            String name = syncContact.getName();
            setKeyText(context.getString(R.string.widget_card_plan_persons_show,
                    name == null ? "" : name));
        }
        String dateTime = appInfo.getCreateTime();
        // A non-empty time is parsed as GMT and formatted by
        // TimeFormatUtil.formatRelativeDateTime; an empty time clears the value.
        if (!StringUtil.isEmpty(dateTime)) {
            dateTime = TimeFormatUtil.formatRelativeDateTime(context,
                    TimeFormatUtil.parseGmtTime(dateTime).getTime());
            setValueText(dateTime);
        } else {
            setValueText("");
        }
        setArrowVisible(false);
    }
    
}
