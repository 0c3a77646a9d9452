/*
 * Widget showing a grouped item list that is filled in one of two ways, chosen by the host's
 * behavior id. For the two stock ids it sends one request and builds a single section from the
 * schedule items in the reply, which arrives in onResult. For any other id it starts a count
 * loader and a LoaderManager loader whose group list arrives in onLoadFinished. Both paths end in
 * applyGroups, and a tap opens a follow-up behavior chosen by the tapped object's type.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgGroupLoader;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.widget.common.itemgrouplist.GroupSection;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupListView;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupWrapper;
import cn.rallatra.mforce.widget.common.itemgrouplist.LabelGroupAdapter;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class ItemGroupListFragment2 extends Widget implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, ResultListener2 {
    /**
     * Set only when loadView inflates a new view.
     */
    private ItemGroupListView itemGroupListView;

    /**
     * Created on the first stock request and reused afterwards; onStart destroys it.
     */
    private MessageSender dataLoader;

    /**
     * Used only on the non-stock path; stopped and cleared in onStart.
     */
    private MessageCountLoaderCallbacks listLoader;

    /**
     * Groups may be null when a stock reply has no items; the list padding is recomputed after
     * each change of sections.
     */
    private void applyGroups(List<GroupSection> groups) {
        itemGroupListView.setSections(groups);
        WidgetHelper.updateListPadding(this, getWidgetRootView());
    }

    /**
     * Storage and stocktaking are told apart only by the host's behavior id; this choice sets the
     * request type and the follow-up behavior.
     */
    private boolean isStockStorage() {
        return "6262626".equals(getHost().getBehaviorId());
    }

    private boolean isStockTaking() {
        return "6262628".equals(getHost().getBehaviorId());
    }

    @Override
    protected final View loadView(View itemView, LayoutInflater inflater, ViewGroup container) {
        // Setup runs once per view: a reused itemView is returned as is, and no new request or
        // loader starts.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.widget_item_group_list, container, false);
            itemGroupListView = (ItemGroupListView) itemView.findViewById(R.id.widget_item_group_list);
            getProperty();
            getHost();
            WidgetHelper.moveChildrenToHeader(itemGroupListView, container);
            WidgetHelper.clearCurrentFocus(itemGroupListView);
            itemGroupListView.setOnItemClickListener(this);
            WidgetEnvironment host = getHost();

            if (isStockStorage() || isStockTaking()) {
                // The request carries one ScheduleItem naming the message id and the stock mode.
                MqttMessage msg = new MqttMessage();
                msg.setAppId(host.getAppId());
                msg.setType("626262_3");
                NetworkUtils2.initMessage(msg);

                ArrayList<ScheduleItem> times = new ArrayList<ScheduleItem>();
                ScheduleItem item = new ScheduleItem();
                item.setMsgId(host.getMsgId());
                // Example: behavior 6262626 gives "stock_storage" and 6262628 gives
                // "stock_stocktaking".
                item.setType(isStockStorage() ? "stock_storage" : "stock_stocktaking");
                times.add(item);
                msg.setTimes(times);
                if (dataLoader == null) {
                    Context context = getHost().getContext();
                    ProgressDialogCallback callback = new ProgressDialogCallback(context);
                    dataLoader = new MessageSender(getHost(), callback, this);
                }
                // The reply comes back through onResult, since this widget is passed as the
                // listener.
                dataLoader.sendAndNotify(msg, false);
            } else {
                // Non-stock path: the count loader starts first, then loader id 20002.
                // onCreateLoader builds that loader, and onStart destroys it by the same id.
                listLoader = new MessageCountLoaderCallbacks(host, this);
                listLoader.startLoading();

                WidgetHelper.initLoader(getHost(), 20002, this);
            }
        }
        return itemView;
    }

    @Override
    public final void onResult(MessageSender holder, String message, String rawData) {
        // Replies are ignored unless the host is still one of the two stock behaviors.
        if (isStockStorage() || isStockTaking()) {
            MqttMessage msg = MqttMessage.parse(rawData);

            // An unparsable reply leaves the list unchanged; a parsed reply with no schedule items
            // passes null to applyGroups.
            if (msg != null) {
                Context context = getHost().getContext();

                List<ScheduleItem> items = msg.getTimes();
                ArrayList<GroupSection> groups = null;
                if (items != null && !items.isEmpty()) {
                    // All schedule items go into one section.
                    ItemGroupWrapper group = new ItemGroupWrapper();
                    LabelGroupAdapter sectionAdapter = new LabelGroupAdapter(context);
                    sectionAdapter.setItems(items);
                    group.setSection(sectionAdapter);
                    groups = new ArrayList<GroupSection>();
                    groups.add(group);
                }
                applyGroups(groups);
            }
        }
    }

    @Override
    protected final void onStart() {

        // Releases the sender, empties the list and stops both loaders, so nothing from the
        // previous load keeps feeding the list.
        if (dataLoader != null) {
            dataLoader.destroy();
            dataLoader = null;
        }
        super.onStart();
        if (itemGroupListView != null) {
            itemGroupListView.clear();
        }
        if (listLoader != null) {
            listLoader.stopLoading();
            listLoader = null;
        }
        // Same id 20002 that loadView passes to initLoader.
        WidgetHelper.destroyLoader(getHost(), 20002);
    }

    @Override
    public Loader<List<GroupSection>> onCreateLoader(int id, Bundle args) {
        WidgetEnvironment host = getHost();
        // Loads groups for the host's app and message id, as seen by the current user.
        Loader<List<GroupSection>> loader = new AppMsgGroupLoader(host.getContext(),
                host.getAppId(), host.getMsgId(), UserInfo.getInstance().getUserId());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: the loader made in onCreateLoader yields a List of GroupSection.
        applyGroups((List<GroupSection>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are AppMsg rows from the loader path or ScheduleItem rows from the stock path;
        // other objects are ignored.
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof AppMsg) {
            AppMsg appMsg = (AppMsg) obj;
            String behaviorId = appMsg.getBehaviorId();
            // Rows without a behavior id cannot be opened.
            if (StringUtil.isEmpty(behaviorId)) {
                return;
            }

            String msgId = appMsg.getMsgId();
            WidgetEnvironment host = getHost();
            Bundle data = new Bundle();
            // The summary is passed on as the title of the opened behavior.
            data.putString("table_title", appMsg.getSummary());
            WidgetHelper.openBehavior(host, host.getAppId(), msgId, behaviorId, data);
        } else if (obj instanceof ScheduleItem) {
            ScheduleItem item = (ScheduleItem) obj;
            String itemId = item.getId();
            if (StringUtil.isEmpty(itemId)) {
                return;
            }
            // Storage opens 6262627; stocktaking opens 6262629.
            String behaviorId = isStockStorage() ? "6262627" : "6262629";
            WidgetEnvironment host = getHost();
            Bundle data = new Bundle();
            // Passes the schedule item's id and title, and opens it under the item's own message
            // id.
            data.putString("time_id", itemId);
            data.putString("time_info_text", item.getTitle());
            WidgetHelper.openBehavior(host, host.getAppId(), item.getMsgId(), behaviorId, data);
        }
    }
}
