/*
 * Creates and migrates the app's single SQLite database file, Main.db, through one shared
 * SQLiteOpenHelper instance. On a fresh install onCreate builds every table at the current shape
 * in one pass. On an older file onUpgrade runs a chain of independent `oldVersion < N` steps in
 * ascending order, so a device several versions behind runs every later step in turn. Both paths
 * use the same static helpers: index creation, column adds that skip existing columns, table
 * clears and drops, and row converters. Both end with addMissingColumns so new and upgraded files
 * end up with the same columns.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.IdentityNotifyStore;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.message.AddressResult;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Compared by SQLiteOpenHelper with the version stored in the file. Raising it to 134 makes an
	 * existing 133 file call onUpgrade(db, 133, 134). A new step then needs an `oldVersion < 134`
	 * block, and the same column or table must also go into onCreate (or addMissingColumns),
	 * because a fresh install never runs onUpgrade.
	 */
	private final static int DATABASE_VERSION = 133;
	private final static String DATABASE_NAME = "Main.db";

    /**
     * The one helper for the process, created lazily by getInstance and never replaced afterwards.
     */
    private static DatabaseHelper instance;
	/**
	 * Kept because several upgrade steps need it: preferences, the device id, the package name and
	 * SharedPreferences are all reached through it.
	 */
	private final Context context;

    /**
     * Only the context passed on the very first call is stored; later calls ignore their argument
     * and return the same helper. Creating the helper does not open the file; onCreate or
     * onUpgrade run later, when the database is first opened through the framework.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                // Second check inside the lock, so two threads that both saw null before locking
                // still end up with a single helper.
                if (instance == null) {
                    instance = new DatabaseHelper(context, DATABASE_NAME);
                }
            }
        }
        return instance;
    }

    private DatabaseHelper(Context context, String name) {
        // A null cursor factory selects the framework default; DATABASE_VERSION decides whether
        // onCreate, onUpgrade or neither is called when the file opens.
        super(context, name, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the file has no schema version yet. Every statement uses IF NOT EXISTS, and
     * each table already carries the columns that onUpgrade adds to older files. The trailing
     * "update in N" notes point at the upgrade step that brings an old file to the same column. A
     * table or column changed here without a matching upgrade step leaves existing installs out of
     * step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Uptime start point for the timing log at the end; uptime is unaffected by wall-clock
        // changes.
        long t = SystemClock.uptimeMillis();

        // Saved sign-in accounts. Upgrade step 20 rewrote password, token and mapKey through
        // StringCipher.encode. Steps 126 and 127 turn autoLogin 2 into 1, and step 101 looks up
        // rows with autoLogin 2 and multiId 1.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS LoginAccount(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userId TEXT," +
                        "accountName TEXT NOT NULL," +
                        "autoLogin INTEGER," +
                        "password TEXT," +
                        "token TEXT," +
                        "lastLoginTime INTEGER," +
                        "channelServer TEXT," +
                        "fileServer TEXT," +
                        "businessServer TEXT," +
                        "mapKey TEXT," +
                        "syncId TEXT," +
                        "companyAccount TEXT," +
                        "persistent INTEGER," +
                        "multiId INTEGER" +
                        ")"
        );

		// One row per user. Several upgrade steps (57, 78, 81, 97, 123, 126) loop over these
		// userIds to run per-user rewrites. accountType defaults to 1 for rows that do not set it.
		db.execSQL("CREATE TABLE IF NOT EXISTS User(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"type INTEGER," +
				"name TEXT," +
				"mobile TEXT," +
				"phone TEXT," +
				"email TEXT," +
				"qq TEXT," +
				"orgId TEXT," +
				"companyId TEXT NOT NULL," +
				"position TEXT," +
				"avatar TEXT," +
				"status TEXT," +
				"otherEmail TEXT," +
				"otherMobile TEXT," +
				"otherPhone TEXT," +
				"remark TEXT," +
				"accountType INTEGER DEFAULT 1," +
				"iState TEXT," +
				"syncId TEXT" +
				")");

		// Contacts scoped by userId. There is no UNIQUE constraint on (contactId, userId), so
		// duplicates can be stored; step 92 removed them once through removeDuplicateContacts.
		db.execSQL("CREATE TABLE IF NOT EXISTS Contact(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"contactId TEXT NOT NULL," +
				"userId TEXT NOT NULL," +
				"name TEXT," +
				"quanPin TEXT," +
				"mobile TEXT," +
				"phone TEXT," +
				"email TEXT," +
				"qq TEXT," +
				"avatar TEXT," +
				"type INTEGER," +
				"companyId TEXT," +
				"position TEXT," +
				"orgId TEXT," +
				"status TEXT DEFAULT ''," +
				"lastModifyTime INTEGER" +
				")");
		// The index is named Contact_contactId, following the `<table>_<column>` pattern built in
		// createIndex.
		createIndex(db, "Contact", "contactId");

		// Parent/child links between contacts for a user. Steps 78 and 81 use it in subqueries of
		// the form parentContactId WHERE contactId = the user's own id.
		db.execSQL("CREATE TABLE IF NOT EXISTS ContactRelation(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"relationId TEXT NOT NULL," +
				"contactId TEXT NOT NULL," +
				"parentContactId TEXT NOT NULL," +
				"info TEXT," +
				"relation TEXT," +
				"status TEXT DEFAULT ''" +
				")");

		// Key/value properties per contact. Step 77 filled sub_key from an older type column, and
		// step 103 set status to '1' on the rows that existed then.
		db.execSQL("CREATE TABLE IF NOT EXISTS ContactProperty(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"propertyId TEXT NOT NULL," +
				"contactId TEXT NOT NULL," +
				"key TEXT NOT NULL," +
				"value TEXT," +
				"sub_key TEXT," +
				"userId TEXT NOT NULL," +
				"lastModifyTime INTEGER," +
				"status TEXT" +
				")");

		// Same column set as Contact, but with no index and no default for status.
		db.execSQL("CREATE TABLE IF NOT EXISTS RelatedContact(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"contactId TEXT NOT NULL," +
				"userId TEXT NOT NULL," +
				"name TEXT," +
				"quanPin TEXT," +
				"mobile TEXT," +
				"phone TEXT," +
				"email TEXT," +
				"qq TEXT," +
				"avatar TEXT," +
				"type INTEGER," +
				"companyId TEXT," +
				"position TEXT," +
				"orgId TEXT," +
				"status TEXT," +
				"lastModifyTime INTEGER" +
				")");

		// Per-user key/value settings. Upgrade steps write markers here: user_init_contact,
		// user_init_app_ids, get_app_info_datas_ts and delete_user_ids, the last one stored with
		// an empty userId.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS UserConfig(" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"userId TEXT NOT NULL," +
						"key TEXT NOT NULL," +
						"value TEXT" +
						")"
		);

		// Application entries per user. Step 79 collects their logo values, and step 123 checks
		// for appId "1000" and "1001" per user.
		db.execSQL("CREATE TABLE IF NOT EXISTS AppInfo (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"appId TEXT NOT NULL," +
				"name TEXT NOT NULL," +
				"behaviorId TEXT NOT NULL," +
				"hc TEXT," +
				"type TEXT," +
				"logo TEXT," +
				"sort INTEGER," +
				"status TEXT," +
				"showRule TEXT," +
				"link INTEGER," +
				"linkToAppId TEXT," +
				"todoShowRule TEXT," +
				"mTime TEXT," +
				"dr TEXT" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS AppMenu (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"menuId TEXT NOT NULL," +
				"title TEXT NOT NULL," +
				"appId TEXT NOT NULL," +
				"behaviorId TEXT NOT NULL," +
				"status TEXT," +
				"mTime TEXT" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS AppBehavior(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"behaviorId TEXT NOT NULL," +
				"name TEXT," +
				"type TEXT NOT NULL," +
				"data TEXT NOT NULL," +
				"status TEXT," +
				"mTime TEXT" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS AppType(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"sort INTEGER," +
				"typeId TEXT NOT NULL," +
				"name TEXT NOT NULL," +
				"desc TEXT," +
				"mTime TEXT" +
				")");

		// Main message table. Most columns after data were appended by upgrade steps. lrId/lrTs
		// and c/t are first filled from existing rows in step 110. status defaults to '', matching
		// step 108, which turned NULL status values into ''.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS AppMsg(" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"userId TEXT NOT NULL," +
						"msgId TEXT NOT NULL," +
						"appId TEXT NOT NULL," +
						"parentMsgId TEXT," +
						"localStatus INTEGER," + // update in 18
						"status TEXT DEFAULT ''," +
						"type TEXT NOT NULL," +
						"cgId TEXT," +
						"fromUserId TEXT NOT NULL," +
						"syncStatus INTEGER," + // update in 18
						"summary TEXT," +
						"preview TEXT," +
						"contentType TEXT," +
						"createTimestamp INTEGER," +
						"lastModifyTimestamp INTEGER," +
						"behaviorId TEXT," +
						"childCount INTEGER," +
						"praiseCount INTEGER," +
						"groupRule TEXT," +
						"data TEXT," +
						"refId TEXT," + // update in 21
						"importance TEXT," + // update in 43
						"extension TEXT," + // update in 44
						"extensionType TEXT," + // update in 89
						"level TEXT," + // update in 90
						"lrId TEXT," +
						"lrTs INTEGER DEFAULT 0," +
						"c TEXT DEFAULT ''," +
						"t TEXT DEFAULT ''," +
						"fun TEXT," + // update in 113
						"fua TEXT," + // update in 113
						"gfpr INTEGER," + // update in 119
						"rc INTEGER DEFAULT 0" + // update in 132
						")"
		);
		// These three indexes serve lookups by message id and ordering by creation and
		// modification time. Upgrade steps 14, 15 and 43 create the same indexes, with the same
		// names, on older files.
		createIndex(db, "AppMsg", "msgId");
		createIndex(db, "AppMsg", "createTimestamp");
		createIndex(db, "AppMsg", "lastModifyTimestamp");

		// Message data bodies kept apart from AppMsg. Step 13 copied AppMsg.data here and blanked
		// the original column. Step 50 scans this table for address schedules.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS AppMsgData(" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"msgId TEXT NOT NULL," +
						"appId TEXT NOT NULL," +
						"userId TEXT NOT NULL," +
						"data TEXT" +
						")"
		);
		createIndex(db, "AppMsgData", "msgId");

		// Chat messages. Step 125 set mt to "3006" on every existing row, then to "1" on rows
		// whose type is -1.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS IMMsg(" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"userId TEXT NOT NULL," +
						"msgId TEXT NOT NULL," +
						"contactId TEXT NOT NULL," +
						"childContactId TEXT," +
						"direction INTEGER," +
						"type INTEGER," +
						"status INTEGER," +
						"syncStatus INTEGER," + // update in 12
						"mt TEXT," + // update in 125
						"textContent TEXT," +
						"localTimestamp INTEGER," +
						"remoteTimestamp INTEGER," +
						"bId TEXT," + // update in 124
						"ext TEXT" + // update in 124
						")"
		);
		createIndex(db, "IMMsg", "msgId");

		// One session per contact and user is what step 119 restored, by keeping the lowest _id of
		// each duplicate group. The table itself has no UNIQUE constraint to enforce it.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS IMSession(" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"userId TEXT NOT NULL," +
						"msgId TEXT," +
						"contactId TEXT NOT NULL," +
						"timestamp INTEGER," +
						"remoteSessionId TEXT," +
						"title TEXT," + // update in 105
						"newMsgCount INTEGER," +
						"cType TEXT" + // update in 106
						")"
		);

		// Files attached to messages, indexed by msgId. Step 120 set hO to '0' on rows that
		// existed before the column was added.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS Attachment(" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"userId TEXT NOT NULL," +
						"aId TEXT," + // update in 40
						"appId TEXT NOT NULL," +
						"msgId TEXT NOT NULL," +
						"type INTEGER," +
						"localUri TEXT," +
						"remoteUri TEXT," +
						"fileName TEXT," +
						"status INTEGER," +
						"thumbStatus INTEGER," +
						"viewStatus INTEGER," +
						"length TEXT," +
						"hO TEXT," + // update in 120
						"desc TEXT," + // update in 121
						"url TEXT" + // update in 128
						")"
		);
		createIndex(db, "Attachment", "msgId");

		// Members of a message. Step 110 reads rows where memberUserId equals userId and
		// memberType is 'creator' or 'to' to fill AppMsg.c and AppMsg.t. The createTimestamp index
		// that step 43 made here was dropped again in step 108, so only msgId is indexed.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS MsgMember(" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"userId TEXT NOT NULL," +
						"appId TEXT NOT NULL," +
						"msgId TEXT NOT NULL," +
						"memberId TEXT," +
						"memberType TEXT," +
						"memberUserId TEXT NOT NULL," +
						"status TEXT DEFAULT ''," +
						"userType INTEGER," +
						"userName TEXT," +
						"userAvatar TEXT," +
						"createTimestamp INTEGER," +
						"time TEXT," + // update in 69
						"readed TEXT," + // update in 73
						"lastModifyTimestamp INTEGER," +
						"lastTime TEXT," +
						"title TEXT," +
						"py TEXT," +  // update in 128
						"pmId TEXT" + // update in 132
						")"
		);
		createIndex(db, "MsgMember", "msgId");

		// time holds a text form and timestamp a numeric one. Step 52 derived timestamp from time
		// on existing rows, which is why timestamp has its own index.
		db.execSQL("CREATE TABLE IF NOT EXISTS MsgTime(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"appId TEXT NOT NULL," +
				"msgId TEXT NOT NULL," +
				"timeId TEXT," +
				"type TEXT," +
				"status TEXT DEFAULT ''," +
				"time TEXT," +
				"timestamp INTEGER," + // update in 52
				"title TEXT," +
				"createTimestamp INTEGER" +
				")");
		createIndex(db, "MsgTime", "msgId");
		createIndex(db, "MsgTime", "timestamp");

		db.execSQL("CREATE TABLE IF NOT EXISTS ProductInfo(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"infoId TEXT NOT NULL," +
				"type INTEGER," +
				"name TEXT," +
				"inventory INTEGER," +
				"price FLOAT," +
				"companyId TEXT," +
				"creatorId TEXT," +
				"status TEXT," +
				"createTimestamp INTEGER," +
				"lastModifyTimestamp INTEGER" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS ProductRelation(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"relationId TEXT NOT NULL," +
				"infoId TEXT NOT NULL," +
				"status TEXT," +
				"parentInfoId TEXT NOT NULL" +
				")");

		// Inventory records tied to messages. In the edition checked by step 107, existing rows
		// had time copied from ext.
		db.execSQL("CREATE TABLE IF NOT EXISTS Inventory(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"appId TEXT NOT NULL," +
				"msgId TEXT NOT NULL," +
				"inventoryId TEXT NOT NULL," +
				"msgTimeId TEXT," +
				"productId TEXT," +
				"productName TEXT," +
				"previousAmount INTEGER," +
				"amount INTEGER," +
				"type TEXT," +
				"expiredAmount INTEGER," +
				"status TEXT," +
				"groupRule TEXT," +
				"data TEXT," +
				"operator TEXT," + // update in 68
				"operatorUserId TEXT," + // update in 70
				"price FLOAT," + // update in 71
				"ext TEXT," + // update in 90
				"time TEXT" + // update in 107
				")");
		createIndex(db, "Inventory", "msgId");

		db.execSQL("CREATE TABLE IF NOT EXISTS Draft(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"refBusinessId TEXT," +
				"type TEXT," +
				"textContent TEXT" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS OtherPerson(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"personId TEXT NOT NULL," +
				"name TEXT," +
				"avatar TEXT," +
				"type TEXT," +
				"status TEXT" +
				")"
		);

		// cgId is a TEXT column with a numeric default of 0, so rows that do not set it hold 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS AppContact(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"appId TEXT NOT NULL," +
				"userId TEXT NOT NULL," +
				"contactIds TEXT," +
				"contactType INTEGER DEFAULT 0," +
				"cgId TEXT DEFAULT 0," + // update in 76
				"behaviorId TEXT" +  // update in 76
				")"
		);

		// Banner entries per user. Columns after userId were appended in steps 29 through 62.
		db.execSQL("CREATE TABLE IF NOT EXISTS Banner(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"imageId TEXT," +
				"sort INTEGER," +
				"status TEXT," +
				"behaviorId TEXT," +
				"lastShown INTEGER," +
				"localStatus INTEGER," +
				"userId TEXT NOT NULL," +
				"messageId TEXT," + // update in 59
				"appId TEXT," + // update in 59
				"createTime INTEGER," + // update in 62
				"lastModifyTime INTEGER" + // update in 62
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS SalesStage(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"stageId TEXT NOT NULL," +
				"stageName TEXT," +
				"stageDesc TEXT," +
				"companyId TEXT," +
				"userId TEXT NOT NULL," +
				"status TEXT" +
				")");

		// The shared helper keeps this definition identical to the one step 50 creates, and it
		// also adds the msgId index.
		createAddressDateTable(db);

		db.execSQL("CREATE TABLE IF NOT EXISTS AppMsgQueryCache(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"appId TEXT," +
				"userId TEXT NOT NULL," +
				"req TEXT," +
				"reqHash TEXT," +
				"refId TEXT," +
				"resp TEXT," +
				"updateTimestamp INTEGER" +
				")");

		// Shared with step 61 for the same reason; the helper also indexes msgId.
		createAppMsgTable(db);

		db.execSQL("CREATE TABLE IF NOT EXISTS ProductUserRelation(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"relationId TEXT NOT NULL," +
				"productId TEXT NOT NULL," +
				"storeId TEXT," +
				"status TEXT," +
				"createTime INTEGER" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS ProductProperty(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"propertyId TEXT NOT NULL," +
				"productId TEXT NOT NULL," +
				"key TEXT NOT NULL," +
				"value TEXT," +
				"type TEXT," +
				"userId TEXT NOT NULL," +
				"status TEXT NOT NULL," +
				"createTime INTEGER," +
				"lastModifyTime INTEGER" +
				")");

		// The Node tables mirror the Contact tables. Step 72 first created them on old files by
		// copying rows, _id included, out of the AppInfoNote* tables, which step 80 then dropped.
		db.execSQL("CREATE TABLE IF NOT EXISTS Node(" + // 节点联系人表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"contactId TEXT NOT NULL," +
				"userId TEXT NOT NULL," +
				"name TEXT," +
				"quanPin TEXT," +
				"avatar TEXT," +
				"type INTEGER," +
				"companyId TEXT," + // 单位id
				"orgId TEXT," +
				"status TEXT," +
				"createTime INTEGER," +
				"lastModifyTime INTEGER" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS NodeRelation(" + // 节点父子关系表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"relationId TEXT NOT NULL," +
				"contactId TEXT NOT NULL," +
				"parentContactId TEXT NOT NULL," +
				"info TEXT," +
				"relation TEXT," +
				"relationType TEXT," + // update in 67
				"status TEXT" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS NodeProperty(" + // 节点属性表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"propertyId TEXT NOT NULL," +
				"contactId TEXT NOT NULL," +
				"key TEXT NOT NULL," +
				"value TEXT," +
				"sub_key TEXT," +
				"userId TEXT NOT NULL," +
				"lastModifyTime INTEGER" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS AppNodeRelation(" + // 应用与节点关系表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"relationId TEXT NOT NULL," +
				"appId TEXT NOT NULL," +
				"areaId TEXT NOT NULL," + // 领域串
				"userId TEXT NOT NULL," +
				"status TEXT NOT NULL," +
				"createTime INTEGER" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS AppInfoProductRelation(" + // APP与产品关联关系表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"relationId TEXT NOT NULL," +
				"appId TEXT NOT NULL," +
				"productId TEXT NOT NULL," +
				"userId TEXT NOT NULL," +
				"status TEXT NOT NULL," +
				"createTime INTEGER" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS AppMsgCategory(" + // APP与栏目表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"cgId TEXT NOT NULL," +
				"pId TEXT," +
				"appId TEXT NOT NULL," +
				"userId TEXT NOT NULL," +
				"status TEXT," +
				"cTime TEXT," +
				"uTime TEXT," +
				"comId TEXT," +
				"cId TEXT," +
				"name TEXT," +
				"py TEXT," +
				"logo TEXT," +
				"type TEXT" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS ServerConfig(" + // 服务器配置表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"cId TEXT," +
				"type TEXT," +
				"appId TEXT," +
				"status TEXT," +
				"userId TEXT NOT NULL," +
				"mTime TEXT," +
				"data TEXT" +
				")");

		// Shared with step 102; this definition already has pmId and py, which steps 128 and 132
		// add to older copies of the table.
		createMsgChildMemberTable(db);

		// Cached HTTP results, keyed per user by key, with a creation time.
		db.execSQL("CREATE TABLE IF NOT EXISTS HttpQueryCache(" + // Http请求结果缓存表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"userId TEXT NOT NULL," +
				"key TEXT," +
				"value TEXT," +
				"createTime INTEGER" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS AppMsgExtra(" + // 应用消息附加表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"msgId TEXT NOT NULL," +
				"appId TEXT," +
				"userId TEXT NOT NULL," +
				"lruTs TEXT" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS MsgPosition(" + // 应用消息位置表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"msgId TEXT NOT NULL," +
				"appId TEXT," +
				"userId TEXT NOT NULL," +
				"pId TEXT," +
				"status TEXT," +
				"name TEXT," +
				"lat TEXT," +
				"lon TEXT," +
				"pType TEXT," +
				"cTime INTEGER" +
				")");
		createIndex(db, "MsgPosition", "msgId");

		db.execSQL("CREATE TABLE IF NOT EXISTS MsgUnReadCount(" + // 应用消息未读数表
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"msgId TEXT NOT NULL," +
				"appId TEXT," +
				"userId TEXT NOT NULL," +
				"unC INTEGER," +
				"nN INTEGER," +
				"qT INTEGER," +
				"lMt INTEGER," +
				"rt INTEGER" +
				")");
		createIndex(db, "MsgUnReadCount", "msgId");

        // update in 133
        addMissingColumns(db);

        // Logs how long schema creation took, measured from t as an uptime difference.
        AppLogger.logVerbose("DBHelper",
                String.format("onCreate cost %dms, ver: %d", SystemClock.uptimeMillis() - t, 132));
    }

	/**
	 * Each step is its own `if`, not an else-if, so an old version of 10 runs step 11, 12, 13 and
	 * so on up to 133 in source order. Gaps such as 4, 6 or 10 simply have no step. Later steps
	 * depend on earlier ones; for example step 50 reads AppMsgData, which step 13 created. The
	 * framework runs this callback inside one transaction, so an exception rolls back every step
	 * and leaves the old version in place for the next open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        final long t = SystemClock.uptimeMillis();

        // addColumn checks columnExists first, so a step that meets a column already present does
        // nothing instead of failing.
        if (oldVersion < 2) {
            addColumn(db, "AppType", "sort", "INTEGER");
        }
        if (oldVersion < 3) {
            addColumn(db, "Attachment", "fileName", "TEXT");
        }
        if (oldVersion < 5) {
            addColumn(db, "AppInfo", "sort", "INTEGER");
        }
        if (oldVersion < 7) {
            addColumn(db, "Attachment", "thumbStatus", "INTEGER");
        }
        // Step 8 empties these tables but keeps their schema; clearTable leaves AUTOINCREMENT
        // counters where they were.
        if (oldVersion < 8) {
            clearTable(db, "LoginAccount");
            clearTable(db, "User");
            clearTable(db, "Contact");
            clearTable(db, "ContactRelation");
            clearTable(db, "AppInfo");
            clearTable(db, "AppMenu");
            clearTable(db, "AppType");
            clearTable(db, "AppBehavior");
            clearTable(db, "IMMsg");
            clearTable(db, "IMSession");
            clearTable(db, "Draft");
            clearTable(db, "Attachment");
            clearTable(db, "AppMsg");
            clearTable(db, "MsgMember");
            clearTable(db, "ProductInfo");
            clearTable(db, "ProductRelation");
            clearTable(db, "Inventory");
            clearTable(db, "MsgTime");
        }
        if (oldVersion < 9) {
            addColumn(db, "LoginAccount", "mapKey", "TEXT");
        }
        if (oldVersion < 11) {
            addColumn(db, "Attachment", "viewStatus", "INTEGER");
        }
        if (oldVersion < 12) {
            addColumn(db, "IMMsg", "syncStatus", "INTEGER");
        }
        // The table is created with IF NOT EXISTS, then filled from AppMsg before AppMsg.data is
        // blanked. Reversing the two statements would copy empty strings and lose the data.
        if (oldVersion < 13) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS AppMsgData(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "userId TEXT NOT NULL," +
                            "msgId TEXT NOT NULL," +
                            "appId TEXT NOT NULL," +
                            "data TEXT" +
                            ")"
            );
            // re-save data
            db.execSQL("INSERT INTO AppMsgData(appId,msgId,data,userId) SELECT appId,msgId,data,userId FROM AppMsg");
            db.execSQL("UPDATE AppMsg SET data=''");
        }
        // Index creation uses IF NOT EXISTS and the same names as onCreate, so repeating an index
        // here never clashes.
        if (oldVersion < 14) {
            createIndex(db, "AppMsg", "msgId");
            createIndex(db, "AppMsgData", "msgId");
            createIndex(db, "Attachment", "msgId");
            createIndex(db, "MsgMember", "msgId");
        }
        if (oldVersion < 15) {
            createIndex(db, "IMMsg", "msgId");
            createIndex(db, "AppMsg", "lastModifyTimestamp");
        }
        // Step 18 also rewrites stored localStatus -16 values to -11 on existing messages.
        if (oldVersion < 18) {
            addColumn(db, "AppInfo", "showRule", "TEXT");
            addColumn(db, "AppMsg", "syncStatus", "INTEGER");
            db.execSQL("UPDATE AppMsg SET localStatus=-11 WHERE localStatus=-16");
        }
        if (oldVersion < 19) {
            db.execSQL("CREATE TABLE IF NOT EXISTS OtherPerson(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userId TEXT NOT NULL," +
                    "personId TEXT NOT NULL," +
                    "name TEXT," +
                    "avatar TEXT," +
                    "type TEXT," +
                    "status TEXT" +
                    ")");
        }
        // Step 20: for each account whose password is not NULL, password, token and mapKey are
        // replaced with their StringCipher.encode results and bound as SQL arguments by _id.
        // Accounts with a NULL password keep their values untouched.
        if (oldVersion < 20) {
            final Cursor cursor = db.query("LoginAccount", new String[]{ "_id", "password", "token", "mapKey" },
                    "password IS NOT NULL", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(0);
                    final String pwd = StringCipher.encode(cursor.getString(1));
                    final String token = StringCipher.encode(cursor.getString(2));
                    final String mapKey = StringCipher.encode(cursor.getString(3));
                    db.execSQL("UPDATE LoginAccount SET password=?,token=?,mapKey=? WHERE _id=?",
                        new Object[]{ pwd, token, mapKey, id });
                }
                cursor.close();
            }
        }
        if (oldVersion < 21) {
            addColumn(db, "AppMsg", "refId", "TEXT");
        }
        // Step 23 creates UserConfig on files from before it existed; onCreate builds the same
        // table for new files.
        if (oldVersion < 23) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS UserConfig(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "userId TEXT NOT NULL," +
                            "key TEXT NOT NULL," +
                            "value TEXT NOT NULL" +
                            ")"
            );
        }
        if (oldVersion < 24) {
            // add User column
            addColumn(db, "User", "otherEmail", "TEXT");
            addColumn(db, "User", "otherMobile", "TEXT");
            addColumn(db, "User", "otherPhone", "TEXT");
            addColumn(db, "User", "remark", "TEXT");
        }
        if (oldVersion < 25) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ContactProperty(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "propertyId TEXT NOT NULL," +
                    "contactId TEXT NOT NULL," +
                    "key TEXT NOT NULL," +
                    "value TEXT," +
                    "sub_key TEXT," +
                    "userId TEXT NOT NULL," +
                    "lastModifyTime INTEGER," +
                    "status TEXT" +
                    ")");
        }
        // Step 25 already creates ContactProperty with propertyId, so on those files columnExists
        // finds the column and no ALTER runs.
        if (oldVersion < 26) {
            addColumn(db, "ContactProperty", "propertyId", "TEXT NOT NULL");
        }
        if (oldVersion < 27) {
            db.execSQL("CREATE TABLE IF NOT EXISTS AppContact(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "appId TEXT NOT NULL," +
                    "userId TEXT NOT NULL," +
                    "contactIds TEXT," +
                    "contactType INTEGER DEFAULT 0," +
                    "cgId TEXT DEFAULT 0," +
                    "behaviorId TEXT" +
                    ")");
        }
        if (oldVersion < 28) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Banner(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "imageId TEXT," +
                    "sort INTEGER," +
                    "status TEXT," +
                    "userId TEXT NOT NULL" +
                    ")");
        }
        if (oldVersion < 29) {
            addColumn(db, "Banner", "lastShown", "INTEGER");
        }
        // Step 31 turns empty-string parentMsgId values into NULL, then removes every AppMsg row
        // of type "3002".
        if (oldVersion < 31) {
            ContentValues v = new ContentValues(1);
            v.put("parentMsgId", (String) null);
            db.update("AppMsg", v, "parentMsgId=''", null);
            db.delete("AppMsg", "type=?", new String[] { "3002" });
        }
        if (oldVersion < 32) {
            addColumn(db, "Banner", "localStatus", "INTEGER");
        }
        if (oldVersion < 33) {
            addColumn(db, "LoginAccount", "syncId", "TEXT");
        }
        if (oldVersion < 34) {
            db.execSQL("CREATE TABLE IF NOT EXISTS SalesStage(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "stageId TEXT NOT NULL," +
                    "stageName TEXT," +
                    "stageDesc TEXT," +
                    "companyId TEXT," +
                    "userId TEXT NOT NULL," +
                    "status TEXT" +
                    ")");
        }
        // Step 37 drops and recreates ContactProperty, so every stored property row is discarded.
        if (oldVersion < 37) {
            dropTable(db, "ContactProperty");
            db.execSQL("CREATE TABLE IF NOT EXISTS ContactProperty(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "propertyId TEXT NOT NULL," +
                    "contactId TEXT NOT NULL," +
                    "key TEXT NOT NULL," +
                    "value TEXT," +
                    "sub_key TEXT," +
                    "userId TEXT NOT NULL," +
                    "lastModifyTime INTEGER," +
                    "status TEXT" +
                    ")");
        }
        // Step 38 does the same for SalesStage: all rows are lost and the table is rebuilt empty.
        if (oldVersion < 38) {
            dropTable(db, "SalesStage");
            db.execSQL("CREATE TABLE IF NOT EXISTS SalesStage(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "stageId TEXT NOT NULL," +
                    "stageName TEXT," +
                    "stageDesc TEXT," +
                    "companyId TEXT," +
                    "userId TEXT NOT NULL," +
                    "status TEXT" +
                    ")");
        }
        if (oldVersion < 39) {
            addColumn(db, "ProductRelation", "status", "TEXT");
        }
        if (oldVersion < 40) {
            addColumn(db, "Attachment", "aId", "TEXT");
        }
        // Step 43 indexes creation times, adds importance, and copies each row's important value
        // into it.
        if (oldVersion < 43) {
            createIndex(db, "AppMsg", "createTimestamp");
            createIndex(db, "MsgMember", "createTimestamp");
            addColumn(db, "AppMsg", "importance", "TEXT");
            db.execSQL("UPDATE AppMsg SET importance=important");
        }
        if (oldVersion < 44) {
            addColumn(db, "AppMsg", "extension", "TEXT");
        }
        if (oldVersion < 45) {
            addColumn(db, "LoginAccount", "companyAccount", "TEXT");
        }
        if (oldVersion < 46) {
            createIndex(db, "Contact", "contactId");
        }
        if (oldVersion < 47) {
            addColumn(db, "User", "accountType", "INTEGER DEFAULT 1");
        }
        if (oldVersion < 48) {
            addColumn(db, "AppInfo", "link", "link INTEGER");
            addColumn(db, "AppInfo", "linkToAppId", "TEXT");
        }
        if (oldVersion < 49) {
            addColumn(db, "AppInfo", "todoShowRule", "TEXT");
        }
        // The table must exist before migrateAddressDates inserts the parsed schedules into it.
        if (oldVersion < 50) {
            createAddressDateTable(db);
            migrateAddressDates(db);
        }
        if (oldVersion < 51) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS AppMsgQueryCache(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "appId TEXT," +
                            "userId TEXT NOT NULL," +
                            "req TEXT," +
                            "reqHash TEXT," +
                            "refId TEXT," +
                            "resp TEXT," +
                            "updateTimestamp INTEGER" +
                            ")"
            );
        }
        // Step 52 order: the column is added, indexed, then filled from MsgTime.time by
        // convertMsgTimeToTimestamp.
        if (oldVersion < 52) {
            addColumn(db, "MsgTime", "timestamp", "INTEGER");
            createIndex(db, "MsgTime", "timestamp");
            convertMsgTimeToTimestamp(db);
        }
        if (oldVersion < 53) {
            addColumn(db, "Banner", "behaviorId", "TEXT");
        }
        // Step 54 renames the stored property key o_shortname to o_shortName, a change in letter
        // case only.
        if (oldVersion < 54) {
            final ContentValues v = new ContentValues();
            v.put("key", "o_shortName");
            db.update("ContactProperty", v, "key=?", new String[] { "o_shortname" });
        }
        if (oldVersion < 55) {
            addColumn(db, "LoginAccount", "businessServer", "TEXT");
        }
        if (oldVersion < 56) {
            addColumn(db, "ContactProperty", "lastModifyTime", "INTEGER");
        }
        // Step 57 sets type to 1 on every existing User row, since the update has no WHERE clause.
        if (oldVersion < 57) {
            addColumn(db, "User", "type", "INTEGER");
            final ContentValues contentValues = new ContentValues(1);
            contentValues.put("type", 1);
            db.update("User", contentValues, null, null);
            contentValues.clear();
        }
        if (oldVersion < 58) {
            addColumn(db, "Contact", "lastModifyTime", "INTEGER");
        }
        if (oldVersion < 59) {
            addColumn(db, "Banner", "messageId", "TEXT");
            addColumn(db, "Banner", "appId", "TEXT");
        }
        // Step 60 adds the persistent flag to LoginAccount; rows that existed before it hold NULL
        // there.
        if (oldVersion < 60) {
            addColumn(db, "LoginAccount", "persistent", "INTEGER");
        }
        if (oldVersion < 61) {
            createAppMsgTable(db);
        }
        if (oldVersion < 62) {
            addColumn(db, "Banner", "createTime", "INTEGER");
            addColumn(db, "Banner", "lastModifyTime", "INTEGER");
        }
        if (oldVersion < 63) {
            addColumn(db, "User", "qq", "TEXT");
            addColumn(db, "Contact", "qq", "TEXT");
        }
        if (oldVersion < 64) {
            createIndex(db, "MsgTime", "msgId");
            createIndex(db, "Inventory", "msgId");
        }
        if (oldVersion < 65) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ProductUserRelation(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userId TEXT NOT NULL," +
                    "relationId TEXT NOT NULL," +
                    "productId TEXT NOT NULL," +
                    "storeId TEXT," +
                    "status TEXT," +
                    "createTime INTEGER" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS ProductProperty(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "propertyId TEXT NOT NULL," +
                    "productId TEXT NOT NULL," +
                    "key TEXT NOT NULL," +
                    "value TEXT," +
                    "type TEXT," +
                    "userId TEXT NOT NULL," +
                    "status TEXT NOT NULL," +
                    "createTime INTEGER," +
                    "lastModifyTime INTEGER" +
                    ")");
        }
        if (oldVersion < 66) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Node(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "contactId TEXT NOT NULL," +
                    "userId TEXT NOT NULL," +
                    "name TEXT," +
                    "quanPin TEXT," +
                    "avatar TEXT," +
                    "type INTEGER," +
                    "companyId TEXT," +
                    "orgId TEXT," +
                    "status TEXT," +
                    "createTime INTEGER," +
                    "lastModifyTime INTEGER" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS NodeRelation(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userId TEXT NOT NULL," +
                    "relationId TEXT NOT NULL," +
                    "contactId TEXT NOT NULL," +
                    "parentContactId TEXT NOT NULL," +
                    "info TEXT," +
                    "relation TEXT," +
                    "relationType TEXT," +
                    "status TEXT" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS NodeProperty(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "propertyId TEXT NOT NULL," +
                    "contactId TEXT NOT NULL," +
                    "key TEXT NOT NULL," +
                    "value TEXT," +
                    "sub_key TEXT," +
                    "userId TEXT NOT NULL," +
                    "lastModifyTime INTEGER" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS AppNodeRelation(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "relationId TEXT NOT NULL," +
                    "appId TEXT NOT NULL," +
                    "areaId TEXT NOT NULL," +
                    "userId TEXT NOT NULL," +
                    "status TEXT NOT NULL," +
                    "createTime INTEGER" +
                    ")");
        }
        if (oldVersion < 67) {
            addColumn(db, "NodeRelation", "relationType", "TEXT");
            db.execSQL("CREATE TABLE IF NOT EXISTS AppInfoProductRelation(" + // APP与产品关联关系表
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "relationId TEXT NOT NULL," +
                    "appId TEXT NOT NULL," +
                    "productId TEXT NOT NULL," +
                    "userId TEXT NOT NULL," +
                    "status TEXT NOT NULL," +
                    "createTime INTEGER" +
                    ")");
        }
        if (oldVersion < 68) {
            addColumn(db, "Inventory", "data", "TEXT");
            addColumn(db, "Inventory", "operator", "TEXT");
        }
        // Step 69 adds the text time column and then fills it from each row's createTimestamp
        // through convertMsgMemberTime.
        if (oldVersion < 69) {
            addColumn(db, "MsgMember", "time", "TEXT");
            convertMsgMemberTime(db);
        }
        if (oldVersion < 70) {
            addColumn(db, "Inventory", "operatorUserId", "TEXT");
        }
        if (oldVersion < 71) {
            addColumn(db, "Inventory", "price", "FLOAT");
        }
        // Step 72 acts only when a Node table is absent. It creates the table and copies every
        // row, keeping _id, out of the matching older AppInfo* table, so relations keyed by _id
        // still line up.
        if (oldVersion < 72) {
            if (!tableExists(db, "Node")) {
                db.execSQL("CREATE TABLE IF NOT EXISTS Node(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "contactId TEXT NOT NULL," +
                        "userId TEXT NOT NULL," +
                        "name TEXT," +
                        "quanPin TEXT," +
                        "avatar TEXT," +
                        "type INTEGER," +
                        "companyId TEXT," +
                        "orgId TEXT," +
                        "status TEXT," +
                        "createTime INTEGER," +
                        "lastModifyTime INTEGER" +
                        ")");
                db.execSQL("INSERT INTO Node(_id,contactId,userId,name,quanPin,avatar,type,companyId,orgId,status,createTime,lastModifyTime) " +
                        " SELECT _id,contactId,userId,name,quanPin,avatar,type,companyId,orgId,status,createTime,lastModifyTime FROM AppInfoNote");
            }

            if (!tableExists(db, "NodeRelation")) {
                db.execSQL("CREATE TABLE IF NOT EXISTS NodeRelation(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userId TEXT NOT NULL," +
                        "relationId TEXT NOT NULL," +
                        "contactId TEXT NOT NULL," +
                        "parentContactId TEXT NOT NULL," +
                        "info TEXT," +
                        "relation TEXT," +
                        "relationType TEXT," +
                        "status TEXT" +
                        ")");
                db.execSQL("INSERT INTO NodeRelation(_id,userId,relationId,contactId,parentContactId,info,relation,relationType,status) " +
                        " SELECT _id,userId,relationId,contactId,parentContactId,info,relation,relationType,status FROM AppInfoNoteRelation");
            }

            if (!tableExists(db, "NodeProperty")) {
                db.execSQL("CREATE TABLE IF NOT EXISTS NodeProperty(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "propertyId TEXT NOT NULL," +
                        "contactId TEXT NOT NULL," +
                        "key TEXT NOT NULL," +
                        "value TEXT," +
                        "sub_key TEXT," +
                        "userId TEXT NOT NULL," +
                        "lastModifyTime INTEGER" +
                        ")");
                // The older table's type column is copied into sub_key here; the other columns
                // keep their names.
                db.execSQL("INSERT INTO NodeProperty(_id,propertyId,contactId,key,value,sub_key,userId,lastModifyTime) " +
                        " SELECT _id,propertyId,contactId,key,value,type,userId,lastModifyTime FROM AppInfoNoteProperty");
            }

            if (!tableExists(db, "AppNodeRelation")) {
                db.execSQL("CREATE TABLE IF NOT EXISTS AppNodeRelation(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "relationId TEXT NOT NULL," +
                        "appId TEXT NOT NULL," +
                        "areaId TEXT NOT NULL," +
                        "userId TEXT NOT NULL," +
                        "status TEXT NOT NULL," +
                        "createTime INTEGER" +
                        ")");
                db.execSQL("INSERT INTO AppNodeRelation(_id,relationId,appId,areaId,userId,status,createTime) " +
                        " SELECT _id,relationId,appId,areaId,userId,status,createTime FROM AppInfoAreaRelation");
            }
        }
        if (oldVersion < 73) {
            addColumn(db, "MsgMember", "readed", "TEXT");
        }
        if (oldVersion < 74) {
            db.execSQL("CREATE TABLE IF NOT EXISTS AppMsgCategory(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cgId TEXT NOT NULL," +
                    "pId TEXT," +
                    "appId TEXT NOT NULL," +
                    "userId TEXT NOT NULL," +
                    "status TEXT," +
                    "cTime TEXT," +
                    "uTime TEXT," +
                    "comId TEXT," +
                    "cId TEXT," +
                    "name TEXT," +
                    "py TEXT," +
                    "logo TEXT," +
                    "type TEXT" +
                    ")");
            addColumn(db, "AppMsg", "cgId", "TEXT");
            addColumn(db, "MsgMember", "lastModifyTimestamp", "INTEGER");
            addColumn(db, "MsgMember", "lastTime", "TEXT");
            addColumn(db, "MsgMember", "title", "TEXT");
        }
        if (oldVersion < 75) {
            addColumn(db, "AppMsgCategory", "type", "TEXT");
        }
        if (oldVersion < 76) {
            addColumn(db, "AppContact", "cgId", "TEXT DEFAULT 0");
            addColumn(db, "AppContact", "behaviorId", "TEXT");
        }
        // The older type column exists only on some files, so the copy into sub_key runs only
        // where columnExists finds it.
        if (oldVersion < 77) {
            addColumn(db, "ContactProperty", "sub_key", "TEXT");
            if (columnExists(db, "ContactProperty", "type")) {
                db.execSQL("UPDATE ContactProperty SET sub_key=type");
            }
            addColumn(db, "NodeProperty", "sub_key", "TEXT");
            if (columnExists(db, "NodeProperty", "type")) {
                db.execSQL("UPDATE NodeProperty SET sub_key=type");
            }
        }
        // Step 78, per userId in User: deletes that user's Contact rows of type 7 unless their
        // contactId is a parent of the user's own contact in ContactRelation. Example: for user U
        // with relation (contactId U, parent P1), type-7 contacts P1 and P2 leave only P1. userId
        // is bound three times, once per placeholder.
        if (oldVersion < 78) {
            final Cursor cursor = db.query("User", new String[]{ "userId" }, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final String userId = cursor.getString(0);
                    final String type = String.valueOf(7);
                    db.delete("Contact", "type=? AND userId=? AND contactId NOT IN (SELECT parentContactId FROM ContactRelation WHERE contactId=? AND userId=?)",
                            new String[]{ type, userId, userId, userId});
                }
                cursor.close();
            }
        }
        // Step 79 collects each distinct non-empty AppInfo logo, joins them with commas, for
        // example "a,b", and hands that string to AppPreferences.setAppIconsToClear. Nothing is
        // stored when no logo is found.
        if (oldVersion < 79) {
            final Cursor cursor = db.query("AppInfo", new String[] { "DISTINCT logo" }, "logo!='' AND logo IS NOT NULL", null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                final List<String> urls = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    urls.add(cursor.getString(0));
                }

                final String urlsStr = StringUtil.join(urls.toArray(new String[urls.size()]), ",");
                new AppPreferences(context).setAppIconsToClear(urlsStr);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Step 80 drops the AppInfo* tables whose rows step 72 copied into the Node tables.
        if (oldVersion < 80) {
            dropTable(db, "AppInfoNote");
            dropTable(db, "AppInfoNoteRelation");
            dropTable(db, "AppInfoNoteProperty");
            dropTable(db, "AppInfoAreaRelation");
        }
        // Step 81, per user: type-7 contacts that are parents of the user's own relation rows with
        // status 'h' get status 'h' too. Then MsgMember rows with appId "515151", memberType "cc"
        // and memberUserId equal to the user are deleted.
        if (oldVersion < 81) {
            final Cursor cursor = db.query("User", new String[] { "userId" }, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    final ContentValues contentValues = new ContentValues(1);
                    contentValues.put("status", "h");
                    final String type = String.valueOf(7);
                    final String s = "h";
                    while (cursor.moveToNext()) {
                        final String userId = cursor.getString(0);
                        db.update("Contact", contentValues,
                                "type=? AND contactId IN (SELECT parentContactId FROM ContactRelation WHERE contactId=? AND status=? AND userId=?) AND userId=?",
                                new String[]{ type, userId, s, userId, userId });
                        db.delete("MsgMember", "appId=? AND memberUserId=? AND memberType=? AND userId=?",
                                new String[] { "515151", userId, "cc", userId });
                    }
                }
                cursor.close();
            }
        }
        if (oldVersion < 83) {
            addColumn(db, "AppInfo", "mTime", "TEXT");
            addColumn(db, "AppMenu", "mTime", "TEXT");
            addColumn(db, "AppBehavior", "mTime", "TEXT");
            addColumn(db, "AppType", "mTime", "TEXT");
        }
        if (oldVersion < 84) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ServerConfig(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cId TEXT," +
                    "type TEXT," +
                    "appId TEXT," +
                    "status TEXT," +
                    "userId TEXT NOT NULL," +
                    "mTime TEXT," +
                    "data TEXT" +
                    ")");
        }
        if (oldVersion < 85) {
            addColumn(db, "Draft", "type", "TEXT");
        }
        if (oldVersion < 87) {
            addColumn(db, "User", "iState", "TEXT");
        }
        if (oldVersion < 88) {
            addColumn(db, "LoginAccount", "multiId", "INTEGER");
        }
        if (oldVersion < 89) {
            addColumn(db, "AppMsg", "extensionType", "TEXT");
        }
        if (oldVersion < 90) {
            addColumn(db, "AppMsg", "level", "TEXT");
            addColumn(db, "Inventory", "ext", "TEXT");
        }
        // Step 91 clears remoteSessionId on every IMSession row, but only when AppConfig.edition
        // is Versions.SCHOOL.
        if (oldVersion < 91) {
            if (AppConfig.edition == Versions.SCHOOL) {
                db.execSQL("UPDATE IMSession SET remoteSessionId=NULL");
            }
        }
        // Duplicate Contact and ContactRelation rows are removed here; see removeDuplicateContacts
        // for how the surviving row is chosen.
        if (oldVersion < 92) {
            removeDuplicateContacts(db);
        }
        if (oldVersion < 93) {
            db.execSQL("CREATE TABLE IF NOT EXISTS RelatedContact(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "contactId TEXT NOT NULL," +
                    "userId TEXT NOT NULL," +
                    "name TEXT," +
                    "quanPin TEXT," +
                    "mobile TEXT," +
                    "phone TEXT," +
                    "email TEXT," +
                    "qq TEXT," +
                    "avatar TEXT," +
                    "type INTEGER," +
                    "companyId TEXT," +
                    "position TEXT," +
                    "orgId TEXT," +
                    "status TEXT," +
                    "lastModifyTime INTEGER" +
                    ")");
        }
        // Step 94 gives every existing SalesStage row status '1' right after adding the column.
        if (oldVersion < 94) {
            addColumn(db, "SalesStage", "status", "TEXT");
            db.execSQL("UPDATE SalesStage SET status='1'");
        }
        if (oldVersion < 96) {
            if (AppConfig.edition == Versions.SCHOOL) {
                final String server = "";
                if (!StringUtil.isEmpty(server)) {
                    db.execSQL("DELETE FROM UserConfig WHERE key=?", new Object[]{ "user_init_contact" });

                    final Cursor cursor = db.query(true, "User", new String[] { "userId" }, null, null, null, null, null, null);
                    if (cursor != null) {
                        final ContentValues cv = new ContentValues(3);
                        cv.put("key", "user_init_contact");
                        cv.put("value", "1");
                        while (cursor.moveToNext()) {
                            cv.put("userId", cursor.getString(0));
                            db.insert("UserConfig", null, cv);
                        }
                        cursor.close();
                    }
                }
            }
        }
        // Step 97 copies each LoginAccount syncId onto the User row with the same userId. Accounts
        // whose syncId or userId is NULL or empty are skipped by the query.
        if (oldVersion < 97) {
            addColumn(db, "User", "syncId", "TEXT");
            Cursor cursor = db.query("LoginAccount", new String[] { "syncId", "userId" }, "syncId IS NOT NULL AND syncId!='' AND userId IS NOT NULL AND userId!=''", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    db.execSQL("UPDATE User SET syncId=? WHERE userId=?",
                            new Object[]{ cursor.getString(0), cursor.getString(1) });
                }
                cursor.close();
            }
        }
        // Step 98 removes every ServerConfig row of type "18".
        if (oldVersion < 98) {
            db.delete("ServerConfig", "type=?", new String[]{ "18" });
        }
        if (oldVersion < 99) {
            addColumn(db, "AppInfo", "hc", "TEXT");
        }
        // Step 101 uses only the first account with autoLogin 2 and multiId 1; moveToFirst without
        // a loop means any further matches are ignored. That userId goes to
        // IdentityNotifyStore.setHasOther.
        if (oldVersion < 101) {
            Cursor cursor = db.query("LoginAccount", new String[] { "userId" },
                    "autoLogin=? AND userId IS NOT NULL AND userId!='' AND multiId=?",
                    new String[] { String.valueOf(2), String.valueOf(1) },
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    IdentityNotifyStore.setHasOther(context, cursor.getString(0), true, false);
                }
                cursor.close();
            }
        }
        if (oldVersion < 102) {
            createMsgChildMemberTable(db);
        }
        if (oldVersion < 103) {
            db.execSQL("CREATE TABLE IF NOT EXISTS HttpQueryCache(" + // Http请求结果缓存表
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userId TEXT NOT NULL," +
                    "key TEXT," +
                    "value TEXT," +
                    "createTime INTEGER" +
                    ")");
            addColumn(db, "ContactProperty", "status", "TEXT");
            db.execSQL("UPDATE ContactProperty SET status='1'");
        }
        if (oldVersion < 104) {
            db.execSQL("CREATE TABLE IF NOT EXISTS AppMsgExtra(" + // 应用消息附加表
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msgId TEXT NOT NULL," +
                    "appId TEXT," +
                    "userId TEXT NOT NULL," +
                    "lruTs TEXT" +
                    ")");
        }
        if (oldVersion < 105) {
            addColumn(db, "IMSession", "title", "TEXT");
        }
        if (oldVersion < 106) {
            addColumn(db, "IMSession", "cType", "TEXT");
        }
        if (oldVersion < 107) {
            addColumn(db, "Inventory", "time", "TEXT");
            if (AppConfig.edition == Versions.SCHOOL) {
                db.execSQL("UPDATE Inventory SET time=ext");
            }
        }
        // Step 108 drops the MsgMember_createTimestamp index that step 43 made, using the same
        // `<table>_<column>` name. It then turns NULL status values into '' so they match the
        // DEFAULT '' used by onCreate.
        if (oldVersion < 108) {
            db.execSQL(String.format("DROP INDEX IF EXISTS %1$s_%2$s", "MsgMember", "createTimestamp"));
            fillNullColumn(db, "AppMsg", "status");
            fillNullColumn(db, "MsgMember", "status");
            fillNullColumn(db, "MsgTime", "status");
            fillNullColumn(db, "Contact", "status");
            fillNullColumn(db, "ContactRelation", "status");
        }
        if (oldVersion < 109) {
            addColumn(db, "AppInfo", "dr", "TEXT");
        }
        // Step 110 first fills lrId/lrTs, then c/t. The inner query sorts type-3006 messages by
        // userId, parentMsgId and lastModifyTimestamp, and the outer GROUP BY returns one row per
        // (userId, parentMsgId). That child's msgId and timestamp are written onto the parent
        // message, because the UPDATE matches msgId against parentMsgId.
        if (oldVersion < 110) {
            final long t1 = SystemClock.uptimeMillis();
            addColumn(db, "AppMsg", "lrId", "TEXT");
            addColumn(db, "AppMsg", "lrTs", "INTEGER DEFAULT 0");

            Cursor cursor = db.rawQuery("SELECT msgId,parentMsgId,userId,lastModifyTimestamp FROM " +
                    "(SELECT msgId,parentMsgId,userId,lastModifyTimestamp FROM AppMsg WHERE type=? ORDER BY userId,parentMsgId,lastModifyTimestamp ASC) " +
                    "GROUP BY userId,parentMsgId", new String[]{ "3006" });
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        // One argument array is reused for every row; execSQL binds the values at
                        // call time, so overwriting them on the next row is harmless.
                        Object[] args = new Object[4];
                        while (cursor.moveToNext()) {
                            final String msgId = cursor.getString(0);
                            final String parentMsgId = cursor.getString(1);
                            final String userId = cursor.getString(2);
                            final long lrTs = cursor.getLong(3);
                            args[0] = msgId;
                            args[1] = lrTs;
                            args[2] = parentMsgId;
                            args[3] = userId;
                            db.execSQL("UPDATE AppMsg SET lrId=?,lrTs=? WHERE msgId=? AND userId=?", args);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            final long t2 = SystemClock.uptimeMillis();
            addColumn(db, "AppMsg", "c", "TEXT DEFAULT ''");
            addColumn(db, "AppMsg", "t", "TEXT DEFAULT ''");

            // Second pass: membership rows where the user is the member, memberType is 'creator'
            // or 'to', and status is neither '0' nor 'd'. Example: row (m1, creator, U, memberId
            // 42) sets AppMsg c='42' for m1/U; an empty memberId is stored as "0". A 'to' row
            // writes t instead.
            cursor = db.rawQuery("SELECT msgId,memberType,userId,memberId FROM MsgMember WHERE memberUserId=userId AND memberType IN (?,?) AND status NOT IN ('0','d')",
                    new String[]{ "creator", "to" });
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        Object[] args = new Object[3];
                        Object[] args1 = new Object[3];
                        while (cursor.moveToNext()) {
                            final String msgId = cursor.getString(0);
                            final String memberType = cursor.getString(1);
                            final String userId = cursor.getString(2);
                            final String cc = cursor.getString(3);

                            final boolean isCreator = "creator".equals(memberType);

                            // Separate arrays for the two UPDATE statements; each row fills
                            // whichever array matches its branch.
                            Object[] target = isCreator ? args : args1;
                            target[0] = StringUtil.isEmpty(cc) ? "0" : cc;
                            target[1] = msgId;
                            target[2] = userId;

                            if (isCreator) {
                                db.execSQL("UPDATE AppMsg SET c=? WHERE msgId=? AND userId=?", target);
                            } else {
                                db.execSQL("UPDATE AppMsg SET t=? WHERE msgId=? AND userId=?", target);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Step 112 rebuilds MsgPosition from scratch, discarding its rows; step 114 adds the msgId
        // index for files that ran this step.
        if (oldVersion < 112) {
            dropTable(db, "MsgPosition");
            db.execSQL("CREATE TABLE IF NOT EXISTS MsgPosition(" + // 应用消息位置表
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msgId TEXT NOT NULL," +
                    "appId TEXT," +
                    "userId TEXT NOT NULL," +
                    "pId TEXT," +
                    "status TEXT," +
                    "name TEXT," +
                    "lat TEXT," +
                    "lon TEXT," +
                    "pType TEXT," +
                    "cTime INTEGER" +
                    ")");
        }
        if (oldVersion < 113) {
            addColumn(db, "AppMsg", "fun", "TEXT");
            addColumn(db, "AppMsg", "fua", "TEXT");
        }
        if (oldVersion < 114) {
            createIndex(db, "MsgPosition", "msgId");
        }
        if (oldVersion < 115) {
            db.execSQL("CREATE TABLE IF NOT EXISTS MsgUnReadCount(" + // 应用消息未读数表
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msgId TEXT NOT NULL," +
                    "appId TEXT," +
                    "userId TEXT NOT NULL," +
                    "unC INTEGER," +
                    "nN INTEGER," +
                    "qT INTEGER," +
                    "lMt INTEGER," +
                    "rt INTEGER" +
                    ")");
            createIndex(db, "MsgUnReadCount", "msgId");
        }
        if (oldVersion < 116) {
            addColumn(db, "MsgUnReadCount", "rt", "INTEGER");
        }
        // Step 118 sets every get_app_info_datas_ts entry in UserConfig to "1", for all users.
        if (oldVersion < 118) {
            ContentValues v = new ContentValues(1);
            v.put("value", "1");
            db.update("UserConfig", v, "key=?", new String[] { "get_app_info_datas_ts" });
        }
        // Step 119 keeps one IMSession per (contactId, userId): the row with the lowest _id.
        // Example: rows with _id 4, 9 and 12 for the same pair leave only 4.
        if (oldVersion < 119) {
            addColumn(db, "AppMsg", "gfpr", "INTEGER");

            Cursor cursor = db.rawQuery("SELECT contactId,userId FROM IMSession GROUP BY contactId,userId HAVING COUNT(1)>1", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            final String contactId = cursor.getString(0);
                            final String userId = cursor.getString(1);
                            db.delete("IMSession", "contactId=? AND userId=? AND _id!=(SELECT MIN(_id) FROM IMSession WHERE contactId=? AND userId=?)",
                                    new String[] { contactId, userId, contactId, userId });
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (oldVersion < 120) {
            addColumn(db, "Attachment", "hO", "TEXT");
            db.execSQL("UPDATE Attachment SET hO='0'");
        }
        if (oldVersion < 121) {
            addColumn(db, "Attachment", "desc", "TEXT");
        }
        // Step 123 makes sure each user's user_init_app_ids value lists both "1000" and "1001"
        // unless AppInfo already holds both for that user. It builds a map from userId to the
        // matching AppInfo appIds, drops users that already have both, and then appends the ids
        // that are absent to the stored value.
        if (oldVersion < 123) {
            final Cursor cursor = db.query("User", new String[] { "userId" }, null, null, null, null, null, null);
            Map<String, ArrayList<String>> map = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(0);
                    // The map is created lazily, so with no User rows it stays null and the rest
                    // of the step is skipped.
                    if (map == null) {
                        map = new HashMap<String, ArrayList<String>>();
                    }
                    map.put(userId, null);
                }
                cursor.close();
            }

            if (map != null && !map.isEmpty()) {
                Cursor cursor1 = db.query("AppInfo", new String[] { "appId", "userId" }, "appId=? OR appId=?",
                        new String[] { "1000", "1001" },
                        null, null, null);
                if (cursor1 != null) {
                    while (cursor1.moveToNext()) {
                        String appId = cursor1.getString(0);
                        String userId = cursor1.getString(1);
                        // A userId found in AppInfo but not in User gets its own list too and is
                        // processed like any other user.
                        ArrayList<String> list = map.get(userId);
                        if (list == null) {
                            list = new ArrayList<String>();
                            map.put(userId, list);
                        }
                        list.add(appId);
                    }
                    cursor1.close();
                }
                Iterator<Map.Entry<String, ArrayList<String>>> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    ArrayList<String> list = it.next().getValue();
                    // Users with exactly two matches are removed from the map here; the later
                    // has1000 && has1001 check covers any that remain.
                    if (list != null && list.size() == 2) {
                        list.clear();
                        it.remove();
                    }
                }
                if (map.size() > 0) {
                    cursor1 = db.query("UserConfig", new String[] { "value", "userId" }, "key=?",
                            new String[] { "user_init_app_ids" },
                            null, null, null);
                    Map<String, String> showsMap = null;
                    if (cursor1 != null) {
                        while (cursor1.moveToNext()) {
                            String userId = cursor1.getString(1);
                            String s = cursor1.getString(0);
                            if (showsMap == null) {
                                showsMap = new HashMap<String, String>();
                            }
                            showsMap.put(userId, s);
                        }
                        cursor1.close();
                    }

                    it = map.entrySet().iterator();
                    ContentValues v = new ContentValues();
                    while (it.hasNext()) {
                        Map.Entry<String, ArrayList<String>> entry = it.next();
                        String userId = entry.getKey();
                        String shows = showsMap != null ? showsMap.get(userId) : null;
                        boolean hasShows = shows != null;
                        ArrayList<String> list = entry.getValue();
                        boolean has1000 = false;
                        boolean has1001 = false;
                        if (list != null) {
                            has1000 = list.contains("1000");
                            has1001 = list.contains("1001");
                            list.clear();
                        }

                        if (has1000 && has1001) {
                            continue;
                        }

                        // Example: a stored value "5,6" with only 1000 present becomes "5,6,1001".
                        // With no stored value and neither app, the builder holds ",1000,1001",
                        // and the next check turns it into "1000,1001".
                        StringBuilder sb = new StringBuilder();
                        if (shows != null) {
                            sb.append(shows);
                        }

                        if (!has1000) {
                            sb.append(",");
                            sb.append("1000");
                        }
                        if (!has1001) {
                            sb.append(",");
                            sb.append("1001");
                        }

                        // The separator is written before each appended id, so a leading comma
                        // appears whenever the builder started empty; this removes it.
                        if (sb.length() > 0 && sb.charAt(0) == ',') {
                            sb.deleteCharAt(0);
                        }

                        v.clear();
                        v.put("value", sb.toString());
                        // An existing config row is updated in place; otherwise a new row is
                        // inserted with key and userId added to the same ContentValues.
                        if (hasShows) {
                            db.update("UserConfig", v, "userId=? AND key=?", new String[] { userId, "user_init_app_ids" });
                        } else {
                            v.put("key", "user_init_app_ids");
                            v.put("userId", userId);
                            db.insert("UserConfig", null, v);
                        }
                    }
                    map.clear();
                    if (showsMap != null) {
                        showsMap.clear();
                    }
                }
            }
        }
        if (oldVersion < 124) {
            addColumn(db, "IMMsg", "bId", "TEXT");
            addColumn(db, "IMMsg", "ext", "TEXT");
        }
        // Step 125 order matters: first every IMMsg row gets mt "3006", then rows with type -1 are
        // overwritten with "1".
        if (oldVersion < 125) {
            addColumn(db, "IMMsg", "mt", "TEXT");
            ContentValues v = new ContentValues(1);
            v.put("mt", "3006");
            db.update("IMMsg", v, null, null);
            v.put("mt", "1");
            db.update("IMMsg", v, "type=?", new String[] { String.valueOf(-1) });
        }
        if (oldVersion < 126) {
            // A device id made of one repeated character: clear all locally stored user data
            final String deviceId = UserManager.getDeviceId(context);
            // The pattern requires one letter or digit repeated through the whole id, as the
            // backreference enforces: "aaaa" matches, "aaab" does not. Ids of two characters or
            // fewer never enter this branch.
            if (deviceId != null && deviceId.length() > 2 && Pattern.matches("([a-zA-z0-9])(\\1)*", deviceId)) {
                // userIds are collected before User is emptied below, so they can still be
                // recorded afterwards.
                final Cursor cursor = db.query("User", new String[]{ "userId" }, null, null, null, null, null);
                ArrayList<String> userIds = null;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        userIds = new ArrayList<String>();
                        while (cursor.moveToNext()) {
                            userIds.add(cursor.getString(0));
                        }
                    }
                    cursor.close();
                }

                db.delete("UserConfig", null, null);
                db.delete("Contact", null, null);
                db.delete("OtherPerson", null, null);
                db.delete("ContactRelation", null, null);
                db.delete("ContactProperty", null, null);
                db.delete("RelatedContact", null, null);
                db.delete("AppInfo", null, null);
                db.delete("AppMenu", null, null);
                db.delete("AppBehavior", null, null);
                db.delete("AppType", null, null);
                db.delete("AppMsg", null, null);
                db.delete("AppMsgExtra", null, null);
                db.delete("AppMsgData", null, null);
                db.delete("IMMsg", null, null);
                db.delete("IMSession", null, null);
                db.delete("Attachment", null, null);
                db.delete("MsgMember", null, null);
                db.delete("MsgChildMember", null, null);
                db.delete("MsgTime", null, null);
                db.delete("ProductInfo", null, null);
                db.delete("ProductRelation", null, null);
                db.delete("Inventory", null, null);
                db.delete("Draft", null, null);
                db.delete("Banner", null, null);
                db.delete("SalesStage", null, null);
                db.delete("AddressDate", null, null);
                db.delete("AppMsgQueryCache", null, null);
                db.delete("AppMsgTable", null, null);
                db.delete("ProductUserRelation", null, null);
                db.delete("ProductProperty", null, null);
                db.delete("Node", null, null);
                db.delete("NodeRelation", null, null);
                db.delete("NodeProperty", null, null);
                db.delete("AppNodeRelation", null, null);
                db.delete("AppInfoProductRelation", null, null);
                db.delete("AppMsgCategory", null, null);
                db.delete("ServerConfig", null, null);
                db.delete("HttpQueryCache", null, null);
                db.delete("MsgPosition", null, null);
                db.delete("MsgUnReadCount", null, null);
                db.delete("User", null, null);
                // Accounts with autoLogin 2 are first changed to 1, so the following delete, which
                // removes every account whose autoLogin is not 1, keeps them. All remaining
                // accounts then get syncId "userinit".
                ContentValues v = new ContentValues();
                v.put("autoLogin", 1);
                db.update("LoginAccount", v, "autoLogin=?", new String[] { String.valueOf(2) });
                db.delete("LoginAccount", "autoLogin!=?", new String[] { String.valueOf(1) });
                v.clear();
                v.put("syncId", "userinit");
                db.update("LoginAccount", v, null, null);

                // Example: users ["u1","u2"] build ";u1;u2", and deleteCharAt(0) leaves "u1;u2".
                // The row is inserted after UserConfig was emptied, so it is the only config row
                // left and is stored under an empty userId.
                if (userIds != null && !userIds.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (String s : userIds) {
                        sb.append(";").append(s);
                    }
                    sb.deleteCharAt(0);
                    v = new ContentValues();
                    v.put("key", "delete_user_ids");
                    v.put("value", sb.toString());
                    v.put("userId", "");
                    db.insert("UserConfig", null, v);
                    userIds.clear();
                }

                // commit() writes the cleared preferences synchronously, before the upgrade
                // returns.
                context.getSharedPreferences("cache_index", Context.MODE_PRIVATE).edit().clear().commit();
            } else {
                // For any other device id, only the autoLogin 2 to 1 rewrite runs, and no data is
                // deleted.
                ContentValues v = new ContentValues();
                v.put("autoLogin", 1);
                db.update("LoginAccount", v, "autoLogin=?", new String[] { String.valueOf(2) });
            }
        }
        // Step 127 repeats the autoLogin 2 to 1 rewrite, but only when the running app has this
        // particular package name.
        if (oldVersion < 127) {
            if ("cn.soldalix.v".equals(context.getPackageName())) {
                ContentValues v = new ContentValues();
                v.put("autoLogin", 1);
                db.update("LoginAccount", v, "autoLogin=?", new String[] { String.valueOf(2) });
            }
        }
        if (oldVersion < 128) {
            addColumn(db, "Attachment", "url", "TEXT");
            addColumn(db, "MsgMember", "py", "TEXT");
            addColumn(db, "MsgChildMember", "py", "TEXT");
        }
        // Step 132 adds the rc and pmId columns and empties MsgChildMember.
        if (oldVersion < 132) {
            addColumn(db, "AppMsg", "rc", "INTEGER DEFAULT 0");
            addColumn(db, "MsgMember", "pmId", "TEXT");
            db.delete("MsgChildMember", null, null);
        }
        if (oldVersion < 133) {
            addMissingColumns(db);
        }

        // Logs the version range and the time the whole upgrade took, measured from t.
        AppLogger.logVerbose("DBHelper", String.format("onUpgrade from %d to %d cost %dms", oldVersion, newVersion, SystemClock.uptimeMillis() - t));
	}

    /**
     * Columns the code reads and writes that no earlier step created: the profile of the
     * signed-in user's own User row.
     */
    private static void addMissingColumns(SQLiteDatabase db) {
        // Called from both onCreate and step 133. Because addColumn skips columns that already
        // exist, running it on a table that already has them changes nothing.
        addColumn(db, "User", "department", "TEXT");
        addColumn(db, "User", "departmentId", "TEXT");
        addColumn(db, "User", "signature", "TEXT");
        addColumn(db, "User", "sysUserId", "TEXT");
        addColumn(db, "User", "photo", "TEXT");
        addColumn(db, "User", "useStep", "TEXT");
        addColumn(db, "User", "profile", "TEXT");
        addColumn(db, "User", "role", "INTEGER");
        addColumn(db, "Contact", "nickname", "TEXT");
    }

    /**
     * The index name is built as `<table>_<column>`, for example AppMsg_msgId; step 108 depends on
     * this format to drop an index by name. Table and column are spliced into the SQL unquoted,
     * and every caller here passes literal names.
     */
    private static void createIndex(SQLiteDatabase db, String table, String columnName) {
        long t = SystemClock.uptimeMillis();
        db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s ON %1$s(%2$s)", table, columnName));
        AppLogger.logInfo("DBHelper", String.format("createIndex cost %dms", SystemClock.uptimeMillis() - t));
    }

    /**
     * After dropping rows whose contactId is "0", the query pairs each duplicated (contactId,
     * userId) group with every row of that group. The loop compares each row only with the one
     * before it, so it keeps the first row of a run and deletes the rest. Example: rows _id 3, 7
     * and 8 returned in that order keep 3 and delete 7 and 8. The same is then done for
     * ContactRelation by relationId.
     */
    private static void removeDuplicateContacts(SQLiteDatabase db) {
        // 先清除空id的联系人, id错误的就不保存了
        final String contactId = "0";
        db.delete("Contact", "contactId=?", new String[] { contactId });

        Cursor cursor = db.rawQuery("SELECT c.contactId,c.userId,d._id FROM (SELECT contactId, userId FROM Contact GROUP BY contactId, userId HAVING COUNT(1)>1) c LEFT JOIN Contact d ON d.contactId=c.contactId AND d.userId=c.userId", null);
        if (cursor != null) {
            String prevContactId = null;
            String prevUserId = null;
            try {
                while (cursor.moveToNext()) {
                    String s1 = cursor.getString(0);
                    String s2 = cursor.getString(1);
                    if (s1.equals(prevContactId) && s2.equals(prevUserId)) {
                        db.delete("Contact", "_id=?", new String[] { cursor.getString(2) });
                    }
                    prevContactId = s1;
                    prevUserId = s2;
                }
            } finally {
                // Closed in finally, so the cursor is released even when a delete throws partway
                // through.
                BaseDao.closeCursor(cursor);
            }
        }

        // Same run-based pass over ContactRelation, grouping on (relationId, userId).
        cursor = db.rawQuery("SELECT c.relationId,c.userId,d._id FROM (SELECT relationId, userId FROM ContactRelation GROUP BY relationId, userId HAVING COUNT(1)>1) c LEFT JOIN ContactRelation d ON d.relationId=c.relationId AND d.userId=c.userId", null);
        if (cursor != null) {
            String prevRelationId = null;
            String prevUserId = null;
            try {
                while (cursor.moveToNext()) {
                    String s1 = cursor.getString(0);
                    String s2 = cursor.getString(1);
                    if (s1.equals(prevRelationId) && s2.equals(prevUserId)) {
                        db.delete("ContactRelation", "_id=?", new String[] { cursor.getString(2) });
                    }
                    prevRelationId = s1;
                    prevUserId = s2;
                }
            } finally {
                BaseDao.closeCursor(cursor);
            }
        }
    }

    /**
     * Removes every row but keeps the table and its schema; AUTOINCREMENT counters in
     * sqlite_sequence are not reset.
     */
    private static void clearTable(SQLiteDatabase db, String table) {
        db.execSQL(String.format("DELETE FROM %1$s", table));
    }
    /**
     * IF EXISTS makes dropping an absent table a no-op instead of an error.
     */
    private static void dropTable(SQLiteDatabase db, String table) {
        db.execSQL(String.format("DROP TABLE IF EXISTS %1$s", table));
    }

    /**
     * A no-op when oldTableName is not present; when it is, SQLite renames it in place.
     */
    public static void renameTable(SQLiteDatabase db, String oldTableName, String newTableName) {
        if (tableExists(db, oldTableName)) {
            db.execSQL(String.format("ALTER TABLE %1$s RENAME TO %2$s", oldTableName, newTableName));
        }
    }

    /**
     * Looks the table up in sqlite_master by exact name. A null cursor is logged and thrown as a
     * RuntimeException, which inside onUpgrade aborts the whole upgrade.
     */
    private static boolean tableExists(SQLiteDatabase db, String table) {
        final Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        if (cursor == null) {
            AppLogger.logErrorMessage("DBHelper", "cursor is Null when checkTableExisted.");
            throw new RuntimeException("cursor is Null when checkTableExisted.");
        }
        final boolean r = cursor.getCount() > 0;
        AppLogger.logInfo("DBHelper", String.format("Check [table:%s] existed: %s", table, r));
        cursor.close();
        return r;
    }

    /**
     * Matches the column against the stored CREATE TABLE text, not a column list. It counts only
     * when the name follows a comma, with or without one space, and is followed by a space:
     * "AUTOINCREMENT,userId TEXT" matches "%,userId %". A column written any other way in that
     * text is not found.
     */
    private static boolean columnExists(SQLiteDatabase db, String table, String column) {
        final Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=? AND (sql LIKE ? OR sql LIKE ?)",
                new String[]{table, String.format("%%,%s %%", column), String.format("%%, %s %%", column)});
        if (cursor == null) {
            AppLogger.logErrorMessage("DBHelper", "cursor can't be Null when addColumn.");
            throw new RuntimeException("cursor can't be Null when addColumn.");
        }
        final boolean r = cursor.getCount() > 0;
        AppLogger.logInfo("DBHelper", String.format("Check column[table:%s, name:%s] existed: %s", table, column, r));
        cursor.close();
        return r;
    }

    /**
     * type is appended verbatim after the column name, so it can carry constraints such as
     * "INTEGER DEFAULT 0". Existing rows get that default, or NULL when none is given.
     */
    public static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        if (!columnExists(db, table, column)) {
            db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s %3$s", table, column, type));
        }
    }

    /**
     * Sets '' wherever the column is NULL; rows that already have a value are left as they are.
     */
    private static void fillNullColumn(SQLiteDatabase db, String table, String column) {
        db.execSQL(String.format("UPDATE %1$s SET %2$s='' WHERE %2$s IS NULL", table, column));
    }

    /**
     * Rows with an empty or NULL time are skipped and keep a NULL timestamp. Others get
     * TimeFormatUtil.getTimeMillis(time), written by _id. One ContentValues instance is reused,
     * since each row sets the same key.
     */
    private void convertMsgTimeToTimestamp(SQLiteDatabase db) {
        final Cursor cursor = db.query("MsgTime", new String[] { "_id", "time" }, null, null, null, null, null);
        ContentValues v;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                v = new ContentValues();
                while (cursor.moveToNext()) {
                    final String id = cursor.getString(0);
                    final String s = cursor.getString(1);
                    if (!StringUtil.isEmpty(s)) {
                        v.put("timestamp", TimeFormatUtil.getTimeMillis(s));
                        db.update("MsgTime", v, "_id=?", new String[] { id });
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * createTimestamp is read as text and parsed as epoch milliseconds. For example "1000" becomes
     * new Date(1000), then TimeFormatUtil.formatFullTime output. A non-empty value that is not a
     * decimal integer makes Long.parseLong throw and stops the upgrade.
     */
    private void convertMsgMemberTime(SQLiteDatabase db) {
        final Cursor cursor = db.query("MsgMember", new String[] { "_id", "createTimestamp" }, null, null, null, null, null);
        ContentValues v;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                v = new ContentValues();
                while (cursor.moveToNext()) {
                    final String id = cursor.getString(0);
                    final String s = cursor.getString(1);
                    if (!StringUtil.isEmpty(s)) {
                        v.put("time", TimeFormatUtil.formatFullTime(new Date(Long.parseLong(s))));
                        db.update("MsgMember", v, "_id=?", new String[] { id });
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Only AppMsgData rows whose data contains the text `addressDates":[{`, that is a non-empty
     * array, are read. Each parsed schedule becomes one AddressDate row through
     * MessageAddressDao.toContentValues. An empty createTime is stored as 0, and any other value
     * goes through TimeFormatUtil.getTimeMillis.
     */
    private void migrateAddressDates(SQLiteDatabase db) {
        final String selection = "data LIKE ?";
        final String[] selectionArgs = new String[] { "%addressDates\":[{%" };
        final Cursor cursor = db.query("AppMsgData", new String[] { "msgId", "appId", "userId", "data" }, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ContentValues v = new ContentValues();
                while (cursor.moveToNext()) {
                    final AddressResult result = AddressResult.parse(cursor.getString(3));
                    // AddressResult.parse results that are null, or that have no schedules, add no
                    // rows for that message.
                    if (result != null) {
                        final List<AddressSchedule> addressSchedules = result.getAddressDates();
                        if (addressSchedules != null && !addressSchedules.isEmpty()) {
                            final String msgId = cursor.getString(0);
                            final String appId = cursor.getString(1);
                            final String userId = cursor.getString(2);
                            for (final AddressSchedule schedule : addressSchedules) {
                                v.clear();
                                final MessageAddressDao dao = new MessageAddressDao();
                                dao.setAppId(appId);
                                dao.setMsgId(msgId);
                                dao.setUserId(userId);
                                dao.setAddress(schedule.getAddress());
                                dao.setAddressId(schedule.getId());
                                dao.setStartTime(schedule.getStartTime());
                                dao.setEndTime(schedule.getEndTime());
                                dao.setStatus(schedule.getStatus());
                                String ts = schedule.getCreateTime();
                                if (StringUtil.isEmpty(ts)) {
                                    dao.setCreateTimestamp(0L);
                                } else {
                                    dao.setCreateTimestamp(TimeFormatUtil.getTimeMillis(ts));
                                }

                                db.insert("AddressDate", null, dao.toContentValues());
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
    }
    /**
     * Shared by onCreate and step 50 so that both create the same definition and the same msgId
     * index.
     */
    private static void createAddressDateTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS AddressDate(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "appId TEXT NOT NULL," +
                        "userId TEXT NOT NULL," +
                        "msgId TEXT NOT NULL," +
                        "addressId TEXT," +
                        "address TEXT," +
                        "startTime TEXT," +
                        "endTime TEXT," +
                        "status TEXT," +
                        "createTimestamp INTEGER" +
                        ")");
        createIndex(db, "AddressDate", "msgId");
    }

    /**
     * Shared by onCreate and step 61; the table is indexed by msgId like the other per-message
     * tables.
     */
    private static void createAppMsgTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS AppMsgTable(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "appId TEXT NOT NULL," +
                        "userId TEXT NOT NULL," +
                        "msgId TEXT NOT NULL," +
                        "tableId TEXT," +
                        "data TEXT," +
                        "status TEXT," +
                        "createTime INTEGER" +
                        ")"
        );
        createIndex(db, "AppMsgTable", "msgId");
    }

    /**
     * Shared by onCreate and step 102. py and pmId are already in this definition; step 128 adds
     * py to copies created without it.
     */
    private static void createMsgChildMemberTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MsgChildMember(" + // 应用消息子成员表
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT NOT NULL," +
                "appId TEXT NOT NULL," +
                "msgId TEXT NOT NULL," +
                "pmId TEXT," +
                "memberId TEXT," +
                "memberType TEXT," +
                "memberUserId TEXT NOT NULL," +
                "status TEXT DEFAULT ''," +
                "userType INTEGER," +
                "userName TEXT," +
                "userAvatar TEXT," +
                "createTimestamp INTEGER," +
                "time TEXT," +
                "readed TEXT," +
                "lastModifyTimestamp INTEGER," +
                "lastTime TEXT," +
                "title TEXT," +
                "py TEXT" +
                ")");
        createIndex(db, "MsgChildMember", "msgId");
    }

}
