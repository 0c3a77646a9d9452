/*
 * Button that reopens the configured behaviour in edit mode for the current app message, with
 * "edit_app_msg" set in the extras. deactivate hides the button and removes its click listener
 * once the last address schedule's start time has passed.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

import java.util.Date;
import java.util.List;

/**
 * “编辑”按钮控件
 */
public class EditButtonWidget extends BaseButtonItem {

    @Override
    protected final void onViewBound(View view) {
        Button button = (Button) view;
        bindButton(button, getProperty());
        view.setOnClickListener(this);
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment host = getHost();
        MqttMessage appInfo = host.getAppInfo();
        if (appInfo != null) {
            Button button = (Button) getWidgetRootView();
            List<AddressSchedule> dates = appInfo.getAddressDates();
            if (dates != null && !dates.isEmpty()) {
                // Only the last schedule in the list is checked: a start time of yesterday removes
                // the button, while one still ahead leaves it.
                AddressSchedule date = dates.get(dates.size() - 1);
                if (date != null) {
                    Date currentDate = new Date();
                    host.getContext();
                    Date endDate = TimeFormatUtil.parseGmtTime(date.getStartTime());
                    // An unparsable time yields null, and the button stays visible.
                    if (endDate != null && endDate.before(currentDate)) {
                        button.setVisibility(View.GONE);
                        button.setOnClickListener(null);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Relies on the clicked view carrying its WidgetNode as its tag.
        WidgetNode property = (WidgetNode) view.getTag();
        Bundle extras = new Bundle();
        extras.putBoolean("edit_app_msg", true);
        WidgetHelper.openBehaviorFromProperty(property, getHost(), extras);
    }
}
