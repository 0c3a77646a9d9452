/*
 * Renders a card with one address and time-range row for each live schedule of the current
 * message, using recycled child views. loadView inflates the card once, reads the optional
 * addressTitle and timeTitle labels from the property and hands the container to the recycler.
 * deactivate then rebuilds the rows on each refresh. It hides the whole card when there is no
 * message or the schedule list is empty. Subclasses adjust the rows through isClickEnabled,
 * isItemVisible, bindTitles and formatTime.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddressTimeCard extends ChildViewRecycler implements View.OnClickListener {

    private LinearLayout container;

    private LinearLayout addressItem;

    private String addressTitle;

    private String timeTitle;

    public AddressTimeCard() {
        super();
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_view_list_in_card, parent, false);
            container = (LinearLayout) convertView.findViewById(R.id.widget_container);
            // The titles are read only on first inflation, so a reused convertView keeps the
            // labels captured then.
            WidgetNode property = getProperty();
            if (property.hasKey("addressTitle")) {
                addressTitle = property.getString("addressTitle");
            }
            if (property.hasKey("timeTitle")) {
                timeTitle = property.getString("timeTitle");
            }
            super.setContainer(container);
        }
        return convertView;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment env = getHost();
        MqttMessage msg = env.getAppInfo();
        View rootView = getWidgetRootView();
        if (msg == null) {
            rootView.setVisibility(View.GONE);
        } else {
            List<AddressSchedule> list = msg.getAddressDates();
            if (list == null || list.isEmpty()) {
                rootView.setVisibility(View.GONE);
            } else {
                Context context = env.getContext();
                // Returns the previous rows to the recycler before rebuilding, so repeated
                // refreshes do not stack rows on top of each other.
                recycleChildren();
                String startTime;
                String endTime;
                String address;
                View view;
                TextView titleView;
                TextView contentView;
                String status;
                for (AddressSchedule s : list) {
                    if (s == null) {
                        continue;
                    }
                    status = s.getStatus();
                    // Schedules whose status is a delete or zero marker produce no row.
                    if (AppManager.isDeleteValue(status) || AppManager.isZeroValue(status)) {
                        continue;
                    }
                    address = s.getAddress();
                    startTime = formatTime(s.getStartTime());
                    endTime = formatTime(s.getEndTime());
                    view = obtainView(R.layout.widget_card_explain_text_item);

                    // Rows get this card as click listener only when isClickEnabled allows it, and
                    // the default onClick does nothing.
                    if (isClickEnabled()) {
                        view.setOnClickListener(this);
                    }
                    titleView = (TextView) view.findViewById(R.id.widget_text_1);
                    contentView = (TextView) view.findViewById(R.id.widget_text_2);
                    // The field is reassigned for every row, so the visibility set just below
                    // applies to the row built in this pass.
                    addressItem = (LinearLayout) view.findViewById(R.id.address_item);
                    bindTitles(titleView, contentView, address, startTime, endTime, context);
                    container.addView(view);
                    if (isItemVisible()) {
                        addressItem.setVisibility(View.VISIBLE);
                    } else {
                        addressItem.setVisibility(View.GONE);
                    }
                }
                // The card is shown whenever the list is non-empty, however many rows survived the
                // status filter.
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean isClickEnabled() {
        return true;
    }

    protected boolean isItemVisible() {
        return true;
    }

    protected void bindTitles(TextView titleView, TextView contentView, String address, String startTime,
                              String endTime, Context context) {

        ContactCard.setLeftDrawable(context, titleView, R.drawable.ic_card_locate);
        // A missing title is passed as an empty string, so the format string always receives all
        // its arguments.
        titleView.setText(context.getString(R.string.widget_address_title_format,
                addressTitle == null ? "" : addressTitle,
                address));
        ContactCard.setLeftDrawable(context, contentView, R.drawable.ic_card_time);
        contentView.setText(context.getString(R.string.widget_date_title_format, timeTitle == null ?
                "" : timeTitle,
                startTime,
                endTime));
    }

    protected String formatTime(String time) {
        WidgetNode p = getProperty();
        String result;
        // The date is parsed before the empty check, but the parsed value is used only when the
        // input is non-empty.
        Date d = TimeFormatUtil.parseGmtTime(time);
        if (!StringUtil.isEmpty(time)) {
            // Without a format key the month-day form is used. A format equal to yyyy-MM-dd HH:mm,
            // ignoring case, gives month-day-time. Any other format value compares years: a time
            // in the current year gets the month-day form, and a time in another year gets the
            // full date.
            if (p.hasKey("format")) {
                if ("yyyy-MM-dd HH:mm".equalsIgnoreCase(p.getString("format"))) {
                    result = TimeFormatUtil.formatMonthDayTime(d);
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    Calendar cur = Calendar.getInstance();
                    cur.setTime(new Date());
                    if (cur.get(Calendar.YEAR)
                            != c.get(Calendar.YEAR)) {
                        result = TimeFormatUtil.formatDate(d);
                    } else {
                        result = TimeFormatUtil.formatChineseMonthDay(d);
                    }
                }
            } else {
                result = TimeFormatUtil.formatChineseMonthDay(d);
            }
        } else {
            // A null or empty input yields an empty string instead of a formatted date.
            result = "";
        }
        return result;
    }

    /**
     * Rows registered with this listener have no effect on tap unless a subclass overrides this
     * method.
     */
    @Override
    public void onClick(View v) {
    }
}
