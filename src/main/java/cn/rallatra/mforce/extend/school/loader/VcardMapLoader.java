package cn.rallatra.mforce.extend.school.loader;

import android.content.ContentResolver;
import android.content.Context;

import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.CpUris;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

import java.util.HashMap;

/**
 * 联系人Vcard键值对加载器
 * 
 */
public final class VcardMapLoader extends BaseAsyncLoader {
	private Context context;
	private String userId;
	private String schoolId;
	private ForceLoadContentObserver contentObserver;
	private HashMap<String, String> cachedResult;
	private boolean contentChanged;

	public VcardMapLoader(Context context3, String userId2, String schoolId2) {
		super(context3);
		this.context = context3;
		this.userId = userId2;
		this.schoolId = schoolId2;

		// Change-driven reloads are spaced at least 500 ms apart.
		setUpdateThrottle(500L);
	}

	/**
	 * Results after reset are dropped; otherwise they are cached even while stopped. A null map
	 * leaves nothing cached, so every start reloads.
	 */
	@Override
	public final void deliverResult(Object data) {
		HashMap<String, String> cs = (HashMap<String, String>) data;
		if (isReset()) {
			return;
		}

		cachedResult = cs;
		if (isStarted()) {
			super.deliverResult(cs);
		}
	}

	@Override
	public final Object loadInBackground() {
		// Loads the "o_vcard" properties of the user within the school.
		return ContactProperty.queryStatusesDeep(context, schoolId, userId,
				"o_vcard");
	}

	@Override
	protected final void onReset() {
		super.onReset();

		// Stop monitoring for changes.
		if (contentObserver != null) {
			getContext().getContentResolver()
					.unregisterContentObserver(contentObserver);
			contentObserver = null;
		}

		stopLoading();
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		// Register content observers.
		if (contentObserver == null) {
			// Only changes under the cp URI, including descendants, trigger a reload. The observer
			// is unregistered on reset.
			contentObserver = new ForceLoadContentObserver();
			ContentResolver resolver = getContext().getContentResolver();
			resolver.registerContentObserver(CpUris.cpUri, true,
					contentObserver);
		}

		if (takeContentChanged() || cachedResult == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected final void onStopLoading() {
		super.onStopLoading();
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	public final void rollbackContentChanged()

{
		// A rolled-back change is remembered, so the next takeContentChanged still reports it.
		super.rollbackContentChanged();
		contentChanged = true;
	}

	@Override
	public final boolean takeContentChanged()

{
		// Combined with the framework flag and then cleared, so one rollback causes exactly one
		// extra reload.
		boolean result = contentChanged || super.takeContentChanged();
		contentChanged = false;
		return result;
	}

}
