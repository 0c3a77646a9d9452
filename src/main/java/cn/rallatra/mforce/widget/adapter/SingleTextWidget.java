/*
 * Shows the grouping value of the current app message on one line, prefixed by the widget title.
 * loadView creates the text view once and deactivate fills it, so deactivate depends on loadView
 * having run.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

/**
 * 单行文本显示控件
 */
public class SingleTextWidget extends Widget {

    private TextView textView;

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.widget_single_txt, container, false);
            textView = (TextView) rootView.findViewById(R.id.widget_text);
        }
        return rootView;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment env = getHost();
        MqttMessage message = env.getAppInfo();
        // Missing app info or an empty grouping hides the line rather than showing the title
        // alone.
        if (message == null) {
            textView.setVisibility(View.GONE);
        } else {
            Context context = env.getContext();
            String forWho = message.getGrouping();
            if (StringUtil.isEmpty(forWho)) {
                textView.setVisibility(View.GONE);
            } else {
                WidgetNode property = getProperty();
                // Uses the same title-and-value format string as the display time widget.
                forWho = context.getString(R.string.widget_text_without_colon,
                        WidgetHelper.getTitle(property),
                        forWho);
                textView.setText(forWho);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
