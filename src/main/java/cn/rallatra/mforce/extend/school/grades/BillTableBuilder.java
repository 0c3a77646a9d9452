/*
 * Turns the Inventory records of one message into table rows. Records are grouped by their group
 * rule in first-seen order, and each group becomes a FixedValueSource header followed by one
 * ProductRow per record.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.Context;

import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.FixedValueSource;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.widget.common.table.TableItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillTableBuilder extends ContextHolder {
	/**
	 * Only stores the context; buildTable is static and needs no instance.
	 */
	public BillTableBuilder(Context context) {
		super(context);
	}

	/**
	 * Returns null when Inventory.findByMsgId gives no records. Example: records with rules A, B,
	 * A produce header A, the first and third records, header B, then the second record.
	 */
	public static List<TableItem> buildTable(Context context, String userId, String appId, String msgId) {
		ArrayList<Inventory> billItems = Inventory.findByMsgId(context, appId, msgId, userId);
        List<TableItem> items = null;
        if (billItems != null && !billItems.isEmpty()) {
        	// LinkedHashMap keeps groups in the order their rule first appears, which fixes the
        	// header order in the output.
        	LinkedHashMap<String, ArrayList<Inventory>> ruleItems = new LinkedHashMap<String, ArrayList<Inventory>>();
        	ArrayList<Inventory> group;
        	String groupRule;
        	//按分组规则分组
        	for (Inventory item : billItems) {
				groupRule = item.getGroupRule();
				if (!ruleItems.containsKey(groupRule)) {
					ruleItems.put(groupRule, new ArrayList<Inventory>());
				}
				group = ruleItems.get(groupRule);
				if (group == null) {
					group = new ArrayList<Inventory>();
					ruleItems.put(groupRule, group);
				}
				group.add(item);
			}
        	//清空列表
        	billItems.clear();
        	if (!ruleItems.isEmpty()) {
        		items = new ArrayList<TableItem>();
        		ArrayList<Inventory> itemGroup;
        		String itemRule;
        		RowData data;
        		Iterator<Map.Entry<String, ArrayList<Inventory>>> iterator = ruleItems.entrySet().iterator();
        		Map.Entry<String, ArrayList<Inventory>> next;
        		//按分组规则遍历所有分组数据 加入列表
        		while (iterator.hasNext()) {
        			next = iterator.next();
        			itemRule = next.getKey();
        			itemGroup = next.getValue();
        			//添加分组规则
        			items.add(new FixedValueSource(itemRule));
        			//添加规则下产品
        			for (Inventory item : itemGroup) {
        				// Copies the fields into a fresh RowData, so ProductRow holds no Inventory
        				// reference; ext becomes detail.
        				data = new RowData();
        				data.recordId = item.getProductId();
        				data.productName = item.getProductName();
        				data.status = item.getStatus();
        				data.detail = item.getExt();
        				data.data = item.getData();
        				items.add(new ProductRow(data));
					}
				}
        		//删除所有分组
        		ruleItems.clear();
			}
        }
        return items;
    }
}
