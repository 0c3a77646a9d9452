package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.db.AiUri;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.loader.ToDoCenterLoader.ToDoShowCfg;

/**
 * Loads the to-do center's show configuration from the user's apps (AiUri), and reloads it when
 * they change.
 */
public final class ToDoConfigLoader extends BaseAsyncLoader<ToDoShowCfg> {

    /**
     * The order must match the column indexes 0, 1, 2 passed to parseTodoShowRulesInfo.
     */
    private static final String[] projection = { "appId", "name", "todoShowRule" };

    private final String userId;

    private ToDoShowCfg result;

    private ForceLoadContentObserver observer;

    public ToDoConfigLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    /**
     * Null when the user has no app.
     */
    @Override
    public ToDoShowCfg loadInBackground() {
        Cursor c = getContext().getContentResolver().query(AiUri.uri, projection,
                "userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
                new String[] { userId }, "sort ASC");
        ToDoShowCfg cfg = null;
        try {
            // Any row gives a non-null cfg, even one without rules, so null means only that the
            // user has no app.
            if (c != null && c.getCount() > 0) {
                cfg = new ToDoShowCfg();
                ToDoShowCfg.parseTodoShowRulesInfo(c, 0, 1, 2, cfg);
            }
        } finally {
            BaseDao.closeCursor(c);
        }
        return cfg;
    }

    @Override
    public void deliverResult(ToDoShowCfg data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            // Passing false for descendants means only a change notified on AiUri.uri itself
            // reloads, not one on a uri below it.
            getContext().getContentResolver().registerContentObserver(AiUri.uri, false, observer);
        }
        if (takeContentChanged() || result == null) {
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
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        result = null;
    }
}
