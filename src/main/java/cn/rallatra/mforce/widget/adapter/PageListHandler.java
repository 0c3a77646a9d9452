/*
 * Runs PageListWidget's UI work on this handler's thread, chosen by message code: 1 forwards code
 * 1001 to the widget host, 4 carries a loaded item list into the adapter, and 5 marks the data
 * changed and reloads everything through the loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.ui.adapter.FootItem;

import java.util.ArrayList;

final class PageListHandler extends Handler {

    final PageListWidget owner;

    PageListHandler(PageListWidget owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                owner.getHost().sendMessage(owner, 1001);
                break;
            case 4:
                ArrayList<FootItem> items = (ArrayList<FootItem>) message.obj;
                // A null or empty page, or auto-load being on, queues message 1 unless a search is
                // active; e.g. an empty result while not searching triggers it.
                if ((items == null || items.isEmpty() || owner.isAutoLoadEnabled()) && !owner.searching) {
                    owner.handler.sendEmptyMessage(1);
                }
                // updateFooterState returns the current adapter; when it is null, loadFirstPage
                // creates and installs one before the items are set.
                PageListAdapter adapter = owner.updateFooterState();
                if (adapter == null) {
                    adapter = owner.loadFirstPage();
                }
                adapter = owner.updateFooterState();
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5:
                owner.dataChanged = true;
                owner.loader.loadAll();
                break;
        }
    }
}
