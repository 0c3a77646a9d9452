/*
 * Shows one contact's attendance rows in a list, lets the user set each row's status from options
 * configured in the widget property, and writes the rows into the outgoing message. loadView
 * parses the options, reads the contact from the host arguments, inflates the list and starts
 * loader 20013. Rows arrive either from MessageListLoader through onLoadFinished or from a saved
 * message in onPrepare, and the first arrival builds the adapter and the empty view. Tapping a row
 * opens an options dialog, and onDialogItemClick writes the chosen key into that row. submitData
 * turns every row into Inventory JSON. onStart closes the dialog and destroys the loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.MessageListLoader;
import cn.rallatra.mforce.extend.school.grades.RowData;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.Inventory;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.StatusValue;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 统计列表
 */
public class AttendanceListWidget extends Widget
	implements LoaderCallbacks,
		android.widget.AdapterView.OnItemClickListener, DialogItemListener {

	private Dialog dialog;
	/**
	 * Builder of the dialog now shown; onDialogItemClick ignores callbacks whose builder is not
	 * this one.
	 */
	private OptionsDialogBuilder picker;
	private ListView listView;
	private String contactId;
	private String contactName;
	/**
	 * Becomes true only when a picker choice actually changes a row's status, and is what
	 * handleBack returns.
	 */
	private boolean modified;
	/**
	 * Current rows, shared by the adapter, the reload merge, the picker and submitData; it is null
	 * until the first load or restore.
	 */
	private ArrayList<RowData> items;
	/**
	 * Record id of the last tapped row, used to find that row when the picker choice comes back.
	 */
	private String selectedId;
	private AttendanceRowAdapter adapter;
	private MessageListLoader itemsLoader;
	/**
	 * Ordered options from the "statusValue" property; a picker index is an index into this list.
	 */
	private ArrayList<StatusValue> statusOptions;
	/**
	 * Option by key, filled only when statusOptions is non-empty and used by submitData to look up
	 * an option's display value.
	 */
	private HashMap<String, StatusValue> statusMap;
	private View emptyView;

	public AttendanceListWidget() {
	}
	
	@Override
	protected final boolean handleBack() {
		return modified;
	}
	
	/**
	 * Does nothing until addEmptyView has created the view; a count of zero shows it and anything
	 * above zero hides it.
	 */
	private void updateEmptyView(int count) {
		if (this.emptyView != null) {
			if (count > 0) {
				this.emptyView.setVisibility(View.GONE);
			}
			else {
				this.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
		// Setup runs only on the first inflate; a recycled view is returned unchanged.
		if (convertView == null) {
			WidgetNode property = this.getProperty();
			if (property.hasKey("statusValue")) {
				String json = property.getString("statusValue");
				Type type = new StatusOptionListType(AttendanceListWidget.this).getType();
				statusOptions = GsonHolder.getGsonExcludeStatic().fromJson(json, type);
			}
			// With no options parsed, statusMap stays null and onItemClick ignores every tap.
			if (statusOptions != null && !statusOptions.isEmpty()) {
				statusMap = new HashMap<String, StatusValue>();
				Iterator<StatusValue> c = statusOptions.iterator();
				while (c.hasNext()) {
					StatusValue value = c.next();
					statusMap.put(value.getKey(), value);
				}
			}
			
			WidgetEnvironment environment = this.getHost();
			Bundle bundle = environment.getArguments();
			// onCreateLoader returns no loader while this id is empty.
			contactId = bundle.getString("contact_id");
			contactName = bundle.getString("contact_name");
		
			convertView = inflater.inflate(R.layout.widget_list, container, false);
			listView = (ListView)convertView.findViewById(R.id.widget_list);
			listView.setOnItemClickListener(this);
			
			// The same id 20013 is used by onCreateLoader, onPrepare and onStart.
			final int loaderId = 20013;
			WidgetHelper.initLoader(environment, loaderId, this);
		}
		return convertView;
	}

	@Override
	public Loader<ArrayList<RowData>> onCreateLoader(int loaderId, Bundle arguments) {
		Loader<ArrayList<RowData>> loader = null;
		switch (loaderId) {
		case 20013: { 
			if (!StringUtil.isEmpty(contactId)) {
				WidgetEnvironment environment = this.getHost();
				
				// One loader instance is reused: the first call creates it, and later calls mark
				// its content changed so it loads again.
				if (itemsLoader == null) {
					itemsLoader = new MessageListLoader(environment.getContext(), contactId, UserInfo.getInstance()
							.getUserId());
				} else {
					itemsLoader.onContentChanged();
				}
				loader = itemsLoader;
			}
			break;
		}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object object) {
		ArrayList<RowData> newItems = (ArrayList<RowData>) object;
		
		// An empty or null result clears the old rows, so the merge below is skipped and the list
		// empties.
		if ((newItems == null || newItems.isEmpty()) && items != null) {
			items.clear();
		}
		
		// Keeps local edits across reloads: a loaded row whose recordId matches an existing row
		// takes that row's status. Example: existing row A is "2", loaded row A is "1", so row A
		// shows "2".
		if (items != null && !items.isEmpty()) {
			for (RowData newItem : newItems) {
				String selectedId = newItem.recordId;
				String selectedName = newItem.status;
				
				for (RowData item : items) {
					if (StringUtil.equalsNonNull(item.recordId, selectedId)) {
						if (!StringUtil.isEqual(selectedName, item.status)) {
							newItem.status = item.status;
						}
						break;
					}
				}
			}
		}
		
		items = newItems;
		// First data creates the empty view and the adapter; listView must already exist, so
		// loadView has to run first.
		if (adapter == null) {
			addEmptyView();
			adapter = new AttendanceRowAdapter(this, this.getHost().getContext(), statusOptions);
			adapter.setItems(items);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
		updateEmptyView(adapter == null ? 0 : adapter.getCount());
	}

	private void addEmptyView() {
		// The empty view is placed in the window's RelativeLayout found from the list's root view.
		RelativeLayout rootLayout = (RelativeLayout) this.listView.getRootView().findViewById(R.id.widget_window);
		
		// Inflating with rootLayout as parent but not attached gives the view RelativeLayout
		// params, which the cast below relies on.
		this.emptyView = this.getHost().getInflater().inflate(R.layout.empty_item, rootLayout, false);
		TextView emptyTextView = (TextView) this.emptyView.findViewById(R.id.empty_text);
		if (emptyTextView != null) {
			emptyTextView.setVisibility(View.VISIBLE);
			emptyTextView.setText(R.string.widget_attendance_no_data);
		}
		
		View emptyView = this.emptyView;
		ViewGroup.LayoutParams paddingLayoutParams = emptyView.getLayoutParams();
		android.widget.RelativeLayout.LayoutParams emptyViewParams = (RelativeLayout.LayoutParams) paddingLayoutParams;
		if (emptyViewParams == null) {
			emptyViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		else {
			emptyViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			emptyViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		// Aligned to the top and bottom of widget_children, so it covers the list area only.
		emptyViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.widget_children);
		emptyViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.widget_children);
		rootLayout.addView(emptyView, emptyViewParams);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The do-while(false) lets each check leave early with break.
		do {
			if (this.statusOptions == null || this.statusOptions.isEmpty())
				break;

			// Taps on list header rows have negative data positions and are ignored.
			if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0)
				break;

			RowData selectedItem = (RowData) parent.getItemAtPosition(position);
			if (selectedItem == null)
				break;

			int count = this.statusOptions.size();
			// Titles are built in option order, so the dialog index the picker returns matches
			// statusOptions.
			String[] targetTypeTitles = new String[count];
			for (int i = 0; i < count; ++i) {
				StatusValue option = this.statusOptions.get(i);
				targetTypeTitles[i] = option.getValue();
			}

			// The row's productName is passed as the entry to preselect.
			this.showStatusPicker(targetTypeTitles, selectedItem.productName);
			this.selectedId = selectedItem.recordId;
		} while (false);
	}
	
	private synchronized void showStatusPicker(final String[] targetTypeTitles, final String selectedItem) {
		WidgetEnvironment environment = this.getHost();
		boolean showNegative = true;
		OptionsDialogBuilder builder = WidgetHelper.createOptionsDialog(environment, this, showNegative);
		// When no builder is created nothing is shown, and picker keeps its old value.
		if (builder != null) {
			this.picker = builder;
			builder.addItems(targetTypeTitles);
			String selected = selectedItem == null ? "" : selectedItem;
			builder.setSelectedItem(selected);
			DialogHelper.update(builder);
			this.dialog = builder.getDialog();
			this.dialog.setCanceledOnTouchOutside(true);
			if (!this.dialog.isShowing())
				this.dialog.show();
		}	
	}

	@Override
	public final boolean onDialogItemClick(OptionsDialogBuilder dialog, int index) {
		do {
			// Only answers the dialog built by the last showStatusPicker call.
			if (dialog != this.picker)
				break;

			StatusValue status = null;
			if (this.statusOptions != null && !this.statusOptions.isEmpty()) {
				// No row has been tapped yet, so there is nothing to update.
				if (StringUtil.isEmpty(this.selectedId))
					break;

				status = this.statusOptions.get(index);
				if (status == null || StringUtil.isEmpty(status.getKey()))
					break;

				// Updates the first row with the tapped record id and refreshes the list, but only
				// when the key differs, so re-picking the same status leaves modified unchanged.
				Iterator<RowData> c = this.items.iterator();
				while (c.hasNext()) {
					RowData item = c.next();
					if (StringUtil.equalsNonNull(item.recordId, this.selectedId)) {
						if (!StringUtil.isEqual(item.status, status.getKey())) {
							item.status = status.getKey();
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
							this.modified = true;
							break;
						}
					}
				}

			}
		} while (false);
		return false;
	}

	@Override
	protected final boolean submitData(WidgetState state, boolean showHint) {
		WidgetEnvironment environment = this.getHost();
		MqttMessage content;
		// No rows means nothing to send: the optional hint is shown and the submit fails.
		if (this.items == null || this.items.isEmpty()) {
			if (showHint)
				WidgetHelper.showMessageRes(environment, R.string.widget_attendance_no_data);
			return false;
		}
		
		Gson gson = GsonHolder.getGsonExcludeStatic();
		
		ArrayList<String> resultDataList = new ArrayList<String>();
		for (RowData rowData : this.items) {
			Inventory inventory = new Inventory();
			String productId = rowData.recordId;
			inventory.setProductId(productId);
			inventory.setProductName(rowData.productName);
			
			String status = rowData.status;
			inventory.setStatus(status);
			// The option's display value goes into data. Example: status "1" with option {"1",
			// "Present"} gives data "Present"; a key not in the map leaves data unset.
			if (statusMap != null && statusMap.containsKey(status)) {
				StatusValue statusValue = statusMap.get(status);
				if (statusValue != null) {
					inventory.setData(statusValue.getValue());
				}
			}
			
			String data = gson.toJson(inventory, Inventory.class);
			resultDataList.add(data);
		}
		if (resultDataList.isEmpty())
			return false;

		// The prepared message carries this app and message id, the contact as grouping, and one
		// JSON string per row in its Table.
		content = state.getMessageContent();
		NetworkUtils2.prepare(content);
		content.setAppId(environment.getAppId());
		content.setId(environment.getMsgId());
		content.setGrouping(contactId);
		Table table = new Table();
		table.setData(resultDataList);
		content.setTable(table);
		return true;
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		super.onPrepare(state);
		
		final int loaderId = 20013;
		WidgetEnvironment env = getHost();
		
		// A saved message with a table of row JSON is restored; when any part is missing, only the
		// loader is started.
		MqttMessage contentList = state.getMessageContent();
		if (contentList == null) {
			WidgetHelper.initLoader(env, loaderId, this);
			return;
		}
		
		Table table = contentList.getTable();
		if (table == null) {
			WidgetHelper.initLoader(env, loaderId, this);
			return;
		}
		List<String> resultDataList = table.getData();
		if (resultDataList == null || resultDataList.isEmpty()) {
			WidgetHelper.initLoader(env, loaderId, this);
			return;
		}

		// The saved grouping becomes the contact for the loader, the same value submitData writes.
		contactId = contentList.getGrouping();
		
		// The loader starts before the rows are restored; when it finishes, the merge in
		// onLoadFinished keeps the restored statuses for matching record ids.
		WidgetHelper.initLoader(getHost(), loaderId, this);
		ArrayList<RowData> itemList = new ArrayList<RowData>();
		for (String rowJson : resultDataList) {
			// Blank or unparseable row strings are skipped, and if none are left only the loader
			// runs.
			if (StringUtil.isEmpty(rowJson))
				continue;

			Inventory item = Inventory.fromJson(rowJson);
			if (item == null)
				continue;

			RowData newItem = new RowData();
			newItem.recordId = item.getProductId();
			newItem.productName = item.getProductName();
			newItem.status = item.getStatus();
			String data = item.getData();
			newItem.data = data;
			itemList.add(newItem);
		}
		
		if (itemList.isEmpty()) {
			WidgetHelper.initLoader(env, loaderId, this);
			return;
		}
		
		items = itemList;
		if (adapter == null) {
			addEmptyView();
			adapter = new AttendanceRowAdapter(this, getHost().getContext(), statusOptions);
			adapter.setItems(items);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
		updateEmptyView(adapter == null ? 0 : adapter.getCount());
	}

	@Override
	protected final boolean isModal() {
		return true;
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		
		// Clears any open picker and dialog, then destroys loader 20013.
		DialogHelper.release(this.picker);
		this.picker = null;
		
		if (this.dialog != null) {
			if (this.dialog.isShowing())
				this.dialog.dismiss();
			this.dialog = null;
		}
		
		final int loaderId = 20013;
		WidgetHelper.destroyLoader(getHost(), loaderId);
	}
}
