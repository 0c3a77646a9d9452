package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The signed-in user's own row of the User table (UserUris.uri), as the login answer stores it.
 * ContactRecord reads the contact columns of the same table; this class adds the profile columns
 * (department, signature, role, use step, ...). Unset fields are skipped on write.
 */
public final class User extends BaseDao {

    private static final Uri uri = UserUris.uri;

    /**
     * fromCursor reads by position, so this order must match its indexes.
     */
    private static final String[] columns = {
            "userId", "name", "avatar", "mobile", "position",
            "companyId", "accountType", "department", "departmentId", "signature",
            "sysUserId", "photo", "useStep", "profile", "role"
    };

    private static final String[] companyIdColumns = { "companyId" };

    private static final String[] accountTypeColumns = { "accountType" };

    /**
     * The update step the server last gave for this user ("1", "2", "3"), kept in iState.
     */
    private static final String[] updateTypeColumns = { "iState" };

    private static final String[] companyAccountColumns = { "companyAccount" };

    private String name;

    private String avatar;

    private String mobile;

    private String position;

    private String companyId;

    /**
     * 0 means unset and is not written.
     */
    private int accountType;

    private String department;

    private String departmentId;

    private String signature;

    private String sysUserId;

    private String photo;

    private String useStep;

    private String profile;

    /**
     * 0 means unset and is not written.
     */
    private int role;

    private String companyAccount;

    /**
     * Returns null when the user has no row. companyAccount comes from the user's login account.
     */
    public static User query(Context context, String userId) {
        User user = null;
        Cursor cursor = queryRows(context, uri, columns, "userId=?", new String[] { userId });
        try {
            if (hasFirstRow(cursor)) {
                user = fromCursor(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        if (user != null) {
            user.companyAccount = getFirstString(queryRows(context, LatestActivityUris.uri,
                    companyAccountColumns, "userId=?", new String[] { userId }));
        }
        return user;
    }

    private static User fromCursor(Cursor cursor) {
        User user = new User();
        user.setUserId(cursor.getString(0));
        user.name = cursor.getString(1);
        user.avatar = cursor.getString(2);
        user.mobile = cursor.getString(3);
        user.position = cursor.getString(4);
        user.companyId = cursor.getString(5);
        user.accountType = cursor.getInt(6);
        user.department = cursor.getString(7);
        user.departmentId = cursor.getString(8);
        user.signature = cursor.getString(9);
        user.sysUserId = cursor.getString(10);
        user.photo = cursor.getString(11);
        user.useStep = cursor.getString(12);
        user.profile = cursor.getString(13);
        user.role = cursor.getInt(14);
        return user;
    }

    public static boolean exists(Context context, String userId) {
        return hasRows(queryRows(context, uri, COUNT_COLUMNS, "userId=?", new String[] { userId }));
    }

    public static String queryCompanyId(Context context, String userId) {
        return getFirstString(queryRows(context, uri, companyIdColumns, "userId=?",
                new String[] { userId }));
    }

    /**
     * 1, the column's default, when the user has no row.
     */
    public static int queryAccountType(Context context, String userId) {
        return getIntOrDefault(queryRows(context, uri, accountTypeColumns, "userId=?",
                new String[] { userId }), 1);
    }

    public static String queryUpdateType(Context context, String userId) {
        return getFirstString(queryRows(context, uri, updateTypeColumns, "userId=?",
                new String[] { userId }));
    }

    /**
     * Stores the step value the server accepted for the user (or account) key, e.g. "0" or "2".
     */
    public static int setAlias(Context context, String value, String key) {
        ContentValues values = new ContentValues(1);
        values.put("useStep", value);
        return updateRows(context, uri, values, "userId=?", new String[] { key });
    }

    /**
     * Stores the user's signature (the picture the account setup saved).
     */
    public static int setSignature(Context context, String value, String userId) {
        ContentValues values = new ContentValues(1);
        values.put("signature", value);
        return updateRows(context, uri, values, "userId=?", new String[] { userId });
    }

    @Override
    public final void fillValues(ContentValues values) {
        String userId = getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
        if (name != null) {
            values.put("name", name);
        }
        if (avatar != null) {
            values.put("avatar", avatar);
        }
        if (mobile != null) {
            values.put("mobile", mobile);
        }
        if (position != null) {
            values.put("position", position);
        }
        // companyId is NOT NULL in the table, so a missing id is written as "".
        values.put("companyId", companyId != null ? companyId : "");
        if (accountType != 0) {
            values.put("accountType", accountType);
        }
        if (department != null) {
            values.put("department", department);
        }
        if (departmentId != null) {
            values.put("departmentId", departmentId);
        }
        if (signature != null) {
            values.put("signature", signature);
        }
        if (sysUserId != null) {
            values.put("sysUserId", sysUserId);
        }
        if (photo != null) {
            values.put("photo", photo);
        }
        if (useStep != null) {
            values.put("useStep", useStep);
        }
        if (profile != null) {
            values.put("profile", profile);
        }
        if (role != 0) {
            values.put("role", role);
        }
    }

    @Override
    protected final Uri insert(Context context) {
        return insertRow(context, uri, toContentValues());
    }

    @Override
    protected final int update(Context context) {
        return updateRows(context, uri, toContentValues(), "userId=?",
                new String[] { getUserId() });
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setPosition(String position) {
        this.position = position;
    }

    public final String getCompanyId() {
        return companyId;
    }

    public final void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public final void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public final void setDepartment(String department) {
        this.department = department;
    }

    public final void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    public final void setSysUserId(String sysUserId) {
        this.sysUserId = sysUserId;
    }

    public final void setPhoto(String photo) {
        this.photo = photo;
    }

    public final void setUseStep(String useStep) {
        this.useStep = useStep;
    }

    public final void setProfile(String profile) {
        this.profile = profile;
    }

    public final int getRole() {
        return role;
    }

    public final void setRole(int role) {
        this.role = role;
    }

    public final String getCompanyAccount() {
        return companyAccount;
    }
}
