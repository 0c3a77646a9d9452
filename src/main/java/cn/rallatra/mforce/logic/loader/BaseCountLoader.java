package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.db.AppMsg;

/**
 * Counts an app's unread messages (replies counted under their root) in which a member of the
 * given member type ("to", "cc", ...) is the given user, or the signed-in user when none is given.
 * Reloads when the app's messages change; changes within 500 ms are merged.
 */
public class BaseCountLoader extends BaseAsyncLoader<Integer> {

    private final String appId;

    private final String memberUserId;

    private final String memberType;

    private final String userId;

    private Integer count;

    private ForceLoadContentObserver observer;

    /**
     * Set when a load rolled back its content change. The next takeContentChanged then reports a
     * change once, so that change is not lost.
     */
    private boolean contentRolledBack;

    public BaseCountLoader(Context context, String appId, String memberUserId, String memberType,
            String userId) {
        super(context);
        this.appId = appId;
        this.memberUserId = memberUserId;
        this.memberType = memberType;
        this.userId = userId;
        // The throttle makes a reload wait until at least 500 ms after the previous one.
        setUpdateThrottle(500);
    }

    protected final String getAppId() {
        return appId;
    }

    protected final String getUserId() {
        return userId;
    }

    @Override
    public Integer loadInBackground() {
        // With no member user given, the counted member is the loader's own user id.
        String member = memberUserId != null ? memberUserId : userId;
        return AppMsg.countGroupMembers(getContext(), appId, userId, member, memberType);
    }

    @Override
    public void deliverResult(Integer data) {
        if (isReset()) {
            return;
        }
        count = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (count != null) {
            deliverResult(count);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(
                    AppMsgManager.getListUri(appId, null), false, observer);
        }
        // Loads when a change came in while stopped, or when no count is cached yet.
        if (takeContentChanged() || count == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        onStopLoading();
        // With the count null, the next start after reset registers a new observer and counts
        // again.
        count = null;
    }

    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentRolledBack = true;
    }

    @Override
    public boolean takeContentChanged() {
        // Both the rolled-back flag and the base's pending flag are consumed here, so one change
        // leads to only one reload.
        boolean changed = contentRolledBack || super.takeContentChanged();
        contentRolledBack = false;
        return changed;
    }
}
