/*
 * Per-user in-memory map from contact id to ContactInfo2, filled from Contact rows and from the
 * newest MsgMember row of people who are not contacts. getInstance keeps one instance and replaces
 * it when the requested userId differs, first releasing the old instance's observer, loader thread
 * and map. The first getContact, ensureLoaded or preload call runs loadAll on the caller's thread.
 * Later changes to the contact URI reach scheduleReload through ContactCacheObserver and rerun
 * loadAll on a background HandlerThread. preload fills in ids the bulk load missed, trying Contact
 * first and MsgMember for the rest.
 */
package cn.rallatra.mforce.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactCache implements Handler.Callback {

    /**
     * loadCursor reads id, name, avatar and type at indexes 0 to 3, and position at 4, so this
     * order is fixed. MEMBER_COLUMNS follows the same order without a position column.
     */
    private static final String[] CONTACT_COLUMNS = {"Contact.contactId",
            "Contact.name", "Contact.avatar",
            "Contact.type", "Contact.position"};

    private static final String[] MEMBER_COLUMNS = {"MsgMember.memberUserId",
            "MsgMember.userName", "MsgMember.userAvatar",
            "MsgMember.userType"};

    private ContactCacheObserver observer;

    private Context context;

    private static ContactCache instance;

    private HandlerThread loaderThread;

    private Handler loaderHandler;

    private String userId;

    /**
     * Null until a cursor with rows arrives. Existing entries are updated in place on reload, so
     * held ContactInfo2 references see the new values.
     */
    private HashMap<String, ContactInfo2> contacts;

    /**
     * Set before loadAll runs, so the first load happens once per instance even if it finds
     * nothing.
     */
    private boolean loaded;

    private ContactCache(Context c, String u) {
        context = c.getApplicationContext();
        // String.valueOf turns a null id into the text "null", so userId is never null when bound
        // into queries.
        userId = String.valueOf(u);
    }

    public static ContactCache getInstance(Context context, String userId) {
        // The unlocked check skips the lock on the usual path. The same check is repeated under
        // the lock, so two racing callers for a new user build only one instance.
        if (instance == null || !StringUtil.equalsNonNull(instance.userId, userId)) {
            // Releases the old instance's observer, loader thread and map before a different
            // user's cache replaces it.
            if (instance != null && !StringUtil.equalsNonNull(instance.userId, userId)) {
                instance.unregisterObserver();
            }

            synchronized (ContactCache.class) {
                if (instance == null || !StringUtil.equalsNonNull(instance.userId, userId)) {
                    if (instance != null && !StringUtil.equalsNonNull(instance.userId, userId)) {
                        instance.unregisterObserver();
                    }
                    instance = new ContactCache(context, userId);
                }
            }
        }

        return instance;
    }

    private void loadCursor(Cursor cursor, boolean remove, ArrayList<String> ids, boolean forceType) {
        if (cursor != null && cursor.getCount() > 0) {
            if (contacts == null) {
                contacts = new HashMap<String, ContactInfo2>();
            }

            while (cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                // With remove set, each id found is struck from the caller's list, leaving only
                // the ids this query did not return.
                if (remove && ids != null) {
                    ids.remove(contactId);
                }
                ContactInfo2 contact = contacts.get(contactId);
                if (contact == null) {
                    contact = new ContactInfo2();
                }
                // Type 13 shows its position instead of its name when forced.
                int type = cursor.getInt(3);
                // Only loadContacts passes forceType true; member cursors have no column 4 and
                // must be loaded with false.
                if (forceType && type == 13) {
                    contact.setName(cursor.getString(4));
                } else {
                    contact.setName(cursor.getString(1));
                }
                contact.setAvatar(cursor.getString(2));
                contact.setType(type);
                contacts.put(contactId, contact);
            }
        }
    }

    /**
     * Looks up contacts by id in groups of at most 900, binding each group's ids plus userId. For
     * 2000 ids, groupNumber is ceil(2000/900) = 3, giving groups of 900, 900 and 2000 - 900*2 =
     * 200. An empty list gives zero groups and no query.
     */
    private void loadContacts(ArrayList<String> ids) {
        int total = ids.size();
        // Snapshot taken before any query, so removing found ids from the list inside the loop
        // does not shift the group offsets.
        String[] params = ids.toArray(new String[total]);
        final int MAX_SIZE = 900;
        int eachSize = MAX_SIZE;

        int groupNumber = (int) (Math.ceil(total / (float) eachSize));
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < groupNumber; i++) {
            if (i == groupNumber - 1) {
                eachSize = total - eachSize * i;
            }
            String[] temp = new String[eachSize];
            // The offset uses MAX_SIZE rather than eachSize, because eachSize shrinks for the last
            // group.
            System.arraycopy(params, i * MAX_SIZE, temp, 0, eachSize);

            StringBuilder where = new StringBuilder();
            where.append("contactId IN (?");
            for (int m = 1; m < eachSize; m++) {
                where.append(",?");
            }

            where.append(") AND userId=?");
            String[] cps = new String[eachSize + 1];
            System.arraycopy(temp, 0, cps, 0, eachSize);
            cps[eachSize] = userId;
            Cursor cursor = resolver.query(ContactUris.contactUri, CONTACT_COLUMNS,
                    where.toString(), cps, null);
            try {
                loadCursor(cursor, true, ids, true);
            } finally {
                BaseDao.closeCursor(cursor);
            }
        }
    }

    /**
     * Holds the instance lock throughout. Rows only add or overwrite entries, so contacts that
     * vanish from the tables stay in the map.
     */
    private synchronized void loadAll() {
        ContentResolver resolver = context.getContentResolver();
        if (observer == null) {
            observer = new ContactCacheObserver(this);
            resolver.registerContentObserver(ContactUris.contactUri,
                    false, observer);
        }

        long curTime = SystemClock.uptimeMillis();

        // Start query contacts.
        curTime = SystemClock.uptimeMillis();
        Cursor cursor = context.getContentResolver().query(ContactUris.contactUri, CONTACT_COLUMNS,
                "type IN (?,?) AND userId=?",
                new String[]{String.valueOf(1), String.valueOf(0), userId},
                null);
        try {
            loadCursor(cursor, false, null, false);
        } finally {
            BaseDao.closeCursor(cursor);
        }

        curTime = SystemClock.uptimeMillis();
        // For each member user, takes the row with the highest memberId. It leaves out members
        // already loaded as type 1 or 0 contacts, the share and praise member types, and appId
        // 515151.
        cursor = context.getContentResolver().query(MassMessageUris.uri, MEMBER_COLUMNS,
                "memberId IN (SELECT MAX(memberId) FROM MsgMember WHERE appId!='515151' AND userType IN (?,?) AND memberUserId NOT IN (SELECT contactId FROM Contact WHERE type IN (?,?) AND userId=?) AND memberType NOT IN ('share','praise') AND userId=? GROUP BY memberUserId) AND userId=?",
                new String[]{String.valueOf(1), String.valueOf(0),
                        String.valueOf(1), String.valueOf(0), userId, userId, userId}, null);
        try {
            loadCursor(cursor, false, null, false);
        } finally {
            BaseDao.closeCursor(cursor);
        }
    }

    /**
     * Same 900-id grouping as loadContacts, run against MsgMember for ids that Contact did not
     * return. cps holds the ids followed by userId twice, once for the inner filter and once for
     * the outer one.
     */
    private void loadMembersByIds(ArrayList<String> ids) {
        int MAX_SIZE = 900;
        int count = ids.size();
        String[] params = ids.toArray(new String[count]);
        int eachCount = MAX_SIZE;
        int groupCount = (int) (Math.ceil(count / (float) eachCount));
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < groupCount; i++) {
            if (i == groupCount - 1) {
                eachCount = count - eachCount * i;
            }
            String[] temp = new String[eachCount];
            System.arraycopy(params, i * MAX_SIZE, temp, 0, eachCount);

            StringBuilder appIdWhere = new StringBuilder();
            appIdWhere.append("memberId IN (SELECT MAX(memberId) FROM MsgMember WHERE memberUserId IN (?");
            for (int n = 1; n < eachCount; n++) {
                appIdWhere.append(",?");
            }

            appIdWhere.append(") AND appId!='515151' AND memberType NOT IN ('share','praise') AND userId=? GROUP BY memberUserId) AND userId=?");
            String[] cps = new String[eachCount + 2];
            System.arraycopy(temp, 0, cps, 0, eachCount);
            cps[eachCount] = userId;
            cps[eachCount + 1] = userId;
            Cursor cursor = resolver.query(MassMessageUris.uri, MEMBER_COLUMNS, appIdWhere.toString(), cps, null);
            try {
                loadCursor(cursor, true, ids, false);
            } finally {
                BaseDao.closeCursor(cursor);
            }
        }
    }

    /**
     * Drops pending reloads and quits the loader thread before nulling the handler; handleMessage
     * checks that handler before loading. Then it empties the map.
     */
    private synchronized void unregisterObserver() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        if (loaderHandler != null) {
            loaderHandler.removeMessages(0);
            loaderThread.quit();
            loaderHandler = null;
            loaderThread = null;
        }
        if (contacts != null) {
            contacts.clear();
        }
    }

    /**
     * Debounces change notifications. Each call drops any queued reload and posts a new one 1000
     * ms out, so changes arriving 200 ms apart yield one loadAll, 1 s after the last change. The
     * loader thread is created on first use, or again after unregisterObserver.
     */
    final synchronized void scheduleReload() {
        if (loaderHandler == null) {
            loaderThread = new HandlerThread("MsgMemberLoader");
            loaderThread.start();
            loaderHandler = new Handler(loaderThread.getLooper(), this);
        }

        loaderHandler.removeMessages(0);
        loaderHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public final synchronized ContactInfo2 getContact(String contactId) {
        ensureLoaded();
        return contacts != null ? contacts.get(contactId) : null;
    }

    public final synchronized void ensureLoaded() {
        if (!loaded) {
            loaded = true;

            loadAll();
        }
    }

    /**
     * After the bulk load, collects each requested id not yet in the map, once each. It queries
     * Contact for them, then MsgMember for those still missing. Ids found in neither stay absent
     * and are queried again on the next preload.
     */
    public final synchronized void preload(String[] contactIds) {
        ensureLoaded();

        if (contactIds != null && contactIds.length > 0) {
            ArrayList<String> ids = null;
            for (String id : contactIds) {
                if (contacts == null || !contacts.containsKey(id)) {
                    if (ids == null) {
                        ids = new ArrayList<String>();
                    }
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }

            long curTime = SystemClock.uptimeMillis();

            if (ids != null && !ids.isEmpty()) {
                loadContacts(ids);
                if (!ids.isEmpty()) {
                    loadMembersByIds(ids);
                }
                ids.clear();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                synchronized (this) {
                    // A null handler means unregisterObserver has already run for this instance,
                    // so a message still being delivered loads nothing.
                    if (loaderHandler != null) {
                        loadAll();
                    }
                }
                return true;
        }

        return false;
    }
}
