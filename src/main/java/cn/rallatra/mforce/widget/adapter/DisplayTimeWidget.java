/*
 * Shows the current app message's creation time as centred text, formatted and prefixed with the
 * widget title. loadView creates the text view once and deactivate fills it, so loadView must have
 * run first; usesOwnView reports true only while app info exists.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

/**
 * 显示时间控件
 */
public class DisplayTimeWidget extends Widget {

    private TextView textView;

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.widget_display_time_txt, container, false);
            textView = (TextView) rootView.findViewById(R.id.widget_text);

            // 设置居中显示
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
        return rootView;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment env = getHost();

        // Without app info the text view is left as it is.
        MqttMessage message = env.getAppInfo();
        if (message != null) {
            Context context = env.getContext();
            String displayTime = TimeFormatUtil.formatDateTimeString(message.getCreateTime());
            // An empty formatted time hides the line instead of showing the title alone.
            if (!StringUtil.isEmpty(displayTime)) {
                WidgetNode property = getProperty();
                displayTime = context.getString(R.string.widget_text_without_colon,
                        WidgetHelper.getTitle(property),
                        displayTime);
                textView.setText(displayTime);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ties view use to the presence of app info, matching the null check in deactivate.
     */
    @Override
    protected final boolean usesOwnView() {
        return getHost().getAppInfo() != null;
    }
}
