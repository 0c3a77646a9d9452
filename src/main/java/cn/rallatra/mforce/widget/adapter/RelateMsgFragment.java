/*
 * Shows a list of related messages fetched with a "3007" request and returns the chosen sender's
 * id to the host. onStop sends the request through a lazily made MessageSender unless a load has
 * already reported status 0. onStatus parses the "msg_data" extra of the reply into a message list
 * and binds it to the list view, creating the adapter on the first callback. onStart destroys any
 * existing sender, and clicking a row finishes the widget with the sender id as "contact_id".
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

public class RelateMsgFragment extends ListWidgetBase implements AdapterView.OnItemClickListener, StatusListener {
	private ListView listView;
	private RelateMsgAdapter adapter;
	private MessageSender loader;
	private List<MqttMessage> items;
	/**
	 * Set only on status 0, so after a status 1 reply the list is updated but the request is sent
	 * again on the next onStop.
	 */
	private boolean hasLoaded = false;
	@Override
	protected final void initFooter(ViewGroup footer) {
		super.initFooter(footer);
		listView = (ListView)this.getListContainer();
		listView.setOnItemClickListener(this);
	}
	@Override
    public final void onStatus(MessageSender loader, int status, String msg, Intent intent) {
		// Statuses 0 and 1 may carry data; any other status leaves items unchanged and only
		// refreshes the adapter and the empty view.
		if (status == 0 || 1 == status) {
			if (status == 0)
				hasLoaded = true;
			if (intent != null && intent.hasExtra("msg_data")) {
		        String data = intent.getStringExtra("msg_data");
		        if (!StringUtil.isEmpty(data)) {
		        	MqttMessage m = MqttMessage.parse(data);
		        	if (m != null) {
		        		items = m.getMfAndroidContentMessageList();
		        	}
		        }
			}
		}
	 	// The adapter is created on the first status callback, which relies on initFooter having
	 	// already set listView.
	 	if (adapter == null) {
	 		WidgetEnvironment env = getHost();
	 		adapter = new RelateMsgAdapter(env.getContext(), UserInfo.getInstance().getUserId());
	 		adapter.setItems(items);
	 		listView.setAdapter(adapter);
	 	} else {
	 		adapter.setItems(items);
	 		adapter.notifyDataSetChanged();
	 	}
		ensureEmptyView();
	}
	@Override
    protected final boolean hasFooter() {
        return false;
    }
	@Override
    protected final boolean hasPullHeader() {
        return false;
    }

	@Override
	protected final void onStart() {
		super.onStart();
		if (loader != null) {
			loader.destroy();
			loader = null;
		}
	}
	@Override
	protected final void onStop() {
		super.onStop();
		if (!hasLoaded) {
			WidgetEnvironment env = getHost();
			if (loader == null) {
				Context context = env.getContext();
				loader = new MessageSender(context, new ProgressDialogCallback(context), this);
			}
			MqttMessage msg = new MqttMessage();
			msg.setAppId(env.getAppId());
			NetworkUtils2.fillNetworkInfo(msg);
			msg.setType("3007");
			// The request carries only the app id, the network info and the type.
			loader.sendAndNotify(msg, false);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent instanceof ListView) {
			int headerCount = ((ListView)parent).getHeaderViewsCount();
			// Taps on header rows are ignored, since their position is below the header count.
			if (position - headerCount < 0) return;
		}
		MqttMessage msg = (MqttMessage) parent.getItemAtPosition(position);
		if (msg != null) {
			String userId = msg.getFromUserId();
			Intent intent = new Intent();
			intent.putExtra("contact_id", userId);
			WidgetHelper.finishWithResult(getHost(), intent);
		}
	}
}
