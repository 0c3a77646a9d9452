/*
 * Runs the share list's deferred work on the handler's thread, switching on the codes that the
 * list, its observers and its loaders post. Code 1 notifies the host with 1001, 2 refreshes the
 * share count in the header title, and 3 marks messages read. Code 4 installs a loaded item list,
 * 5 reloads after new messages and 6 shows a new-message toast. It reads and writes the list's
 * package-private fields directly.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.view.CustomToastView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

final class ShareCardHandler extends Handler {

	final ShareCardList shareList;

	ShareCardHandler(ShareCardList shareList) {
		this.shareList = shareList;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			shareList.getHost().sendMessage(shareList, 1001);
			break;
		case 2:
			// refresh the share count shown in the header title
			WidgetEnvironment host = shareList.getHost();
			Context context = host.getContext();
			// The count comes from the 717171_1 summary message for the filtered sender. That
			// message is parsed as an MQTT payload whose JSON content holds shareCount.
			AppMsg appMsg = AppMsg.findByJoinSummary(context, host.getAppId(),
					"717171_1", UserInfo.getInstance().getUserId(),
					shareList.fromUserId != null ? shareList.fromUserId : "");
			String shareCount = "";
			if(appMsg != null) {
				String data = appMsg.getData();
				if(!StringUtil.isEmpty(data)) {
					MqttMessage msgs = MqttMessage.parse(data);
					if(msgs != null) {
						String content = msgs.getContent();
						if(!StringUtil.isEmpty(content)) {
							JsonParser parser = new JsonParser();
							JsonElement element = parser.parse(content);
							if(element.isJsonObject()) {
								JsonObject jsonObject = element
										.getAsJsonObject();
								if(jsonObject.has("shareCount")) {
									shareCount = jsonObject.get("shareCount")
											.getAsString();
								}
							}
						}
					}
				}
			}
			// When no count is found, the title keeps the plain text set in initHeaders.
			if(shareList.shareTitle != null && !StringUtil.isEmpty(shareCount)) {
				shareList.shareTitle.setText(context.getString(
						R.string.widget_share_with_count, shareCount));
			}
			break;
		case 3:
			shareList.syncRead();
			break;
		case 4:
			ArrayList<FootItem> footItems = (ArrayList<FootItem>) msg.obj;
			// The net effect is that, when not searching, headerAdded becomes true if the list is
			// null or empty or the header is enabled. Once true, it stays true.
			if(footItems == null || footItems.isEmpty()
					|| shareList.showHeaderEnabled()
					|| shareList.headerAdded || shareList.searching) {
				if(!shareList.headerAdded && !shareList.searching) {
					shareList.headerAdded = true;
				}
			}
			// The adapter is created lazily, on the first delivered list.
			if(shareList.getAdapter() == null) {
				shareList.createAdapter();
			}
			if(shareList.getAdapter() != null) {
				shareList.getAdapter().setItems(footItems);
				shareList.getAdapter().notifyDataSetChanged();
			}
			break;
		case 5:
			shareList.hasNewMsg = true;
			shareList.dataLoader.loadAll();
			break;
		case 6:
			context = shareList.getHost().getContext();
			// The toast view is made once, added to the widget_window container of the root view,
			// and then reused; msg.obj carries the count as a string.
			if(shareList.toastView == null) {
				ViewGroup container = (ViewGroup) ((ViewGroup) shareList
						.getWidgetRootView().getRootView())
						.findViewById(R.id.widget_window);
				shareList.toastView = new CustomToastView(context);
				container.addView(shareList.toastView);
			}
			shareList.toastView.show(context.getString(R.string.share_new_count,
					(String) msg.obj));
			shareList.toastView.fadeOut();
			break;
		}
	}
}
