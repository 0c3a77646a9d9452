/*
 * Stores one contact profile per user in the table behind UserUris.uri, keyed by userId. The
 * static helpers read the whole record or a single column with a userId filter, and updateIState
 * changes one column for that user. Instance insert and update send toContentValues() to the
 * provider, and update rewrites the rows that match the record's own userId. fillValues writes
 * only the fields that were set, using null for strings and Integer.MIN_VALUE for type and
 * accountType as the unset marks.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ContactRecord extends BaseDao
{
    private static final Uri contentUri = UserUris.uri;
    
    /**
     * This order fixes the indices read in findByUserId: 0 is type, 14 is accountType and 17 is
     * syncId. Adding or moving a name means shifting those reads.
     */
    private static final String[] columns = new String[]{
        "type",            "name",             "mobile",
        "phone",           "email",            "qq",
        "position",        "orgId",            "avatar",
        "companyId",       "status",           "otherEmail",
        "otherMobile",     "otherPhone",       "accountType",
        "remark",          "iState",           "syncId",
    };
    private static final String[] orgIdColumns = new String[]{
        "orgId"
    };
    private static final String[] companyIdColumns = new String[]{
        "companyId"
    };
    private static final String[] accountTypeColumns = new String[]{
        "accountType"
    };
    private static final String[] typeColumns = new String[]{
        "type"
    };
    private static final String[] iStateColumns = new String[]{
        "iState"
    };
    
    /**
     * Sets iState on every row with this userId, leaves the other columns untouched, and returns
     * the count from updateRows.
     */
    public static int updateIState(Context context, String istate, String userId)
    {
        ContentValues values = new ContentValues(1);
        values.put("iState", istate);
        return updateRows(context, contentUri, values,
            "userId=?", new String[] {userId});
    }
    
    /**
     * Returns null when the user has no row. Once loaded, type and accountType hold values read
     * from the row, so a later fillValues on this object writes them back, unlike a freshly built
     * record.
     */
    public static ContactRecord findByUserId(Context context, String userId)
    {
        ContactRecord ret = null;
        Cursor cursor = queryRows(context, contentUri, columns,
            "userId=?", new String[] {userId});
        if (hasFirstRow(cursor))
        {
            ret = new ContactRecord();
            ret.type = cursor.getInt(0);
            ret.name = cursor.getString(1);
            ret.mobile = cursor.getString(2);
            ret.phone = cursor.getString(3);
            ret.email = cursor.getString(4);
            ret.qq = cursor.getString(5);
            ret.position = cursor.getString(6);
            ret.orgId = cursor.getString(7);
            ret.avatar = cursor.getString(8);
            ret.companyId = cursor.getString(9);
            ret.status = cursor.getString(10);
            ret.otherEmail = cursor.getString(11);
            ret.otherMobile = cursor.getString(12);
            ret.otherPhone = cursor.getString(13);
            ret.accountType = cursor.getInt(14);
            ret.remark = cursor.getString(15);
            ret.iState = cursor.getString(16);
            ret.syncId = cursor.getString(17);
        }
        closeCursor(cursor);
        return ret;
    }
    
    /**
     * queryOrgId, queryCompanyId and queryIState each project one column and let getFirstString
     * pick the first row's value.
     */
    public static String queryOrgId(Context context, String userId)
    {
        return getFirstString(queryRows(context, contentUri, orgIdColumns,
            "userId=?", new String[] {userId}));
    }
    
    public static String queryCompanyId(Context context, String userId)
    {
        return getFirstString(queryRows(context, contentUri, companyIdColumns,
            "userId=?", new String[] {userId}));
    }
    
    public static String queryIState(Context context, String userId)
    {
        return getFirstString(queryRows(context, contentUri, iStateColumns,
            "userId=?", new String[] {userId}));
    }
    
    /**
     * Passes 1 to getIntOrDefault as the value to use when no account type is read.
     */
    public static int queryAccountType(Context context, String userId)
    {
        return getIntOrDefault(queryRows(context, contentUri, accountTypeColumns,
            "userId=?", new String[] {userId}),
            1);
    }
    
    /**
     * Queries with COUNT_COLUMNS and leaves the yes or no decision to hasRows.
     */
    public static boolean existsByUserId(Context context, String userId)
    {
        return hasRows(queryRows(context, contentUri, COUNT_COLUMNS,
            "userId=?", new String[] {userId}));
    }
    
    public final String getQq()
    {
        return qq;
    }
    
    public final void setAccountType(int accountType)
    {
        this.accountType = accountType;
    }
    
    /**
     * Example: a record with only name and mobile set, plus a userId, writes exactly userId, name
     * and mobile. type and accountType are skipped while they still equal Integer.MIN_VALUE.
     */
    @Override
    public final void fillValues(ContentValues values)
    {
        String userId = getUserId();
        if (userId != null)
            values.put("userId", userId);
        if (name != null)
            values.put("name", name);
        if (mobile != null)
            values.put("mobile", mobile);
        if (phone != null)
            values.put("phone", phone);
        if (email != null)
            values.put("email", email);
        if (position != null)
            values.put("position", position);
        if (orgId != null)
            values.put("orgId", orgId);
        if (avatar != null)
            values.put("avatar", avatar);
        if (status != null)
            values.put("status", status);
        if (companyId != null)
            values.put("companyId", companyId);
        if (otherEmail != null)
            values.put("otherEmail", otherEmail);
        if (otherMobile != null)
            values.put("otherMobile", otherMobile);
        if (otherPhone != null)
            values.put("otherPhone", otherPhone);
        if (remark != null)
            values.put("remark", remark);
        if (accountType != Integer.MIN_VALUE)
            values.put("accountType", accountType);
        if (type != Integer.MIN_VALUE)
            values.put("type", type);
        if (qq != null)
            values.put("qq", qq);
        if (iState != null)
            values.put("iState", iState);
        if (syncId != null)
            values.put("syncId", syncId);
    }
    
    public final void setQq(String qq)
    {
        this.qq = qq;
    }
    
    public final int getAccountType()
    {
        return accountType;
    }
    
    public final void setType(int type)
    {
        this.type = type;
    }
    
    public final void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Inserts unconditionally; this method does no existence check of its own.
     */
    @Override
    protected final Uri insert(Context context)
    {
        return insertRow(context, contentUri, toContentValues());
    }
    
    public final String getName()
    {
        return name;
    }
    
    public final void setMobile(String mobile)
    {
        this.mobile = mobile;
    }
    
    /**
     * Matches on getUserId(), so every row of that user receives the set fields while the unset
     * fields keep their stored values.
     */
    @Override
    protected final int update(Context context)
    {
        return updateRows(context, contentUri, toContentValues(),
            "userId=?", new String[] {getUserId()});
    }
    
    public final String getMobile()
    {
        return mobile;
    }
    
    public final void setEmail(String email)
    {
        this.email = email;
    }
    
    public final String getEmail()
    {
        return email;
    }
    
    public final void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
    
    public final String getAvatar()
    {
        return avatar;
    }
    
    public final void setPhone(String phone)
    {
        this.phone = phone;
    }
    
    public final String getPhone()
    {
        return phone;
    }
    
    public final void setPosition(String position)
    {
        this.position = position;
    }
    
    public final String getPosition()
    {
        return position;
    }
    
    public final void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }
    
    public final String getOrgId()
    {
        return orgId;
    }
    
    public final String getCompanyId()
    {
        return companyId;
    }
    
    public final void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }
    
    public final void setStatus(String status)
    {
        this.status = status;
    }
    
    public final void setIState(String value)
    {
        this.iState = value;
    }
    
    public final int getType()
    {
        return type;
    }
    
    /**
     * Integer.MIN_VALUE marks the value as unset, which leaves 0 and other ints free to be stored;
     * accountType below uses the same mark.
     */
    private int type = Integer.MIN_VALUE;
    private String name;
    private String mobile;
    private String phone;
    private String email;
    private String qq;
    private String position;
    private String orgId;
    private String avatar;
    private String companyId;
    private int accountType = Integer.MIN_VALUE;
    private String iState;
    private String status;
    private String otherEmail;
    private String otherMobile;
    private String otherPhone;
    private String remark;
    private String syncId;

    public final void setSyncId(String value)
    {
        this.syncId = value;
    }

    public final String getSyncId()
    {
        return this.syncId;
    }
}
