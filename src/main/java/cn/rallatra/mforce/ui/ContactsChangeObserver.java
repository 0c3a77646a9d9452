/*
 * A content observer that ContactListFragment registers on the contacts URI; on each change it
 * only sets the fragment's firstStart flag back to true.
 */
package cn.rallatra.mforce.ui;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactsChangeObserver extends ContentObserver {
    final ContactListFragment owner;

    public ContactsChangeObserver(ContactListFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Re-evaluate the role-dependent UI on the next start.
        owner.firstStart = true;
    }
}
