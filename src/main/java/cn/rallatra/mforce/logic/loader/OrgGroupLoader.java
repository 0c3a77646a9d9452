/*
 * Builds grouped app listings in the background. App records for the keyword are bucketed by type,
 * and one ChatSnapshot is emitted per message type that has at least one matching app, in the
 * order MsgType.findAll returns. Two content URIs are observed from the first start until reset,
 * and changes force a reload, spaced by a 500 ms update throttle.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;

import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.db.AiUri;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.AtUri;
import cn.rallatra.mforce.logic.db.MsgType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrgGroupLoader extends BaseAsyncLoader {

    private List items;
    private ForceLoadContentObserver observer;

    private String keyword;

    public OrgGroupLoader(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
        // setUpdateThrottle spaces loads at least 500 ms apart, so bursts of content changes do
        // not reload each time.
        setUpdateThrottle(500);
    }

    /**
     * After a reset the list is cleared. Otherwise it is cached, and delivered only while started.
     */
    private void applyResult(List<ChatSnapshot> items) {
        if (isReset()) {
            if (items != null) {
                items.clear();
            }
        }
        else {
            this.items = items;
            if (isStarted()) {
                super.deliverResult(items);
            }
        }
    }

    @Override
    public final void deliverResult(Object data) {
        applyResult((List) data);
    }

    @Override
    public final Object loadInBackground() {
        Context context = getContext();
        ArrayList<ChatSnapshot> groups = new ArrayList<ChatSnapshot>();
        ArrayList<MsgType> types = MsgType.findAll(context, keyword);
        ArrayList<AppRecord> apps = AppRecord.listByUser(context, keyword);
  
        Map<String, List<AppRecord>> appGroups = null;
        if (apps != null && !apps.isEmpty()) {
            appGroups = new HashMap<String, List<AppRecord>>();
            // App "505050" is always skipped. App "1002" is included only when AppManager reports
            // sync enabled.
            for (AppRecord appRecord : apps) {
                String appId = appRecord.getAppId();
                // 排除特殊app。
                if ("505050".equals(appId)) {
                    continue;
                }
                // app同步开关
                if ("1002".equals(appId) && !AppManager.isAppSyncEnabled()) {
                    continue;
                }
                String type = appRecord.getType();
                // Records are bucketed by their type string, and insertion order is kept within
                // each bucket.
                List<AppRecord> apps2 = appGroups.get(type);
                if (apps2 == null) {
                    apps2 = new ArrayList<AppRecord>();
                    appGroups.put(type, apps2);
                }
                apps2.add(appRecord);
            }
        }
  
        // Message types with no bucket produce no snapshot. For example, types [A, B] with apps
        // only of type B yield a single snapshot for B.
        if (types != null && !types.isEmpty()) {
            for (MsgType msgType : types) {
                String typeId = msgType.getTypeId();
                List<AppRecord> apps3 = appGroups == null ? null : appGroups.get(typeId);
                if (apps3 != null) {
                    final ChatSnapshot chat = new ChatSnapshot();
                    chat.setHeader(msgType);
                    chat.setItems(apps3);
                    groups.add(chat);
                }
            }
        }
  
        // Clearing the map removes only its entries. The bucket lists already handed to snapshots
        // are separate objects and stay intact.
        if (types != null) {
            types.clear();
        }
        if (apps != null) {
            apps.clear();
        }
        if (appGroups != null) {
            appGroups.clear();
        }
        return groups;
    }

    /**
     * Unregisters the observer, cancels and stops loading, then discards the cache.
     */
    @Override
    protected final void onReset() {
        super.onReset();

        if (observer != null) {
            final ContentResolver cr = getContext().getContentResolver();
            cr.unregisterContentObserver(observer);
            observer = null;
        }

        cancelLoad();
        stopLoading();

        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Delivers the cache at once, registers the observer on both URIs once, and loads when content
     * changed or nothing is cached.
     */
    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        if (items != null) {
            applyResult(items);
        }

        if (observer == null) {
            observer = new ForceLoadContentObserver();

            final ContentResolver cr = getContext().getContentResolver();

            cr.registerContentObserver(AtUri.uri, true, observer);
            cr.registerContentObserver(AiUri.uri, true, observer);
        }

        if (takeContentChanged() || items == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
    }
}
