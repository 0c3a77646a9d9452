package cn.rallatra.mforce.logic;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the identity notice state (IdentityNotifyStore.getNotifyState) of an account and loads it
 * again whenever the given uri reports a change.
 */
public final class UriContentLoader extends AsyncTaskLoader<Object> {

    private final Uri uri;
    private final String account;
    private ForceLoadContentObserver observer;
    private Object result;

    public UriContentLoader(Context context, Uri uri, String account) {
        super(context);
        this.uri = uri;
        this.account = account;
    }

    @Override
    public Object loadInBackground() {
        return IdentityNotifyStore.getNotifyState(getContext(), account);
    }

    @Override
    public void deliverResult(Object data) {
        // After a reset a late background result is dropped, not cached.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so the next start can hand it over without loading.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The observer is registered once and watches descendants of uri too. A change makes the
        // next start, or a running loader, load again.
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(uri, true, observer);
        }
        // A cached result is shown at once, before any reload.
        if (result != null) {
            deliverResult(result);
        }
        // A null result counts as nothing loaded, so a null state is loaded again on every start.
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
        // Unregistered here only, so the observer outlives stop and start.
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        // Cleared so that a restart after reset loads afresh.
        result = null;
    }
}
