/*
 * Shows one line with the sender of the message and its creation time. The view is built once:
 * loadView reads optional titles from the widget properties, looks up the sender in the current
 * user's contact cache, and formats all parts into a string resource. A reused view is returned
 * untouched, so its text is never refreshed.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.Date;

/**
 * 消息创建人、消息创建时间标签控件。
 *
 */
public class CreatorInfoLabel extends Widget {

    /**
     * 名称标题。
     */
    private String nameTitle;

    /**
     * 时间标题。
     */
    private String timeTitle;

    /**
     * 信息文本显示。
     */
    private TextView infoText;

    @Override
    protected final View loadView(final View convertView, final LayoutInflater inflater,
                                  final ViewGroup container) {
        if (convertView != null) {
            return convertView;
        }

        View rootView = inflater.inflate(R.layout.widget_creator_info_label, container, false);
        WidgetNode node = getProperty();
        // A title key that is present but null becomes an empty string; a missing key leaves the
        // title null.
        if (node.hasKey("nameTitle")) {
            String nameTitle_ = node.getString("nameTitle");
            nameTitle = nameTitle_ != null ? nameTitle_ : "";
        }
        if (node.hasKey("timeTitle")) {
            String timeTitle_ = node.getString("timeTitle");
            timeTitle = timeTitle_ != null ? timeTitle_ : "";
        }
        infoText = (TextView) rootView.findViewById(R.id.widget_text);
        // If the layout has no text view, the titles are still read but nothing is shown.
        if (infoText != null) {
            WidgetEnvironment host = getHost();
            MqttMessage appInfo = host.getAppInfo();
            if (appInfo != null) {
                Context context = host.getContext();
                // 发送人
                String creatorId = appInfo.getFromUserId();
                // The creation time is parsed as GMT; if parsing gives null, the time part is
                // shown empty.
                Date createTime = TimeFormatUtil.parseGmtTime(appInfo.getCreateTime());
                ContactCache cache = ContactCache.getInstance(context,
                                                              UserInfo.getInstance().getUserId());
                // 预加载该用户的信息
                cache.preload(new String[]{creatorId});
                ContactInfo2 contact = cache.getContact(creatorId);
                // The resource takes four arguments in this order: name title, sender name, time
                // title, formatted time. A missing contact or name gives an empty sender name.
                infoText.setText(context.getString(R.string.widget_creator_info_label,
                                                   nameTitle, (contact != null ? contact.getName()
                                                       : null) != null
                                                       ? contact.getName() : "",
                                                   timeTitle, (createTime != null)
                                                       ? TimeFormatUtil.formatDateTime(createTime)
                                                       : ""));
            } else {
                // Without a message the label is blanked.
                infoText.setText("");
            } // END if
        } // END if
        return rootView;
    }
}
