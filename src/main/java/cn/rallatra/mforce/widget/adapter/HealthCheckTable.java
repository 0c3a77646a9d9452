/*
 * Contact inventory table that builds its heading from the contact_name argument and groups its
 * rows under header rows by their group rule. loadRows runs the same inventory query as
 * ContactListBase and buckets the rows by getGroupRule in first-seen order. It then emits, for
 * each group, a FixedValueSource header followed by that group's BillRows.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.BillRow;
import cn.rallatra.mforce.extend.school.grades.BillTableBuilder;
import cn.rallatra.mforce.logic.FixedValueSource;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 指定商品的相关表格
 */

public class HealthCheckTable extends ContactListBase {
    @Override
    protected final String getHasInputKey() {
        //活动、表单组件环境
        WidgetEnvironment h = getHost();
        // 保存当前组件需要用到的参数
        Bundle bundle = h.getArguments();
        // Title rule: with both a name and a property title, widget_health_check_title is filled
        // with the name and then the title. With only a name, the name alone is used. Otherwise
        // the property title is returned, which may be null.
        String objName = bundle.getString("contact_name");
        String title = WidgetHelper.getTitle(getProperty());
        if (!StringUtil.isEmpty(objName)) {
            if (!StringUtil.isEmpty(title)) {
                title = h.getContext().getString(R.string.widget_health_check_title,
                        objName, title);
            } else {
                title = objName;
            }
        }
        return title;
    }

    @Override
    protected final List<TableItem> loadRows() {
        WidgetEnvironment h = getHost();
        BillTableBuilder helper = getTableHelper();
        Context context = h.getContext();
        String appId = h.getAppId();
        String msgId = h.getMsgId();
        String userId = UserInfo.getInstance().getUserId();
        String category = getContactId();
        //根据消息查询，对应的产品列表
        ArrayList<Inventory> rows = Inventory.findByMsgIdAndProduct(context, appId, msgId,
                userId, category);
        List<TableItem> items = null;
        if (rows != null && !rows.isEmpty()) {
            //给表格项分类
            LinkedHashMap<String, ArrayList<Inventory>> map = new LinkedHashMap<String, ArrayList<Inventory>>();
            String key;
            for (Inventory row : rows) {
                //获取检查分类
                key = row.getGroupRule();
                // A null group rule is a valid LinkedHashMap key, so such rows form a group of
                // their own.
                if (!map.containsKey(key)) {
                    map.put(key, new ArrayList<Inventory>());
                }
                ArrayList<Inventory> temp = map.get(key);
                if (temp == null) {
                    temp = new ArrayList<Inventory>();
                    map.put(key, temp);
                }
                temp.add(row);
            }
            // The query result is emptied once every row has been copied into a group.
            rows.clear();
            if (!map.isEmpty()) {
                items = new ArrayList<TableItem>();
                for (Map.Entry<String, ArrayList<Inventory>> entry : map.entrySet()) {
                    key = entry.getKey();
                    ArrayList<Inventory> value = entry.getValue();
                    // Each group starts with a header row built from its rule, even when the rule
                    // is null.
                    items.add(new FixedValueSource(key));
                    for (Inventory row : value) {
                        items.add(new BillRow(helper, context, row));
                    }
                }
                map.clear();
            }
        }
        return items;
    }
}
