/*
 * Card that draws one progress bar per schedule time, between a start and end date. Colour, fill,
 * arrow and label depend on the time's status, the elapsed days and whether the user's current
 * stage is bargaining. Tapping it lets the creator or recipient pick a new end date. acceptsChild
 * checks the date and sends a "3002" message that sets the end item to status "3". deactivate
 * loads msgTime, which supplies the end item's id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.MessageTime;
import cn.rallatra.mforce.logic.db.ProductStage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.base.carddateshow.TaskProgress;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgressDateItem extends TaskDateCardWidget implements ResultListener2 {
    
    /**
     * The end-type time for this message and the current user, reloaded on every deactivate.
     */
    private MessageTime msgTime;
    private MessageSender sender;
    
    @Override
    protected final void bindProgress(int index, ScheduleItem time, Date now, Date start, Date end,
            TaskProgress progress, int size) {
        // Offsets 0, 1 and 2 become present, total and startOffset; total and startOffset are
        // always one more than their offsets. For example, {3, 9, 9} gives 4/10/10 once the date
        // is reached and 3/10/10 before.
        int[] t = computeDayOffsets(now, start, end);
        
        int present, total, startOffset;
        if (isDateReached(now)) {
            present = t[0] + 1;
            total = t[1] + 1;
            startOffset = t[2] + 1;
        } else {
            present = t[0];
            total = t[1] + 1;
            startOffset = t[2] + 1;
        }
        
        ProgressBar bar = progress.getProgressBar();
        WidgetEnvironment host = getHost();
        Context cxt = host.getContext();
        Resources res = cxt.getResources();

        String status = time != null ? time.getStatus() : null;
        Drawable drawable;
        bar.setProgress(0);
        
        boolean isBargaining = isBargaining();
        
        // Bargaining wins over status, status "4" wins over timing; otherwise, with startOffset
        // 10, present 9 gives orange, 10 or more gives red and less gives the default.
        if (isBargaining) {
            drawable = res.getDrawable(R.drawable.bg_progress_green);
        } else if ("4".equals(status)) {
            drawable = res.getDrawable(R.drawable.bg_progress_bar_white);
        } else {
            if (present == startOffset - 1) {
                drawable = res.getDrawable(R.drawable.bg_progress_bar_orange);
            } else if (present >= startOffset) {
                drawable = res.getDrawable(R.drawable.bg_progress_bar_red);
            } else {
                drawable = res.getDrawable(R.drawable.bg_progress_bar);
            }
        }
        // The drawable's bounds are set before it becomes the progress drawable, using the bar's
        // current measured width and height.
        drawable.setBounds(0, 0, bar.getMeasuredWidth(), bar.getHeight());
        bar.setProgressDrawable(drawable);

        int limit = total;
        // A zero total would make an empty range, so the max becomes 1 and a zero present is
        // raised to 1, giving a full bar.
        if (limit == 0) {
            limit = 1;
            if (present == 0) {
                present = 1;
            }
        }
        bar.setMax(limit);
        // Bargaining always shows an empty bar; otherwise present is capped, so 12 with a limit of
        // 10 shows as 10.
        if (isBargaining) {
            present = 0;
        } else if (present > limit) {
            present = limit;
        }
        bar.setProgress(present);
            
        ImageView arrow = progress.getArrowView();
        
        // Only the last row can show the arrow, and never while bargaining.
        if (index + 1 != size || isBargaining) {
            arrow.setVisibility(View.GONE);
        } else {
            // Non-creators lose the arrow unless the status is "4" and the message is not open for
            // them; recipients get it back on the next step.
            if (!QuestionUtils.isCreator(host) && (!"4".equals(status)
                        || QuestionUtils.isOpenForUser(host))) {
                arrow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.VISIBLE);
            }
            
            if (QuestionUtils.isRecipient(host)) {
                arrow.setVisibility(View.VISIBLE);
            }
        }
        
        TextView tv = progress.getTextView();
        if ("4".equals(status)) {
            tv.setTextColor(res.getColor(R.color.widget_card_date_text_warn));
        } else {
            tv.setTextColor(res.getColor(R.color.widget_card_date_text_normal));
        }
        
        // The label is the bargain time when bargaining, the time's title with placeholders filled
        // when there is one, or a predicted bargain time when there is no time.
        if (isBargaining) {
            tv.setText(res.getString(R.string.widget_bargain_time, formatDate(
                    start, dateTimeEnabled)));
        } else if (time != null) {
            String title = time.getTitle();
            if (!StringUtil.isEmpty(title)) {
                title = AppMsgManager.fillPlaceholders(title, 
                        host.getAppInfo().getSupplementList(), cxt, UserInfo.getInstance().getUserId());
                tv.setText(title);
            } else {
                tv.setText("");
            }
        } else {
            tv.setText(res.getString(R.string.widget_predict_bargain_time,
                    formatDate(start, dateTimeEnabled)));
        }
        // Tags the row with its schedule item, which may be null.
        progress.setTag(time);
    }
    
    private boolean isBargaining() {
        WidgetEnvironment host = getHost();
        Context cxt = host.getContext();
        String selfId = UserInfo.getInstance().getUserId();
        String account = UserManager.getUserAccount(cxt, selfId);
        boolean isBargaining = false;
        // Bargaining means the user's stage with status "2" exists and its id equals the message
        // extension; the stage is looked up again on each call.
        ProductStage stage = ProductStage.findByStatus(cxt, account,
                selfId, "2");
        if (stage != null && StringUtil.equalsNonNull(host.getAppInfo().getExtension(), stage.getStageId())) {
            isBargaining = true;
        }
        return isBargaining;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Destroys the sender from an earlier round, so a new one is built on the next submit.
        if (sender != null) {
            sender.destroy();
            sender = null;
        }
    }
    
    @Override
    protected boolean acceptsChild(Widget child) {
        
        WidgetEnvironment host = getHost();
        // A closed message accepts any child without checking or sending anything.
        if (QuestionUtils.isClosedStatus(host)) {
            return true;
        }
        
        if (child instanceof DatePickerFragment) {
            DatePickerFragment dp = (DatePickerFragment) child;
            Date date = dp.getSelectedDate();
            // Rejects a missing date or one earlier than the current end, and tells the user; a
            // date equal to the end is allowed.
            if (date == null || endDate == null
                    || date.getTime() < endDate.getTime()) {
                WidgetHelper.showMessageRes(host, R.string.widget_select_passed_date);
                return false;
            }
            
            // Requires msgTime, which deactivate loads, to be non-null here.
            String id = msgTime.getTimeId();
            host.getContext();
            String time = TimeFormatUtil.formatFullTime(date);
            
            WidgetEnvironment wh = getHost();
            String toId = wh.getAppId();
            String appMsgId = wh.getMsgId();
            String refId = AppMsgManager.randomId();

            MqttMessage m = new MqttMessage();
            m.setRefId(refId);
            m.setType("3002");
            m.setAppId(toId);
            m.setId(appMsgId);
            
            NetworkUtils2.fillHeader(m);
            
            List<ScheduleItem> times = new ArrayList<ScheduleItem>();
            ScheduleItem mt;

            mt = new ScheduleItem();
            mt.setId(id);
            mt.setType("end");
            mt.setSetTime(time);
            mt.setStatus("3");
            times.add(mt);
            
            m.setTimes(times);
            
            WidgetEnvironment stackHost = getHost();
            // The sender is built lazily with this card as its result listener and is reused until
            // onStart.
            if (sender == null) {
                sender = new MessageSender(stackHost.getContext(),
                        new ProgressDialogCallback(stackHost.getContext()), this);
            }
            sender.sendDirectly(m);
        }
        // Children other than the date picker are accepted unchanged.
        return true;
    }

    @Override
    protected void onChildBound(Widget child) {
        if (child instanceof DatePickerFragment) {
            DatePickerFragment dp = (DatePickerFragment) child;
            // Opens the picker at the current end date.
            dp.setDate(endDate);
            dp.setTitle(getHost().getContext().getString(R.string.widget_time_selector));
        }
    }
    
    @Override
    protected void deactivate() {
        // The base deactivate runs first, then the end time record is refreshed for later date
        // picks.
        super.deactivate();
        WidgetEnvironment host = getHost();
        msgTime = MessageTime.findByMsgAndType(host.getContext(),
                host.getMsgId(), UserInfo.getInstance().getUserId(), "end");
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();
        // Only the creator or a recipient can open the picker, and never while bargaining.
        if (!isBargaining()
                && (QuestionUtils.isCreator(host)
                    || QuestionUtils.isRecipient(host))) {
            UiUtil.hideSoftInput(host.getContext(), v.getWindowToken());
            postActionWithFlag(this, ":footer:datePicker", "", true);
        }
    }

    /**
     * Send results are ignored; the progress dialog callback passed to the sender handles
     * feedback.
     */
    @Override
    public void onResult(MessageSender sender, String reqId, String result) {

    }
}
