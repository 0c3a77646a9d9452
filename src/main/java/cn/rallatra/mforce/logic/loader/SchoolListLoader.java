package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.MsgSummary;

import java.util.List;

/**
 * Loads the school items filed under one parent for the user, highest sort first, narrowed to
 * those whose title or content contains the search keyword when one is set.
 */
public final class SchoolListLoader extends BaseAsyncLoader<List<MsgSummary>> {

    private final String userId;

    private final String parentId;

    private String keyword;

    private List<MsgSummary> result;

    public SchoolListLoader(Context context, String userId, String parentId, String keyword) {
        super(context);
        this.userId = userId;
        // A null parent is queried as the empty parent id.
        this.parentId = parentId != null ? parentId : "";
        this.keyword = keyword;
    }

    /**
     * The search keyword of the next load; null for no search.
     */
    public final void setNodeId(String keyword) {
        // Only stores the keyword; nothing reloads until the loader is told to, e.g. by
        // onContentChanged or forceLoad.
        this.keyword = keyword;
    }

    @Override
    public List<MsgSummary> loadInBackground() {
        return MsgSummary.queryByParentAndKeyword(getContext(), parentId, userId, keyword);
    }

    @Override
    public void deliverResult(List<MsgSummary> data) {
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
        // No observer is registered, so the cached list is reused until content is marked changed
        // or the loader is reset.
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
        result = null;
    }
}
