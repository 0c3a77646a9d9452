/*
 * Shows a list of weeks and returns the clicked ScheduleEvent to the host as JSON. On first view
 * creation it builds 52 weeks around today, labelling last, current and next week, and keeps the
 * start_time argument or the current-week label. onStatus may replace the list with one parsed
 * from a status payload. showWeeks binds the list and selects the week whose title or content
 * equals the start time. onStop binds the generated list if no status 0 arrived before it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.ContentWrapper;
import cn.rallatra.mforce.logic.transport.data.ScheduleEvent;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class WeekPlanListFragment extends ListWidgetBase
	implements AdapterView.OnItemClickListener, StatusListener
{
	/**
	 * Created on the first showWeeks and reused after that, so later calls only swap the items and
	 * notify.
	 */
	private WeekPlanItemAdapter adapter;
	/**
	 * Set by status 0 or by onStop. Once it is true, onStop binds nothing more.
	 */
	private boolean initialLoaded;
	private ListView listView;
	private MessageSender receiver;
	/**
	 * Compared with each week's title or content. It defaults to the current-week label when the
	 * argument is empty.
	 */
	private String startTime;
	private ArrayList<ScheduleEvent> weeks;

	private void showWeeks()
	{
		// Select the week whose title or label matches the start time
		int position = 0;
		for (ScheduleEvent week : this.weeks)
		{
			// Title and content are both passed as the argument, so a null value just fails to
			// match.
			if ((this.startTime.equals(week.getTitle())) || (this.startTime.equals(week.getContent())))
				break;
			// If no week matches, position ends equal to the list size. In the generated list the
			// current-week entry sits at index 26.
			position++;
		}
		if (this.adapter == null)
		{
			this.adapter = new WeekPlanItemAdapter(getHost().getContext());
			this.adapter.setItems(this.weeks);
			setListAdapter(this.adapter);
			setSelection(position);
		}
		else
		{
			this.adapter.setItems(this.weeks);
			setSelection(position);
			this.adapter.notifyDataSetChanged();
		}
		ensureEmptyView();
	}

	private static void fillWeek(TimeInterval interval, ScheduleEvent event)
	{
		// Only title, start and end are set here. A content label, if any, is set by the caller
		// and left untouched.
		event.setTitle(interval.getText());
		event.setStart(TimeFormatUtil.formatFullTime(interval.getStartTime()));
		event.setEnd(TimeFormatUtil.formatFullTime(interval.getEndTime()));
	}

	@Override
	protected final boolean hasFooter()
	{
		return false;
	}

	@Override
	protected final View loadView(View view, LayoutInflater inflater, ViewGroup container)
	{
		if (view == null)
		{
			view = super.loadView(view, inflater, container);
			WidgetEnvironment env = getHost();
			this.startTime = env.getArguments().getString("start_time");
			if (StringUtil.isEmpty(this.startTime))
				this.startTime = env.getContext().getString(R.string.plan_current_week);
			// The list is generated only when it is missing or empty, so a non-empty list already
			// received through onStatus is kept.
			if ((this.weeks == null) || (this.weeks.isEmpty()))
			{
				this.weeks = new ArrayList<>();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				Date now = calendar.getTime();
				Context context = getHost().getContext();
				String today = TimeFormatUtil.formatFullTime(now);
				// Weeks before last week, oldest first
				for (int offset = 26; offset >= 2; offset--)
				{
					// Offsets -26 to -2 from today give 25 entries, at indexes 0 to 24.
					TimeInterval interval = TimeFormatUtil.getDayRangeOffset(context, today, -offset);
					ScheduleEvent event = new ScheduleEvent();
					fillWeek(interval, event);
					this.weeks.add(event);
				}
				// Last week is anchored seven days back. Current and next week are offsets 1 and 2
				// from that anchor, giving indexes 25, 26 and 27.
				Calendar lastWeek = Calendar.getInstance();
				lastWeek.setTime(new Date());
				lastWeek.add(Calendar.DAY_OF_MONTH, -7);
				String lastWeekTime = TimeFormatUtil.formatFullTime(lastWeek.getTime());
				TimeInterval lastWeekInterval = TimeFormatUtil.getDayRange(context, lastWeekTime);
				ScheduleEvent lastWeekEvent = new ScheduleEvent();
				lastWeekEvent.setContent(context.getString(R.string.plan_last_week));
				fillWeek(lastWeekInterval, lastWeekEvent);
				this.weeks.add(lastWeekEvent);
				TimeInterval currentWeekInterval = TimeFormatUtil.getDayRangeOffset(context, lastWeekTime, 1);
				ScheduleEvent currentWeekEvent = new ScheduleEvent();
				fillWeek(currentWeekInterval, currentWeekEvent);
				currentWeekEvent.setContent(context.getString(R.string.plan_current_week));
				this.weeks.add(currentWeekEvent);
				TimeInterval nextWeekInterval = TimeFormatUtil.getDayRangeOffset(context, lastWeekTime, 2);
				ScheduleEvent nextWeekEvent = new ScheduleEvent();
				fillWeek(nextWeekInterval, nextWeekEvent);
				nextWeekEvent.setContent(context.getString(R.string.plan_next_week));
				this.weeks.add(nextWeekEvent);
				// Offsets 3 to 26 from the anchor add 24 more entries, so the list holds 52 weeks,
				// indexes 0 to 51.
				for (int offset = 3; offset < 27; offset++)
				{
					TimeInterval interval = TimeFormatUtil.getDayRangeOffset(context, lastWeekTime, offset);
					ScheduleEvent event = new ScheduleEvent();
					fillWeek(interval, event);
					this.weeks.add(event);
				}
			}
		}
		return view;
	}

	@Override
	protected final void initFooter(ViewGroup container)
	{
		super.initFooter(container);
		// Item clicks reach onItemClick only after the base class has called initFooter.
		this.listView = ((ListView)getListContainer());
		this.listView.setOnItemClickListener(this);
	}

	@Override
	public final void onStatus(MessageSender sender, int status, String message, Intent data)
	{
		// Only statuses 0 and 1 are handled, and only 0 marks the first load done. Any other
		// status changes nothing.
		if ((0 == status) || (1 == status))
		{
			if (status == 0)
				this.initialLoaded = true;
			if ((data != null) && (data.hasExtra("msg_data")))
			{
				// The payload path is the msg_data extra, then the ContentWrapper content, then a
				// JSON list of ScheduleEvent. Any missing step keeps the current weeks.
				String json = data.getStringExtra("msg_data");
				if (!StringUtil.isEmpty(json))
				{
					ContentWrapper wrapper = ContentWrapper.parse(json);
					if (wrapper != null)
					{
						String content = wrapper.getContent();
						if (!StringUtil.isEmpty(content))
						{
							Gson gson = GsonHolder.getGsonExcludeStatic();
							Type type = new WeekPlanListTypeToken().getType();
							try
							{
								this.weeks = ((ArrayList)gson.fromJson(content, type));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								// A list that fails to parse empties the week list instead of
								// keeping the old one.
								this.weeks = new ArrayList<>();
							}
						}
					}
				}
			}
			// Runs for status 0 and 1 even without a payload, rebinding the existing list.
			showWeeks();
		}
	}

	@Override
	protected final void onStart()
	{
		super.onStart();
		if (this.receiver != null)
		{
			this.receiver.destroy();
			this.receiver = null;
		}
	}

	@Override
	protected final boolean hasPullHeader()
	{
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ScheduleEvent event = this.weeks.get(position);
		if (event != null)
		{
			Intent intent = new Intent();
			// The chosen week goes back under plan_time_info as JSON, and the widget finishes with
			// that result.
			intent.putExtra("plan_time_info", event.toJson());
			WidgetHelper.finishWithResult(getHost(), intent);
		}
	}

	@Override
	protected final void onStop()
	{
		super.onStop();
		if (!this.initialLoaded)
		{
			// No status 0 arrived before stopping, so the generated weeks are bound here, once.
			showWeeks();
			this.initialLoaded = true;
		}
	}
}
