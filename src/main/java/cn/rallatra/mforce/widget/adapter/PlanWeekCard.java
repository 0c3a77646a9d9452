/*
 * Week picker card. It builds a list of 52 week ranges around today, labels itself with the
 * selected week, and reports that week's range and month bounds to the host. loadView posts
 * message 1, and handleMessage then builds the list if needed and sends the current week as event
 * 1020. Arrow clicks, child events 1028 and 1029, and the result of the behavior opened by other
 * clicks all move selectedIndex and call selectItem. selectItem sends event 1020 with the new
 * range, then 1022 with the index. onStart empties the list, so the next build starts from the new
 * current date.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.ScheduleEvent;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PlanWeekCard extends ButtonWidget implements Handler.Callback,
        View.OnClickListener {
    /**
     * Bound to the Looper of the thread that runs the constructor. It defers the list build until
     * after loadView has returned.
     */
    private Handler handler;
    /**
     * Index into weekItems. It starts at 26, the entry handleMessage labels as the current week:
     * indices 0 to 24 are earlier weeks, 25 is last week, 26 the current week and 27 next week.
     */
    private int selectedIndex;
    /**
     * Null until handleMessage builds it, and null again after onStart clears a non-empty list.
     */
    private ArrayList<ScheduleEvent> weekItems;
    /**
     * These four hold String forms of TimeFormatUtil.getTimeMillis values for the selected week
     * and its month, sent in the 1020 bundle.
     */
    private String startTime;
    private String endTime;
    private String monthStartTime;
    private String monthEndTime;
    /**
     * Last entry shown by selectItem; null until the first selection.
     */
    private ScheduleEvent selectedItem;

    public PlanWeekCard() {
        handler = new Handler(this);
        selectedIndex = 26;
    }

    /**
     * position must be a valid index into a built weekItems; every caller passes selectedIndex.
     * The card shows the entry's content, or its title when content is empty. Start and end are
     * parsed back from the strings fillItem stored, the week and month bounds are recomputed, and
     * the host receives event 1020 with the bundle followed by event 1022 with selectedIndex.
     */
    private void selectItem(int position) {
        selectedItem = weekItems.get(position);
        if (selectedItem != null) {
            String content = selectedItem.getContent();
            String start = selectedItem.getStart();
            String end = selectedItem.getEnd();
            if (StringUtil.isEmpty(content)) {
                setKeyText(selectedItem.getTitle());
            } else {
                setKeyText(content);
            }
            Date startDate = TimeFormatUtil.parseGmtTime(start);
            Date endDate = TimeFormatUtil.parseGmtTime(end);
            startTime = String.valueOf(TimeFormatUtil.getTimeMillis(TimeFormatUtil.formatFullTimeMillis(startDate.getTime())));
            endTime = String.valueOf(TimeFormatUtil.getTimeMillis(TimeFormatUtil.formatFullTime(endDate)));

            Calendar calendar = Calendar.getInstance();
            // Month bounds come from the week's end date here. A week that starts in one month and
            // ends in the next therefore reports the later month; handleMessage instead uses the
            // start date.
            calendar.setTime(endDate);
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            monthStartTime = String.valueOf(TimeFormatUtil.getTimeMillis(TimeFormatUtil.formatFullTime(TimeFormatUtil.getMonthStart(year, month))));
            monthEndTime = String.valueOf(TimeFormatUtil.getTimeMillis(TimeFormatUtil.formatFullTime(TimeFormatUtil.getMonthEnd(year, month))));
            Bundle args = new Bundle();
            args.putString("start_time", startTime);
            args.putString("end_time", endTime);
            args.putString("month_start_time", monthStartTime);
            args.putString("month_end_time", monthEndTime);
            WidgetEnvironment host = getHost();
            host.sendMessage(this, 1020, args);
            host.sendMessage(this, 1022, selectedIndex);
        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater,
            ViewGroup parent) {
        // Only a fresh view gets the two arrow listeners and queues the list build. Message 1 is
        // handled later on the handler's Looper, not inside this call.
        if (view == null) {
            view = super.loadView(view, inflater, parent);
            view.findViewById(R.id.widget_form_item_arrow).setOnClickListener(this);
            view.findViewById(R.id.widget_form_item_left_arrow).setOnClickListener(this);
            handler.sendEmptyMessage(1);
        }
        return view;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Cancelled results and results without data go to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 3039:
                if (data.hasExtra("plan_time_info")) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String info = bundle.getString("plan_time_info");
                        if (!StringUtil.isEmpty(info)) {
                            ScheduleEvent scheduleEvent = ScheduleEvent.parse(info);
                            if (scheduleEvent != null) {
                                // The first entry whose title and start both match the returned
                                // event becomes selected. With no match, or an unparsable extra,
                                // the selection stays as it was.
                                int index = 0;
                                for (ScheduleEvent item : weekItems) {
                                    if (StringUtil.equalsNonNull(scheduleEvent.getTitle(), item.getTitle())
                                            && StringUtil.equalsNonNull(scheduleEvent.getStart(), item.getStart())) {
                                        selectedIndex = index;
                                        getHost().getContext();
                                        selectItem(selectedIndex);
                                        break;
                                    }
                                    ++index;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected final void onChildEvent(Widget child, int ev, Object args) {
        switch (ev) {
            // Takes the index straight from the child and only relabels the card; no 1020 or 1022
            // is sent back. args must be an Integer within the list's range.
            case 1022:
                selectedIndex = (Integer) args;
                ScheduleEvent event = weekItems.get(selectedIndex);
                if (event != null) {
                    String content = event.getContent();
                    if (StringUtil.isEmpty(content)) {
                        setKeyText(event.getTitle());
                    } else {
                        setKeyText(content);
                    }
                }
                break;
            // 1028 steps forward and 1029 back, clamped to 0 and size - 1. selectItem runs even at
            // an edge, so the unchanged range is sent again.
            case 1028:
                if (selectedIndex != weekItems.size() - 1) {
                    ++selectedIndex;
                }
                getHost().getContext();
                selectItem(selectedIndex);
                break;
            case 1029:
                if (selectedIndex != 0) {
                    --selectedIndex;
                }
                getHost().getContext();
                selectItem(selectedIndex);
                break;
            default:
                super.onChildEvent(child, ev, args);
                break;
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Runs after the superclass start. A non-empty list is dropped so the next handleMessage
        // rebuilds it around the new date; an already empty list is left as it is.
        if (weekItems != null && !weekItems.isEmpty()) {
            weekItems.clear();
            weekItems = null;
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.widget_calendar_btn;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                final WidgetEnvironment host = getHost();
                final Context context = host.getContext();
                // Label and times are reset to the current week whatever selectedIndex holds, with
                // month bounds taken from the week's start date.
                Date startDate = TimeFormatUtil.getWeekStartNow();
                Date endDate = TimeFormatUtil.getWeekEndNow();
                setKeyText(context.getString(R.string.plan_current_week));
                startTime = String.valueOf(TimeFormatUtil.getTimeMillis(TimeFormatUtil.formatFullTimeMillis(startDate.getTime())));
                endTime = String.valueOf(TimeFormatUtil.getTimeMillis(TimeFormatUtil.formatFullTime(endDate)));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                monthStartTime = String.valueOf(TimeFormatUtil.getTimeMillis(TimeFormatUtil.formatFullTime(TimeFormatUtil.getMonthStart(year, month))));
                monthEndTime = String.valueOf(TimeFormatUtil.getTimeMillis(TimeFormatUtil.formatFullTime(TimeFormatUtil.getMonthEnd(year, month))));

                // The list is built only when it is missing or empty, so later messages reuse it
                // and only resend the current week.
                if (weekItems == null || weekItems.isEmpty()) {
                    weekItems = new ArrayList<ScheduleEvent>();

                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(new Date());
                    Date date = calendar1.getTime();

                    Context applicationContext = getHost().getContext();
                    // 25 entries, offsets -26 to -2 from today, filling indices 0 to 24.
                    for (int offset = 26; offset >= 2; --offset) {
                        TimeInterval timeInterval = TimeFormatUtil.getWeekRangeOffset(applicationContext, date, -offset);
                        ScheduleEvent scheduleEvent = new ScheduleEvent();
                        fillItem(timeInterval, scheduleEvent);
                        weekItems.add(scheduleEvent);
                    }
                    // lastDate is today minus seven days. The last-week entry (index 25) comes
                    // from it directly, and offsets 1 and 2 from it give the entries labelled
                    // current week (26) and next week (27).
                    calendar1.add(Calendar.DAY_OF_MONTH, -7);
                    Date lastDate = calendar1.getTime();
                    TimeInterval timeInterval = TimeFormatUtil.getWeekRange(applicationContext, lastDate);
                    ScheduleEvent scheduleEvent = new ScheduleEvent();
                    scheduleEvent.setContent(applicationContext.getString(R.string.plan_last_week));
                    fillItem(timeInterval, scheduleEvent);
                    weekItems.add(scheduleEvent);
                    TimeInterval timeInterval2 = TimeFormatUtil.getWeekRangeOffset(applicationContext, lastDate, 1);
                    ScheduleEvent scheduleEvent2 = new ScheduleEvent();
                    fillItem(timeInterval2, scheduleEvent2);
                    scheduleEvent2.setContent(applicationContext.getString(R.string.plan_current_week));
                    weekItems.add(scheduleEvent2);
                    TimeInterval timeInterval3 = TimeFormatUtil.getWeekRangeOffset(applicationContext, lastDate, 2);
                    ScheduleEvent scheduleEvent3 = new ScheduleEvent();
                    fillItem(timeInterval3, scheduleEvent3);
                    scheduleEvent3.setContent(applicationContext.getString(R.string.plan_next_week));
                    weekItems.add(scheduleEvent3);
                    // Offsets 3 to 26 add 24 more entries at indices 28 to 51, for 52 in all.
                    for (int offset2 = 3; offset2 < 27; ++offset2) {
                        TimeInterval timeInterval4 = TimeFormatUtil.getWeekRangeOffset(applicationContext, lastDate, offset2);
                        ScheduleEvent scheduleEvent4 = new ScheduleEvent();
                        fillItem(timeInterval4, scheduleEvent4);
                        weekItems.add(scheduleEvent4);
                    }
                }
                Bundle args = new Bundle();
                args.putString("start_time", startTime);
                args.putString("end_time", endTime);
                args.putString("month_start_time", monthStartTime);
                args.putString("month_end_time", monthEndTime);
                host.sendMessage(this, 1020, args);
            }
            break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing on a
        // plain Handler.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.widget_form_item_arrow:
                // The right and left arrows move one week, clamped to the list's ends, and then
                // resend through selectItem, as child events 1028 and 1029 do.
                if (selectedIndex != weekItems.size() - 1) {
                    ++selectedIndex;
                }
                getHost().getContext();
                selectItem(selectedIndex);
                break;
            case R.id.widget_form_item_left_arrow:
                if (selectedIndex != 0) {
                    --selectedIndex;
                }
                getHost().getContext();
                selectItem(selectedIndex);
                break;
            default:
                // Any other view opens the configured behavior with request code 3039, whose
                // result onActivityResult matches back into the list. Before any selection,
                // selectedItem is null and the bundle goes out empty.
                Bundle args = new Bundle();
                if (selectedItem != null) {
                    args.putString("start_time", selectedItem.getTitle());
                }
                WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), args, 3039);
                break;
        }
    }

    /**
     * Title takes the interval's text, while start and end are stored as formatFullTime strings
     * that selectItem later parses with parseGmtTime.
     */
    private static void fillItem(TimeInterval timeInterval, ScheduleEvent scheduleEvent) {
        scheduleEvent.setTitle(timeInterval.getText());
        scheduleEvent.setStart(TimeFormatUtil.formatFullTime(timeInterval.getStartTime()));
        scheduleEvent.setEnd(TimeFormatUtil.formatFullTime(timeInterval.getEndTime()));
    }
}
