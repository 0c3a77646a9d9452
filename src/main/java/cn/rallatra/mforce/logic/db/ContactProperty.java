/*
 * Stores key/value properties of contacts through a content provider, with BaseDao supplying the
 * query, insert and update helpers. Lookups match on contactId, key and userId. List queries skip
 * rows whose value is NULL or empty, return the oldest lastModifyTime first, and give null when
 * nothing matches. Two status queries follow orgId links in the Contact table to collect one key's
 * status for the contacts under an organization. Instances are written through fillValues, which
 * puts only the fields that are set, and update() finds the row by userId, contactId, key and
 * propertyId together.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactProperty extends BaseDao {

    /**
     * Positions are fixed: fillFromCursor reads propertyId at 0, key at 2, value at 3 and sub_key
     * at 4, so reordering this array means changing that method too.
     */
    protected static final String[] columns = {"propertyId", "contactId", "key", "value", "sub_key",
            "lastModifyTime", "status"};

    /**
     * Projection for the status maps: contactId at index 0, status at index 1.
     */
    protected static final String[] contactStatusColumns = {"contactId", "status"};

    private static final Uri uri = CpUris.cpUri;

    private static final String[] propertyIdColumn = {"propertyId"};

    private static final String[] valueColumn = {"value"};

    private String propertyId;
    private String contactId;
    private String key;
    private String value;
    private String status;
    private String subKey;
    /**
     * Defaults to 0; fillValues writes it only when it is above zero.
     */
    private long lastModifyTime;
    /**
     * tag and priority are neither read from nor written to the database by this class; they exist
     * only in memory.
     */
    private String tag;
    private int priority;

    /**
     * Returns the first row the cursor yields, or null when none matches.
     */
    public static ContactProperty findByKey(Context context, String userId, String contactId, String key) {
        ContactProperty property = null;
        Cursor c = queryRows(context, uri, columns, "contactId=? AND key=? AND userId=?", new String[]{contactId, key, userId});
        if (hasFirstRow(c)) {
            property = new ContactProperty();
            fillFromCursor(c, property);
        }
        closeCursor(c);
        return property;
    }

    /**
     * Same as findByKey, except the value must also match exactly.
     */
    public static ContactProperty findByKeyValue(Context context, String userId, String contactId, String key, String value) {
        ContactProperty property = null;
        Cursor c = queryRows(context, uri, columns, "contactId=? AND key=? AND value=? AND userId=?", new String[]{contactId, key, value, userId});
        if (hasFirstRow(c)) {
            property = new ContactProperty();
            fillFromCursor(c, property);
        }
        closeCursor(c);
        return property;
    }

    public static ArrayList<ContactProperty> queryByContact(Context context, String userId, String contactId) {
        ArrayList<ContactProperty> properties = null;

        // Rows whose value is NULL or '' are dropped, and ordering by lastModifyTime ASC puts the
        // oldest change first. With no rows the result is null.
        Cursor c = queryRowsOrdered(context, uri, columns,
                "contactId=? AND value IS NOT NULL AND value!='' AND userId=?", new String[]{contactId, userId},
                "lastModifyTime ASC");
        if (getRowCount(c) > 0) {
            properties = new ArrayList<ContactProperty>();

            while (c.moveToNext()) {
                ContactProperty property = new ContactProperty();
                fillFromCursor(c, property);
                properties.add(property);
            }
        }
        closeCursor(c);
        return properties;
    }

    public static ArrayList<ContactProperty> queryByKeys(Context context, String userId, String contactId, String[] keys) {
        ArrayList<ContactProperty> properties = null;

        // A null keys array returns null without running any query.
        if (keys != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("contactId=? AND value IS NOT NULL AND value!='' AND userId=? AND key");
            final int count = keys.length;
            appendPlaceholders(count, sb);

            // The selection has its two fixed ? before the key placeholders, so args starts with
            // contactId and userId and the keys follow in order. For example, keys {"a","b"} give
            // {contactId, userId, "a", "b"}.
            String[] args = new String[2 + count];
            args[0] = contactId;
            args[1] = userId;
            System.arraycopy(keys, 0, args, 2, count);

            Cursor c = queryRowsOrdered(context, uri, columns, sb.toString(), args, "lastModifyTime ASC");
            if (getRowCount(c) > 0) {
                properties = new ArrayList<ContactProperty>();

                while (c.moveToNext()) {
                    ContactProperty property = new ContactProperty();
                    fillFromCursor(c, property);
                    properties.add(property);
                }
            }
            closeCursor(c);
        }
        return properties;
    }

    public static ArrayList<String> queryPropertyIds(Context context, String[] propertyIds, String userId) {
        return queryStringsIn(context, uri, propertyIdColumn, "propertyId", propertyIds, "userId", userId);
    }

    /**
     * Needs the cursor positioned on a row and projected with columns, since each field is taken
     * from a fixed index.
     */
    private static void fillFromCursor(Cursor c, ContactProperty property) {
        property.propertyId = c.getString(0);
        property.contactId = c.getString(1);
        property.value = c.getString(3);
        property.subKey = c.getString(4);
        property.key = c.getString(2);
        property.lastModifyTime = c.getLong(5);
        property.status = c.getString(6);
    }

    /**
     * The projection has a single column, so getFirstString reads value from the first column.
     * Matching uses contactId, key and userId, with no status filter.
     */
    public static String getValue(Context context, String contactId, String key, String userId) {
        return getFirstString(queryRows(context, uri, valueColumn, "contactId=? AND key=? AND userId=?",
                new String[]{contactId, key, userId}));
    }

    public static String getPropertyId(Context context, String contactId, String key, String userId) {
        return getFirstString(queryRows(context, uri, propertyIdColumn, "contactId=? AND key=? AND userId=?",
                new String[]{contactId, key, userId}));
    }

    /**
     * Same lookup as getValue and getPropertyId, but it returns the status column.
     */
    public static String getStatusByKey(Context context, String contactId, String key, String userId) {
        return getFirstString(queryRows(context, uri, new String[]{"status"}, "contactId=? AND key=? AND userId=?",
                new String[]{contactId, key, userId}));
    }

    /**
     * Two levels deep: it finds contacts whose orgId is itself a contact whose orgId equals cpId,
     * then returns the status of property key for each one. Every level drops status '0' or 'd'.
     * Because NOT IN is not true for a NULL status, rows with a NULL status are dropped as well.
     */
    public static HashMap<String, String> queryStatusesDeep(Context context, String userId, String cpId, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append("userId=? AND ");
        sb.append("key=? AND ");
        sb.append("status NOT IN('0','d') AND ");
        sb.append("contactId IN (");
        sb.append(" SELECT contactId FROM ");
        sb.append("Contact WHERE ");
        sb.append("userId=? AND ");
        sb.append("status NOT IN('0','d') AND ");
        sb.append("orgId IN (");
        sb.append(" SELECT contactId FROM ");
        sb.append("Contact WHERE ");
        sb.append("userId=? AND ");
        sb.append("status NOT IN('0','d') AND ");
        sb.append("orgId=?");
        sb.append(")");
        sb.append(")");

        // The five ? appear in the text in this order: outer userId, key, middle Contact userId,
        // inner Contact userId, cpId.
        String[] args = new String[]{userId, key, userId, userId, cpId};

        Cursor c = queryRows(context, uri, contactStatusColumns, sb.toString(), args);

        // Maps contactId to the property's status, and is null rather than empty when nothing
        // matches. When a contactId appears in more than one row, put keeps the status from the
        // last row read.
        HashMap<String, String> r = null;
        if (getRowCount(c) > 0) {
            r = new HashMap<String, String>();

            while (c.moveToNext()) {
                String contactId = c.getString(0);
                String status = c.getString(1);
                // 如果已存在,重复的,移除
                if (r.containsValue(contactId)) {
                    r.remove(contactId);
                }
                r.put(contactId, status);
            }
        }
        closeCursor(c);
        return r;
    }

    /**
     * One level only: it returns the status of property key for every contact whose orgId equals
     * orgId, where neither the property's status nor the contact's status is '0', 'd' or NULL.
     * Args bind in text order: userId, key, userId, orgId.
     */
    public static HashMap<String, String> queryStatuses(Context context, String userId, String key, String orgId) {
        StringBuilder sb = new StringBuilder();
        sb.append("userId=? AND ");
        sb.append("key=? AND ");
        sb.append("status NOT IN('0','d') AND ");
        sb.append("contactId IN (");
        sb.append(" SELECT contactId FROM ");
        sb.append("Contact WHERE ");
        sb.append("userId=? AND ");
        sb.append("status NOT IN('0','d') AND ");
        sb.append("orgId =?");
        sb.append(")");

        String[] args = new String[]{userId, key,  userId, orgId};

        Cursor c = queryRows(context, uri, contactStatusColumns, sb.toString(), args);

        HashMap<String, String> r = null;
        if (getRowCount(c) > 0) {
            r = new HashMap<String, String>();

            while (c.moveToNext()) {
                String contactId = c.getString(0);
                String status = c.getString(1);
                // 如果已存在,重复的,移除
                if (r.containsValue(contactId)) {
                    r.remove(contactId);
                }
                r.put(contactId, status);
            }
        }
        closeCursor(c);
        return r;
    }

    public final String getStatus() {
        return status;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * A string field counts as unset when it is null, and lastModifyTime when it is not above
     * zero. Example: key "k", value "v" and lastModifyTime 0 produce key=k and value=v, plus
     * userId if getUserId is non-null.
     */
    @Override
    public final void fillValues(ContentValues values) {
        if (propertyId != null) {
            values.put("propertyId", propertyId);
        }
        if (contactId != null) {
            values.put("contactId", contactId);
        }
        if (key != null) {
            values.put("key", key);
        }
        if (value != null) {
            values.put("value", value);
        }
        if (subKey != null) {
            values.put("sub_key", subKey);
        }
        if (status != null) {
            values.put("status", status);
        }
        {
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }
        if (lastModifyTime > 0) {
            values.put("lastModifyTime", lastModifyTime);
        }
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getPropertyId() {
        return propertyId;
    }

    public final void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * Inserts the result of toContentValues() at this class's own uri.
     */
    @Override
    protected Uri insert(Context context) {
        return insertRow(context, uri, toContentValues());
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * All four columns (userId, contactId, key and propertyId) must match. If key or contactId is
     * changed after loading, the update targets rows with the new values, not the old row. The int
     * from updateRows is returned.
     */
    @Override
    protected int update(Context context) {
        return updateRows(context, uri, toContentValues(), "userId=? AND contactId=? AND key=? AND propertyId=?",
                new String[]{getUserId(), contactId, key, propertyId});
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getSubKey() {
        return subKey;
    }

    public final void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public final long getLastModifyTime() {
        return lastModifyTime;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return tag;
    }

    public final int getPriority() {
        return priority;
    }

}
