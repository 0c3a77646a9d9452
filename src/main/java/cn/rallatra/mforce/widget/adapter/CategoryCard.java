/*
 * Shows the name of the message's category as an icon-labelled text row. The category key is read
 * from the property when the view is first inflated. deactivate uses that key to choose the
 * lookup. Without a key, the name comes from the contact group that matches the message's category
 * id. With a key, it comes from the message member of user type category that has that key. The
 * value area is hidden when no name is found.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactGroupRecord;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class CategoryCard extends DrawableTextItem {

    private String categoryKey;

    public CategoryCard() {
        super();
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // A recycled view keeps the key that was captured when it was first inflated.
        if (convertView != null) {
            return convertView;
        }
        convertView = super.loadView(convertView, inflater, parent);
        categoryKey = WidgetHelper.getCategoryType(getProperty());
        return convertView;
    }

    @Override
    protected final int getDrawableRes() {
        return R.drawable.ic_card_category;
    }

    @Override
    protected final void deactivate() {
        String categoryName = null;
        WidgetEnvironment env = getHost();
        MqttMessage msg = env.getAppInfo();
        if (msg != null) {
            Context context = env.getContext();
            if (StringUtil.isEmpty(categoryKey)) {
                categoryName = ContactGroupRecord.findName(context, msg.getCategoryId(),
                        env.getAppId(), UserInfo.getInstance().getUserId());
                // Only the group lookup falls back to the default category label; the member
                // lookup has no fallback.
                if (StringUtil.isEmpty(categoryName)) {
                    categoryName = context.getString(R.string.category_default);
                }
            } else {
                MsgMember2 member = MsgMember2.findMemberByUserType(context, env.getAppId(),
                        env.getMsgId(), UserInfo.getInstance().getUserId(),
                        "category", categoryKey);
                if (member != null) {
                    categoryName = member.getUserName();
                }
            }
        }
        // A missing message also ends up here with a null name, which hides the value.
        if (!StringUtil.isEmpty(categoryName)) {
            setContentVisibility(View.VISIBLE);
            setValueText(categoryName);
        } else {
            setContentVisibility(View.GONE);
        }
    }
}
