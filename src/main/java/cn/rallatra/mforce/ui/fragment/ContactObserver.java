/*
 * Reloads the fragment's contact on every change to the observed contact URI, but only while the
 * fragment is added, because loading needs its activity and views.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactObserver extends ContentObserver {

	public ContactObserver(PersonInfoEditorFragment fragment, Handler handler) {
		super(handler);
		this.fragment = fragment;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (this.fragment.isAdded()) {
			this.fragment.loadContact(this.fragment.contactId);
		}
	}

	final PersonInfoEditorFragment fragment;
}
