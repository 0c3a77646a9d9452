/*
 * Opens the behaviour configured in this row's property when the row is tapped, passing null as
 * the extra argument.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

public class ActionCard extends SingleLineFormItem {
    @Override
    public void onClick(View v) {
        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), null);
    }

}
