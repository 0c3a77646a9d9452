/*
 * Shows rows grouped by message in a table and, when the table is not editable, reloads them each
 * time the message list content changes. loadView registers a ChangeObserver on the message's list
 * URI, and the observer's onChange calls reloadRows. onStart unregisters that observer before the
 * base class start runs. Row clicks reach the base class only when the table is not editable, and
 * each bound row puts its unit in the bundle as the table title.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ItemBase;
import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

public class ObservedListAdapter extends TableWidgetBase {
    /**
     * 数据变化观察者
     */
    private ContentObserver contentObserver;

    @Override
    protected final String getHasInputKey() {
        return "-2";
    }

    @Override
    protected final View loadView(View v, LayoutInflater inflater,
            ViewGroup container) {
        if (null == v) {
            v = super.loadView(v, inflater, container);
            // 注册监听器
            if (!isEditable()) {
                WidgetEnvironment we = getHost();
                // new Handler() binds to the looper of the thread running loadView, so onChange
                // runs on that thread.
                contentObserver = new ChangeObserver(this, new Handler());
                WidgetHelper.registerObserver(we, AppMsgManager.getListUri(we
                        .getAppId(), we.getMsgId()), false, contentObserver);
            }
        }
        return v;
    }

    @Override
    protected final void onRowBound(TableItem item, Bundle bundle) {
        super.onRowBound(item, bundle);
        // The cast expects every row to be a ItemBase, which loadGroupedItems in getRows
        // supplies.
        bundle.putString("table_title", ((ItemBase) item).getUnit());
    }

    @Override
    protected final void onStart() {
        // 处理这个view已经被删除了，但是监听还在的情况
        if (null != contentObserver) {
            WidgetHelper.unregisterObserver(getHost(), contentObserver);
            contentObserver = null;
        }
        super.onStart();
    }

    @Override
    protected final List<TableItem> getRows() {
        WidgetEnvironment we = getHost();
        String appId = we.getAppId();
        String msgId = we.getMsgId();
        // Passes no row type, so rows are not filtered by type the way ItemTableAdapter filters by
        // rowType.
        return TableBuilder.loadGroupedItems(we.getContext(), appId, msgId,
                UserInfo.getInstance().getUserId(), null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Clicks on an editable table are ignored.
        if (!isEditable()) {
            super.onItemClick(parent, view, position, id);
        }
    }

}
