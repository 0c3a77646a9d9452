/*
 * Table widget that loads the current user's inventory rows for this app and message and turns
 * them into table items. With grouping shown, rows are bucketed by group rule and each bucket is
 * preceded by a FixedValueSource header; otherwise each row becomes a BillRow in query order.
 * getHasInputKey picks the label.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.BillRow;
import cn.rallatra.mforce.extend.school.grades.BillTableBuilder;
import cn.rallatra.mforce.logic.FixedValueSource;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupedListWidget extends ContactListBase {

	@Override
	protected final String getHasInputKey() {
		WidgetEnvironment cxt = getHost();
		MqttMessage appInfo = cxt.getAppInfo();
		String hk = null;
		if (appInfo != null) {
			Context c = cxt.getContext();
			String userId = UserInfo.getInstance().getUserId();
			int role = UserManager.getUserRole();
			// The label is the first non-empty value among the app info's extension (skipped for
			// role 13) and the app info's title. When there is no app info or both are empty, the
			// property title is used.
			if (13 != role) {
				hk = appInfo.getExtension();
				if (!StringUtil.isEmpty(hk)) {
					return hk;
				}
			}

			hk = appInfo.getTitle();
			if (!StringUtil.isEmpty(hk)) {
				return hk;
			}
		}

		hk = WidgetHelper.getTitle(getProperty());
		return hk;
	}

	@Override
	protected final List<TableItem> loadRows() {
		WidgetEnvironment cxt = getHost();
		BillTableBuilder table = getTableHelper();
		Context c = cxt.getContext();

		String appId = cxt.getAppId();
		String msgId = cxt.getMsgId();
		String userId = UserInfo.getInstance().getUserId();
		boolean flatten = isShowGrouping();
		// flatten is the inverse of isShowGrouping.
		flatten = !flatten;
		ArrayList<Inventory> rows = Inventory.findByMsgId(c, appId, msgId, userId);
		List<TableItem> items = null;

		if (rows != null && !rows.isEmpty()) {
			if (flatten) {
				items = new ArrayList<TableItem>();
				for (Inventory row : rows) {
					items.add(new BillRow(table, c, row));
				}

				rows.clear();
			} else {
				LinkedHashMap<String, ArrayList<Inventory>> groups = new LinkedHashMap<String, ArrayList<Inventory>>();

				for (Inventory row : rows) {
					String g = row.getGroupRule();
					// Groups keep the order in which their rule first appears. For example, rules
					// A, B, A give header A with its two rows, then header B with one row. A null
					// rule is a valid key as well.
					if (!groups.containsKey(g)) {
						groups.put(g, new ArrayList<Inventory>());
					}

					ArrayList<Inventory> l = groups.get(g);
					if (l == null) {
						l = new ArrayList<Inventory>();
						groups.put(g, l);
					}

					l.add(row);
				}

				rows.clear();

				if (!groups.isEmpty()) {
					items = new ArrayList<TableItem>();

					for (Map.Entry<String, ArrayList<Inventory>> group : groups.entrySet()) {
						String g = group.getKey();
						ArrayList<Inventory> l = group.getValue();
						items.add(new FixedValueSource(g));
						
						for (Inventory row : l) {
							items.add(new BillRow(table, c, row));
						}
					}

					groups.clear();
				}
			}
		}

		// Null, rather than an empty list, is returned when the query finds no rows.
		return items;
	}
}
