/*
 * Forwards each change notification on the observed URI to ContactCache.scheduleReload. With a
 * null handler, onChange runs on the thread that delivers the notification.
 */
package cn.rallatra.mforce.ui;

import android.database.ContentObserver;

final class ContactCacheObserver extends ContentObserver {

    final ContactCache cache;

    public ContactCacheObserver(ContactCache c) {
        super(null);

        cache = c;
    }

    @Override
    public final void onChange(boolean selfChange) {
        cache.scheduleReload();
    }
}
