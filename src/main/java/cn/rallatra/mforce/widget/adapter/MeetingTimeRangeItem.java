/*
 * Groups a room picker with start and end date pickers, asks the server whether the room is free
 * for the chosen period, and writes one address schedule into the message on submit. onChildAdded
 * remembers the three children. When one of them reports a change through handleEvent, and all
 * three hold values in order, a type "3007" message is sent through a MessageSender that is
 * created on first use. The reply arrives in onResult, which sets timeValid and addressError;
 * submitData refuses to submit while that error stands. AddressCheckCallback opens the shared
 * progress dialog and dismissProgress closes it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetMessage;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeetingTimeRangeItem extends ChildrenWidget
        implements ResultListener2 {
    /**
     * Reference id of the latest check request; onResult only acts on a reply whose error argument
     * matches it.
     */
    private String sessionId;
    /**
     * Created on the first check and reused for later ones; onStart destroys it.
     */
    private MessageSender addressChecker;
    /**
     * Package-private so AddressCheckCallback can create the dialog and store it here.
     */
    ProgressDialog progressDialog;
    private String addressError;
    private DateTimeWidget startTimeItem;
    private MeetingRoomItem roomItem;
    private DateTimeWidget endTimeItem;
    /**
     * Starts true. A matching reply that carries a code "11" child with content sets it false; the
     * next matching reply sets it back to true first.
     */
    private boolean timeValid = true;
    private String meetingId;

    final void dismissProgress() {
        ProgressDialog theDialog = progressDialog;
        // Does nothing when no dialog was ever created or the dialog is already hidden.
        if (theDialog != null && theDialog.isShowing()) {
            theDialog.dismiss();
        }
    }

    @Override
    protected final View loadView(View contentView, LayoutInflater inflater,
                                  ViewGroup parent) {
        if (contentView == null) {
            contentView = inflater.inflate(
                    R.layout.widget_view_list, parent, false);

            ViewGroup container = (ViewGroup) contentView
                    .findViewById(R.id.widget_container);
            setChildrenContainer(container);

            // The host's message id is read once, with the view, and sent as the id of each check
            // request when it is not empty.
            meetingId = getHost().getMsgId();
        }

        return contentView;
    }

    @Override
    public final void onResult(MessageSender sender, String error,
                               String text) {
        // An empty reply changes nothing, so an earlier error stays in force.
        if (!StringUtil.isEmpty(text)) {
            MqttMessage msg = MqttMessage.parse(text);
            // A reply for the current session first clears the previous verdict; a reply for an
            // older session leaves it alone.
            if (StringUtil.equalsNonNull(sessionId, error)) {
                timeValid = true;
            }

            if (msg != null) {
                // The content of the child coded "11" becomes the address error text and is shown
                // at once.
                msg = WidgetHelper.findChildByCode(msg, "11");
                if (msg != null && "11".equals(msg.getType())) {
                    String content = msg.getContent();
                    if (!StringUtil.isEmpty(content)
                            && StringUtil.equalsNonNull(sessionId,
                            error)) {
                        timeValid = false;

                        addressError = content;

                        WidgetHelper.showMessage(getHost(),
                                content);
                    }
                }
            }
        }
    }

    @Override
    protected final void onChildAdded(Widget child) {
        super.onChildAdded(child);
        // EndDateWidget is tested before DayPickerField, so a child that passes both tests is
        // stored as the end time; both kinds are kept as DateTimeWidget.
        if (child instanceof MeetingRoomItem) {
            roomItem = (MeetingRoomItem) child;
        } else if (child instanceof EndDateWidget) {
            endTimeItem = (DateTimeWidget) child;
        } else if (child instanceof DayPickerField) {
            startTimeItem = (DateTimeWidget) child;
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean validate) {
        WidgetEnvironment host = getHost();
        Context context = host.getContext();

        String room = roomItem != null ? roomItem.getValueText()
                : null;

        Date startTime = startTimeItem != null ? startTimeItem
                .getSelectedDate() : null;
        Date endTime = endTimeItem != null ? endTimeItem
                .getSelectedDate() : null;

        // Checks run in this order and stop at the first failure: a pending address error, an
        // empty room, a missing start, a missing end, a start already past, then an end before the
        // start.
        if (validate) {
            // A server verdict that carries no text does not block submission.
            if (!timeValid && !StringUtil.isEmpty(addressError)) {
                WidgetHelper.showMessage(host, addressError);
                return false;
            }

            // An empty room blocks only when a room picker exists.
            if (StringUtil.isEmpty(room) && roomItem != null) {
                WidgetHelper.showEmptySelectorMessage(
                        roomItem.getProperty(), host);
                return false;
            }

            // A missing start blocks even without a start picker; the message is shown only when
            // one exists.
            if (startTime == null) {
                if (startTimeItem != null) {
                    WidgetHelper.showEmptySelectorMessage(
                            startTimeItem.getProperty(), host);
                }

                return false;
            }

            if (endTime == null) {
                if (endTimeItem != null) {
                    WidgetHelper.showEmptySelectorMessage(
                            endTimeItem.getProperty(), host);
                }

                return false;
            }

            // The start is compared with the clock at submit time, so a time that was valid when
            // picked can fail later.
            if (startTime.before(new Date())) {
                WidgetHelper.showMessageRes(host,
                        R.string.widget_select_passed_time);
                return false;
            }

            // Equal start and end pass; only an end strictly earlier than the start fails.
            if (endTime.before(startTime)) {
                WidgetHelper
                        .showMessage(
                                host,
                                context.getString(
                                        R.string.widget_cant_smaller_than,
                                        WidgetHelper.getTitle(endTimeItem
                                                .getProperty()),
                                        WidgetHelper
                                                .getTitle(startTimeItem
                                                        .getProperty())));
                return false;
            }
        }

        // Any existing schedules are dropped and replaced by exactly one, reusing the message's
        // list when it has one.
        MqttMessage msg = state.getMessageContent();
        List<AddressSchedule> addr = msg.getAddressDates();
        if (addr == null) {
            addr = new ArrayList<AddressSchedule>();
        } else {
            addr.clear();
        }

        AddressSchedule s = new AddressSchedule();
        s.setAddress(room);
        s.setStatus("1");

        // Without validation, a missing time is left unset instead of blocking.
        if (startTime != null) {
            s.setStartTime(TimeFormatUtil.formatFullTime(startTime));
        }

        if (endTime != null) {
            s.setEndTime(TimeFormatUtil.formatFullTime(endTime));
        }

        addr.add(s);

        msg.setAddressDates(addr);

        return true;
    }

    @Override
    protected final boolean handleEvent(WidgetMessage message) {
        boolean result = false;

        // Until all three children are known, every event goes straight to the parent class.
        if (roomItem == null || startTimeItem == null || endTimeItem == null) {
            result = super.handleEvent(message);
        } else {
            Widget widget = message.getWidget();
            // Events from other children are handed to the parent class unchanged.
            if (widget == roomItem || widget == startTimeItem
                    || widget == endTimeItem) {
                Date startTime = startTimeItem.getSelectedDate();
                Date endTime = endTimeItem.getSelectedDate();

                if (startTime == null || endTime == null) {
                    result = super.handleEvent(message);
                } else {
                    // Out-of-order times are reported and the event still goes to the parent
                    // class, but no check is sent.
                    if (endTime.before(startTime)) {
                        WidgetEnvironment host = this.getHost();

                        WidgetHelper
                                .showMessage(
                                        host,
                                        host.getContext()
                                                .getString(
                                                        R.string.widget_cant_smaller_than,
                                                        WidgetHelper
                                                                .getTitle(endTimeItem
                                                                        .getProperty()),
                                                        WidgetHelper
                                                                .getTitle(startTimeItem
                                                                        .getProperty())));

                        result = super.handleEvent(message);
                    } else {
                        String room = roomItem.getValueText();
                        // With no room there is nothing to check, so the event is only forwarded.
                        if (StringUtil.isEmpty(room)) {
                            result = super.handleEvent(message);
                        } else {
                            this.getHost().getContext();

                            // have the server check the chosen room for the chosen period
                            List<AddressSchedule> addr = new ArrayList<AddressSchedule>();

                            AddressSchedule s = new AddressSchedule();
                            s.setAddress(room);
                            s.setStatus("1");

                            s.setStartTime(TimeFormatUtil
                                    .formatFullTime(startTime));
                            s.setEndTime(TimeFormatUtil
                                    .formatFullTime(endTime));

                            addr.add(s);

                            String appId = getHost().getAppId();
                            // A new id for each request lets onResult tell the latest reply apart
                            // from earlier ones.
                            sessionId = AppMsgManager.randomId();
                            MqttMessage msg = new MqttMessage();
                            msg.setRefId(sessionId);
                            msg.setType("3007");
                            msg.setAppId(appId);
                            if (!StringUtil.isEmpty(meetingId))
                                msg.setId(meetingId);
                            msg.setAddressDates(addr);
                            NetworkUtils2.prepareMessage(msg);

                            // The sender is created once, with setShowReply(false) and
                            // keepSession, so later checks reuse its session. Its callback shows
                            // the progress dialog, and this item receives the reply in onResult.
                            if (addressChecker == null) {
                                addressChecker = new MessageSender(
                                        getHost(), new AddressCheckCallback(
                                        this), this);
                                addressChecker.setShowReply(false);
                                addressChecker.keepSession();
                            }
                            // This branch neither calls super.handleEvent nor changes result, so
                            // the event returns false.
                            addressChecker.sendAndNotify(msg,
                                    true);
                        }
                    }
                }
            } else {
                result = super.handleEvent(message);
            }
        }

        return result;
    }

    @Override
    protected final void onStart() {
        // Any earlier sender is destroyed and dropped, so the next check builds a new one; an open
        // progress dialog is also closed.
        super.onStart();
        if (addressChecker != null) {
            addressChecker.destroy();
            addressChecker = null;
        }

        dismissProgress();
    }

    @Override
    protected final boolean canAddChild(Widget child) {
        boolean result = false;

        // When the end picker is about to be added while the start date is still empty, the
        // empty-selector message is shown and true is returned without asking the parent class. In
        // every other case the parent class decides.
        if (child == endTimeItem && startTimeItem != null) {
            Date startTime = startTimeItem.getSelectedDate();
            if (startTime == null) {
                WidgetHelper.showEmptySelectorMessage(
                        startTimeItem.getProperty(), getHost());
                result = true;
            }
        }

        if (!result) {
            result = super.canAddChild(child);
        }

        return result;
    }

}
