package cn.rallatra.mforce.extend.school.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

/**
 * Common life cycle of the school loaders that read local tables (the same as VcardMapLoader and
 * ContactCountLoader): the last result is cached and redelivered on start, changes under the
 * observed URIs (descendants included) reload it, at most every 500 ms, and the observer is
 * unregistered on reset. Subclasses supply loadInBackground and the URIs to watch.
 */
abstract class ObservedLoader<D> extends BaseAsyncLoader<D> {
	private final Uri[] observedUris;
	/**
	 * The observer stays registered from the first start until reset. A stop keeps it, so changes
	 * while stopped are remembered.
	 */
	private ForceLoadContentObserver contentObserver;
	private D cachedResult;
	private boolean loaded;

	ObservedLoader(Context context, Uri... observedUris) {
		super(context);
		this.observedUris = observedUris;
		// A burst of changes within 500 ms causes one reload.
		setUpdateThrottle(500L);
	}

	/**
	 * Results after reset are dropped; otherwise they are cached even while stopped.
	 */
	@Override
	public void deliverResult(D data) {
		// A load that finishes after reset cannot refill the cache.
		if (isReset()) {
			return;
		}
		cachedResult = data;
		loaded = true;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		if (contentObserver == null) {
			contentObserver = new ForceLoadContentObserver();
			ContentResolver resolver = getContext().getContentResolver();
			for (Uri uri : observedUris) {
				// true: notifications for descendant URIs also trigger a reload.
				resolver.registerContentObserver(uri, true, contentObserver);
			}
		}
		// loaded tells a cached null result apart from nothing loaded yet, so a null result is
		// redelivered too.
		if (loaded) {
			super.deliverResult(cachedResult);
		}
		// Reloads only on a change seen while stopped, or on the first start.
		if (takeContentChanged() || !loaded) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		if (contentObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
		// Cancels a running load through onStopLoading before the cache is cleared.
		stopLoading();
		cachedResult = null;
		loaded = false;
	}
}
