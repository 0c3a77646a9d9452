/*
 * Table widget whose rows come from TableBuilder.loadGroupedItems for the host's app and message
 * ids and the current user. The table is bound once, right after the view is first inflated, and
 * later calls reuse the existing root.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

public class UserListWidget extends BaseTable {

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = super.loadView(rootView, inflater, container);
            bindTable();
        }
        return rootView;
    }

    @Override
    protected final List<TableItem> getRows() {
        WidgetEnvironment env = getHost();
        return TableBuilder.loadGroupedItems(env.getContext(), env.getAppId(), env.getMsgId(),
                UserInfo.getInstance().getUserId(), null);
    }
}
