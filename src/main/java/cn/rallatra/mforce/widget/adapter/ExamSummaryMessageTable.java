/*
 * On the first view build, sends a type 3004 message with content "student", carrying the
 * grouping, contact id and app id. The message goes through a MessageSender that is made on first
 * use and shows a progress dialog. Rows are not clickable, and onStart destroys the sender.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ExamSummaryMessageTable extends  ExamSummaryDetailTable{

	private MessageSender sender;
	
	@Override
	protected final View loadView(View convertView, LayoutInflater inflater,
			ViewGroup parent)
	{
		// A non-null convertView means the view was already built, so it is returned as is and no
		// second message goes out.
		if(convertView==null)
		{
			convertView = super.loadView(convertView, inflater, parent);
			WidgetEnvironment widget = getHost();
			
			MqttMessage data = new MqttMessage();
			data.setType("3004");
			data.setContent("student");
			data.setGrouping(getGroupingValue());
			data.setCategoryId(getHasInputKey());
			data.setAppId(widget.getAppId());
			
			NetworkUtils2.fillDefaults(data);
			
			widget = getHost();
			// onStart nulls the sender after destroying it, so the next first build makes a new
			// one.
			if(sender==null)
			{
				sender = new MessageSender(widget.getContext()
						,new ProgressDialogCallback(widget.getContext())
						,this);
			}
			
			sender.sendAndNotify(data, false);
		}
		
		return convertView;
	}

	@Override
	protected final boolean isRowClickable()
	{
		return false;
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		if(sender!=null)
		{
			sender.destroy();
			sender = null;
		}
	}
}
