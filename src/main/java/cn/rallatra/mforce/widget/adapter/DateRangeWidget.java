/*
 * Groups two date-time children into one start/end range and writes it into the outgoing message.
 * Children are tracked as they are added: an EndDateWidget becomes the end and a DayPickerField
 * the start, both read as DateTimeWidget. On submit the two selected dates are checked when the
 * field is required. They are then stored as a single AddressSchedule that replaces whatever
 * schedules the message held.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;

import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateRangeWidget extends ChildrenWidget {
    private DateTimeWidget startWidget;
    private DateTimeWidget endWidget;

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        // The view is inflated only once; later calls reuse the given root and the children
        // container set here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.widget_view_list, container, false);
            setChildrenContainer((ViewGroup) rootView.findViewById(R.id.widget_container));
        }
        return rootView;
    }

    @Override
    protected final void onChildAdded(Widget widget) {
        super.onChildAdded(widget);
        // Children of any other class are added by the parent but never read by this widget.
        if (widget instanceof EndDateWidget) {
            endWidget = (DateTimeWidget) widget;
        } else if (widget instanceof DayPickerField) {
            startWidget = (DateTimeWidget) widget;
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean required) {
        WidgetEnvironment env = getHost();
        env.getContext();

        Date startTime = null;
        if (startWidget != null) {
            startTime = startWidget.getSelectedDate();
        }

        Date endTime = null;
        if (endWidget != null) {
            endTime = endWidget.getSelectedDate();
        }

        // Checks run only when required; otherwise null dates pass through and the matching
        // schedule time is simply left unset.
        if (required) {
            if (startTime == null) {
                if (startWidget != null) {
                    WidgetHelper.showEmptySelectorMessage(startWidget.getProperty(), env);
                }
                return false;
            }

            if (endTime == null) {
                if (endWidget != null) {
                    WidgetHelper.showEmptySelectorMessage(endWidget.getProperty(), env);
                }
                return false;
            }

            // 判断开始时间是否早于当前时间
            if (startTime.before(new Date())) {
                WidgetHelper.showMessageRes(env, R.string.widget_select_passed_time);
                return false;
            }

            // Equal start and end pass because before is strict; a start of 10:00 with an end of
            // 09:30 is rejected.
            if (endTime.before(startTime)) {
                WidgetHelper.showMessageRes(env, R.string.end_time_passed_start_time);
                return false;
            }
        }

        MqttMessage message = state.getMessageContent();
        List<AddressSchedule> schedules = message.getAddressDates();

        // A missing list is replaced by a new one and an existing one is emptied, so after submit
        // the message holds exactly the one schedule built below.
        if (schedules == null) {
            schedules = new ArrayList<>();
        } else {
            schedules.clear();
        }

        AddressSchedule schedule = new AddressSchedule();
        schedule.setStatus("1");
        if (startTime != null) {
            schedule.setStartTime(TimeFormatUtil.formatFullTime(startTime));
        }
        if (endTime != null) {
            schedule.setEndTime(TimeFormatUtil.formatFullTime(endTime));
        }

        schedules.add(schedule);
        message.setAddressDates(schedules);

        return true;
    }

    @Override
    protected final boolean canAddChild(Widget widget) {
        // Adding the end picker while the start has no date shows the empty-start message and
        // returns true directly instead of asking the parent.
        if (widget instanceof EndDateWidget &&
                startWidget != null && startWidget.getSelectedDate() == null) {
            WidgetHelper.showEmptySelectorMessage(startWidget.getProperty(), getHost());
            return true;
        }

        return super.canAddChild(widget);
    }
}
