/*
 * Maps one stored sign-in record to fields and back. The static query methods run a selection
 * against the account URI through BaseDao helpers, and fromCursor turns the first matching row
 * into an instance. Writing goes the other way: fillValues puts every field into ContentValues,
 * and insert stores them as a new row. The autoLogin column holds a state that several queries
 * filter on: querySignedInAccount, hasSignedInAccount and getSignedInMapKey use 2, the logged-out
 * queries use 1, and clearAutoLogin sets 0. mapKey is encoded on write and decoded when a whole
 * row is read.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class LoginAccount extends BaseDao {

    private static final Uri uri = LatestActivityUris.uri;
    /**
     * Projection for full-row reads. fromCursor reads by position, from index 0 (accountName) to
     * index 12 (persistent), so reordering or inserting a name here shifts every read.
     */
    private static final String[] columns = {
            "accountName",
            "password",
            "token",
            "autoLogin",
            "userId",

            "lastLoginTime",
            "channelServer",
            "fileServer",
            "mapKey",
            "syncId",

            "companyAccount",
            "businessServer",
            "persistent"


    };

    private static final String[] persistentColumns = {
            "persistent"
    };
    private static final String[] mapKeyColumns = {
            "mapKey"
    };
    private static final String[] userIdColumns = {
            "userId"
    };
    private static final String[] multiIdColumns = {
            "multiId",
    };


    private String accountName;

    private String password;

    private String token;

    private int autoLogin;

    private long lastLoginTime;


    private String channelServer;

    private String fileServer;

    private String businessServer;

    private String mapKey;

    private String syncId;

    private String companyAccount;

    private int persistent;

    /**
     * Written by fillValues but absent from columns, so instances built by fromCursor keep 0 here.
     * getMultiIdByAccountName reads the column directly.
     */
    private int multiId;


    /**
     * Only the first row of the result is used, and any further rows in the same state are
     * ignored; returns null when no row matches.
     */
    private static LoginAccount queryByAutoLogin(Context context, int autoLogin) {
        Cursor c = queryRows(context, uri, columns,
                "autoLogin=?",
                new String[]{String.valueOf(autoLogin)});
        return fromCursor(c);
    }

    /**
     * Matches on name alone, so when the same name exists under two companies, whichever row the
     * cursor yields first is returned; queryByAccountAndCompany tells them apart.
     */
    public static LoginAccount queryByAccountName(Context context, String accountName) {
        Cursor c = queryRows(context, uri, columns,
                "accountName=?",
                new String[]{accountName});
        return fromCursor(c);
    }

    public static LoginAccount queryByAccountAndCompany(Context context, String accountName, String company) {
        Cursor c = queryRows(context, uri, columns,
                "accountName=? AND " +
                        "companyAccount=?",
                new String[]{accountName, company});
        return fromCursor(c);
    }

    /**
     * The account of this name signed in as userId, or null.
     */
    public static LoginAccount find(Context context, String accountName, String userId) {
        Cursor c = queryRows(context, uri, columns,
                "accountName=? AND userId=?",
                new String[]{accountName, userId});
        return fromCursor(c);
    }

    /**
     * The account that signed in last, or null when none ever did.
     */
    public static LoginAccount findLastLogin(Context context) {
        // The LIMIT clause rides in the sort-order string, so at most one row comes back. A row
        // saved without calling setLastLoginTime stores 0 and is skipped by the selection.
        Cursor c = queryRowsOrdered(context, uri, columns, "lastLoginTime>0", null,
                "lastLoginTime DESC LIMIT 1");
        return fromCursor(c);
    }

    public static boolean hasLoginHistory(Context context) {
        // No selection is given, so any stored row, whatever its autoLogin state, makes this true.
        return hasRows(queryRows(context, uri, COUNT_COLUMNS, null, null));
    }

    public static int getPersistent(Context context, String userId) {
        Cursor c = queryRows(context, uri, persistentColumns,
                "userId=?",
                new String[]{userId});
        // Passes 1 as the fallback value for when no row carries this userId.
        return getIntOrDefault(c, 1);
    }

    public static int clearAutoLogin(Context context, String userId) {
        // Only autoLogin is written, so every other column of each row with this userId stays as
        // it is; the result is whatever updateRows returns.
        ContentValues cv = new ContentValues(1);
        cv.put("autoLogin", 0);
        return updateRows(context, uri, cv,
                "userId=?",
                new String[]{userId});
    }

    public static String getUserIdByAccountName(Context context, String accountName) {
        Cursor c = queryRows(context, uri, userIdColumns,
                "accountName=?",
                new String[]{accountName});
        return getFirstString(c);
    }

    public static int getMultiIdByAccountName(Context context, String accountName) {
        Cursor c = queryRows(context, uri, multiIdColumns,
                "accountName=?",
                new String[]{accountName});
        // Passes 0 as the fallback, the same value a new instance holds in multiId.
        return getIntOrDefault(c, 0);
    }


    public static LoginAccount querySignedInAccount(Context context) {
        return queryByAutoLogin(context, 2);
    }

    public static LoginAccount queryLoggedOutAccount(Context context) {
        return queryByAutoLogin(context, 1);
    }

    /**
     * Returns null when there is no first row. The cursor is closed in both cases, so the query
     * methods that hand their cursor here never close it themselves.
     */
    private static LoginAccount fromCursor(Cursor c) {
        LoginAccount row = null;
        if (hasFirstRow(c)) {
            row = new LoginAccount();
            row.companyAccount = c.getString(10);
            row.accountName = c.getString(0);
            row.password = c.getString(1);
            row.token = c.getString(2);
            row.autoLogin = c.getInt(3);
            // Goes through the inherited setter; fillValues reads the value back with getUserId.
            row.setUserId(c.getString(4));

            row.lastLoginTime = c.getLong(5);
            row.channelServer = c.getString(6);
            row.fileServer = c.getString(7);
            // mapKey is stored encoded
            row.mapKey = StringCipher.decode(c.getString(8));
            row.syncId = c.getString(9);
            row.businessServer = c.getString(11);
            row.persistent = c.getInt(12);
        }
        closeCursor(c);
        return row;
    }


    @Override
    protected final Uri insert(Context context) {
        // Stores a new row from toContentValues; nothing here checks for an existing row with the
        // same account.
        return insertRow(context, uri, toContentValues());
    }


    public static boolean hasLoggedOutAccount(Context context) {
        Cursor c = queryRows(context, uri, COUNT_COLUMNS,
                "autoLogin=1",
                null);
        return hasRows(c);
    }

    public static String getPersistentUserId(Context context) {
        Cursor c = queryRows(context, uri, userIdColumns,
                "autoLogin" +
                        " IN ('1','2') AND " +
                        "persistent=1",
                null);
        return getFirstString(c);
    }


    public static boolean hasSignedInAccount(Context context) {
        Cursor c = queryRows(context, uri, COUNT_COLUMNS,
                "autoLogin=2",
                null);
        return hasRows(c);
    }

    public static String getSignedInMapKey(Context context) {
        // Returns the column text as stored. Unlike fromCursor, it does not pass the value through
        // StringCipher.decode, so callers get the encoded form.
        Cursor c = queryRows(context, uri, mapKeyColumns,
                "autoLogin=?",
                new String[]{String.valueOf(2)});
        return getFirstString(c);
    }


    public final String getAccountName() {
        return accountName;
    }


    public final void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }

    public final void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Writes all fourteen columns, including multiId, which the read projection leaves out. An
     * unset String field stores null, and an unset number stores 0.
     */
    @Override
    public final void fillValues(ContentValues cv) {
        cv.put("accountName", accountName);
        cv.put("password", password);
        cv.put("token", token);
        cv.put("autoLogin", autoLogin);

        cv.put("lastLoginTime", lastLoginTime);


        cv.put("userId", getUserId());
        cv.put("channelServer", channelServer);
        cv.put("fileServer", fileServer);
        // The encoding here is the counterpart of the decode in fromCursor; changing one side
        // without the other leaves stored keys unreadable on read.
        cv.put("mapKey", StringCipher.encode(mapKey));
        cv.put("syncId", syncId);


        cv.put("companyAccount", companyAccount);

        cv.put("businessServer", businessServer);

        cv.put("persistent", persistent);
        cv.put("multiId", multiId);


    }

    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public final void setPassword(String password) {
        this.password = password;
    }


    public final String getToken() {
        return token;
    }

    public final void setMultiId(int multiId) {
        this.multiId = multiId;
    }

    public final void setToken(String token) {
        this.token = token;
    }


    public final String getChannelServer() {
        return channelServer;
    }

    public final void setChannelServer(String channelServer) {
        this.channelServer = channelServer;
    }

    public final String getFileServer() {
        return fileServer;
    }

    public final void setFileServer(String fileServer) {
        this.fileServer = fileServer;
    }


    public final String getBusinessServer() {
        return businessServer;
    }

    public final void setBusinessServer(String businessServer) {
        this.businessServer = businessServer;
    }

    public final String getMapKey() {
        return mapKey;
    }

    public final void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    public final String getSyncId() {
        return syncId;
    }

    public final void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public final String getCompanyAccount() {
        return companyAccount;
    }

    public final void setCompanyAccount(String companyAccount) {
        this.companyAccount = companyAccount;
    }
}
