/*
 * Form row that shows a message's planned day, week or month range from its "start" and "end"
 * schedule items. When a DayWeekMonthWidget child returns a new range whose end day differs, it
 * sends a "3002" message that marks the old items "d" and adds new ones. deactivate reads the host
 * message and caches the range, the grouping index and the found items. onChildBound and
 * acceptsChild then use these cached values. The arrow is shown only for the creator, and onClick
 * opens the picker only while the arrow is visible.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateRangeItem extends SingleLineFormItem {

    /**
     * Returned as the child-clickable flag: true only when the user is the creator and the app
     * status is not "7".
     */
    private boolean readOnly;
    private String rangeType;
    /**
     * Always holds one index derived from the grouping: 1 for "week", 2 for "month", 0 for
     * anything else.
     */
    private int[] rangeIndices;
    private Date rangeStart;
    private Date rangeEnd;
    private boolean canEdit;
    /**
     * The schedule items found in the last deactivate; acceptsChild sends their ids with status
     * "d".
     */
    private ScheduleItem startItem, endItem;
    private MessageSender submitter;
    
    @Override
    protected View loadView(View v, LayoutInflater inflater, ViewGroup parent) {
        // Creator checks, status checks and the icon setup run only when the view is first
        // inflated.
        if (v == null) {
            WidgetEnvironment host = getHost();
            canEdit = QuestionUtils.isCreator(host);
            readOnly = canEdit;
            MqttMessage info = host.getAppInfo();
            if (info != null && "7".equals(info.getStatus())) {
                readOnly = false;
            }

            v = super.loadView(v, inflater, parent);
            ContactCard.setLeftDrawable(v.getContext(), getKeyView(), R.drawable.ic_card_time);
            
            // Non-creators never see the arrow, and onClick returns early while it is hidden.
            if (!canEdit) {
                setArrowVisible(false);
            }
        }
        
        return v;
    }
    
    @Override
    protected final boolean isChildClickable() {
        return readOnly;
    }
    
    @Override
    protected void onStart() {
        // Discards any sender left from an earlier round, so the next submit builds a new one with
        // the current host.
        super.onStart();
        if (submitter != null) {
            submitter.destroy();
            submitter = null;
        }
    }
    
    @Override
    protected boolean acceptsChild(Widget child) {
        // The cast assumes every child is a DayWeekMonthWidget.
        DayWeekMonthWidget w = (DayWeekMonthWidget) child;
        TimeInterval newTime = w.getPlanTime();
        // With no new range or no cached range there is nothing to compare, so the child is
        // accepted without sending.
        if (newTime == null || rangeStart == null || rangeEnd == null) {
            return true;
        }

        Date s, e;
        s = newTime.getStartTime();
        e = newTime.getEndTime();
        
        Calendar c = Calendar.getInstance();
        c.setTime(rangeEnd);
        
        int yd = c.get(Calendar.DAY_OF_YEAR);
        int y = c.get(Calendar.YEAR);
        
        c.setTime(e);
        
        // Only resend the schedule when the end day has changed
        if (c.get(Calendar.YEAR) != y || c.get(Calendar.DAY_OF_YEAR) != yd) {
            WidgetEnvironment host = getHost();
            Context cxt = host.getContext();
            
            String toId = host.getAppId();
            String appMsgId = host.getMsgId();
            String refId = AppMsgManager.randomId();

            MqttMessage m = new MqttMessage();
            m.setType("3002");
            m.setRefId(refId);
            m.setAppId(toId);
            m.setId(appMsgId);
            
            NetworkUtils2.fillHeader(m);
            
            // Builds up to four items: deletions ("d") for the old start and end, when they exist,
            // followed by the new start and end with status "1".
            List<ScheduleItem> times = new ArrayList<ScheduleItem>();
            ScheduleItem pi;
            
            if (startItem != null) {
                pi = new ScheduleItem();
                pi.setId(startItem.getId());
                pi.setType("start");
                pi.setStatus("d");
                times.add(pi);
            }
            
            if (endItem != null) {
                pi = new ScheduleItem();
                pi.setId(endItem.getId());
                pi.setType("end");
                pi.setStatus("d");
                times.add(pi);
            }
            
            pi = new ScheduleItem();
            pi.setStatus("1");
            pi.setMsgId(appMsgId);
            pi.setSetTime(TimeFormatUtil.formatFullTime(s));
            pi.setType("start");
            times.add(pi);
            
            pi = new ScheduleItem();
            pi.setStatus("1");
            pi.setMsgId(appMsgId);
            pi.setSetTime(TimeFormatUtil.formatFullTime(e));
            pi.setType("end");
            times.add(pi);
            
            m.setTimes(times);
            
            // The sender is created lazily and reused until the next onStart destroys it.
            if (submitter == null) {
                submitter = new MessageSender(host, new ProgressDialogCallback(cxt));
            }
            
            submitter.sendAndNotify(m, true);
        }
        
        // Every child is accepted, whether or not a message was sent.
        return true;
    }

    @Override
    protected void onChildBound(Widget child) {
        DayWeekMonthWidget widget = (DayWeekMonthWidget) child;
        // rangeIndices comes from the last deactivate, and its first entry becomes the interval
        // type.
        int[] types = rangeIndices;
        widget.setTimeTypes(types);
        TimeInterval time = new TimeInterval();
        time.setStartTime(rangeStart);
        time.setEndTime(rangeEnd);
        time.setType((types[0]));
        widget.setPlanTime(time);
    }

    @Override
    protected void deactivate() {
        WidgetEnvironment host = getHost();
        MqttMessage msg = host.getAppInfo();
        // With no app info the value row is hidden and no cached state is touched.
        if (msg == null) {
            setChildVisibility(View.GONE);
        } else {
            // Creators lose the arrow once the status is "7", matching the click rule set in
            // loadView.
            if (canEdit) {
                if (!"7".equals(msg.getStatus())) {
                    setArrowVisible(true);
                } else {
                    setArrowVisible(false);
                }
            }
            Date start, end;
            String t = msg.getGrouping();
            List<ScheduleItem> times = msg.getTimes();
            // Recomputes the grouping index only when the grouping differs from the one seen last
            // time.
            if (!StringUtil.equalsNonNull(rangeType, t)) {
                if ("week".equals(t)) {
                    rangeIndices = new int[] { 1 };
                } else if ("month".equals(t)) {
                    rangeIndices = new int[] { 2 };
                } else {
                    rangeIndices = new int[] { 0 };
                }
            }
            rangeType = t;

            // Hides the value when the grouping is empty or there are no schedule items.
            if (StringUtil.isEmpty(t) || times == null || times.isEmpty()) {
                setChildVisibility(View.GONE);
            } else {
                startItem = QuestionUtils.findItemById(times, "start");
                endItem = QuestionUtils.findItemById(times, "end");
                Context cxt = host.getContext();
                
                start = startItem != null ? TimeFormatUtil.parseGmtTime(startItem.getSetTime()) : null;
                end = endItem != null ? TimeFormatUtil.parseGmtTime(endItem.getSetTime()) : null;
                
                // A missing or unparseable start or end hides the row; the cached range is then
                // left unchanged.
                if (start == null || end == null) {
                    setChildVisibility(View.GONE);
                } else {
                    rangeStart = start;
                    rangeEnd = end;
                    // Week shows the start-to-end interval, while month and day show only the end
                    // date.
                    if ("week".equals(t)) {
                        setChildVisibility(View.VISIBLE);
                        setValueText(TimeFormatUtil.formatWeekInterval(cxt, start, end, false));
                    } else if ("month".equals(t)) {
                        setChildVisibility(View.VISIBLE);

                        host.getContext();
                        setValueText(TimeFormatUtil.formatMonthLabel(end));
                    } else if ("day".equals(t)) {
                        setChildVisibility(View.VISIBLE);
                        setValueText(TimeFormatUtil.formatChineseDate(end));
                    } else {
                        setChildVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();
        MqttMessage info = host.getAppInfo();
        // Arrow visibility also gates editing, so a hidden arrow makes the click a no-op.
        if (info == null || getArrowView().getVisibility() != View.VISIBLE) {
            return;
        }

        Context cxt = host.getContext();
        
        View anchor = v;
        IBinder token = anchor.getWindowToken();
        UiUtil.hideSoftInput(cxt, token);
        String title = cxt.getString(R.string.widget_update_fmt,
                getKeyView().getText().toString());
        // Asks the host flow to open the day/week/month picker, titled with the row's key text.
        onResult(this, ":footer:dayWeekMonthPicker", title);
    }
}
