/*
 * Lists the current user's past client orders and returns the chosen one's message id to the
 * caller. onViewCreated reads the rows from a query into ShortRecord items and puts them into a
 * single-section grouped list. The click listener then passes the selected record's id back
 * through finishWithResult.
 */
package cn.rallatra.mforce.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.ShortRecord;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.itemgrouplist.GroupSection;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupWrapper;
import cn.rallatra.mforce.widget.common.itemgrouplist.MFItemGroupListView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class OrderHistoryFragment extends DualPanelFragment implements View.OnClickListener {

	private MFItemGroupListView itemList;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_btn:
				getActivity().onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_history, container, false);
		UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
		UiUtils.setTextViewRes(view, R.string.order_history_title);
		itemList = (MFItemGroupListView) view.findViewById(R.id.widget_item_group_list);
		return view;
	}

	@Override
	public void onDestroy() {
		// Clears the list's sections when the fragment is destroyed.
		super.onDestroy();
		if (itemList != null) {
			itemList.clear();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(getActivity());
		// Columns are read by position: 0 is the code, 1 the message id (stored in name), 2 the
		// time in milliseconds (stored in unit) and 3 the remark.
		final Cursor cursor = Inventory.queryMemberJoin(getActivity(), UserInfo.getInstance().getUserId(), "client");
		ArrayList<ShortRecord> items = null;
		// An empty or null cursor leaves items null, which is passed on to the adapter as is.
		if (cursor != null && cursor.getCount() > 0) {
			items = new ArrayList<ShortRecord>();
			while (cursor.moveToNext()) {
				final ShortRecord item = new ShortRecord();
				items.add(item);
				item.code = cursor.getString(0);
				item.name = cursor.getString(1);
				item.unit = cursor.getString(2);
				item.remark = cursor.getString(3);
			}
		}
		BaseDao.closeCursor(cursor);
		orderHistoryAdapter.setItems(items);

		// The whole history forms one section with no grouping.
		final ItemGroupWrapper getWrap = new ItemGroupWrapper();
		getWrap.setSection(orderHistoryAdapter);

		ArrayList<GroupSection> getItems = new ArrayList<GroupSection>();
		getItems.add(getWrap);
		itemList.setSections(getItems);
		itemList.setOnItemClickListener(new OrderHistoryItemClickListener(this));
	}
}
