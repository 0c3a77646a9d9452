/*
 * Deadline row for a message. deactivate loads the stored end time for the current user and shows
 * it as a relative time. With the editAble property set, the row shows an arrow and passes clicks
 * to DateTimeWidget. When a child is accepted with a valid picked date, that date becomes the
 * default. If an end time is already stored, a type 3002 message is sent that marks the old end
 * time with status "d" and adds the new one.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MessageTime;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeFormItem extends DateTimeWidget implements View.OnClickListener {

	/**
	 * Date picked by the user; null until setDate is called.
	 */
	private Date selectedDate;
	/**
	 * Fallback for getDate when nothing is picked: the stored end time, or the last accepted pick.
	 */
	private Date defaultDate;
	private View arrowView2;
	private boolean editable;
	private MessageSender requestTask;
	private MessageTime plan;

	@Override
	protected int getLayoutId() {
		return R.layout.widget_card_form_item_single;
	}

	@Override
	protected boolean useDefaultTime() {
		return false;
	}

	@Override
	protected View loadView(View container, LayoutInflater inflater,
			ViewGroup infoContainer) {

		if (container == null) {
			container = super.loadView(container, inflater, infoContainer);
			ContactCard.setLeftDrawable(container.getContext(), getKeyView(), R.drawable.ic_card_time);
			arrowView2 = container
					.findViewById(R.id.widget_form_item_arrow);
			final WidgetNode property = getProperty();
			// The property key is "editAble". Its result sets the arrow and clickability here, and
			// the arrow's visibility later gates onClick.
			editable = WidgetHelper.isTrueProperty(property, "editAble");
			if (editable) {
				arrowView2.setVisibility(View.VISIBLE);
				getContainerView().setClickable(true);
			} else {
				arrowView2.setVisibility(View.GONE);
				getContainerView().setClickable(false);
			}
		}
		return container;
	}

	@Override
	protected void onPrepare(WidgetState state) {
	}

	@Override
	protected void setDate(Date newDate) {
		selectedDate = newDate;
	}

	@Override
	protected boolean submitData(WidgetState state, boolean toCache) {
		return true;
	}

	@Override
	protected Date getDate(boolean getPublishedBefore) {
		return selectedDate != null ? selectedDate : defaultDate;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A sender left from an earlier edit is destroyed, so the next edit builds a new one.
		if (requestTask != null) {
			requestTask.destroy();
			requestTask = null;
		}

	}
	
	 @Override
	protected boolean acceptsChild(Widget child){
		 // checkDate runs on the picked date; if it fails, the child is refused and nothing is
		 // sent.
		 if(super.acceptsChild(child) && checkDate(selectedDate)){
			 defaultDate = selectedDate;
			 // Without a stored end time, the pick is kept only locally and nothing is sent.
			 if (plan != null) {
					final WidgetEnvironment host = getHost();
					final Context context = host.getContext();
					final String appId = host.getAppId();
					final String refId = host.getMsgId();
					final String id = AppMsgManager.randomId();
					MqttMessage append = new MqttMessage();
					append.setType("3002");
					append.setRefId(id);
					append.setAppId(appId);
					// The new message's id is the host message id and its refId a fresh random id.
					append.setId(refId);
					NetworkUtils2.send(append);
					List<ScheduleItem> times = new ArrayList<ScheduleItem>();
					
					// The first item marks the stored end time, by its id, with status "d"; the
					// second carries the new end time with status "1".
					ScheduleItem time2 = new ScheduleItem();
					time2.setId(plan.getTimeId());
					time2.setType("end");
					time2.setStatus("d");
					times.add(time2);

					ScheduleItem time = new ScheduleItem();
					time.setStatus("1");
					time.setSetTime(TimeFormatUtil.formatFullTime(getSelectedDate()));
					time.setType("end");
					times.add(time);

					append.setTimes(times);

					if (requestTask == null) {
						requestTask = new MessageSender(host, new ProgressDialogCallback(
								context));
					}
					requestTask.sendAndNotify(append, true);
					return true;
				}

			 return true;
		 }
		 return false;
	 }

	@Override
	protected boolean isModal() {
		return false;
	}

	@Override
	protected void deactivate() {
		final WidgetEnvironment host = getHost();
		final String refId = host.getMsgId();
		final String userId = UserInfo.getInstance().getUserId();
		final Context context = host.getContext();
		// plan is reloaded on every deactivate and decides in acceptsChild whether an edit is
		// sent.
		plan = MessageTime.findByMsgAndType(context, refId, userId,
				"end");
		if (plan != null) {
			String time = plan.getTime();
			if (!StringUtil.isEmpty(time)) {
				setValueText(TimeFormatUtil.formatRelativeDateTime(context, TimeFormatUtil.getTimeMillis(time)));
				defaultDate = TimeFormatUtil.parseGmtTime(time);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored unless the arrow is visible, which loadView sets for editable rows.
		if (arrowView2 == null
				|| View.VISIBLE != arrowView2.getVisibility()) {
			return;
		}
		super.onClick(v);
	}

}
