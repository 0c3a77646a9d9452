package cn.rallatra.mforce.extend.school.loader;

import android.content.ContentResolver;
import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.CrUris;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

/**
 * 联系人详情加载器
 * 
 */
public final class ContactDetailLoader extends BaseAsyncLoader {
	private Context context;
	private String userId;
	private String schoolId;
	private ForceLoadContentObserver contentObserver;
	private Contact cachedResult;
	private boolean contentChanged;

	public ContactDetailLoader(Context context3, String userId2,
			String schoolId2) {
		super(context3);
		this.context = context3;
		this.userId = userId2;
		this.schoolId = schoolId2;

		// Change-driven reloads are spaced at least 500 ms apart.
		setUpdateThrottle(500L);
	}

	/**
	 * Results after reset are dropped; otherwise they are cached even while stopped. A null owner
	 * leaves nothing cached, so every start reloads.
	 */
	@Override
	public final void deliverResult(Object data) {
		Contact cs = (Contact) data;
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
		return Contact.findOwnerContact(context, userId, schoolId);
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
			// Only changes under the cr URI, including descendants, trigger a reload. The observer
			// is unregistered on reset.
			contentObserver = new ForceLoadContentObserver();
			ContentResolver resolver = getContext().getContentResolver();
			resolver.registerContentObserver(CrUris.crUri, true,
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
