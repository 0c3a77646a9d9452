/*
 * Loads the contacts from Contact.listContactsByOrg for appId and userId in the background,
 * turning each into a RowData row and caching the latest result. onStartLoading registers an
 * observer on the contact URI and forces a load when nothing is cached or a change is pending.
 * onStopLoading cancels running loads, and onReset unregisters the observer.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.Context;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

import java.util.ArrayList;

/**
 * 联系人列表加载器
 */
public final class MessageListLoader extends BaseAsyncLoader {
	private Context context;
	private ArrayList<RowData> cachedResult;
	private Loader<ArrayList<RowData>>.ForceLoadContentObserver contentObserver;
	private boolean contentChanged;
	private String appId;
	private String userId;

	public MessageListLoader(Context context, String appId, String userId) {
		super(context);
		this.context = context;
		this.appId = appId;
		this.userId = userId;
		// Spaces successive loads at least 500 milliseconds apart.
		setUpdateThrottle(500);
	}

	@Override
	public void deliverResult(Object data) {
		ArrayList<RowData> result = (ArrayList<RowData>) data;
		if (isReset()) {
			return;
		}
		cachedResult = result;
		if (isStarted()) {
			super.deliverResult(result);
		}
	}

	@Override
	public Object loadInBackground() {
		ArrayList<Contact> contacts = Contact.listContactsByOrg(context, appId, userId);
        final ArrayList<RowData> items;
        if (contacts != null && !contacts.isEmpty()) {
            items = new ArrayList<RowData>();
            RowData data;
            for (Contact relationItem : contacts) {
                data = new RowData();
                data.recordId = relationItem.getContactId();
                data.productName = relationItem.getName();
                data.status = "17";
                items.add(data);
            }
        } else {
            items = null;
        }
        return items;
	}

	@Override
	protected void onReset() {
		super.onReset();
		if (contentObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(
					contentObserver);
			contentObserver = null;
		}
		stopLoading();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		if (contentObserver == null) {
			contentObserver = new ForceLoadContentObserver();
			Context context = getContext();
			context.getContentResolver().registerContentObserver(ContactUris.contactUri, true, contentObserver);
		}
		if (takeContentChanged() || cachedResult == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}

	/**
	 * Sets the local flag so that a change whose load was rolled back is still reported by the
	 * next takeContentChanged.
	 */
	@Override
	public void rollbackContentChanged() {
		super.rollbackContentChanged();
		contentChanged = true;
	}

	/**
	 * Because of the short circuit, the superclass flag is read and cleared only when the local
	 * flag is false; the local flag is always cleared.
	 */
	@Override
	public boolean takeContentChanged() {
		boolean result = contentChanged || super.takeContentChanged();
		contentChanged = false;
		return result;

	}
}
