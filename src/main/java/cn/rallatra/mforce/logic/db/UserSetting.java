/*
 * Stores per-user key and value settings in the table behind UserConfigUris.uri. Every static
 * helper filters on both key and userId. Instances write through fillValues, which skips null
 * fields: insert adds a row, and update rewrites the rows that share the record's key and userId.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public final class UserSetting extends BaseDao
{
    private static final Uri contentUri = UserConfigUris.uri;
    
    private static final String[] valueColumns = new String[]{
        "value"
    };
    
    /**
     * Takes userId before key, while deleteByKey takes key before userId; swapping the arguments
     * would match no rows.
     */
    public static int updateValue(Context context, String userId, String key,
        String value)
    {
        ContentValues values = new ContentValues(1);
        values.put("value", value);
        return updateRows(context, contentUri, values,
            "key=? AND userId=?", new String[] {key, userId});
    }
    
    public static boolean existsByKey(Context context, String userId, String key)
    {
        return hasRows(queryRows(context, contentUri, COUNT_COLUMNS,
            "key=? AND userId=?", new String[] {key, userId}));
    }
    
    /**
     * Returns whatever getFirstString yields for the value column of the matching rows.
     */
    public static String queryValue(Context context, String userId, String key)
    {
        return getFirstString(queryRows(context, contentUri, valueColumns,
            "key=? AND userId=?", new String[] {key, userId}));
    }
    
    public static int deleteByKey(Context context, String key, String userId)
    {
        return deleteRows(context, contentUri,
            "key=? AND userId=?",
            new String[] {key, userId});
    }
    
    public final void setKey(String key)
    {
        this.key = key;
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        String userId = getUserId();
        if (userId != null)
            values.put("userId", userId);
        if (key != null)
            values.put("key", key);
        if (value != null)
            values.put("value", value);
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    @Override
    protected final Uri insert(Context context)
    {
        return insertRow(context, contentUri, toContentValues());
    }

    /**
     * Both key and getUserId() go into the filter, so the key field must be set before calling
     * update.
     */
    @Override
    protected final int update(Context context)
    {
        return updateRows(context, contentUri, toContentValues(),
            "key=? AND userId=?", new String[] {key, getUserId()});
    }

    private String key;
    private String value;
}
