/*
 * Shows a paged table fed by type 3007 requests: each reply is parsed into table items with group
 * header rows, and more pages load as the user pulls up from the end of the list. loadView builds
 * the list, footer and columns and may send the first request. The first parsed reply builds the
 * table and adapter in bindTable, and later replies merge into rows3 and go through refreshTable.
 * The page counter, the clearOnLoad flag, rows3 and the week value echoed back in requests are
 * shared across these calls. onStart drops the sender and rows before the next load.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.FixedValueSource;
import cn.rallatra.mforce.logic.JsonRow;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.NullTableModel;
import cn.rallatra.mforce.utils.SendCallback;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.MultiTableView;
import cn.rallatra.mforce.widget.common.table.ShapedLayout;
import cn.rallatra.mforce.widget.common.table.SimpleTableRow;
import cn.rallatra.mforce.widget.common.table.TableBuilder2;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableParts;
import cn.rallatra.mforce.widget.common.table.TitleItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableListFragment2 extends BaseTable implements StatusListener,
		PullToRefreshBase.OnRefreshListener,
		PullToRefreshBase.OnPullEventListener {

	protected MultiTableView table;
	protected TextView footerText;
	/**
	 * Starts at 1 and rises on each status 0 reply; sendRequest forces the send while it is 1, and
	 * refreshTable stops further loading once it reaches 4.
	 */
	protected int page = 1;

	/**
	 * When true, the next non-empty batch of rows replaces rows3 instead of being appended; status
	 * 1 replies set it and it is cleared once used.
	 */
	protected boolean clearOnLoad = true;

	private MessageSender loader;
	/**
	 * Rows gathered over all pages; refreshTable hands this same list to both tableBuilder and
	 * adapter6.
	 */
	private List<TableItem> rows3;
	private TableBuilder2 tableBuilder;
	/**
	 * Week taken from the last reply, sent back as "week" in the next request once any rows exist.
	 */
	protected int week;

	/**
	 * Builds a type 3007 request from the host's app, message and behavior IDs. When the host
	 * arguments hold real_time_data_key, the request also carries one JSON data row made from that
	 * key and its value.
	 */
	protected void getHasInputKey() {
		WidgetEnvironment host = getHost();

		final MqttMessage message = new MqttMessage();
		message.setAppId(host.getAppId());
		message.setId(host.getMsgId());
		message.setBehaviorId(host.getBehaviorId());
		message.setType("3007");

		NetworkUtils2.send(message);

		Bundle bundle = host.getArguments();
		if (bundle != null && bundle.containsKey("real_time_data_key")) {
			String key = bundle.getString("real_time_data_key");
			String value = bundle.getString("real_time_data_value");
			Table table = new Table();
			message.setTable(table);
			List<String> data = new ArrayList<String>();

			StringBuilder sb = new StringBuilder();
			// Example: key "k", value "v" and week 12 with rows loaded give
			// {"k":"v","operating":-1,"week":12}; before any rows exist the row is just {"k":"v"}.
			sb = sb.append("{\"").append(key).append("\":\"").append(value).append("\"");
			if (getRowsData() != null && !getRowsData().isEmpty()) {
				sb.append(",\"operating\":-1,\"week\":").append(week);
			}
			sb.append("}");
			data.add(sb.toString());
			table.setData(data);
		}

		sendRequest(message, page == 1);
	}

	private MultiTableAdapter adapter6;

	protected final MultiTableAdapter getAdapter() {
		return adapter6;
	}

	/**
	 * 子类可以重写以改变该组件的行为
	 * 
	 * @return 是否自动加载
	 */
	protected boolean shouldAutoLoad() {
		return true;
	}

	/**
	 * Dropping the list makes the next reply in onStatus start a fresh rows list.
	 */
	protected void clearRows() {
		if (rows3 != null) {
			rows3.clear();
			rows3 = null;
		}
	}

	@Override
	protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
		// Everything is built only on the first call; a view that is passed in is returned
		// unchanged.
		if (view == null) {
			view = inflater.inflate(R.layout.widget_multi_table_view, container, false);

			table = (MultiTableView) view.findViewById(R.id.widget_table);
			table.disablePadding();

			WidgetNode property = getProperty();

			// Row clicks are wired only when the node defines behaviorId, and grouping-row clicks
			// only when groupingRowClickBehaviourId is present.
			if (property.hasKey("behaviorId")) {
				setBehaviorEnabled();
				table.setOnItemClickListener(this);
			}

			if (property.hasKey("groupingRowClickBehaviourId")) {
				setGroupingBehaviorId(property.getString("groupingRowClickBehaviourId"));
				setGroupingClickable();
			}

			WidgetEnvironment host = getHost();
			WidgetHelper.moveChildrenToHeader(table.getListView(), container);

			this.container = container;

			// Pulling from the end of the list loads the next page through onRefresh, and pull
			// events update the footer text through onPullEvent.
			table.setMode(Mode.PULL_FROM_END);
			table.setOnRefreshListener(this);
			table.setupRefreshView();
			table.setupHeader();
			table.setupLoadingLayout();
			table.setOnRefreshListener(this);
			table.setOnPullEventListener(this);
			table.setupScrolling();
			table.setupListView();
			table.enableFooter();

			View footer = host.getInflater().inflate(R.layout.widget_pull_list_footer,
					table.getListView(), false);
			footerText = (TextView) footer.findViewById(R.id.widget_text);
			footerText.setOnClickListener(new FooterClickListener(this));
			footer.setBackgroundDrawable(null);
			footerText.setBackgroundDrawable(null);

			table.addFooterView(footer);

			parseColumns();

			table.setAdapter(adapter6);

			// A subclass that returns false from shouldAutoLoad waits for a footer tap or a pull
			// before the first request.
			if (shouldAutoLoad()) {
				table.showLoadingIndicator();
				getHasInputKey();
			}
		}

		return view;
	}

	@Override
	protected final TableParts createAdapter(TableBuilder2 builder) {
		return builder.buildGridTable();
	}

	/**
	 * Creates the MessageSender on first use, with a TableLoadCallback for progress and this class
	 * for status replies. If sendWithOptions returns false, the refresh spinner is stopped so the
	 * list does not stay in the refreshing state.
	 */
	protected final void sendRequest(final MqttMessage request, boolean force) {
		if (loader == null) {
			loader = new MessageSender(getHost(), (SendCallback) new TableLoadCallback(this),
					(StatusListener) this);
		}
		if (!loader.sendWithOptions(request, false, force)) {
			if (table != null) {
				table.refreshComplete();
			}
		}
	}

	@Override
	public void onStatus(MessageSender sender, int code, String body, Intent intent) {
		// Only status 0 and 1 are handled. Status 1 makes the next batch replace the existing
		// rows; status 0 moves on to the next page.
		if (0 == code || 1 == code) {
			if (1 == code) {
				clearOnLoad = true;
			} else {
				++page;
			}
			String msgData = null;
			if (intent.hasExtra("msg_data")) {
				msgData = intent.getStringExtra("msg_data");
			}
			if (!StringUtil.isEmpty(msgData)) {
				MqttMessage message = MqttMessage.parse(msgData);
				mergeResponse(message);
				if (message != null) {
					List<MqttMessage> messages = message.getMfAndroidContentMessageList();
					// The top-level table gives the week, but a non-empty content list overrides
					// it with the week of its last message.
					if (message.getTable() != null) {
						week = message.getTable().getWeek();
					}
					if (messages != null && !messages.isEmpty()) {
						week = messages.get(messages.size() - 1).getTable().getWeek();
					}
					// On the first reply the rows, title and whole table are built. For status 0
					// clearOnLoad is reset so the next page appends; for status 1 it stays true.
					if (adapter6 == null) {
						rows3 = loadRows(message);
						setRows(rows3);

						setTitle(message.getTitle());
						bindTable();

						WidgetHelper.updateListPadding(this, table);

						if (code == 0) {
							clearOnLoad = false;
						}
					} else {
						List<TableItem> rows = loadRows(message);
						if (rows3 == null) {
							rows3 = new ArrayList<TableItem>();
						}
						// An empty page leaves rows3 and clearOnLoad as they are, so a pending
						// replace applies to the next non-empty batch.
						if (rows != null && !rows.isEmpty()) {
							if (clearOnLoad) {
								rows3.clear();
								clearOnLoad = false;
							}
							rows3.addAll(rows);
						}
						// Example: page starts at 1. The first status 0 reply builds the table
						// (page 2), the second refreshes it (page 3), and the third (page 4) shows
						// the all-content text and turns pulling off.
						refreshTable(page >= 4);
					}
				}
			}
		}
	}

	public final void onEmpty() {
		// Intentionally left blank
	}

	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {
		getHasInputKey();
	}

	/**
	 * Maps the pull-from-end states to the footer text; pulls in any other direction leave it
	 * unchanged.
	 */
	@Override
	public final void onPullEvent(PullToRefreshBase refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		if (direction == Mode.PULL_FROM_END) {
			switch (state) {
			case REFRESHING:
				footerText.setText(R.string.widget_pull_list_footer_refreshing);
				return;
			case RELEASE_TO_REFRESH:
				footerText.setText(R.string.widget_pull_list_footer_release);
				return;
			case PULL_TO_REFRESH:
			case RESET:
				footerText.setText(R.string.widget_pull_list_footer_reset);
				return;
			default:
				return;
			}
		}
	}

	@Override
	protected List<TableItem> getRowsData() {
		return rows3;
	}

	/**
	 * Flattens the reply's own table and each content message's table into one list. Each table
	 * gives an optional title item, then a column model when columns exist, then each group as a
	 * FixedValueSource header followed by its JsonRow rows. A null reply shows a no-data message
	 * and returns null, and a reply with no tables also returns null.
	 */
	@Override
	protected List<TableItem> loadRows(MqttMessage message) {
		if (message == null) {
			WidgetEnvironment host = getHost();
			WidgetHelper.showMessage(host, (CharSequence) host.getContext().getString(R.string.no_field_work));
			return null;
		}
		Context context = getHost().getContext();
		ColumnSpec[] columns = getColumns();
		List<MqttMessage> messages = new ArrayList<MqttMessage>();
		if (message.getTable() != null) {
			messages.add(message);
		}
		if (message.getMfAndroidContentMessageList() != null
				&& !message.getMfAndroidContentMessageList().isEmpty()) {
			messages.addAll(message.getMfAndroidContentMessageList());
		}
		if (messages.isEmpty()) {
			return null;
		}
		JsonParser parser = new JsonParser();
		// groupingValue carries over between rows and tables, so a row without a grouping field
		// joins the group of the last row that had one. Rows seen before any grouping go under the
		// empty key and are left out below.
		String groupingValue = "";
		List<TableItem> result = new ArrayList<TableItem>();
		for (MqttMessage msg : messages) {
			Table table = msg.getTable();
			if (table != null) {
				// Title
				String title = table.getTitle();
				if (!StringUtil.isEmpty(title)) {
					ConstantColumn pair = new ConstantColumn(title);
					pair.setVisible(true);
					result.add(pair);
				}

				// Columns
				if (columns != null) {
					NullTableModel model = new NullTableModel();
					model.setColumns(columns);
					result.add(model);
				}

				List<String> data = table.getData();
				if (data != null && !data.isEmpty()) {
					// LinkedHashMap keeps groups in first-seen order, even when their rows are
					// interleaved: rows A, B, A yield group A with rows 1 and 3, then group B.
					Map<String, List<JsonElement>> groupMap = new LinkedHashMap<String, List<JsonElement>>();
					for (String json : data) {
						// Each data string must be a JSON object, because Gson's getAsJsonObject
						// throws for any other element.
						JsonElement element = parser.parse(json);
						JsonObject object = element.getAsJsonObject();
						if (object.has("grouping")) {
							groupingValue = object.get("grouping").getAsString();
						}
						if (!StringUtil.isEmpty(groupingValue)
								&& !groupMap.containsKey(groupingValue)) {
							groupMap.put(groupingValue, new ArrayList<JsonElement>());
						}
						List<JsonElement> elementList = groupMap.get(groupingValue);
						if (elementList == null) {
							elementList = new ArrayList<JsonElement>();
							groupMap.put(groupingValue, elementList);
						}
						if (element.isJsonObject()) {
							elementList.add(element);
						}
					}
					data.clear();
					if (!groupMap.isEmpty()) {
						Set<Map.Entry<String, List<JsonElement>>> set = groupMap.entrySet();
						for (Map.Entry<String, List<JsonElement>> entry : set) {
							groupingValue = entry.getKey();
							List<JsonElement> elementList = entry.getValue();
							if (elementList != null && !elementList.isEmpty()
									&& !StringUtil.isEmpty(groupingValue)) {

								FixedValueSource groupSep = new FixedValueSource(groupingValue);// 添加分组标题行
								result.add(groupSep);
								int index = 0;
								for (JsonElement jsonElement : elementList) {
									if (jsonElement.isJsonObject()) {
										JsonRow row = new JsonRow(jsonElement.getAsJsonObject());
										// Only the last row of each group is marked dirty; in a
										// group of three rows, that is index 2.
										if (index == elementList.size() - 1) {
											row.markDirty();
										}
										result.add(row);
									}
									index++;
								}
							}
						}
						groupMap.clear();
					}
				} else {
					// A table with no data rows gets a hidden no-data item in place of rows.
					String tip = context.getString(R.string.no_field_work);
					ConstantColumn pair = new ConstantColumn(tip);
					pair.setVisible(false);
					result.add(pair);
				}
			}
		}
		return result;
	}

	/**
	 * Each start drops the earlier sender and rows, so the next sendRequest builds a new
	 * MessageSender and onStatus starts a new row list.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (loader != null) {
			loader.destroy();
			loader = null;
		}
		clearRows();
	}

	/**
	 * Needs bindTable to have run first, because tableBuilder and adapter6 are set there. With
	 * showAll, the footer shows the all-shown text and ignores taps, and pulling is disabled.
	 */
	protected final void refreshTable(boolean showAll) {
		table.refreshComplete();

		tableBuilder.setRows(getRowsData());

		adapter6.setItems(getRowsData());
		adapter6.notifyDataSetChanged();

		if (showAll) {
			footerText.setText(getHost().getContext().getString(R.string.has_show_all_content));
			footerText.setOnClickListener(null);
			table.setMode(Mode.DISABLED);
		}
	}

	/**
	 * Builds the grid with TableBuilder2 from the title, columns and rows; row lines follow row
	 * clickability and borders follow grouping clickability. The header, totals and summary parts
	 * are attached only when the builder returns them, and the built view becomes adapter6.
	 */
	@Override
	protected final void bindTable() {
		MultiTableView tableView = table;
		ViewGroup container = this.container;
		WidgetNode property = getProperty();

		// Build the table
		tableBuilder = new TableBuilder2(tableView.getContext());
		String title = getTitle();
		tableBuilder.setTitle(title);
		tableBuilder.setColumns(getColumns());
		tableBuilder.setShowSummary(true);
		tableBuilder.setRows(getRowsData());
		tableBuilder.setShowLines(isRowClickable());
		tableBuilder.setShowBorders(isGroupingClickable());
		if (WidgetHelper.isTrueProperty(property, "showSumRows")) {
			tableBuilder.enableHeader();
		}
		TableParts clientUI = tableBuilder.buildGridTable();

		// Set layout
		ShapedLayout header = clientUI.getHeader();
		if (header != null) {
			tableView.addHeader(header);
		}

		ShapedLayout footer = clientUI.getFooter();
		if (footer != null) {
			tableView.addTotalsHeader(footer);
		}

		ShapedLayout summary = clientUI.getSummary();
		if (summary != null) {
			tableView.addFooter(summary);
		}

		adapter6 = (MultiTableAdapter) clientUI.getView();
		adapter6.setShowArrow(isRowClickable());

		tableView.disablePadding();

		tableView.setAdapter(adapter6);

		WidgetHelper.addFooterPadding(tableView.getListView());
	}

	/**
	 * Clicks on null, TitleItem or SimpleTableRow items are ignored; all other items go to the
	 * base click behavior.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TableItem item = (TableItem) parent.getItemAtPosition(position);
		if (item != null && !(item instanceof TitleItem) && !((Object) item instanceof SimpleTableRow)) {
			super.onItemClick(parent, view, position, id);
		}
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.widget_multi_table_view;
	}
}
