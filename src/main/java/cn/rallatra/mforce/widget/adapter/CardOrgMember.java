/*
 * Shows a single-line card titled from the widget property and, on tap, opens either the message's
 * copy-to member list or an organization member picker. loadView refreshes the title and the
 * multipleSelect flag on every load, falling back to a built-in title. onClick picks the screen by
 * querying the message's stored cc members for two sets of type codes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.ui.MsgOrgMember;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class CardOrgMember extends SingleLineFormItem {

    private boolean multipleSelect;

    private String title;

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
            ViewGroup parent) {
        View view;
        // The title and multipleSelect flag are read each time the view is loaded, including
        // when a view is reused.
        {
            view = super.loadView(convertView, inflater, parent);

            WidgetNode property = getProperty();
            title = WidgetHelper.getTitle(property);
            multipleSelect = WidgetHelper.isTrueProperty(property,
                    "multipleSelect");

            if (StringUtil.isEmpty(title)) {
                title = getHost().getContext().getString(
                        R.string.msg_member_org_title);
            }
            setKeyText(title);
        }

        return view;
    }

    @Override
    protected final int getExtraIconRes() {
        return R.drawable.ic_card_persons;
    }

    @Override
    public void onClick(View v) {
        final WidgetEnvironment host = getHost();
        Context context = host.getContext();

        String appId = host.getAppId();
        String msgId = host.getMsgId();
        String userId = UserInfo.getInstance().getUserId();
        
        // 抄送成员只有指定类型时打开成员列表，否则打开组织成员选择
        do {
            final int[] allTypes = new int[] { 2, 7, 3, 4, 11 };
            // Any cc member of the first type set sends the tap to the organization picker.
            if (MsgMember2.hasMemberOfTypes(context, appId, msgId,
                    "cc", allTypes,
                    false, userId)) {
                break;
            }

            final int[] targetTypes = new int[] { 1, 12, 13 };
            // When there are none of those, the member list opens only if a cc member of the
            // second set exists; otherwise the picker opens.
            if (!MsgMember2.hasMemberOfTypes(context, appId, msgId,
                    "cc", targetTypes,
                    true, userId)) {
                break;
            }

            MqttMessage appInfo = getHost().getAppInfo();
            ArrayList<String> roles = null;
            // The sender sees the list with the cc role; anyone else gets null roles.
            if (appInfo != null && userId.equals(appInfo.getFromUserId())) {
                roles = new ArrayList<String>();
                roles.add("cc");
            }
            WidgetHelper.startIntentFromWidget(
                    host,
                    MsgMember.createTitledIntent(context, appId, msgId, roles,
                            null, null, title));
            return;
        } while (false);
        // The multipleSelect flag read from the property is passed to the picker.
        WidgetHelper.startIntentFromWidget(
                host,
                MsgOrgMember.createIntent(context, appId, msgId, title,
                        multipleSelect));
    }

}
