package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.loader.ObservingCountLoader;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * Button row with a count ("sendfailButton"): by default the number of the app's top-level
 * messages of getUserId() whose sending failed (local status -14), loaded by loader 20010. With
 * loader 20011 (ContactItemFragment) it counts the unread messages sent to getUserId() instead.
 * A click opens the property's behavior.
 */
public class CategoryCountFragment extends ButtonWidget implements LoaderCallbacks {

    private NotifyNumberView countView;

    @Override
    protected View loadView(View v, LayoutInflater inflater, ViewGroup container) {
        // Setup, including starting the loader, runs once on first inflation. A recycled view
        // keeps the countView found then.
        if (v == null) {
            v = super.loadView(v, inflater, container);
            countView = (NotifyNumberView) v.findViewById(R.id.widget_notify_num);
            applyBackground();
            WidgetHelper.initLoader(getHost(), loaderId(), this);
        }
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_list_notify_button;
    }

    /**
     * Gives the row its single-item background; subclasses may keep the layout's own.
     */
    protected void applyBackground() {
        View container = getContainerView();
        if (container != null) {
            UiUtils.setBackgroundResKeepPadding(container, R.drawable.bg_pref_item_single);
        }
    }

    /**
     * Also picks the count. 20011 makes onCreateLoader return the unread count loader, and any
     * other id returns the failed count loader.
     */
    protected int loaderId() {
        return 20010;
    }

    /**
     * Whose messages are counted; the signed-in user by default.
     */
    protected String getUserId() {
        return UserInfo.getInstance().getUserId();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        WidgetEnvironment host = getHost();
        String currentUserId = UserInfo.getInstance().getUserId();
        // Both loaders count getUserId()'s messages for the signed-in user; only the kind of count
        // differs.
        if (id == 20011) {
            return new ObservingCountLoader(host.getContext(), host.getAppId(), getUserId(),
                    currentUserId);
        }
        return new FailedCountLoader(host.getContext(), host.getAppId(), getUserId(), currentUserId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A result that is not an Integer, null included, leaves the shown count unchanged.
        if (countView != null && data instanceof Integer) {
            countView.setCount((Integer) data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // countView is set only after loadView has run, so the loader is destroyed only if
        // loadView started it.
        if (countView != null) {
            WidgetHelper.destroyLoader(getHost(), loaderId());
        }
    }

    /**
     * Counts the failed top-level messages of one sender.
     */
    static final class FailedCountLoader extends AsyncTaskLoader<Integer> {
        private final String appId;
        private final String fromUserId;
        private final String userId;
        private Integer count;

        FailedCountLoader(Context context, String appId, String fromUserId, String userId) {
            super(context);
            this.appId = appId;
            this.fromUserId = fromUserId;
            this.userId = userId;
        }

        @Override
        public Integer loadInBackground() {
            return AppMsg.countPendingRoots(getContext(), appId, fromUserId, userId);
        }

        @Override
        public void deliverResult(Integer data) {
            // The result is cached even while stopped, so onStartLoading can hand it out again
            // without a new query.
            count = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            // The cached count is shown at once, and a reload follows only if content changed or
            // nothing is cached yet.
            if (count != null) {
                deliverResult(count);
            }
            if (takeContentChanged() || count == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }
}
