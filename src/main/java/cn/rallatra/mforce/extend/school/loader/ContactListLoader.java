/*
 * Background loader for a school or class contact list that caches its last result and reloads
 * when contact data changes. queryContacts supplies the data and is the hook subclasses override.
 * One observer, registered on first start for two URIs, triggers reloads until reset; stopping
 * cancels a running load, and a local flag keeps a rolled-back change pending for the next start.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.ContentResolver;
import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.CpUris;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

import java.util.ArrayList;

/**
 * 联系人列表加载器
 * 
 */
public class ContactListLoader extends BaseAsyncLoader {

	private Context context;
	private String schoolId;
	private String classId;
	private String filterKey;
	private String sortKey;
	private ForceLoadContentObserver contentObserver;
	/**
	 * Null means nothing has been delivered, so the next start forces a load; a query returning
	 * null therefore reloads on every start.
	 */
	private ArrayList<Contact> cachedResult;
	private boolean contentChanged;

	public ContactListLoader(Context context, String schoolId, String classId, String keyword, String sortSql) {
		super(context);
		this.context = context;
		this.schoolId = schoolId;
		this.classId = classId;
		this.filterKey = keyword;
		this.sortKey = sortSql;

		setUpdateThrottle(500L);
	}

	protected final String getClassId() {
		return classId;
	}

	protected final String getSchoolId() {
		return schoolId;
	}

	protected final String getFilterKey() {
		return filterKey;
	}

	protected ArrayList<Contact> queryContacts() {
		return Contact.listByStatusAndRelation(context, schoolId, classId, sortKey, filterKey);
	}

	@Override
	public void deliverResult(Object result) {
		ArrayList<Contact> cs = (ArrayList<Contact>) result;
		// A reset loader discards late results without caching them.
		if (isReset()) {
			return;
		}

		cachedResult = cs;
		// A stopped loader still caches the result, so a restart shows it without a new load
		// unless content changed.
		if (isStarted()) {
			super.deliverResult(cs);
		}
	}

	@Override
	public Object loadInBackground() {
		return queryContacts();
	}

	@Override
	protected void onReset() {
		super.onReset();

		// Stop monitoring for changes.
		if (contentObserver != null) {
			// Ends reloads after reset; a later start registers a fresh observer.
			getContext().getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}

		stopLoading();
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Register content observers.
		if (contentObserver == null) {
			contentObserver = new ForceLoadContentObserver();
			ContentResolver resolver = getContext().getContentResolver();
			resolver.registerContentObserver(ContactUris.contactUri, true, contentObserver);
			resolver.registerContentObserver(CpUris.cpUri, true, contentObserver);
		}

		// takeContentChanged runs first, so a pending change flag is consumed even when the cache
		// is empty.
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
	protected void onStopLoading() {
		super.onStopLoading();
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	public void rollbackContentChanged() {
		super.rollbackContentChanged();
		// Records the change locally so the next takeContentChanged still reports it.
		contentChanged = true;
	}

	@Override
	public boolean takeContentChanged() {
		// Either flag counts as a change, and the local flag is cleared on every call.
		boolean result = contentChanged || super.takeContentChanged();
		contentChanged = false;
		return result;
	}
}
