package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

/**
 * Information table of the host's message: the message's inventory rows for the signed-in user,
 * grouped by item. The table is bound when its view is first inflated. Subclasses decide on row
 * clicks (shouldDecideBehavior) and add per-row options (onRowBound).
 */
public class InformationTableWidget extends BaseTable {

    @Override
    protected View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = super.loadView(rootView, inflater, container);
            bindTable();
        }
        return rootView;
    }

    @Override
    protected List<TableItem> getRows() {
        WidgetEnvironment env = getHost();
        return TableBuilder.loadGroupedItems(env.getContext(), UserInfo.getInstance().getUserId(),
                env.getMsgId(), env.getAppId(), null);
    }
}
