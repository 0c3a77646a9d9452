package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.extend.school.data.ScoreRow;
import cn.rallatra.mforce.extend.school.data.ScoreTable;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.NullTableModel;
import cn.rallatra.mforce.utils.ScoreTableModel;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists messages for one group rule. Each message becomes a visible date title, a hidden locked
 * summary title, and a score table (one header row, then data rows) parsed from its preview.
 */
public class MultiTableListFragment extends TableListFragment2 implements Handler.Callback {

	private String fromUserId;
	private String sourceId;
	private String groupRule;
	private HandlerContentObserver2 contentObserver;
	private List<TableItem> rows8;
	private Handler handler = new Handler(this);

	@Override
	protected final boolean shouldAutoLoad() {
		return false;
	}

	/**
	 * Sends a type "3008" request for the group and sender. When a stored message exists, its id
	 * is sent, and its last-modify time only if that stamp is positive.
	 */
	@Override
	protected final void getHasInputKey() {
		WidgetEnvironment environment = getHost();
		String sourceId = environment.getAppId();
		MqttMessage mMsg = new MqttMessage();
		NetworkUtils2.fillCommonFields(mMsg);

		mMsg.setAppId(sourceId);
		mMsg.setBehaviorId(environment.getBehaviorId());

		mMsg.setType("3008");
		mMsg.setGrouping(groupRule);
		mMsg.setExtension(fromUserId);

		WidgetEnvironment environment2 = getHost();
		AppMsg lastMsg = AppMsg.findEdgeByTimestamp(environment2.getContext(),
				environment2.getAppId(), environment2.getMsgId(),
				UserInfo.getInstance().getUserId(), true);
		if (lastMsg != null) {
			mMsg.setId(lastMsg.getMsgId());

			long lastModified = lastMsg.getLastModifyTimestamp();
			if (lastModified > 0) {
				mMsg.setLastModifyTime(TimeFormatUtil
						.formatFullTime(new Date(lastModified)));
			}
		}

		sendRequest(mMsg, true);
	}

	@Override
	protected final void clearRows() {
		if (rows8 != null) {
			if (rows8.isEmpty()) {
				rows8.clear();
				rows8 = null;
			}
		}
	}

	@Override
	public final void onStatus(MessageSender sender, int status,
			String requestId, Intent intent) {
		// A missing or empty "msg_data" returns without a refresh. A parsed message with an empty
		// content list refreshes with true and does not reload rows. Otherwise rows are reloaded
		// and refreshed with false.
		String json = null;
		if (intent != null) {
			if (intent.hasExtra("msg_data")) {
				json = intent.getStringExtra("msg_data");
			}
		}
		if (StringUtil.isEmpty(json)) {
			return;
		}
		if (!StringUtil.isEmpty(json)) {
			MqttMessage mMsg = MqttMessage.parse(json);
			if (mMsg == null) {
				return;
			}
			List<MqttMessage> msgs = mMsg.getMfAndroidContentMessageList();
			if (msgs == null || msgs.isEmpty()) {
				this.refreshTable(true);
				return;
			}
		}
		getRows();
		this.refreshTable(false);
	}

	@Override
	protected final void onStop() {
		WidgetEnvironment environment = getHost();
		Context context = environment.getContext();
		String appId = environment.getAppId();

		// The observer is created and registered once; later calls only reread the arguments.
		if (contentObserver == null) {
			contentObserver = new HandlerContentObserver2(handler);
			Uri msgUri = AppMsgManager.getListUri(appId, null);
			context.getContentResolver().registerContentObserver(msgUri, false,
					contentObserver);
		}
		WidgetEnvironment environment2 = getHost();
		Bundle bundle = environment2.getArguments();

		// A missing key leaves the field as it was, which is null on the first call.
		if (bundle.containsKey("extra_group_rule")) {
			groupRule = bundle.getString("extra_group_rule");
		}
		if (bundle.containsKey("extra_from_userId")) {
			fromUserId = bundle.getString("extra_from_userId");
		}
		// sourceId, groupRule and fromUserId must be set before getRows queries with them.
		this.sourceId = environment2.getAppId();

		getRows();
		bindTable();
	}

	@Override
	protected final void onStart() {
		super.onStart();
		if (contentObserver != null) {
			getHost().getContext().getContentResolver()
					.unregisterContentObserver(contentObserver);
		}
		// Drops pending reload (1) and unread-sync (2) messages.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 1 is posted by the content observer, 2 by getRows.
		switch (msg.what) {
		case 1: {
			getRows();
			this.refreshTable(false);
			break;
		}
		case 2: {
			WidgetEnvironment environment = getHost();
			AppMsgManager mgr = AppMsgManager.getInstance(environment
					.getContext().getApplicationContext());
			String sourceId = environment.getAppId();
			String msgId = environment.getMsgId();
			// The remote delete is attempted only when the local unread count was cleared. A
			// failure is logged and not retried.
			if (mgr.clearUnreadCount(sourceId, groupRule, UserInfo
					.getInstance().getUserId())) {
				try {
					ServiceCalls.deleteDataList(new String[] { environment
							.getAppId() });
				} catch (Exception e) {
					AppLogger.logError("MultiTableList",
							"syncRead error", e);
				}
			}
			return true;
		}
		default:
			break;
		}
		return false;
	}

	@Override
	protected final List<TableItem> getRows() {
		Context context = getHost().getContext();
		String userId = UserInfo.getInstance().getUserId();
		ArrayList<AppMsg> msgs = AppMsg.listByGroupRule(context, sourceId,
				userId, groupRule, fromUserId);
		// A null or empty result returns null and leaves rows8 unchanged.
		if (msgs == null) {
			return null;
		}
		if (msgs.isEmpty()) {
			return null;
		}

		if (rows8 == null) {
			rows8 = new ArrayList<TableItem>();
		}
		rows8.clear();
		for (AppMsg msg : msgs) {
			String summary = TimeFormatUtil.formatMonthDayMillis(msg
					.getCreateTimestamp());
			if (!StringUtil.isEmpty(summary)) {
				ConstantColumn title = new ConstantColumn(summary);
				title.setVisible(true);
				rows8.add((TableItem) title);
			}
			summary = msg.getSummary();
			if (!StringUtil.isEmpty(summary)) {
				ConstantColumn title = new ConstantColumn(summary);
				title.setVisible(false);
				title.lock();
				rows8.add((TableItem) title);
			}

			String preview = msg.getPreview();
			if (!StringUtil.isEmpty(preview)) {
				ScoreInfo scoreInfo = ScoreInfo.parseScore(preview);
				if (scoreInfo != null) {
					List<ColumnSpec> specs = new ArrayList<ColumnSpec>();

					ScoreTable table = scoreInfo.getReportCard();
					if (table != null) {
						ColumnSpec[] columns = null;
						List<String> titles = table.getTableTitle();
						List<String> keys = table.getDataMapKey();
						// The header row is added only when titles and keys have equal length.
						// Each title serves as both name and format, and the key at the same index
						// becomes the default value. Example: titles [A, B] and keys [k1, k2] give
						// columns A→k1 and B→k2.
						if (titles != null && keys != null) {
							if (titles.size() == keys.size()) {
								int index = 0;
								for (String name : titles) {
									ColumnSpec spec = new ColumnSpec();
									specs.add(spec);
									spec.setName(name);
									spec.setFormat(name);
									spec.setDefaultValue(keys.get(index++));
								}
								columns = specs
										.toArray(new ColumnSpec[specs.size()]);

								NullTableModel schema = new NullTableModel();
								schema.setColumns(columns);
								schema.markDone();

								rows8.add(schema);
							}
						}
						// Without a header, columns stays null and no data rows are added.
						if (columns != null) {
							List<ScoreRow> rows = table.getRows();
							if (rows != null) {
								if (!rows.isEmpty()) {
									int j = 0;
									for (ScoreRow row : rows) {
										ScoreTableModel item = new ScoreTableModel(
												columns, row);
										rows8.add(item);
										// Only the last data row of each table is marked done.
										if (j == rows.size() - 1) {
											item.markDone();
										}
										j++;
									}
								}
							}
						}
					}
				}
			}
		}
		// Every non-empty load posts an unread sync, including reloads triggered by the observer.
		handler.sendEmptyMessage(2);
		return rows8;
	}

	@Override
	protected final List<TableItem> getRowsData() {
		return rows8;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
