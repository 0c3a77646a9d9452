/*
 * A form row that opens the behavior configured on its widget property when tapped. When it first
 * inflates its view, loadView records whether a behavior id exists. That flag both shows the arrow
 * and makes the row clickable. onClick passes the optional app id and data type as extras to
 * WidgetHelper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.property.WidgetNode;

/**
 * 打开应用的控件
 */
public class AppLinkField extends AbstractTextFormItem {
    /**
     * Set in loadView from the behavior id, and false until the first view is built.
     */
    private boolean hasValue;

    public AppLinkField() {
    }

    @Override
    public void onClick(View view) {
        WidgetNode property = getProperty();
        // Keys missing from the property, or keys whose value is null, are left out of the extras.
        Bundle extras = new Bundle();
        String value;
        if (property.hasKey("appId")) {
            value = property.getString("appId");

            if (value != null) {
                extras.putString("item_id", value);
            }
        }
        if (property.hasKey("dataType")) {
            value = property.getString("dataType");

            if (value != null) {
                extras.putString("data_type", value);
            }
        }
        WidgetHelper.openBehaviorFromProperty(property, getHost(), extras);
    }

    @Override
    protected final boolean isChildClickable() {
        return hasValue;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
            ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Computed only when no recycled view is supplied, so a reused view keeps the flag
            // from its first build.
            hasValue = !StringUtil.isEmpty(WidgetHelper.getBehaviorId(getProperty()));

            view = super.loadView(view, inflater, parent);

            TextView textView = getValueView();
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textView.setSingleLine(false);

            super.setArrowVisible(hasValue);
        }

        return view;
    }
}
