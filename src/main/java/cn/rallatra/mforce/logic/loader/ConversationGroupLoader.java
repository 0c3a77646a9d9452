package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AmiUri;
import cn.rallatra.mforce.logic.db.AmtpUri;
import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.logic.db.AppMenuType;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the side menu: the user's menu categories in order, each with its menu entries in order.
 * Categories without an entry are left out. Reloads when categories or entries change.
 */
public final class ConversationGroupLoader extends BaseAsyncLoader<List<ShowCfgHolder>> {

    private final String userId;

    private List<ShowCfgHolder> groups;

    private ForceLoadContentObserver observer;

    public ConversationGroupLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    /**
     * Null when the user has no menu entry.
     */
    @Override
    public List<ShowCfgHolder> loadInBackground() {
        Context context = getContext();
        ArrayList<AppMenuInfo> menus = AppMenuInfo.listByUserId(context, userId);
        // No entries gives null rather than an empty list, and a null result makes every start
        // force a new load until entries exist.
        if (menus == null || menus.isEmpty()) {
            return null;
        }
        ArrayList<ShowCfgHolder> result = new ArrayList<ShowCfgHolder>();
        ArrayList<AppMenuType> types = AppMenuType.listByUserId(context, userId);
        // With entries but no category the result is an empty list, not null, so it is kept and
        // not reloaded on start.
        if (types != null) {
            for (AppMenuType type : types) {
                ArrayList<AppMenuInfo> items = new ArrayList<AppMenuInfo>();
                for (AppMenuInfo menu : menus) {
                    // An entry whose type id matches no category is never shown. The result
                    // follows the category order, and each entry list follows the menu order.
                    if (StringUtil.equalsNonNull(type.getTypeId(), menu.getTypeId())) {
                        items.add(menu);
                    }
                }
                if (!items.isEmpty()) {
                    ShowCfgHolder holder = new ShowCfgHolder();
                    holder.setRuleConfig(type);
                    holder.setRuleItems(items);
                    result.add(holder);
                }
            }
        }
        return result;
    }

    @Override
    public void deliverResult(List<ShowCfgHolder> data) {
        // A result arriving after reset is dropped. While stopped it is still cached, so the next
        // start delivers it at once.
        if (isReset()) {
            return;
        }
        groups = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (groups != null) {
            deliverResult(groups);
        }
        // Registered once and kept across stops. A change while stopped marks the content changed,
        // and the next start reloads.
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            // Passing true for descendants means a change notified on any uri below either base
            // uri also reloads.
            getContext().getContentResolver().registerContentObserver(AmtpUri.uri, true, observer);
            getContext().getContentResolver().registerContentObserver(AmiUri.uri, true, observer);
        }
        if (takeContentChanged() || groups == null) {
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
        // The observer only lives until reset, so a reset loader holds no registration.
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        groups = null;
    }
}
