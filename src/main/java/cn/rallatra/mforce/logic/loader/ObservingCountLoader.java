/*
 * Counts group-member messages in the background and reloads when the observed list URI changes.
 * onStartLoading registers a ForceLoadContentObserver and forces a load when content changed or no
 * count is cached. deliverResult caches the count and passes it on only while started. onReset
 * unregisters the observer and stops loading. The 500 ms update throttle spaces out reloads.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.db.AppMsg;

/**
 * 监听内容变化并在后台加载计数的Loader
 */
public final class ObservingCountLoader extends BaseAsyncLoader {

	private String uri;
	private String extra;
	private String key;
	/**
	 * Set by rollbackContentChanged so the next takeContentChanged still reports a change even
	 * after the superclass flag was consumed.
	 */
	private boolean contentRolledBack;
	/**
	 * Last count received. Null means nothing has loaded yet, which forces a load on start.
	 */
	private Integer count;
	private Loader<Integer>.ForceLoadContentObserver observer;

	public ObservingCountLoader(Context context, String uri, String extra,
			String key) {
		super(context);
		this.uri = uri;
		this.key = key;
		this.extra = extra;
		this.setUpdateThrottle(500);
	}

	@Override
	public final void deliverResult(Object objCount) {
		// Results that arrive after a reset are dropped. While the loader is stopped, the count is
		// cached but not delivered.
		Integer count = (Integer) objCount;
		if (!isReset()) {
			this.count = count;
			if (isStarted()) {
				super.deliverResult(this.count);
			}
		}
	}

	@Override
	protected final void onReset() {
		super.onReset();

		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(
					observer);
			observer = null;
		}

		// Runs after unregistering, and through onStopLoading it cancels any load still in flight.
		stopLoading();
	}

	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		// The observer is registered once, survives stop and start, and is removed only in
		// onReset. notifyForDescendants is false, so only changes to that exact URI trigger it.
		if (observer == null) {
			observer = new ForceLoadContentObserver();
			getContext().getContentResolver().registerContentObserver(
					AppMsgManager.getListUri(uri, null),
					false, observer);
		}

		if (takeContentChanged() || count == null) {
			forceLoad();
		}
	}

	@Override
	protected final void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}

	@Override
	public final Object loadInBackground() {
		SystemClock.uptimeMillis();

		// Returns Object because the class extends the raw BaseAsyncLoader, and deliverResult
		// casts the value back to Integer.
		return AppMsg.countGroupMembers(getContext(), uri, key,
				extra, "to");
	}

	@Override
	public final void rollbackContentChanged() {
		super.rollbackContentChanged();
		contentRolledBack = true;
	}

	@Override
	public final boolean takeContentChanged() {
		// Consumes both flags: a rolled-back change is reported once, and then both flags are
		// cleared.
		boolean res = contentRolledBack || super.takeContentChanged();
		contentRolledBack = false;
		return res;
	}
}
