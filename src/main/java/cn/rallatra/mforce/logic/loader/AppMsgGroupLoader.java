package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.widget.common.itemgrouplist.GroupSection;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupWrapper;
import cn.rallatra.mforce.widget.common.itemgrouplist.TextAndNumberGroupAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the messages filed under one message as a grouped list section: one section whose rows
 * (summary, preview, unread badge) are the live replies, newest first. Null when there is none.
 * Reloads when the app's messages change.
 */
public final class AppMsgGroupLoader extends BaseAsyncLoader<List<GroupSection>> {

    private final String appId;

    private final String msgId;

    private final String userId;

    private List<GroupSection> sections;

    private ForceLoadContentObserver observer;

    public AppMsgGroupLoader(Context context, String appId, String msgId, String userId) {
        super(context);
        this.appId = appId;
        this.msgId = msgId;
        this.userId = userId;
    }

    @Override
    public List<GroupSection> loadInBackground() {
        // A null or empty list gives a null result, and a null cache makes the next onStartLoading
        // load again.
        ArrayList<AppMsg> children = AppMsg.listLiveChildren(getContext(), appId, msgId, userId);
        if (children == null || children.isEmpty()) {
            return null;
        }
        TextAndNumberGroupAdapter adapter = new TextAndNumberGroupAdapter(getContext());
        adapter.setItems(children);
        ItemGroupWrapper section = new ItemGroupWrapper();
        section.setSection(adapter);
        List<GroupSection> result = new ArrayList<GroupSection>();
        result.add(section);
        return result;
    }

    @Override
    public void deliverResult(List<GroupSection> data) {
        // A result that arrives after reset is dropped, so it cannot refill the cache that onReset
        // cleared.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so the next onStartLoading delivers it at once.
        sections = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (sections != null) {
            deliverResult(sections);
        }
        // Registered once per start-to-reset cycle. notifyForDescendants is false, so only notices
        // on that exact uri trigger a reload.
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(
                    AppMsgManager.getListUri(appId, null), false, observer);
        }
        // Loads when a change came in while stopped, or when nothing is cached yet.
        if (takeContentChanged() || sections == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Any running load is cancelled before the observer and the cache are dropped.
        super.onReset();
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        sections = null;
    }
}
