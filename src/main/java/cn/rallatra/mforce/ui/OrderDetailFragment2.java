/*
 * Shows a stored order as a read-only product table: no finish button, no history header, and an
 * amount column that cannot be edited. loadItems fetches the Inventory rows for this app id,
 * message id and current user. It groups them by group rule in the order each rule first appears,
 * and emits a FixedValueSource title row for each group followed by one ProductRowValues row per
 * item. The superclass calls loadItems from onActivityCreated, so the ids read in onCreate are
 * already set.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;

import cn.rallatra.mforce.logic.FixedValueSource;
import cn.rallatra.mforce.logic.ProductRowValues;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 订单详情
 * 
 */
public final class OrderDetailFragment2 extends ProductTableFragment {

    private String appId2;

    private String msgId;

    /**
     * @param appId
     *            应用ID
     * @param msgId
     *            数据ID
     * @return OrderDetailFragment2
     */
    public static OrderDetailFragment2 newInstance(String appId, String msgId) {
	Bundle args = new Bundle();
	args.putString("appId", appId);
	args.putString("msgId", msgId);
	OrderDetailFragment2 fragment = new OrderDetailFragment2();
	fragment.setArguments(args);
	return fragment;
    }

    @Override
    protected final String getTitle() {
	return getString(R.string.order_details_title);
    }

    /**
     * 详情页没有右按钮
     */
    @Override
    protected final boolean showFinishButton() {
	return false;
    }

    @Override
    protected final Boolean isHistoryEnabled() {
	return false;
    }

    @Override
    protected final boolean isAmountEditable() {
	return false;
    }

    /**
     * 订单详情从数据库取得数据
     */
    @Override
    protected final void loadItems() {
	ArrayList<Inventory> rows = Inventory.findByMsgId(getActivity(),
		this.appId2, this.msgId, UserInfo.getInstance().getUserId());
	ArrayList<TableItem> items = null;
	// When no rows come back, items stays null and setItems receives null.
	if ((rows != null) && (!rows.isEmpty())) {
	    // 将订单按照分组规则分组
	    items = new ArrayList<TableItem>();
	    // LinkedHashMap keeps groups in first-seen order. Example: rules A, B, A produce group A
	    // with the first and third rows, then group B.
	    Map<String, ArrayList<Inventory>> groups = new LinkedHashMap<String, ArrayList<Inventory>>();
	    for (Inventory voucher : rows) {
		String rule = voucher.getGroupRule();
		if (!groups.containsKey(rule)) {
		    groups.put(rule, new ArrayList<Inventory>());
		}
		ArrayList<Inventory> group = groups.get(rule);
		if (group == null) {
		    group = new ArrayList<Inventory>();
		    groups.put(rule, group);
		}
		group.add(voucher);
	    }
	    // The source rows are cleared once they are copied into groups; the table gets only the
	    // wrapper rows.
	    rows.clear();
	    if (!groups.isEmpty()) {
		String ordersSummary;
		ArrayList<Inventory> orders;
		// 遍历分组,每组先加入分组标题行,再加入该组的订单行
		for (Map.Entry<String, ArrayList<Inventory>> entry : groups
			.entrySet()) {
		    ordersSummary = entry.getKey();
		    orders = entry.getValue();
		    items.add(new FixedValueSource(ordersSummary));
		    for (Inventory o : orders) {
			items.add(new ProductRowValues(o));
		    }
		}
		groups.clear();
	    }
	}
	setItems(items);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// These keys match the ones written by newInstance.
	Bundle args = getArguments();
	this.appId2 = args.getString("appId");
	this.msgId = args.getString("msgId");
    }
}
