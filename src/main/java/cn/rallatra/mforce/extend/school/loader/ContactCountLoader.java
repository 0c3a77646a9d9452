package cn.rallatra.mforce.extend.school.loader;

import android.content.ContentResolver;
import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.CpUris;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

import java.util.ArrayList;

/**
 * 联系人统计加载器
 * 
 */
public final class ContactCountLoader extends BaseAsyncLoader {
	private Context context;
	private String userId;
	private String schoolId;
	private ForceLoadContentObserver contentObserver;
	private Integer cachedCount;
	private boolean contentChanged;

	public ContactCountLoader(Context context3, String userId2, String schoolId2) {
		super(context3);
		this.context = context3;
		this.userId = userId2;
		this.schoolId = schoolId2;

		// Change-driven reloads are spaced at least 500 ms apart.
		setUpdateThrottle(500L);
	}

	/**
	 * Results after reset are dropped; otherwise they are cached even while stopped.
	 */
	@Override
	public final void deliverResult(Object data) {
		Integer cs = (Integer) data;
		if (isReset()) {
			return;
		}

		cachedCount = cs;
		if (isStarted()) {
			super.deliverResult(cs);
		}
	}

	@Override
	public final Object loadInBackground() {
		String urlValue = String.valueOf(13);
		ArrayList<Contact> contacts = Contact.listByOrgWithVcard(context,
				userId, schoolId, urlValue, null);
		// Returns 0 rather than null, so cachedCount is set after the first load and later starts
		// reload only on change.
		return contacts == null ? 0 : contacts.size();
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

		if (takeContentChanged() || cachedCount == null) {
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
