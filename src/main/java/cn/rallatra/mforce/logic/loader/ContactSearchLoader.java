/*
 * Filters an in-memory list of contacts by a keyword, matching case-insensitively against each
 * ContactNode's name and quan pin. Without a usable keyword or source, the source list itself is
 * returned unfiltered, which is why onReset avoids clearing a result that is the source.
 * setKeyword signals a content change: a started loader reloads with the new keyword, and a
 * stopped one reloads on its next start.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.ContactNode;

import java.util.ArrayList;
import java.util.List;

public final class ContactSearchLoader extends BaseAsyncLoader {

    private List source;

    private List result;

    private String keyword;

    public ContactSearchLoader(Context context, List source,
            String keyword) {
        super(context);
        this.source = source;
        this.keyword = keyword;
    }

    /**
     * After a reset the incoming list is emptied instead of kept; otherwise it is cached and
     * delivered while started.
     */
    private void applyResult(List result) {
        if (isReset()) {
            if (result != null) {
                result.clear();
            }
        } else {
            this.result = result;

            if (isStarted()) {
                super.deliverResult(result);
            }
        }
    }

    public final void setKeyword(String key) {
        keyword = key;
        onContentChanged();
    }

    @Override
    public final void deliverResult(Object data) {
        applyResult((List)data);
    }

    /**
     * For example, keyword Zh matches a node named Zhang or one whose quan pin contains zh.
     * Entries that are not ContactNode are left out whenever filtering applies.
     */
    @Override
    public final Object loadInBackground() {
        List temp;

        if (source != null && !source.isEmpty()
                && !StringUtil.isEmpty(keyword)) {
            String key = keyword.toLowerCase();

            temp = new ArrayList();
            for (Object item : source) {
                if (item instanceof ContactNode) {
                    ContactNode node = (ContactNode)item;
                    String name = node.getName();
                    String displayName = node.getQuanPin();
                    if ((name != null && name.toLowerCase().contains(key))
                            || (displayName != null && displayName.toLowerCase().contains(key))) {
                        temp.add(node);
                    }
                }
            }
        } else {
            // A null or empty source, or an empty keyword, returns the same source instance,
            // possibly null.
            temp = source;
        }

        return temp;
    }

    @Override
    protected final void onReset() {
        super.onReset();

        stopLoading();

        if (result != null) {
            // The source belongs to the caller, so only a separately built filtered list is
            // cleared.
            if (result != source) {
                result.clear();
            }
            result = null;
        }
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        if (result != null) {
            applyResult(result);
        }

        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }
}
