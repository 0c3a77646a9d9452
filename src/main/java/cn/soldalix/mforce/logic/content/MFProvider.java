/*
 * Exposes local SQLite tables through an Android ContentProvider. A static UriMatcher turns each
 * URI into a code whose high bits index tableNames and whose low byte picks a variant. Insert,
 * update, delete and query switch on that code: plain codes act on one table, and variant codes
 * build joins, grouped summaries and unread counts as SQL text. Every call shares one lazily
 * opened writable database, with a second file attached as Msg. Writes notify the request URI
 * unless the values carry FLAG_DONT_NOTIFY. applyBatch wraps a batch in one transaction and rolls
 * it back when any insert or update reports failure.
 */
package cn.soldalix.mforce.logic.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.MessageListContract;
import cn.rallatra.mforce.logic.db.MsgDbHelper;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.logic.content.BasisProvider.UnknownUriException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Instances hold one piece of state, the cached database handle. The URI table, the table-name
 * array and every SQL builder are static and shared by all instances.
 */
public class MFProvider extends ContentProvider {

    private static final String TAG = "MFProvider";

    /**
     * Set by the first call to getDatabase and reused by every later call, so all operations run
     * on the same connection, including those issued inside applyBatch's transaction. Nothing in
     * this class closes it.
     */
    private SQLiteDatabase database;

    /**
     * Maps a content URI to one of the codes below, or to UriMatcher.NO_MATCH (-1). Every switch
     * sends NO_MATCH to its default branch, which throws UnknownUriException.
     */
    private static final UriMatcher uriMatcher;

    // match code = table index << 8, low byte selects the variant
    private static final int LOGIN_ACCOUNT = 0;

    /**
     * Worked example of the code layout: USER is 1 << 8 = 256, so match >> 8 gives 1 and
     * tableNames[1] is "User". CONTACT + 1 is 513, which still shifts down to 2, "Contact". A
     * variant offset of 256 or more would spill into the next table's index, so each table can
     * have at most 255 variants.
     */
    private static final int USER = 1 << 8;

    private static final int CONTACT = 2 << 8;

    private static final int CONTACT_RELATION = 3 << 8;

    private static final int APP_INFO = 4 << 8;

    private static final int APP_MENU = 5 << 8;

    private static final int APP_TYPE = 6 << 8;

    private static final int APP_BEHAVIOR = 7 << 8;

    private static final int IM_MSG = 8 << 8;

    private static final int IM_SESSION = 9 << 8;

    private static final int DRAFT = 10 << 8;

    private static final int ATTACHMENT = 11 << 8;

    private static final int APP_MESSAGE = 12 << 8;

    private static final int MSG_MEMBER = 13 << 8;

    private static final int PRODUCT_INFO = 14 << 8;

    private static final int PRODUCT_RELATION = 15 << 8;

    private static final int INVENTORY = 16 << 8;

    private static final int MSG_TIME = 17 << 8;

    private static final int APP_MSG_DATA = 18 << 8;

    private static final int OTHER_PERSON = 19 << 8;

    private static final int USER_CONFIG = 20 << 8;

    private static final int CONTACT_PROPERTY = 21 << 8;

    private static final int APP_CONTACT = 22 << 8;

    private static final int BANNER = 23 << 8;

    private static final int SALES_STAGE = 24 << 8;

    private static final int ADDRESS_DATE = 25 << 8;

    private static final int APP_MESSAGE_QUERY_CACHE = 26 << 8;

    private static final int APP_MESSAGE_TABLE = 27 << 8;

    /**
     * Index 28, which selects ProductUserRelation in tableNames; the URI path for it is "pur".
     */
    private static final int PPR = 28 << 8;

    private static final int PRODUCT_PROPERTY = 29 << 8;

    private static final int NODE = 30 << 8;

    private static final int NODE_RELATION = 31 << 8;

    private static final int NODE_PROPERTY = 32 << 8;

    /**
     * Index 33, which selects AppNodeRelation through the path "anr".
     */
    private static final int APPNR = 33 << 8;

    private static final int APPIPR = 34 << 8; //AppInfoProductRelation

    private static final int MSG_ID_CATEGORY = 35 << 8;

    private static final int SERVER_CONFIG = 36 << 8;

    /**
     * Index 37, whose table name comes from MessageListContract.messageInfoTable rather than from
     * a literal in this class.
     */
    private static final int MSG_INFO = 37 << 8;

    private static final int MSG_ATTACHMENT = 38 << 8;

    private static final int MSG_INFO_DATA = 39 << 8;

    private static final int APP_MENU_INFO = 40 << 8;

    private static final int APP_MENU_TYPE = 41 << 8;

    private static final int NOTIFY = 42 << 8;

    private static final int RELATED_CONTACT = 43 << 8;

    private static final int MSG_CHILD_MEMBER = 44 << 8;

    private static final int HTTP_QUERY_CACHE = 45 << 8;

    private static final int APP_MSG_EXTRA = 46 << 8;

    private static final int MSG_POSITION = 47 << 8;

    /**
     * Highest index, 48, which matches the last of the 49 entries in tableNames. A new table needs
     * both a new constant and a name inserted at the same position in the array.
     */
    private static final int MSG_UNREAD_COUNT = 48 << 8;

    /**
     * Table names indexed by match >> 8. The order must stay aligned with the constants above:
     * nothing checks the pairing, and a shifted entry would send every operation for that code to
     * a different table.
     */
    private static final String[] tableNames;

    // Import Flag
    private static final String FLAG_DONT_NOTIFY = "don't notify";

    static {
        // Every registration repeats the same authority. In a pattern, "#" matches one numeric
        // segment and "*" matches any single segment, so "c/#" accepts c/42, while c/abc matches
        // nothing and falls through to NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // login account
        uriMatcher.addURI("cn.soldalix.mforce", "la", LOGIN_ACCOUNT);
        uriMatcher.addURI("cn.soldalix.mforce", "u", USER);
        // contact
        uriMatcher.addURI("cn.soldalix.mforce", "c", CONTACT);
        // The numeric segment matched here is later read back as uri.getPathSegments().get(1) and
        // turned into an _id filter by appendIdSelection; ab/#, am/# and atta/# work the same way.
        uriMatcher.addURI("cn.soldalix.mforce", "c/#", CONTACT + 1);
        // The named contact paths are read-only variants: query builds a join for each of them,
        // while insert, update and delete do not list these codes and throw UnknownUriException
        // for them.
        uriMatcher.addURI("cn.soldalix.mforce", "contactWithChildrenCount", CONTACT + 2);
        uriMatcher.addURI("cn.soldalix.mforce", "contactJoinOrgContact", CONTACT + 3);
        uriMatcher.addURI("cn.soldalix.mforce", "contactJoinRelation", CONTACT + 4);
        uriMatcher.addURI("cn.soldalix.mforce", "contactTeacherClassAppMsg", CONTACT + 5);
        uriMatcher.addURI("cn.soldalix.mforce", "contactTeacherStudentAppMsg", CONTACT + 6);
        uriMatcher.addURI("cn.soldalix.mforce", "contactParentStudentAppMsg", CONTACT + 7);
        uriMatcher.addURI("cn.soldalix.mforce", "contactParentTeacherAppMsg", CONTACT + 8);
        uriMatcher.addURI("cn.soldalix.mforce", "contactGroupByType", CONTACT + 9);
        uriMatcher.addURI("cn.soldalix.mforce", "contactJoinNodeRelation", CONTACT + 10);
        uriMatcher.addURI("cn.soldalix.mforce", "contactClassParentCount", CONTACT + 11);
        uriMatcher.addURI("cn.soldalix.mforce", "contactJoinRelationOrgContact", CONTACT + 12);

        // contact relation
        uriMatcher.addURI("cn.soldalix.mforce", "cr", CONTACT_RELATION);
        // Low-byte offsets do not follow registration order: otherUser is + 3 and parentUser is +
        // 2. The switches key on the numbers, so reordering these registrations changes nothing.
        uriMatcher.addURI("cn.soldalix.mforce", "cr/u", CONTACT_RELATION + 1);
        uriMatcher.addURI("cn.soldalix.mforce", "cr/otherUser", CONTACT_RELATION + 3);
        uriMatcher.addURI("cn.soldalix.mforce", "cr/parentUser", CONTACT_RELATION + 2);
        uriMatcher.addURI("cn.soldalix.mforce", "cr/infoContact", CONTACT_RELATION + 4);
        uriMatcher.addURI("cn.soldalix.mforce", "cr/joinContactGroupByPCId", CONTACT_RELATION + 5);
        uriMatcher.addURI("cn.soldalix.mforce", "cr/groupByPCId", CONTACT_RELATION + 6);

        // app info
        uriMatcher.addURI("cn.soldalix.mforce", "ai", APP_INFO);

        uriMatcher.addURI("cn.soldalix.mforce", "amn", APP_MENU);
        // amn/ai is APP_MENU + 1, which query answers with AppMenu rows left-joined to their
        // AppInfo row for the same appId and userId.
        uriMatcher.addURI("cn.soldalix.mforce", "amn/ai", APP_MENU + 1);

        // app type
        uriMatcher.addURI("cn.soldalix.mforce", "at", APP_TYPE);

        // app behavior
        uriMatcher.addURI("cn.soldalix.mforce", "ab", APP_BEHAVIOR);
        uriMatcher.addURI("cn.soldalix.mforce", "ab/#", APP_BEHAVIOR + 1);

        // im message
        uriMatcher.addURI("cn.soldalix.mforce", "im", IM_MSG);
        uriMatcher.addURI("cn.soldalix.mforce", "im/c", IM_MSG + 1);
        uriMatcher.addURI("cn.soldalix.mforce", "im/atta", IM_MSG + 2);
        // The trailing segment of limitContact and lsc goes to recentMsgsByContact, which writes
        // it into a LIMIT clause. For example, im/limitContact/20 keeps the twenty newest
        // messages.
        uriMatcher.addURI("cn.soldalix.mforce", "im/limitContact/*", IM_MSG + 3);
        uriMatcher.addURI("cn.soldalix.mforce", "im/lsc/*", IM_MSG + 6);
        uriMatcher.addURI("cn.soldalix.mforce", "im/limitGroup", IM_MSG + 4);
        uriMatcher.addURI("cn.soldalix.mforce", "im/lsg", IM_MSG + 7);
        uriMatcher.addURI("cn.soldalix.mforce", "im/contactIdGroup", IM_MSG + 5);
        uriMatcher.addURI("cn.soldalix.mforce", "im/limit/*", IM_MSG + 8);

        // im session
        uriMatcher.addURI("cn.soldalix.mforce", "is", IM_SESSION);
        uriMatcher.addURI("cn.soldalix.mforce", "is/c", IM_SESSION + 2);
        // The is/update paths map to hand-written UPDATE statements in update(). Query, insert and
        // delete do not handle these codes and throw for them.
        uriMatcher.addURI("cn.soldalix.mforce", "is/updateIncremental", IM_SESSION + 1);
        uriMatcher.addURI("cn.soldalix.mforce", "is/updateMsgId", IM_SESSION + 3);
        uriMatcher.addURI("cn.soldalix.mforce", "is/updateTimesTamp", IM_SESSION + 4);
        uriMatcher.addURI("cn.soldalix.mforce", "is/updateLatestMsgId", IM_SESSION + 5);
        uriMatcher.addURI("cn.soldalix.mforce", "is/updateUnreadCount", IM_SESSION + 6);
        // isSummary sits outside the "is/" prefix but still carries an IM_SESSION code, so it
        // shares that table index; only query handles it.
        uriMatcher.addURI("cn.soldalix.mforce", "isSummary", IM_SESSION + 7);

        // Drafts
        uriMatcher.addURI("cn.soldalix.mforce", "draft", DRAFT);

        uriMatcher.addURI("cn.soldalix.mforce", "atta", ATTACHMENT);
        uriMatcher.addURI("cn.soldalix.mforce", "atta/#", ATTACHMENT + 1);

        uriMatcher.addURI("cn.soldalix.mforce", "am", APP_MESSAGE);
        // am/# supports query, update and delete by _id, unlike the long list of named AppMsg
        // paths after it, which only query accepts.
        uriMatcher.addURI("cn.soldalix.mforce", "am/#", APP_MESSAGE + 1);
        uriMatcher.addURI("cn.soldalix.mforce", "amSelfUnreadGroupByMsgId", APP_MESSAGE + 2); //未读的每条消息
        uriMatcher.addURI("cn.soldalix.mforce", "amSelfUnreadGroupByAppId", APP_MESSAGE + 3); //未读的每个appId
        uriMatcher.addURI("cn.soldalix.mforce", "appMsgNotificationUnread", APP_MESSAGE + 4); //消息中心未读时应用列表
        uriMatcher.addURI("cn.soldalix.mforce", "amSelfUnreadGroupByAppIdAndStatus", APP_MESSAGE + 5);
        uriMatcher.addURI("cn.soldalix.mforce", "amSelfUnreadGroupByMsgTime", APP_MESSAGE + 6);
        uriMatcher.addURI("cn.soldalix.mforce", "unreadCountByAppId", APP_MESSAGE + 7);
        uriMatcher.addURI("cn.soldalix.mforce", "appMsgSingleDetails", APP_MESSAGE + 8);
        uriMatcher.addURI("cn.soldalix.mforce", "unreadCountByAssort", APP_MESSAGE + 9); //列出分类列表的所有未读消息msgId
        uriMatcher.addURI("cn.soldalix.mforce", "amSummaryByParentMsgUpdateTime", APP_MESSAGE + 10); //按表parentMsgId查询消息
        uriMatcher.addURI("cn.soldalix.mforce", "amSummaryByParentMsgCreateTime", APP_MESSAGE + 11); //按表parentMsgId查询消息
        uriMatcher.addURI("cn.soldalix.mforce", "amCountUnfinishAndDeadline", APP_MESSAGE + 12); //查询截止到当前时间的未完成数和应完成数
        uriMatcher.addURI("cn.soldalix.mforce", "amCountUnreadByAppId", APP_MESSAGE + 13); //查询未读数
        uriMatcher.addURI("cn.soldalix.mforce", "amCountMyUnfinish", APP_MESSAGE + 14); //查询我未完成数
        uriMatcher.addURI("cn.soldalix.mforce", "amGroupByAppId", APP_MESSAGE + 15);
        uriMatcher.addURI("cn.soldalix.mforce", "amSelfUnreadGroupByAppIdAndDate", APP_MESSAGE + 16);
        uriMatcher.addURI("cn.soldalix.mforce", "amMsgIdUnfinishMemberType", APP_MESSAGE + 17);
        uriMatcher.addURI("cn.soldalix.mforce", "amMsgIdUnfinishMemberTypeTo", APP_MESSAGE + 18);
        uriMatcher.addURI("cn.soldalix.mforce", "amMsgIdFinish", APP_MESSAGE + 19);
        uriMatcher.addURI("cn.soldalix.mforce", "unFinishEndTime", APP_MESSAGE + 20);
        uriMatcher.addURI("cn.soldalix.mforce", "finishEndTime", APP_MESSAGE + 21);
        uriMatcher.addURI("cn.soldalix.mforce", "relationMsgIds", APP_MESSAGE + 22);
        uriMatcher.addURI("cn.soldalix.mforce", "appMsgUnreadByMsgIds", APP_MESSAGE + 23);
        uriMatcher.addURI("cn.soldalix.mforce", "appMsgUnreadByMsgIdsUnion", APP_MESSAGE + 24);
        uriMatcher.addURI("cn.soldalix.mforce", "appMsgLastMsgByMsgIds", APP_MESSAGE + 25);
        // am/limitOne is answered by a plain AppMsg query with LIMIT 1.
        uriMatcher.addURI("cn.soldalix.mforce", "am/limitOne", APP_MESSAGE + 26);
        uriMatcher.addURI("cn.soldalix.mforce", "amSelfUnreadGroupByAppIdAndGroupRule", APP_MESSAGE + 27); //按规则查询最后一条消息的未读数
        uriMatcher.addURI("cn.soldalix.mforce", "am/appMsgHistoryCompare", APP_MESSAGE + 28);
        uriMatcher.addURI("cn.soldalix.mforce", "am/appMsgCountClassCompare", APP_MESSAGE + 29);
        uriMatcher.addURI("cn.soldalix.mforce", "amljc", APP_MESSAGE + 30);  //列出规则分组，并返回未读数和最后一条消息
        uriMatcher.addURI("cn.soldalix.mforce", "groupByFromUserId", APP_MESSAGE + 31);
        uriMatcher.addURI("cn.soldalix.mforce", "planByUserId", APP_MESSAGE + 32);
        uriMatcher.addURI("cn.soldalix.mforce", "planByPersonStatus", APP_MESSAGE + 33);
        uriMatcher.addURI("cn.soldalix.mforce", "planUnReadCount", APP_MESSAGE + 34);
        uriMatcher.addURI("cn.soldalix.mforce", "growByUserId", APP_MESSAGE + 35);
        uriMatcher.addURI("cn.soldalix.mforce", "growUnreadClassCount", APP_MESSAGE + 36);
        uriMatcher.addURI("cn.soldalix.mforce", "amGroupByGroupRule", APP_MESSAGE + 37);
        uriMatcher.addURI("cn.soldalix.mforce", "amGroupByCategoryId", APP_MESSAGE + 38); // 根据分类编号和应用分组
        uriMatcher.addURI("cn.soldalix.mforce", "unreadCountsByMemberType", APP_MESSAGE + 39); // 所有一级应用和二级分类通知未读数
        uriMatcher.addURI("cn.soldalix.mforce", "amUnreadGroupByMsgId", APP_MESSAGE + 40 );//获取未读的消息msgId和未读数
        uriMatcher.addURI("cn.soldalix.mforce", "foodMsgByTime", APP_MESSAGE + 41 );
        uriMatcher.addURI("cn.soldalix.mforce", "salesCount", APP_MESSAGE + 42 );
        uriMatcher.addURI("cn.soldalix.mforce", "joinAttachment", APP_MESSAGE + 43 );
        // This path is handled only by update, where it recomputes the lrId and lrTs of one parent
        // message from its newest child.
        uriMatcher.addURI("cn.soldalix.mforce", "am/updateLatestReply", APP_MESSAGE + 44 );
        uriMatcher.addURI("cn.soldalix.mforce", "am/limit/*", APP_MESSAGE + 45 );
        uriMatcher.addURI("cn.soldalix.mforce", "amByStatusGroupByCategoryId", APP_MESSAGE + 46 ); // 根据分类编号和应用分组
        uriMatcher.addURI("cn.soldalix.mforce", "amGroupByGroupruleCreateTime", APP_MESSAGE + 47);
        uriMatcher.addURI("cn.soldalix.mforce", "mm", MSG_MEMBER);
        // mm/limitOne returns at most one MsgMember row that matches the selection.
        uriMatcher.addURI("cn.soldalix.mforce", "mm/limitOne", MSG_MEMBER + 1);

        // product info
        uriMatcher.addURI("cn.soldalix.mforce", "pi", PRODUCT_INFO);
        uriMatcher.addURI("cn.soldalix.mforce", "pi/r", PRODUCT_INFO + 1);
        uriMatcher.addURI("cn.soldalix.mforce", "pi/r/iv", PRODUCT_INFO + 2);
        // The pi/r family widens ProductInfo step by step: r adds ProductRelation, r/iv adds
        // Inventory for one appId and msgId, and r/rt adds ProductProperty.
        uriMatcher.addURI("cn.soldalix.mforce", "pi/r/rt", PRODUCT_INFO + 3);
        //product relation
        uriMatcher.addURI("cn.soldalix.mforce", "pr", PRODUCT_RELATION);
        // inventory
        uriMatcher.addURI("cn.soldalix.mforce", "iv", INVENTORY);
        uriMatcher.addURI("cn.soldalix.mforce", "iv/h", INVENTORY + 1);
        uriMatcher.addURI("cn.soldalix.mforce", "iv/hipp", INVENTORY + 2);
        // time info
        uriMatcher.addURI("cn.soldalix.mforce", "mt", MSG_TIME);

        // app message data
        uriMatcher.addURI("cn.soldalix.mforce", "amd", APP_MSG_DATA);
        //other person
        uriMatcher.addURI("cn.soldalix.mforce", "op", OTHER_PERSON);
        // user config
        uriMatcher.addURI("cn.soldalix.mforce", "uc", USER_CONFIG);
        //Contact property
        uriMatcher.addURI("cn.soldalix.mforce", "cp", CONTACT_PROPERTY);

        uriMatcher.addURI("cn.soldalix.mforce", "ac", APP_CONTACT);

        uriMatcher.addURI("cn.soldalix.mforce", "banner", BANNER);

        uriMatcher.addURI("cn.soldalix.mforce", "ss", SALES_STAGE);

        uriMatcher.addURI("cn.soldalix.mforce", "ad", ADDRESS_DATE);

        uriMatcher.addURI("cn.soldalix.mforce", "amqc", APP_MESSAGE_QUERY_CACHE);

        uriMatcher.addURI("cn.soldalix.mforce", "amt", APP_MESSAGE_TABLE);
        // amt/limitOne caps an AppMsgTable query at one row.
        uriMatcher.addURI("cn.soldalix.mforce", "amt/limitOne", APP_MESSAGE_TABLE + 1);

        uriMatcher.addURI("cn.soldalix.mforce", "pur", PPR);

        uriMatcher.addURI("cn.soldalix.mforce", "pp", PRODUCT_PROPERTY);

        uriMatcher.addURI("cn.soldalix.mforce", "nd", NODE);
        // ndP is NODE + 1: a query whose last selection argument is written into two IN lists as
        // SQL text.
        uriMatcher.addURI("cn.soldalix.mforce", "ndP", NODE + 1);

        uriMatcher.addURI("cn.soldalix.mforce", "nr", NODE_RELATION);

        uriMatcher.addURI("cn.soldalix.mforce", "np", NODE_PROPERTY);

        uriMatcher.addURI("cn.soldalix.mforce", "anr", APPNR);
        uriMatcher.addURI("cn.soldalix.mforce", "apr", APPIPR);

        uriMatcher.addURI("cn.soldalix.mforce", "amcg", MSG_ID_CATEGORY);

        uriMatcher.addURI("cn.soldalix.mforce", "sc", SERVER_CONFIG);

        uriMatcher.addURI("cn.soldalix.mforce", "msgl", MSG_INFO);
        uriMatcher.addURI("cn.soldalix.mforce", "msga", MSG_ATTACHMENT);
        uriMatcher.addURI("cn.soldalix.mforce", "msgd", MSG_INFO_DATA);
        uriMatcher.addURI("cn.soldalix.mforce", "ami", APP_MENU_INFO);
        uriMatcher.addURI("cn.soldalix.mforce", "amtp", APP_MENU_TYPE);
        uriMatcher.addURI("cn.soldalix.mforce", "ntf", NOTIFY);
        uriMatcher.addURI("cn.soldalix.mforce", "rc", RELATED_CONTACT);
        uriMatcher.addURI("cn.soldalix.mforce", "mcm", MSG_CHILD_MEMBER);
        uriMatcher.addURI("cn.soldalix.mforce", "hqc", HTTP_QUERY_CACHE);
        uriMatcher.addURI("cn.soldalix.mforce", "ame", APP_MSG_EXTRA);
        uriMatcher.addURI("cn.soldalix.mforce", "mp", MSG_POSITION);
        // Last registration; its code, 48 << 8, points at the final entry of tableNames.
        uriMatcher.addURI("cn.soldalix.mforce", "muc", MSG_UNREAD_COUNT);
    }

    static {
        // Entry 37 is taken from MessageListContract so that the name stays shared with that
        // contract; every other entry is a literal. This initializer runs at class load, like the
        // matcher block, so both are ready before any provider call.
        tableNames = new String[]{
                "LoginAccount", "User", "Contact", "ContactRelation", "AppInfo", "AppMenu",
                "AppType", "AppBehavior", "IMMsg", "IMSession", "Draft", "Attachment", "AppMsg",
                "MsgMember", "ProductInfo", "ProductRelation", "Inventory", "MsgTime", "AppMsgData",
                "OtherPerson", "UserConfig", "ContactProperty", "AppContact", "Banner", "SalesStage",
                "AddressDate", "AppMsgQueryCache", "AppMsgTable", "ProductUserRelation","ProductProperty","Node","NodeRelation",
                "NodeProperty", "AppNodeRelation","AppInfoProductRelation", "AppMsgCategory","ServerConfig",MessageListContract.messageInfoTable,"MsgAttachment","MsgInfoData","AppMenuInfo",
                "AppMenuType","Notify","RelatedContact","MsgChildMember","HttpQueryCache","AppMsgExtra","MsgPosition","MsgUnReadCount"
        };
    }

    /**
     * Returns the shared connection, opening it on first use. DatabaseHelper supplies the main
     * writable database and MsgDbHelper a second one, whose file is attached to the main
     * connection under the alias Msg so that one statement can reach tables in both. The method is
     * synchronized so that concurrent first calls arriving on binder threads open and attach only
     * once.
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        // This early return also ensures that ATTACH runs only once per connection; SQLite rejects
        // a second attach under an alias that is already in use.
        if (database != null) {
            return database;
        }

        try {
            database = DatabaseHelper.getInstance(context)
                    .getWritableDatabase();
        } catch (SQLiteException e) {
            AppLogger.logError(TAG, "getDatabase DBHelper error", e);
            String message = e.getMessage();
            // Only failures whose message contains "read/write" trigger recovery: both Main.db and
            // Msg.db are deleted, which discards all local data in both files, and the helper is
            // asked once more. A failure on that retry propagates out of this method.
            if (message != null && message.contains("read/write")) {
                Context appContext = getContext();
                appContext.getDatabasePath("Main.db").delete();
                appContext.getDatabasePath("Msg.db").delete();
                database = DatabaseHelper.getInstance(context)
                        .getWritableDatabase();
            } else {
                // Any other SQLiteException reaches the caller unchanged. Every operation calls
                // getDatabase before entering its own try block, so the exception is not wrapped
                // with the URI details.
                throw e;
            }
        }
        database.setLockingEnabled(true);
        SQLiteDatabase sqlDatabase;
        try{
        sqlDatabase = MsgDbHelper.getInstance(context)
                .getWritableDatabase();
        }catch(SQLiteException e){
            AppLogger.logError(TAG, "getDatabase ListMessageDBHelper error", e);
            String message = e.getMessage();
            // Same recovery as for the main database, except that the main connection is reopened
            // as well, because its file was deleted together with Msg.db.
            if (message != null && message.contains("read/write")) {
                Context appContext = getContext();
                appContext.getDatabasePath("Main.db").delete();
                appContext.getDatabasePath("Msg.db").delete();
                database = DatabaseHelper.getInstance(context)
                        .getWritableDatabase();
                sqlDatabase = MsgDbHelper.getInstance(context)
                        .getWritableDatabase();
            } else {
                throw e;
            }
        }
        sqlDatabase.setLockingEnabled(true);
        // The ATTACH statement takes its path from the open handle, so the Msg alias always points
        // at the file MsgDbHelper actually opened.
        String path = sqlDatabase.getPath();
        // After ATTACH, the second file's tables are addressable as Msg.<table> on this
        // connection. The handle sqlDatabase is neither returned nor stored.
        database.execSQL("ATTACH \"" + path + "\" AS Msg");
        return database;
    }

    /**
     * Builds a LEFT JOIN fragment, aliased a, that pairs each IMMsg row with the Attachment row
     * carrying the same msgId and userId and appId 515151. The fragment has no ? placeholders, so
     * it does not shift argument order. imMsgJoinClause uses it, and so do the lsc and lsg queries
     * directly.
     */
    private static String attachmentJoin() {
        StringBuilder sb = new StringBuilder();
        sb.append(" LEFT JOIN Attachment AS a ").append(" ON (a.msgId=IMMsg.msgId AND ");
        sb.append("a.appId=515151 AND ");
        sb.append("a.userId=IMMsg.userId) ");
        return sb.toString();
    }

    /**
     * Builds a WHERE and GROUP BY tail that keeps only the newest IMMsg rows of one contact for
     * one user, ordered by remoteTimestamp, and then merges duplicates by msgId. Its two ?
     * placeholders bind the contactId and userId columns in that order, taken from selectionArgs.
     * The String parameter is written into the LIMIT clause: an argument of "20" ends the subquery
     * with "LIMIT 20)".
     */
    private static String recentMsgsByContact(String contactId) {
        StringBuilder sb = new StringBuilder();
        sb.append(" WHERE IMMsg._id IN ").append("(SELECT _id FROM IMMsg ");
        sb.append("WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC ");
        sb.append(String.format("LIMIT %s) GROUP BY IMMsg.msgId", contactId));
        return sb.toString();
    }

    /**
     * Prepends an _id filter to an optional caller selection. For example, id "42" with selection
     * "status=?" gives "_id=42 AND (status=?)", and a null selection gives just "_id=42". The id
     * always comes from a "#" segment, so it is numeric text. The selection's own placeholders
     * keep their positions in selectionArgs.
     */
    private static String appendIdSelection(String id, String selection) {
        StringBuilder sb = new StringBuilder();
        sb.append("_id=").append(id);
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * msgId 子查询：memberMsgQuery(true, forStudent) 的结果按 memberUserId 分组
     **/
    private static String memberMsgSubquery(boolean forStudent) {
        // Grouping by memberUserId leaves one msgId per member. The memberUserId column exists in
        // the inner select only because the first argument to memberMsgQuery is true, and this
        // GROUP BY needs it. All placeholders come from memberMsgQuery: 5 when forStudent is true
        // and 7 when it is false.
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT msgId");
        sb.append(" FROM (");
        sb.append(memberMsgQuery(true, forStudent));
        sb.append(") GROUP BY memberUserId");
        return sb.toString();
    }

    /**
     * Selects the MsgMember rows whose member belongs to the contact graph of one contact. With
     * selectParentUserId true, the members are that contact's parentContactId entries in
     * ContactRelation. Otherwise they are type-12 contacts whose orgId is one of its type-11
     * parents. Relations with status 'h' are skipped in both branches. Placeholders are bound in
     * this order: relation contactId and userId, the two extra Contact userIds (second branch
     * only), then appId, userId and memberType, giving 5 or 7 arguments.
     */
    private static String memberMsgQuery(boolean forStudent,
                                         boolean selectParentUserId) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT MsgMember.msgId");
        if (forStudent) {
            sb.append(",MsgMember.memberUserId");
        }
        sb.append(" FROM MsgMember");
        sb.append(" WHERE MsgMember.memberUserId IN ( ");
        if (selectParentUserId) {
            sb.append(" SELECT ContactRelation.parentContactId");
            sb.append(" FROM ContactRelation");
            sb.append(" WHERE ContactRelation.status !='h'");
            sb.append(" AND ContactRelation.contactId=?");
            sb.append(" AND ContactRelation.userId=?");
        } else {
            sb.append(" SELECT Contact.contactId");
            sb.append(" FROM Contact");
            sb.append(" WHERE Contact.orgId IN (");
            sb.append(" SELECT contactId");
            sb.append(" FROM Contact");
            sb.append(" WHERE contactId IN (");
            sb.append(" SELECT parentContactId");
            sb.append(" FROM ContactRelation");
            sb.append(" WHERE status!='h' AND contactId=? AND userId=?)");
            sb.append(" AND userId=?");
            sb.append(" AND type=11)");
            sb.append(" AND Contact.userId=?");
            sb.append(" AND Contact.type=12");
        }
        sb.append(") AND MsgMember.appId=?");
        sb.append(" AND MsgMember.userId=?");
        sb.append(" AND MsgMember.memberType=?");
        sb.append(" ORDER BY MsgMember.memberId ASC ");
        return sb.toString();
    }

    /**
     * Lets callers check the array returned by applyBatch, which hands back results even after
     * rolling the batch back. It returns true when no entry carries either failure marker.
     */
    public static boolean isBatchSuccessful(ContentProviderResult[] results) {
        return findFailedResult(results) == null;
    }

    /**
     * Returns the first result that marks a failed step. One marker is an insert URI whose last
     * segment is "-1", which insert produces when SQLiteDatabase.insert returns -1. The other is a
     * negative count, which the IMSession update variants return when no selection is given.
     * Returns null when every result passes, including for an empty array.
     */
    private static ContentProviderResult findFailedResult(ContentProviderResult[] results) {
        for (ContentProviderResult result : results) {
            if (result.uri != null && "-1".equals(result.uri.getLastPathSegment())) {
                return result;
            } else if (result.count != null && result.count < 0) {
                return result;
            }
        }

        return null;
    }

    /**
     * imMsg表连接关系
     */
    private static String imMsgJoinClause() {
        // Joins each IMMsg row with its IMSession (i), its attachment through attachmentJoin (a),
        // the child contact as a Contact (ChildContact) or an OtherPerson (d), and the child's
        // MsgMember row (b) within the session's remoteSessionId. All joins are scoped by the
        // message's userId. The fragment has no placeholders, so callers' arguments start with
        // those in the WHERE tail appended after it.
        StringBuilder sb = new StringBuilder();
        sb.append(" LEFT JOIN IMSession AS i ");
        sb.append(" ON i.contactId=IMMsg.contactId AND i.userId=IMMsg.userId");
        sb.append(attachmentJoin());
        sb.append(" LEFT JOIN Contact AS ChildContact ON ChildContact.contactId=IMMsg.childContactId AND ChildContact.userId=IMMsg.userId");
        sb.append(" LEFT JOIN OtherPerson AS d ON d.personId=IMMsg.childContactId AND d.userId=IMMsg.userId");
        sb.append(" LEFT JOIN MsgMember AS b ");
        sb.append(" ON b.msgId=i.remoteSessionId AND b.memberUserId=IMMsg.childContactId AND b.appId = ");
        sb.append("515151");
        sb.append(" AND b.userId=IMMsg.userId");

        return sb.toString();
    }

    /**
     * super.applyBatch dispatches each operation back to this provider's insert, update and
     * delete. Those all fetch the same cached handle, so every step joins the transaction opened
     * here.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        SystemClock.uptimeMillis();
        ContentProviderResult[] results;
        try {
            db.beginTransaction();
            results = super.applyBatch(operations);
            // Failed steps do not throw; insert and update report failure through their return
            // values. The results are therefore inspected after the whole batch has run, and a
            // single -1 insert or negative count fails the entire batch.
            ContentProviderResult failedResult = findFailedResult(results);
            if (failedResult != null) {
                AppLogger.logWarning("MFProviderBatch", "applyBatch failed cause " +
                                "result.uri.endsWith(-1):" +
                                (failedResult.uri != null && "-1".equals(failedResult.uri.getLastPathSegment())) +
                                ", result.count<0:" +
                                (failedResult.count != null && failedResult.count < 0)
                );
                // Returning before setTransactionSuccessful leaves the transaction unmarked, so
                // the finally block's endTransaction rolls back every step. The caller still
                // receives the results and can test them with isBatchSuccessful.
                return results;
            }

            // Reached only when every step passed, so this is the only path on which the batch's
            // writes are committed.
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            AppLogger.logError("MFProviderBatch",
                    "applyBatch error.", e);
            // The error is logged and rethrown. The finally block still ends the unmarked
            // transaction, which rolls it back; runtime exceptions from a step skip the logging
            // but are rolled back the same way.
            throw e;
        } finally {
            db.endTransaction();
        }

        return results;
    }

    /**
     * Deletes from the table chosen by the code's high bits. Plain codes pass the selection
     * through unchanged, and the four by-id codes add the _id taken from the path. Query-only
     * variant codes fall to the default branch and throw UnknownUriException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        int match = uriMatcher.match(uri);
        // For NO_MATCH (-1) the arithmetic shift gives -1, but that code always reaches the
        // default branch before tableNames is indexed.
        int matchTable = match >> 8;

        try {
            switch (match) {
                // no need to specify Id
                case LOGIN_ACCOUNT:
                case USER:
                case CONTACT:
                case APP_MENU:
                case CONTACT_RELATION:
                case APP_INFO:
                case APP_BEHAVIOR:
                case APP_TYPE:
                case IM_MSG:
                case IM_SESSION:
                case DRAFT:
                case ATTACHMENT:
                case APP_MESSAGE:
                case BANNER:
                case MSG_MEMBER:
                case PRODUCT_INFO:
                case PRODUCT_RELATION:
                case INVENTORY:
                case MSG_TIME:
                case APP_MSG_DATA:
                case HTTP_QUERY_CACHE:
                case OTHER_PERSON:
                case USER_CONFIG:
                case CONTACT_PROPERTY:
                case SALES_STAGE:
                case ADDRESS_DATE:
                case APP_MESSAGE_QUERY_CACHE:
                case APP_MESSAGE_TABLE:
                case PPR:
                case PRODUCT_PROPERTY:
                case NODE:
                case NODE_RELATION:
                case NODE_PROPERTY:
                case APPNR:
                case APPIPR:
                case MSG_ID_CATEGORY:
                case SERVER_CONFIG:
                case MSG_CHILD_MEMBER:
                case MSG_INFO:
                case MSG_ATTACHMENT:
                case MSG_INFO_DATA:
                case APP_MENU_INFO:
                case APP_MENU_TYPE:
                case NOTIFY:
                case RELATED_CONTACT:
                case APP_CONTACT:
                case APP_MSG_EXTRA:
                case MSG_POSITION:
                case MSG_UNREAD_COUNT:{
                    affectedRows = db.delete(tableNames[matchTable],
                            selection, selectionArgs);
                    break;
                }
                case CONTACT + 1:
                case APP_BEHAVIOR+1:
                case APP_MESSAGE+1:
                case ATTACHMENT+1: {
                    // Segment 1 is the number matched by "#". For the path c/42 it is "42", which
                    // becomes "_id=42", or "_id=42 AND (selection)" when a selection is given.
                    String id = uri.getPathSegments().get(1);
                    affectedRows = db.delete(tableNames[matchTable],
                            appendIdSelection(id, selection), selectionArgs);
                    break;
                }
                default:
                    throw new UnknownUriException("Unknown URI: "
                            + uri);
            }
        } catch (UnknownUriException e) {
            throw e;
        } catch (RuntimeException e) {
            // Wraps any other runtime failure in a new RuntimeException. Its message holds the
            // URI, the selection and the arguments, followed by the original message. The original
            // stack trace is copied over, but the original exception is not attached as the cause.
            String msg = String.format("Delete error/uri:%s, selection:%s, selectionArgs:%s",
                    uri, selection,
                    selectionArgs == null ? selectionArgs : Arrays.toString(selectionArgs));
            AppLogger.logError(TAG, msg, e);
            RuntimeException nre = new RuntimeException(StringUtil.join(msg, "\n", e.getMessage()));
            nre.setStackTrace(e.getStackTrace());
            throw nre;
        }

        // Delete receives no values that could carry FLAG_DONT_NOTIFY, so it notifies whenever at
        // least one row was removed.
        if (affectedRows > 0) {
            context.getContentResolver().notifyChange(uri, null);
        }

        return affectedRows;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts into the table chosen by the code's high bits and returns the request URI with the
     * new row id appended. Only plain table codes are accepted; by-id and variant URIs throw
     * UnknownUriException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri uriResult = null;
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        int match = uriMatcher.match(uri);
        int matchTable = match >> 8;
        long rowId = 0;
        boolean dontNotify = false;

        // FLAG_DONT_NOTIFY travels as an extra ContentValues entry. It is read and removed before
        // the insert so that the key never reaches the table as a column.
        if (values.containsKey(FLAG_DONT_NOTIFY)) {
            dontNotify = values.getAsBoolean(FLAG_DONT_NOTIFY);
            values.remove(FLAG_DONT_NOTIFY);
        }

        switch (match) {
            // no need to specify Id
            case LOGIN_ACCOUNT:
            case USER:
            case CONTACT:
            case APP_MENU:
            case CONTACT_RELATION:
            case APP_INFO:
            case APP_BEHAVIOR:
            case APP_TYPE:
            case IM_MSG:
            case IM_SESSION:
            case DRAFT:
            case ATTACHMENT:
            case APP_MESSAGE:
            case BANNER:
            case MSG_MEMBER:
            case PRODUCT_INFO:
            case PRODUCT_RELATION:
            case INVENTORY:
            case MSG_TIME:
            case APP_MSG_DATA:
            case HTTP_QUERY_CACHE:
            case OTHER_PERSON:
            case USER_CONFIG:
            case CONTACT_PROPERTY:
            case SALES_STAGE:
            case ADDRESS_DATE:
            case APP_MESSAGE_QUERY_CACHE:
            case APP_MESSAGE_TABLE:
            case PPR:
            case PRODUCT_PROPERTY:
            case NODE:
            case NODE_RELATION:
            case NODE_PROPERTY:
            case APPNR:
            case APPIPR:
            case MSG_ID_CATEGORY:
            case SERVER_CONFIG:
            case MSG_CHILD_MEMBER:
            case MSG_INFO:
            case MSG_ATTACHMENT:
            case MSG_INFO_DATA:
            case APP_MENU_INFO:
            case APP_MENU_TYPE:
            case NOTIFY:
            case RELATED_CONTACT:
            case APP_CONTACT:
            case APP_MSG_EXTRA:
            case MSG_POSITION:
            case  MSG_UNREAD_COUNT: {
                // SQLiteDatabase.insert returns -1 on failure instead of throwing. That -1 is
                // appended to the URI unchanged, producing the marker that findFailedResult looks
                // for during applyBatch.
                rowId = db.insert(tableNames[matchTable], null, values);
                uriResult = ContentUris.withAppendedId(uri, rowId);
                // Notification requires both a real row id and no suppression flag, so a failed
                // insert never notifies.
                if (rowId > 0 && !dontNotify) {
                    context.getContentResolver().notifyChange(uri, null);
                }
                // if no uriResult,create new result
                uriResult = uriResult == null ? ContentUris.withAppendedId(
                        uri, rowId) : uriResult;
                break;
            }
            default:
                throw new UnknownUriException("Unknown URI: " + uri);
        }
        return uriResult;
    }

    /**
     * Performs no setup; getDatabase opens the database on the first insert, query, update, delete
     * or applyBatch call.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Dispatches on the URI code. Plain codes run a direct table query, by-id codes add an _id
     * filter, and variants assemble a FROM expression for SQLiteQueryBuilder or run raw SQL.
     * SQLiteQueryBuilder writes the table text before the WHERE clause, so ? placeholders inside
     * the table text consume selectionArgs first and the selection's placeholders take the rest.
     * Several variants also remove leading arguments that they splice into the SQL as literal
     * lists.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase(getContext());
        int match = uriMatcher.match(uri);
        int matchTable = match >> 8;
        SQLiteQueryBuilder builder;
        SystemClock.elapsedRealtime();
        try {
            switch (match) {
                // no need to specify Id
                case LOGIN_ACCOUNT:
                case USER:
                case CONTACT:
                case APP_MENU:
                case CONTACT_RELATION:
                case APP_INFO:
                case APP_BEHAVIOR:
                case APP_TYPE:
                case IM_MSG:
                case IM_SESSION:
                case DRAFT:
                case ATTACHMENT:
                case APP_MESSAGE:
                case BANNER:
                case MSG_MEMBER:
                case PRODUCT_INFO:
                case PRODUCT_RELATION:
                case INVENTORY:
                case MSG_TIME:
                case APP_MSG_DATA:
                case HTTP_QUERY_CACHE:
                case OTHER_PERSON:
                case USER_CONFIG:
                case CONTACT_PROPERTY:
                case SALES_STAGE:
                case ADDRESS_DATE:
                case APP_MESSAGE_QUERY_CACHE:
                case APP_MESSAGE_TABLE:
                case PPR:
                case PRODUCT_PROPERTY:
                case NODE:
                case NODE_RELATION:
                case NODE_PROPERTY:
                case APPNR:
                case APPIPR:
                case MSG_ID_CATEGORY:
                case SERVER_CONFIG:
                case MSG_CHILD_MEMBER:
                case MSG_INFO:
                case MSG_ATTACHMENT:
                case MSG_INFO_DATA:
                case APP_MENU_INFO:
                case APP_MENU_TYPE:
                case NOTIFY:
                case RELATED_CONTACT:
                case APP_CONTACT:
                case APP_MSG_EXTRA:
                case MSG_POSITION:
                case  MSG_UNREAD_COUNT: {
                    cursor = db.query(tableNames[matchTable], projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CONTACT + 1:
                case APP_BEHAVIOR+1:
                case APP_MESSAGE+1:
                case ATTACHMENT+1: {
                    String id = uri.getPathSegments().get(1);
                    cursor = db.query(tableNames[matchTable], projection,
                            appendIdSelection(id, selection), selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                // Returns each contact with a childrenCount: the number of distinct child contacts
                // per parentContactId, joined back on Contact.contactId. The contact named by
                // orgId is joined as Org. The two ? placeholders in the join, Contact.userId and
                // ContactRelation.userId, take the first two bound arguments.
                case CONTACT + 2: {
                    builder = new SQLiteQueryBuilder();

                    String[] args = null;
                    String childrenWhere = null;
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        int offset = 0;
                        String firstArg = selectionArgs[0];
                        // A caller can add filter text to the children subquery by starting
                        // selectionArgs with the marker "childCountWhere" followed by the text.
                        // Both entries are dropped before binding. For example,
                        // {"childCountWhere", " AND Contact.status='1'", "u1", "u1"} appends the
                        // text after the type filter and binds {"u1", "u1"}.
                        if ("childCountWhere".equals(firstArg)) {
                            offset = 2;
                            childrenWhere = selectionArgs[1];
                        }

                        int I = selectionArgs.length;
                        // args stays null when no entries remain after the marker pair, or when
                        // selectionArgs was empty to begin with.
                        if (I > offset) {
                            args = new String[I - offset];
                            System.arraycopy(selectionArgs, offset, args, 0, args.length);
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append("Contact ")
                            .append("LEFT JOIN (SELECT COUNT(DISTINCT ContactRelation.contactId) AS childrenCount,")
                            .append("ContactRelation.parentContactId AS parentContactId ")
                            .append("FROM ContactRelation ")
                            .append("LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId")
                            .append(" AND Contact.userId=?");
                    // The type filter and any injected text apply to the child Contact inside the
                    // subquery, before grouping. They change childrenCount, not which outer
                    // contacts are returned.
                    sb.append(" WHERE Contact.type IN (0,1,5,12,13)");
                            // 查询的Contact和ContactRelation的userId都是当前登录用户
                    if (childrenWhere != null) {
                        sb.append(childrenWhere);
                    }
                    // Relations with relation '3' are excluded while a NULL relation still counts,
                    // and relations with status '0' or 'd' are dropped. Grouping by
                    // parentContactId gives one count per parent.
                    sb.append(" AND (ContactRelation.relation!='3' OR ContactRelation.relation")
                            .append(" IS NULL) AND ContactRelation.status NOT IN ('0','d') ")
                            .append("AND ContactRelation.userId=? ")
                            .append("GROUP BY ContactRelation.parentContactId) AS Children ")
                            .append("ON Children.parentContactId=Contact.contactId ")
                            .append("LEFT JOIN Contact AS Org ON Org.contactId=Contact.orgId ")
                            .append("AND Org.userId=Contact.userId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, args, null, null, sortOrder);
                    break;
                }
                // Self-join that attaches the contact named by Contact.orgId as Org within the
                // same userId. A contact without one still appears, with NULL Org columns.
                case CONTACT + 3: {
                    builder = new SQLiteQueryBuilder();
                    // join org
                    builder.setTables("Contact " +
                            "LEFT JOIN Contact AS Org ON Org.contactId=Contact.orgId " +
                            "AND Org.userId=Contact.userId");
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Starts from ContactRelation, so the result has one row per relation, each with
                // its child Contact's columns when such a contact exists.
                case CONTACT + 4: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("ContactRelation " +
                            "LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId " +
                            "AND Contact.userId=ContactRelation.userId");
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Returns the type-11 parents of one contact. Each row carries a member message,
                // an unread count, a student count and the latest AppMsg, all built from the graph
                // that memberMsgQuery walks. The table text alone holds 44 ? placeholders, bound
                // in textual order. It already ends in WHERE and GROUP BY Contact.name, so the
                // selection must be null; only sortOrder can follow.
                case CONTACT + 5: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Contact LEFT JOIN MsgMember ");
                    sb.append("ON (MsgMember.appId=? AND MsgMember.userId=? AND MsgMember.msgId IN ( ");
                    sb.append(memberMsgSubquery(false));
                    sb.append(") AND Contact.contactId=");
                    sb.append("(SELECT Contact.orgId FROM Contact WHERE Contact.contactId=memberUserId");
                    sb.append(" AND Contact.userId=?)) ");
                    sb.append("LEFT JOIN (SELECT COUNT(MsgMember._id) AS unreadCount,");
                    sb.append("MsgMember.memberUserId AS unreadMemberUserId ,");
                    sb.append("MsgMember.userId AS unreadUserId ");
                    sb.append(" FROM MsgMember LEFT JOIN Contact ON (Contact.userId=? AND Contact.contactId=");
                    sb.append("(SELECT Contact.orgId FROM Contact WHERE Contact.contactId=memberUserId ");
                    sb.append("AND Contact.userId=?)) ");
                    sb.append("WHERE MsgMember.userType=12 AND MsgMember.appId=? AND MsgMember.userId=? ");
                    sb.append("AND MsgMember.msgId IN (SELECT AppMsg.msgId FROM AppMsg WHERE AppMsg.");
                    sb.append("appId=?  ");
                    sb.append("AND AppMsg.userId=? ");
                    sb.append("AND AppMsg.localStatus=-10 AND AppMsg.msgId IN (");
                    sb.append(memberMsgQuery(false, false));
                    sb.append(")) ");
                    sb.append("AND Contact.contactId=(SELECT Contact.orgId FROM Contact WHERE ");
                    sb.append("Contact.contactId=memberUserId ");
                    sb.append("AND Contact.userId=?)) Unread ");
                    sb.append("ON Unread.unreadUserId=? ");
                    sb.append("AND Contact.contactId=(SELECT Contact.orgId FROM Contact WHERE ");
                    sb.append("Contact.contactId= unreadMemberUserId AND Contact.userId=?) ");

                    // 有学生的班级数
                    sb.append("LEFT JOIN ");
                    // Student counts are computed per ParentContact.name and matched back to the
                    // outer contact through the orgId of studentContactId.
                    sb.append("( SELECT COUNT(Contact._id) AS studentCount,");
                    sb.append("Contact.contactId AS studentContactId,");
                    sb.append("Contact.userId AS studentUserId ");
                    sb.append("FROM Contact ");
                    sb.append("LEFT JOIN Contact AS ParentContact ");
                    sb.append("ON(  ParentContact.userId=? ");
                    sb.append("AND  ParentContact.contactId=Contact.orgId) ");
                    sb.append("WHERE Contact.contactId IN( ");
                    sb.append("SELECT Contact.contactId ");
                    sb.append("FROM Contact ");
                    sb.append("WHERE Contact.orgId IN ( ");
                    sb.append("SELECT contactId FROM Contact WHERE contactId IN ( SELECT parentContactId ");
                    sb.append("FROM ContactRelation WHERE status!='h' AND contactId=? AND userId=?) ");
                    sb.append("AND userId=? AND type=11) ");
                    sb.append("AND Contact.userId=? ");
                    sb.append("AND Contact.type=12) ");
                    sb.append("GROUP BY ParentContact.name");
                    sb.append(")StudentCount ON studentUserId=Contact.userId ")
                            .append("AND Contact.contactId=( SELECT Contact.orgId FROM Contact WHERE ")
                            .append("Contact.contactId= studentContactId AND Contact.userId=?) ");

                    // 最后回复
                    sb.append("LEFT JOIN AppMsg ON (AppMsg.appId=? ");
                    sb.append(" AND AppMsg.userId=? ");
                    sb.append("AND AppMsg.msgId=MsgMember.msgId ");
                    sb.append("AND AppMsg.msgId IN (");
                    sb.append(memberMsgSubquery(false));
                    sb.append("))");
                    sb.append(" WHERE Contact.userId=? ");
                    sb.append("AND Contact.type=11 AND Contact.contactId IN ");
                    sb.append("(SELECT contactId FROM Contact WHERE contactId IN ");
                    sb.append("(SELECT parentContactId FROM ContactRelation WHERE ");
                    sb.append("contactId=? AND userId=? AND status!='h') ");
                    sb.append(") ");
                    sb.append("GROUP BY Contact.name");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Returns the type-12 contacts under one orgId. Each row carries its MsgMember row
                // for messages involving that org's type-12 members, the matching AppMsg, and a
                // count of localStatus -10 messages as unreadCount. The table text holds 21
                // placeholders and ends with WHERE and GROUP BY Contact.contactId, so the
                // selection must be null.
                case CONTACT + 6: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Contact");
                    sb.append(" LEFT JOIN MsgMember ON (");
                    sb.append("MsgMember.userId=? ");
                    sb.append("AND MsgMember.appId=? ");
                    sb.append("AND MsgMember.memberUserId=Contact.contactId");
                    sb.append(" AND MsgMember.msgId IN ");
                    sb.append("(SELECT msgId FROM MsgMember WHERE userId=? AND appId=? AND memberUserId IN ");
                    sb.append("(SELECT contactId FROM Contact WHERE userId=? AND orgId=? AND type=12)))");

                    sb.append(" LEFT JOIN AppMsg ON (");
                    sb.append("AppMsg.userId=? AND AppMsg.appId=? ");
                    sb.append("AND AppMsg.msgId=MsgMember.msgId)");

                    sb.append(" LEFT JOIN (");
                    sb.append("SELECT COUNT(MsgMember._id) AS unreadCount,");
                    sb.append("MsgMember.userId AS userId,");
                    sb.append("MsgMember.appId AS appId,");
                    sb.append("MsgMember.memberUserId AS memberUserId ");
                    sb.append("FROM MsgMember LEFT JOIN Contact ON ");
                    sb.append("Contact.contactId=MsgMember.memberUserId AND Contact.userId=?");
                    sb.append(" WHERE MsgMember.userId=? AND MsgMember.appId=? ");
                    sb.append("AND MsgMember.userType=12 AND MsgMember.msgId IN ");
                    sb.append("(SELECT msgId FROM AppMsg WHERE userId=? AND appId=? AND localStatus=-10");
                    sb.append(" AND msgId IN ");
                    sb.append("(SELECT msgId FROM MsgMember WHERE userId=? AND appId=? AND memberUserId IN ");
                    sb.append("(SELECT contactId FROM Contact WHERE userId=? AND orgId=? AND type=12)))");

                    sb.append(" GROUP BY Contact.contactId) Unread ");
                    sb.append("ON (Unread.userId=? AND Unread.appId=? AND  Unread.memberUserId=Contact.contactId)");

                    sb.append(" WHERE Contact.userId=? ");
                    sb.append("AND Contact.orgId=? ");
                    sb.append("AND Contact.type=12 ");
                    sb.append("GROUP BY Contact.contactId");
                    builder.setTables(sb.toString());

                    cursor = builder.query(db, projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                // Returns the parent contacts of one contact. Each row carries the per-member
                // message chosen by memberMsgSubquery(true) and an unread count built from
                // memberMsgQuery(false, true). There are 26 placeholders, 15 of them from the
                // three memberMsgQuery expansions at 5 each. The text ends in WHERE and GROUP BY
                // MsgMember.memberUserId, so the selection must be null.
                case CONTACT + 7: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Contact");
                    sb.append(" LEFT JOIN MsgMember ON (");
                    sb.append("MsgMember.userType=12 AND MsgMember.appId=? ");
                    sb.append("AND MsgMember.userId=? ");
                    sb.append("AND MsgMember.memberUserId=Contact.contactId ");
                    sb.append("AND MsgMember.msgId IN ( ");
                    sb.append(memberMsgSubquery(true));
                    sb.append("))");

                    sb.append(" LEFT JOIN (SELECT COUNT(MsgMember._id) AS unreadCount,");
                    sb.append("MsgMember.memberUserId ");

                    sb.append("FROM MsgMember LEFT JOIN Contact ON ");
                    sb.append("(MsgMember.memberUserId=Contact.contactId AND Contact.userId=?");
                    sb.append(" AND Contact.type=12) ");

                    sb.append("WHERE MsgMember.userType=12 ");
                    sb.append("AND MsgMember.appId=? ");
                    sb.append(" AND MsgMember.userId=? ");
                    sb.append("AND MsgMember.msgId IN ");
                    sb.append("(SELECT msgId FROM AppMsg WHERE appId=?  ");
                    sb.append("AND userId=? AND localStatus=-10 AND msgId IN ");
                    sb.append("(");
                    sb.append(memberMsgQuery(false, true));
                    sb.append("))");

                    sb.append(" AND MsgMember.memberUserId=Contact.contactId");
                    sb.append(" GROUP BY MsgMember.memberUserId) Unread ");

                    sb.append("ON Unread.memberUserId=Contact.contactId");
                    sb.append(" LEFT JOIN AppMsg ON (");
                    sb.append("AppMsg.appId=?  ");
                    sb.append("AND AppMsg.userId=? ");
                    sb.append("AND AppMsg.msgId=MsgMember.msgId AND AppMsg.msgId IN ");
                    sb.append("(");
                    sb.append(memberMsgSubquery(true));
                    sb.append("))");

                    sb.append(" WHERE Contact.contactId IN (");
                    sb.append("SELECT parentContactId FROM ");
                    sb.append("ContactRelation WHERE contactId=? AND userId=? AND status!='h')");

                    sb.append("  GROUP BY MsgMember.memberUserId");

                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Returns type-1 contacts related to the orgId of a given contact. Each row
                // carries a non-empty ContactRelation.info and the MsgMember and AppMsg rows for
                // messages that also include a given member. The unread subquery groups by msgId
                // first, so each message counts once, and its outer COUNT yields one total row.
                // There are 21 placeholders, and the text ends in WHERE and GROUP BY Contact.name.
                case CONTACT + 8: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Contact");
                    sb.append(" LEFT JOIN ContactRelation ON ContactRelation.info IS NOT NULL AND ContactRelation.info!='' AND ContactRelation.userId=? AND ContactRelation.contactId=Contact.contactId");
                    sb.append(" LEFT JOIN MsgMember ON (MsgMember.userId=? AND MsgMember.appId=? AND MsgMember.memberUserId=Contact.contactId AND MsgMember.msgId IN (SELECT msgId FROM MsgMember WHERE userId=? AND appId=? AND memberUserId=?))");
                    sb.append(" LEFT JOIN AppMsg ON (AppMsg.userId=? AND AppMsg.appId=? AND AppMsg.msgId=MsgMember.msgId)");
                    sb.append(" LEFT JOIN (SELECT COUNT(_id) AS unreadCount,userId,memberUserId,appId FROM (SELECT MsgMember._id AS _id,MsgMember.userId AS userId,MsgMember.memberUserId AS memberUserId,MsgMember.appId AS appId FROM MsgMember WHERE MsgMember.userId=? AND MsgMember.appId=? AND MsgMember.userType=1 AND MsgMember.msgId IN (SELECT msgId FROM AppMsg WHERE userId=? AND appId=? AND localStatus=-10 AND msgId IN (SELECT msgId FROM MsgMember WHERE userId=? AND appId=? AND memberUserId=?)) GROUP BY MsgMember.msgId)) Unread ON (Unread.userId=? AND Unread.appId=? AND Unread.memberUserId=Contact.contactId)");
                    sb.append(" WHERE Contact.userId=? AND Contact.type=1 AND Contact.contactId IN (SELECT contactId FROM ContactRelation WHERE parentContactId IN ( SELECT orgId FROM Contact WHERE userId=? AND contactId=?) AND userId=?) GROUP BY Contact.name");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }

                // contacts group by type
                case CONTACT + 9: {
                    // Passes "type" as groupBy, giving one row per contact type; aggregates in the
                    // projection, such as COUNT(*), become per-type totals.
                    cursor = db.query("Contact", projection, selection, selectionArgs,
                            "type", null, sortOrder);
                    break;
                }
                // contact join node relation
                case CONTACT + 10: {
                    // Adds each contact's NodeRelation rows for the same userId; a contact with
                    // several relations appears once per relation.
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Contact");
                    sb.append(" LEFT JOIN NodeRelation ON NodeRelation.contactId=Contact.contactId AND NodeRelation.userId=Contact.userId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // 某所属组织节点下班级有家长的个数
                case CONTACT + 11: {
                    // Uses two levels of aggregation. Type-13 contacts are counted per orgId,
                    // those counts are summed per orgId of the contacts they point to, and the sum
                    // is joined to type-11 contacts as childrenCount. For example, type-11 contact
                    // X with two child contacts holding 3 and 4 type-13 contacts gets 7. All three
                    // ? placeholders bind userId. Inner joins drop type-11 contacts with nothing
                    // counted.
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Contact");
                    sb.append(" JOIN ");
                    sb.append(" ( SELECT Contact.orgId,SUM (parentContact.ParentCount) AS childrenCount,Contact.userId");
                    sb.append(" FROM Contact JOIN ");
                    sb.append("(SELECT Contact.orgId,COUNT(*) AS ParentCount,Contact.userId FROM Contact ");
                    sb.append("WHERE Contact.userId=? AND Contact.status NOT IN ('0','d') AND Contact.type=13 GROUP BY Contact.orgId ) AS parentContact");
                    sb.append(" ON parentContact.orgId=Contact.contactId ");
                    sb.append("AND parentContact.userId=Contact.userId ");
                    sb.append("AND Contact.userId=?  AND Contact.status NOT IN ('0','d') ");
                    sb.append("GROUP BY Contact.orgId ) StudentContact");
                    sb.append(" ON StudentContact.orgId=Contact.contactId ");
                    sb.append("AND StudentContact.userId=Contact.userId ");
                    sb.append("AND Contact.userId=?  AND Contact.type=11 AND Contact.status NOT IN ('0','d')");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Combines the two joins above: the relation's child Contact, then that contact's
                // Org row, each matched within the same userId.
                case CONTACT + 12: {
                    builder = new SQLiteQueryBuilder();
                    // join org
                    builder.setTables("ContactRelation LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId AND Contact.userId=ContactRelation.userId LEFT JOIN Contact AS Org ON Org.contactId=Contact.orgId AND Org.userId=Contact.userId");
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Same join as CONTACT + 4, reached through the path cr/u.
                case CONTACT_RELATION + 1: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("ContactRelation "
                            + "LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId "
                            + "AND Contact.userId=ContactRelation.userId");
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // Joins on parentContactId, so the Contact columns describe the parent side of
                // each relation.
                case CONTACT_RELATION + 2: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("ContactRelation "
                            + "LEFT JOIN Contact "
                            + "ON (Contact.contactId=ContactRelation.parentContactId AND Contact.userId=ContactRelation.userId)");
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // Left joins followed by IS NOT NULL checks keep only relations whose contactId
                // exists both as a Contact and as an OtherPerson for the same user.
                case CONTACT_RELATION + 3: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("ContactRelation "
                            + "LEFT JOIN Contact "
                            + "ON Contact.contactId=ContactRelation.contactId "
                            + "AND Contact.userId=ContactRelation.userId "
                            + "LEFT JOIN OtherPerson "
                            + "ON OtherPerson.personId=ContactRelation.contactId "
                            + "AND OtherPerson.userId=ContactRelation.userId");
                    // appendWhere concatenates its pieces into one clause, which is why each piece
                    // ends in AND. SQLiteQueryBuilder then combines that clause with a caller
                    // selection as (appended) AND (selection).
                    builder.appendWhere("Contact.contactId IS NOT NULL AND ");
                    builder.appendWhere("Contact.userId IS NOT NULL AND ");
                    builder.appendWhere("OtherPerson.personId IS NOT NULL AND ");
                    builder.appendWhere("OtherPerson.userId IS NOT NULL ");
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // The status filter sits in the ON clause, so relations with status 'd' or '0' are
                // still returned, only without parent Contact columns. sortOrder is not applied in
                // this case.
                case CONTACT_RELATION + 4: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("ContactRelation LEFT JOIN Contact ON " +
                            "(Contact.contactId=ContactRelation.parentContactId " +
                            "AND Contact.userId=ContactRelation.userId " +
                            "AND ContactRelation.status NOT IN ('d','0'))");
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, null);
                    break;
                }
                // Grouped by ContactRelation.parentContactId, giving one row per parent; any
                // aggregate in the projection counts that parent's related contacts.
                case CONTACT_RELATION + 5: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("ContactRelation LEFT JOIN Contact ON " +
                            "Contact.contactId=ContactRelation.contactId " +
                            "AND Contact.userId=ContactRelation.userId");
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, "ContactRelation.parentContactId", null, sortOrder);
                    break;
                }
                // Groups ContactRelation alone by parentContactId, with no Contact join.
                case CONTACT_RELATION + 6: {
                    cursor = db.query("ContactRelation", projection, selection,
                            selectionArgs, "parentContactId", null, sortOrder);
                    break;
                }
                case APP_MENU + 1: {
                    builder = new SQLiteQueryBuilder();

                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMenu LEFT JOIN AppInfo ON (");
                    sb.append("AppInfo.appId=AppMenu.appId AND AppInfo.userId=AppMenu.userId");
                    sb.append(")");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Adds the conversation contact's Contact columns to each message for the same
                // userId.
                case IM_MSG + 1: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("IMMsg LEFT JOIN Contact "
                            + "ON Contact.contactId=IMMsg.contactId "
                            + "AND Contact.userId=IMMsg.userId");
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // Adds the attachment of each message, restricted to appId '515151' and the
                // message's userId.
                case IM_MSG + 2: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("IMMsg LEFT JOIN Attachment "
                            + "ON (Attachment.msgId=IMMsg.msgId "
                            + "AND Attachment.appId='515151' " +
                            "AND Attachment.userId=IMMsg.userId)");
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // Returns the recent messages of one contact, with the session, attachment, child
                // and member columns from imMsgJoinClause; the path segment sets how many are
                // kept. selectionArgs bind contactId and userId for the tail. The selection must
                // be null because the table text already ends in WHERE and GROUP BY. For example,
                // im/limitContact/30 with {c1, u1} returns the thirty newest c1 messages.
                case IM_MSG + 3: {
                    String contactId = uri.getLastPathSegment();
                    builder = new SQLiteQueryBuilder();

                    String tables = "IMMsg" + imMsgJoinClause()
                            + recentMsgsByContact(contactId);
                    builder.setTables(tables);
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // Same joins as above, but filters by time instead of count: the arguments bind
                // contactId, the lower remoteTimestamp bound and userId, in that order. The
                // selection must again be null.
                case IM_MSG + 4: {
                    builder = new SQLiteQueryBuilder();
                    String tables = "IMMsg" + imMsgJoinClause()
                            + " WHERE IMMsg._id IN (SELECT _id FROM IMMsg WHERE "
                            + "contactId=? AND remoteTimestamp>=? AND userId=?) GROUP BY IMMsg.msgId";
                    builder.setTables(tables);
                    cursor = builder.query(db, projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                // Groups IMMsg by contactId, giving one row per conversation.
                case IM_MSG + 5: {
                    builder = new SQLiteQueryBuilder();
                    String tables = "IMMsg";
                    builder.setTables(tables);
                    cursor = builder.query(db, projection, selection, selectionArgs,
                            "contactId", null, sortOrder);
                    break;
                }
                // Lighter form of IM_MSG + 3 that joins only the attachment.
                case IM_MSG + 6: {
                    String contactId = uri.getLastPathSegment();
                    builder = new SQLiteQueryBuilder();
                    String tables = "IMMsg" + attachmentJoin()
                            + recentMsgsByContact(contactId);
                    builder.setTables(tables);
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Lighter form of IM_MSG + 4 with only the attachment join; it binds the same
                // three arguments.
                case IM_MSG + 7: {
                    builder = new SQLiteQueryBuilder();
                    String tables = "IMMsg" + attachmentJoin()
                            + " WHERE IMMsg._id IN (SELECT _id FROM IMMsg WHERE "
                            + "contactId=? AND remoteTimestamp>=? AND userId=?) GROUP BY IMMsg.msgId";
                    builder.setTables(tables);
                    cursor = builder.query(db, projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                // Paging: a last segment of "20,10" becomes LIMIT 20,10, which in SQLite skips 20
                // rows and returns 10.
                case IM_MSG + 8: { // using it for pager
                    String indexStartCount = uri.getLastPathSegment();
                    String[] split = indexStartCount.split(",");
                    StringBuilder sb = new StringBuilder();
                    sb.append(split[0]);
                    sb.append(',');
                    // Without a count, the window becomes "start,100000"; for example, "40" yields
                    // LIMIT 40,100000.
                    if (split.length == 1) {
                        sb.append("100000");
                    } else {
                        sb.append(split[1]);
                    }

                    cursor = db.query("IMMsg", projection, selection, selectionArgs
                            , null, null, sortOrder, sb.toString());
                    break;
                }
                // Returns one row per session, with its attachment, contact, last IMMsg matched by
                // IMSession.msgId, and the child as cc and as OtherPerson. Two MsgMember joins
                // cover the session contact (MsgMember) and the child (cmm), both within
                // remoteSessionId. There are no placeholders, so selectionArgs serve the selection
                // alone.
                case IM_SESSION + 2: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("IMSession LEFT JOIN Attachment "
                            + "ON Attachment.msgId=IMSession.msgId "
                            + "AND Attachment.appId='515151' "
                            + "AND Attachment.userId=IMSession.userId "
                            + "LEFT JOIN Contact "
                            + "ON Contact.contactId=IMSession.contactId "
                            + "AND Contact.userId=IMSession.userId "
                            + "LEFT JOIN IMMsg "
                            + "ON IMMsg.contactId=IMSession.contactId "
                            + "AND IMMsg.msgId=IMSession.msgId "
                            + "AND IMMsg.userId=IMSession.userId "
                            + "LEFT JOIN Contact AS cc "
                            + "ON cc.contactId=IMMsg.childContactId "
                            + "AND cc.userId=IMSession.userId "
                            + "LEFT JOIN MsgMember "
                            + "ON MsgMember.memberUserId=IMSession.contactId "
                            + "AND MsgMember.msgId=IMSession.remoteSessionId "
                            + "AND MsgMember.appId='515151' "
                            + "AND MsgMember.userId=IMSession.userId "
                            + "LEFT JOIN MsgMember AS cmm "
                            + "ON cmm.memberUserId=IMMsg.childContactId "
                            + "AND cmm.msgId=IMSession.remoteSessionId "
                            + "AND cmm.appId='515151' "
                            + "AND cmm.userId=IMSession.userId "
                            + "LEFT JOIN OtherPerson "
                            + "ON OtherPerson.personId=IMMsg.childContactId "
                            + "AND OtherPerson.userId=IMSession.userId");
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // MaxRec picks the single newest IMMsg, by remoteTimestamp, among contacts that
                // have a session, and then joins its full row. The two ? placeholders bind userId
                // for IMMsg and for IMSession.
                case IM_SESSION + 7: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT _id FROM IMMsg WHERE userId=? AND contactId IN");
                    sb.append(" (SELECT contactId FROM IMSession WHERE userId=?)");
                    sb.append(" ORDER BY remoteTimestamp DESC LIMIT 1) MaxRec");
                    sb.append(" LEFT JOIN IMMsg");
                    sb.append(" ON IMMsg._id=MaxRec._id");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Raw query that ignores projection, selection and sortOrder; only
                // selectionArgs[0], the userId, is used, bound twice. It returns at most one row:
                // the newest IMMsg with status 0, carrying userCount (sessions with unread
                // messages) and msgCount (the sum of their newMsgCount).
                case APP_MESSAGE + 4: {
                    cursor = db.rawQuery("SELECT * FROM (SELECT Contact.name,IMMsg.type,Attachment.type," +
                            "textContent,remoteTimestamp,msgCount,userCount," +
                            "MsgMember.userName,OtherPerson.name,IMMsg.mt" +
                            " FROM IMMsg " +
                            "LEFT JOIN (SELECT COUNT(DISTINCT contactId) AS userCount , " +
                            "SUM(newMsgCount) AS msgCount FROM IMSession WHERE newMsgCount!= 0" +
                            " AND userId=?) " +
                            " LEFT JOIN Contact ON Contact.contactId=IMMsg.contactId AND " +
                            "Contact.userId=IMMsg.userId " +
                            "LEFT JOIN MsgMember ON MsgMember.memberUserId=IMMsg.childContactId AND " +
                            "MsgMember.appId" +
                            " AND IMMsg.userId=MsgMember.userId " +
                            "LEFT JOIN OtherPerson ON IMMsg.childContactId=OtherPerson.personId AND IMMsg.userId=OtherPerson.userId" +
                            " LEFT JOIN Attachment ON Attachment.msgId=IMMsg.msgId" +
                            " WHERE IMMsg.status=0 AND IMMsg.userId=? " +
                            " ORDER BY IMMsg._id DESC LIMIT 1) ORDER BY 5 DESC ",
                            new String[]{selectionArgs[0], selectionArgs[0]});
                    break;
                }
                // The Child join fetches the row referenced by lrId, which the APP_MESSAGE + 44
                // update keeps current. Statictics counts each parent's children with localStatus
                // -10. The four placeholders are Child appId and userId, then Statictics appId and
                // userId.
                case APP_MESSAGE + 2: { // 获取所有的未读消息id
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg");
                    sb.append(" LEFT JOIN AppMsg Child");
                    sb.append(" ON Child.msgId=AppMsg.lrId");
                    sb.append(" AND Child.appId=?");
                    sb.append(" AND Child.userId=?");
                    sb.append(" LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId");
                    sb.append(" FROM AppMsg");
                    sb.append(" WHERE localStatus=-10");
                    sb.append(" AND appId=?");
                    sb.append(" AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'");
                    sb.append(" AND status NOT IN ('0','d')");
                    sb.append(" AND userId=?");
                    sb.append(" GROUP BY parentMsgId) Statictics");
                    sb.append(" ON Statictics.parentMsgId=AppMsg.msgId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Unions the newest IMMsg, shown under appId 515151 with the summed IMSession
                // newMsgCount, with one AppMsg row per appId. selectionArgs[0] is the userId bound
                // to all ten placeholders. selectionArgs[1] is spliced as the appId IN list and
                // selectionArgs[2] as the ORDER BY column, so both must be ready SQL text. For
                // example: {"u1", "'100','200'", "lastModifyTimestamp"}. Projection, selection and
                // sortOrder are ignored.
                case APP_MESSAGE + 3: { // 根据未读的消息appId分组
                    String userId = selectionArgs[0];
                    // Column names come from the first SELECT of the UNION, and the AppMsg half
                    // fills them by position: AppMsg.localStatus lands in status, fromUserId in
                    // contactId, contentType in type and preview in textContent.
                    cursor = db.rawQuery("SELECT MsgData.*,AppInfo.name,AppInfo.logo," +
                                    "AppInfo.showRule FROM (SELECT IMMsg._id AS _id," +
                                    "'515151' AS appId," +
                                    "IMMsg.msgId," +
                                    "IMMsg.status," +
                                    "IMMsg.remoteTimestamp AS lastModifyTimestamp," +
                                    "(SELECT SUM(newMsgCount) FROM IMSession WHERE userId=?) AS unreadCount," +
                                    "IMMsg.contactId," +
                                    "IMMsg.direction," +
                                    "IMMsg.type," +
                                    "IMMsg.textContent," +
                                    "Attachment.type," +
                                    "IMMsg.contactId AS fromUserName," +
                                    "'' AS Data," +
                                    "'' AS childState," +
                                    "'' AS createTimestamp" +
                                    " ,'' AS parentMsgId" +
                                    " FROM (SELECT msgId FROM IMMsg WHERE userId=? ORDER BY _id DESC LIMIT 1) MaxRec" +
                                    " LEFT JOIN IMMsg" +
                                    " ON IMMsg.msgId=MaxRec.msgId AND IMMsg.userId=?" +
                                    " LEFT JOIN Attachment" +
                                    " ON Attachment.msgId=MaxRec.msgId" +
                                    " AND Attachment.appId='515151'" +
                                    " AND Attachment.userId=?" +
                                    " UNION" +
                                    " SELECT AppRec._id,AppRec.appId,AppRec.msgId,AppMsg.localStatus," +
                                    "AppRec.lastModifyTimestamp,s.unreadCount,AppMsg.fromUserId,0," +
                                    "IFNULL(AppMsg.contentType,AppRec.contentType)," +
                                    "IFNULL(AppMsg.preview,AppRec.preview),0," +
                                    "AppRec.fromUserId,AppMsgData.data,AppRec.localStatus," +
                                    "AppRec.createTimestamp,AppRec.parentMsgId" +
                                    " FROM (SELECT * FROM" +
                                    " (SELECT c._id AS _id,c.appId AS appId,c.msgId AS msgId,c.preview AS preview,c.parentMsgId AS parentMsgId," +
                                    "c.lastModifyTimestamp AS lastModifyTimestamp," +
                                    "c.contentType AS contentType," +
                                    "c.localStatus AS localStatus," +
                                    "c.fromUserId AS fromUserId," +
                                    "c.createTimestamp AS createTimestamp" +
                                    " FROM AppMsg c" +
                                    " LEFT JOIN AppMsg p" +
                                    " ON ( p.msgId=c.parentMsgId" +
                                    " OR p.appId='10000')" +
                                    " AND p.appId=c.appId AND p.userId=?" +
                                    " WHERE c.userId=?" +
                                    " AND c.type NOT IN ('9'," +
                                    "'8','717171_1','717171_2')" +
                                    " AND ((c.parentMsgId IS NULL OR c.parentMsgId='')" +
                                    " OR p.msgId IS NOT NULL)" +
                                    " AND c.status NOT IN ('0','d') AND p.status NOT IN ('0','d')" +
                                    " ORDER BY c.createTimestamp ASC) GROUP BY appId) AppRec" +
                                    " LEFT JOIN AppMsg ON AppMsg.msgId=AppRec.parentMsgId" +
                                    " AND AppMsg.appId=AppRec.appId AND AppMsg.userId=?" +
                                    " LEFT JOIN AppMsgData ON AppMsgData.msgId=IFNULL(AppMsg.msgId," +
                                    "AppRec.msgId) AND AppMsgData.appId=AppRec.appId AND AppMsgData.userId=?" +
                                    " LEFT JOIN (SELECT COUNT(AppMsg._id) AS unreadCount,AppMsg.appId AS appId FROM AppMsg" +
                                    " LEFT JOIN AppMsg p ON p.msgId=AppMsg.parentMsgId AND p.appId=AppMsg.appId AND p.userId=AppMsg.userId" +
                                    " WHERE AppMsg.localStatus='-10' AND AppMsg.userId=? AND " +
                                    "((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')" +
                                    " OR p.msgId IS NOT NULL)" +
                                    " AND AppMsg.status" +
                                    " NOT IN ('0','d') AND p.status NOT IN ('0','d') GROUP BY AppMsg.appId) s" +
                                    " ON s.appId=AppRec.appId) MsgData" +
                                    " LEFT JOIN AppInfo" +
                                    " ON AppInfo.appId=MsgData.appId AND AppInfo.userId=?" +
                                    " WHERE MsgData.appId IN (" + selectionArgs[1] + ")" +
                                    " GROUP BY MsgData.appId ORDER BY " + selectionArgs[2] + " DESC",
                            new String[]
                                    {
                                            userId, userId, userId, userId, userId,
                                            userId, userId, userId, userId, userId,
                                    });
                    break;
                }
                // Same as APP_MESSAGE + 2 plus the AppMsgData row of each message, giving six
                // placeholders; the last two bind AppMsgData appId and userId.
                case APP_MESSAGE + 5: { // 获取所有的未读消息id
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg");
                    sb.append(" LEFT JOIN AppMsg Child");
                    sb.append(" ON Child.msgId=AppMsg.lrId");
                    sb.append(" AND Child.appId=?");
                    sb.append(" AND Child.userId=?");
                    sb.append(" LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId");
                    sb.append(" FROM AppMsg");
                    sb.append(" WHERE localStatus=-10");
                    sb.append(" AND appId=?");
                    sb.append(" AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'");
                    sb.append(" AND status NOT IN ('0','d')");
                    sb.append(" AND userId=?");
                    sb.append(" GROUP BY parentMsgId) Statictics");
                    sb.append(" ON Statictics.parentMsgId=AppMsg.msgId");
                    sb.append(" LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId");
                    sb.append(" AND AppMsgData.appId=? AND AppMsgData.userId=?");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Adds the MsgTime row of type 'end' and groups by AppMsg.msgId, so a message
                // appears once even when several MsgTime rows match. There are six placeholders;
                // the last pair binds MsgTime appId and userId.
                case APP_MESSAGE + 6: { // 获取所有未读消息的时间列表
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg");
                    sb.append(" LEFT JOIN AppMsg Child");
                    sb.append(" ON Child.msgId=AppMsg.lrId");
                    sb.append(" AND Child.appId=?");
                    sb.append(" AND Child.userId=?");
                    sb.append(" LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId");
                    sb.append(" FROM AppMsg");
                    sb.append(" WHERE localStatus=-10");
                    sb.append(" AND appId=?");
                    sb.append(" AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'");
                    sb.append(" AND status NOT IN ('0','d')");
                    sb.append(" AND userId=?");
                    sb.append(" GROUP BY parentMsgId) Statictics");
                    sb.append(" ON Statictics.parentMsgId=AppMsg.msgId");
                    sb.append(" LEFT JOIN MsgTime");
                    sb.append(" ON MsgTime.msgId=AppMsg.msgId AND MsgTime.appId=?");
                    // 应用id
                    sb.append(" AND MsgTime.type='end'");
                    sb.append(" AND MsgTime.status NOT IN ('0','d')");
                    sb.append(" AND MsgTime.userId=?");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, "AppMsg.msgId", null, sortOrder);
                    break;
                }
                // Counts AppMsg rows with localStatus -10 for one app, filtered by their own
                // status and that of the parent row they join. The two ? bind userId and then
                // appId. sortOrder is ignored.
                case APP_MESSAGE + 7: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT COUNT(AppMsg._id) AS unreadCount,AppMsg.appId FROM AppMsg LEFT JOIN AppMsg p");
                    sb.append(" ON p.msgId=AppMsg.parentMsgId AND p.appId=AppMsg.appId AND p.userId=AppMsg.userId");
                    sb.append(" WHERE AppMsg.localStatus='-10'");
                    sb.append(" AND AppMsg.userId=?");
                    sb.append(" AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR p.msgId IS NOT NULL)");
                    sb.append(" AND AppMsg.status NOT IN ('0','d')");
                    sb.append(" AND p.status NOT IN ('0','d')");
                    sb.append(" AND AppMsg.appId=?)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, null);
                    break;
                }
                // Each message with its AppMsgData row matched on msgId, userId and appId; there
                // are no placeholders.
                case APP_MESSAGE + 8: {
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("AppMsg LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.userId=AppMsg.userId AND AppMsgData.appId=AppMsg.appId");
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Collects msgIds of rows with localStatus -10 that join against top-level
                // messages whose status is '7', '6' or '5'. The four placeholders bind appId and
                // userId for each side. Only selectionArgs reach the builder; the caller's
                // selection and sortOrder are not applied.
                case APP_MESSAGE + 9: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT AppMsg.msgId FROM (SELECT AppMsg.msgId,AppMsg.parentMsgId FROM AppMsg WHERE (parentMsgId IS NULL OR parentMsgId='' OR parentMsgId='0') AND status IN ('7','6','5') AND appId=? AND userId=?) AS child LEFT JOIN AppMsg AS AppMsg ON (AppMsg.parentMsgId=child.msgId OR child.parentMsgId IS NULL) "
                            + " WHERE AppMsg.localStatus=-10 AND AppMsg.appId=? AND AppMsg.userId=? GROUP BY AppMsg.msgId)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, null, selectionArgs, null, null, null);
                    break;
                }
                // For each app in a list, takes a top-level message of type '3001' or '3004' and
                // its '3006' child, then joins the parent row and its AppMsgData. selectionArgs[0]
                // is spliced as the appId IN list and dropped. The rest bind c.userId, the inner
                // userId and pd.userId, then the selection's arguments. For example,
                // {"'100','200'", "u1", "u1", "u1"} binds {"u1", "u1", "u1"}.
                case APP_MESSAGE + 10: { // 按表parentMsgId查询消息
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT * FROM");
                    sb.append(" (SELECT p._id AS _id,p.appId AS appId,c.msgId AS msgId,p.msgId AS parentMsgId,c.lastModifyTimestamp AS lastModifyTimestamp,c.localStatus AS localStatus,c.fromUserId AS fromUserId FROM AppMsg p");
                    sb.append(" LEFT JOIN AppMsg c ON c.parentMsgId=p.msgId AND c.appId=p.appId AND c.type='3006' AND c.status NOT IN ('0','d') AND c.userId=?");
                    sb.append(" WHERE p._id IN (SELECT _id FROM");
                    sb.append(" (SELECT _id,appId FROM AppMsg WHERE type IN ('3001','3004')");
                    sb.append(" AND appId IN (" + selectionArgs[0] + ") AND (parentMsgId IS NULL OR parentMsgId='') AND status NOT IN ('0','d') AND userId=? ORDER BY lastModifyTimestamp ASC) GROUP BY appId)");
                    sb.append(" ORDER BY p.lastModifyTimestamp ASC,c.lastModifyTimestamp ASC) GROUP BY appId) AppRec ");
                    sb.append("LEFT JOIN AppMsg p ON p._id=AppRec._id ");
                    sb.append("LEFT JOIN AppMsgData pd ON pd.msgId=p.msgId");
                    sb.append(" AND pd.appId=AppRec.appId AND pd.userId=?");
                    builder.setTables(sb.toString());
                    // 剔除第一个参数
                    String[] CDArgs = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 1, CDArgs, 0, selectionArgs.length - 1);
                    cursor = builder.query(db, projection, selection, CDArgs, null, null, sortOrder);
                    break;
                }
                // Same shape as APP_MESSAGE + 10, but ordered by createTimestamp and with an extra
                // p.userId filter, so four userId placeholders follow the spliced list.
                case APP_MESSAGE + 11: { // 按表parentMsgId查询消息
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT * FROM");
                    sb.append(" (SELECT p._id AS _id,p.appId AS appId,c.msgId AS msgId,p.msgId AS parentMsgId,c.lastModifyTimestamp AS lastModifyTimestamp,c.localStatus AS localStatus,c.fromUserId AS fromUserId FROM AppMsg p");
                    sb.append(" LEFT JOIN AppMsg c ON c.parentMsgId=p.msgId AND c.appId=p.appId AND c.type='3006' AND c.status NOT IN ('0','d') AND c.userId=?");
                    sb.append(" WHERE p._id IN (SELECT _id FROM");
                    sb.append(" (SELECT _id,appId FROM AppMsg WHERE appId IN (" + selectionArgs[0] + ") AND userId=? AND (parentMsgId IS NULL OR parentMsgId='')");
                    sb.append(" AND type IN ('3001','3004')");
                    sb.append(" AND status NOT IN ('0','d') ORDER BY createTimestamp ASC) GROUP BY appId)");
                    sb.append(" AND p.userId=?");
                    sb.append(" ORDER BY p.createTimestamp ASC,c.createTimestamp ASC) GROUP BY appId) AppRec ");
                    sb.append("LEFT JOIN AppMsg p ON p._id=AppRec._id ");
                    sb.append("LEFT JOIN AppMsgData pd ON pd.msgId=p.msgId");
                    sb.append(" AND pd.appId=AppRec.appId AND pd.userId=?");
                    builder.setTables(sb.toString());
                    // 剔除第一个参数
                    String[] CDArgs = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 1, CDArgs, 0, selectionArgs.length - 1);
                    cursor = builder.query(db, projection, selection, CDArgs, null, null, sortOrder);
                    break;
                }
                // Groups per appId the user's own top-level messages (fromUserId equal to userId)
                // whose 'end' MsgTime is at or before a bound time and whose status is outside
                // '7', '0' and 'd'. The first argument is spliced into both IN lists and removed.
                // The rest bind the MsgTime userId, the time bound and the AppMsg userId, for
                // example {"'100'", "u1", "t", "u1"}.
                case APP_MESSAGE + 12: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    String appIds = selectionArgs[0];
                    String currentTime = selectionArgs[0];
                    String[] queryArgs = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 1, queryArgs, 0, selectionArgs.length - 1);
                    sb.append("(SELECT msgId,appId FROM AppMsg WHERE appId IN (" + appIds + ")");
                    sb.append(" AND msgId IN (SELECT msgId FROM MsgTime WHERE appId IN ");
                    sb.append("(" + currentTime + ") AND userId=? AND type='end'");
                    sb.append(" AND status NOT IN ('0','d')");
                    sb.append(" AND time<=?)");
                    sb.append(" AND userId=? AND status NOT IN ('7','0','d')");
                    sb.append(" AND fromUserId=userId AND (parentMsgId IS NULL OR parentMsgId=''))");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, queryArgs, "appId", null, sortOrder);
                    break;
                }
                // Self-join of each message c to its parent p within the same app and user,
                // grouped by c.appId; the caller's selection decides which rows are counted.
                case APP_MESSAGE + 13: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg c LEFT JOIN AppMsg p ON p.msgId=c.parentMsgId AND p.appId=c.appId AND p.userId=c.userId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, "c.appId", null, sortOrder);
                    break;
                }
                // Returns distinct msgIds per app in which a given member is 'creator' or 'to'.
                // Messages must be top-level, have a status outside '7', '0' and 'd' or NULL, and
                // a localStatus other than -13, -12 or -14. The first argument is the spliced
                // appId list; the rest bind AppMsg userId, MsgMember userId and memberUserId.
                // Results are grouped by appId.
                case APP_MESSAGE + 14: {
                    // 查询未完成数
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    String appIds = selectionArgs[0];
                    String[] queryArgs = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 1, queryArgs, 0, selectionArgs.length - 1);
                    sb.append("(SELECT DISTINCT msgId,appId FROM MsgMember");
                    sb.append(" WHERE appId IN (" + appIds + ")");
                    sb.append(" AND msgId IN (SELECT msgId FROM AppMsg WHERE");
                    sb.append(" appId IN (" + appIds + ")");
                    sb.append(" AND userId=?");
                    sb.append(" AND (status NOT IN ('7','0','d') OR status IS NULL)");
                    sb.append(" AND (parentMsgId IS NULL OR parentMsgId='')");
                    sb.append(" AND localStatus NOT IN (-13,-12,-14))");
                    sb.append(" AND userId=? AND memberType IN ('creator','to')");
                    sb.append(" AND memberUserId=?");
                    sb.append(" AND (status NOT IN ('0','d')");
                    sb.append(" OR status IS NULL))");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, queryArgs, "appId", null, sortOrder);
                    break;
                }
                case APP_MESSAGE + 15: {
                    cursor = db.query(tableNames[matchTable], projection, selection, selectionArgs, "appId", null, sortOrder);
                    break;
                }
                // groupTime is createTimestamp / 86400000, an integer division that buckets
                // millisecond timestamps by day: 172800000 falls in bucket 2, as does 200000000.
                // Rows are grouped per day and sender, and the unread counts for the same day and
                // sender are joined on. The six placeholders bind appId and userId three times.
                case APP_MESSAGE + 16: { // 按日期和fromUserId分组
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("((SELECT *,(createTimestamp/86400000) AS groupTime");
                    sb.append(" FROM (SELECT * FROM AppMsg");
                    sb.append(" WHERE appId=? AND userId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2')");
                    sb.append(" ORDER BY createTimestamp)  GROUP BY groupTime,fromUserId) AS DATA");
                    sb.append(" LEFT JOIN (SELECT COUNT(1) AS unreadCount,fromUserId,(createTimestamp/86400000) AS groupTime1");
                    sb.append(" FROM AppMsg ");
                    sb.append("WHERE localStatus=-10 AND appId=? AND status NOT IN ('0','d')");
                    sb.append(" AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')");
                    sb.append(" AND userId=?");
                    sb.append(" GROUP BY fromUserId,groupTime1) AS COUNT");
                    sb.append(" ON DATA.groupTime =COUNT.groupTime1 AND DATA.fromUserId=COUNT.fromUserId)");
                    sb.append(" AS AppMsg LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId");
                    sb.append(" AND AppMsgData.appId=?");
                    sb.append(" AND AppMsgData.userId=?");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Generalises APP_MESSAGE + 14: the excluded statuses and the member types are
                // spliced from selectionArgs[1] and [2]. For example, {"'100'", "'7','0','d'",
                // "'creator','to'", "u1", "u1", "m1"} binds the last three to AppMsg userId,
                // MsgMember userId and memberUserId.
                case APP_MESSAGE + 17: {
                    // 查询未完成数，selectionArgs(appIds,states,memberTypes,...)
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    String appIds = selectionArgs[0];
                    String states = selectionArgs[1];
                    String memberTypes = selectionArgs[2];
                    String[] queryArgs = new String[selectionArgs.length - 3];
                    System.arraycopy(selectionArgs, 3, queryArgs, 0, selectionArgs.length - 3);
                    sb.append("(SELECT DISTINCT msgId,appId FROM MsgMember");
                    sb.append(" WHERE appId IN (" + appIds + ")");
                    sb.append(" AND msgId IN (SELECT msgId FROM AppMsg WHERE");
                    sb.append(" appId IN (" + appIds + ")");
                    sb.append(" AND userId=?");
                    sb.append(" AND (status NOT IN (" + states + ")" + " OR status IS NULL)");
                    sb.append(" AND (parentMsgId IS NULL OR parentMsgId=''))");
                    sb.append(" AND userId=? AND memberUserId=?");
                    sb.append(" AND memberType IN (" + memberTypes + ")");
                    sb.append(" AND status NOT IN ('0','d'))");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // Same spliced inputs as APP_MESSAGE + 17, but returns one MsgMember row per msgId
                // after ordering by createTimestamp. It binds only two userIds, for AppMsg and
                // MsgMember, and does not filter by member id.
                case APP_MESSAGE + 18: {
                    // 查询未完成数，selectionArgs(appIds,states,memberTypes,...)
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    String appIds = selectionArgs[0];
                    String states = selectionArgs[1];
                    String memberTypes = selectionArgs[2];
                    String[] queryArgs = new String[selectionArgs.length - 3];
                    System.arraycopy(selectionArgs, 3, queryArgs, 0, selectionArgs.length - 3);
                    sb.append("(SELECT * FROM");
                    sb.append(" (SELECT msgId,appId,userId,memberUserId FROM MsgMember");
                    sb.append(" WHERE appId IN (" + appIds + ")");
                    sb.append(" AND msgId IN (SELECT msgId FROM AppMsg WHERE");
                    sb.append(" appId IN (" + appIds + ")");
                    sb.append(" AND userId=?");
                    sb.append(" AND (status NOT IN (" + states + ")" + " OR status IS NULL)");
                    sb.append(" AND (parentMsgId IS NULL OR parentMsgId=''))");
                    sb.append(" AND memberType IN (" + memberTypes + ")");
                    sb.append(" AND (status NOT IN ('0','d') OR status IS NULL)");
                    sb.append(" AND userId=? ORDER BY createTimestamp)  GROUP BY msgId)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // The FROM text comes from MessageSql.childStatsJoinByApp with the spliced appId
                // list. The first argument is dropped, and the rest bind that text's placeholders
                // followed by the selection's.
                case APP_MESSAGE + 19: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    String appIds = selectionArgs[0];
                    sb.append(MessageSql.childStatsJoinByApp(appIds));
                    builder.setTables(sb.toString());
                    String[] queryArgs = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 1, queryArgs, 0, selectionArgs.length - 1);
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // Builds exactly the same statement as APP_MESSAGE + 19, under a separate path.
                case APP_MESSAGE + 22: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    String appIds = selectionArgs[0];
                    sb.append(MessageSql.childStatsJoinByApp(appIds));
                    builder.setTables(sb.toString());
                    String[] queryArgs = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 1, queryArgs, 0, selectionArgs.length - 1);
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // selectionArgs[0] is spliced as the appId list, [1] is the userId, [3] the
                // current time and [4] the end time. The AddressDate time filter is chosen by
                // which times are non-empty, and queryArgs are rebuilt to match. Because queryArgs
                // replaces selectionArgs entirely, the caller's selection must carry no ? of its
                // own.
                case APP_MESSAGE + 20: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    String userId = selectionArgs[1];
                    String currentTime = selectionArgs[3];
                    String endTime = selectionArgs[4];
                    sb.append("(SELECT DISTINCT msgId FROM AppMsg");
                    sb.append(" WHERE appId IN (" + selectionArgs[0] + ")");
                    sb.append(" AND msgId IN (SELECT msgId FROM AddressDate WHERE appId " +
                            "IN (" + selectionArgs[0] + ") AND userId=?" +
                            " AND (status NOT IN ('0','d') OR status IS NULL) AND ");
                    // 时间段，需要构建完整的where子句
                    boolean filter_currentTime_null = StringUtil.isEmpty(currentTime);
                    boolean filter_endTime_null = StringUtil.isEmpty(endTime);
                    String[] queryArgs = {userId, userId};
                    // Only the current time: startTime>=? with {u, current, u}. Both times:
                    // startTime<=? AND endTime>? with {u, current, end, u}. Only the end time:
                    // startTime<=? with {u, end, u}. Neither: 1=1 with {u, u}.
                    if (!filter_currentTime_null && filter_endTime_null) {
                        sb.append("startTime>=?)");
                        queryArgs = new String[]{userId, currentTime, userId};
                    } else if (!filter_currentTime_null && !filter_endTime_null) {
                        sb.append("startTime<=?" + " AND ");
                        sb.append("endTime>?)");
                        queryArgs = new String[]{userId, currentTime, endTime, userId};
                    } else if (!filter_endTime_null) {
                        sb.append("startTime<=?)");
                        queryArgs = new String[]{userId, endTime, userId};
                    } else {
                        sb.append("1=1)");
                    }
                    sb.append(" AND (status NOT IN ('7','0','d') OR status IS NULL)");
                    sb.append(" AND userId=? AND (parentMsgId IS NULL OR parentMsgId=''))");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // Returns top-level messages whose AddressDate endTime is at or before a bound
                // time, each joined with Statictics, the count of its children with localStatus
                // -10. The appId list is spliced three times. The remaining arguments bind
                // AddressDate userId, the time, AppMsg userId and the Statictics userId.
                case APP_MESSAGE + 21: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    String appIds = selectionArgs[0];
                    sb.append("((SELECT DISTINCT msgId FROM AppMsg");
                    sb.append(" WHERE appId IN (" + appIds + ")");
                    sb.append(" AND msgId IN (SELECT msgId FROM AddressDate " +
                            "WHERE appId IN (" + appIds + ") AND userId=?" +
                            " AND (status NOT IN ('0','d') OR status IS NULL)" +
                            " AND endTime<=?");
                    sb.append(") AND (status NOT IN ('7','0','d') OR status IS NULL) AND userId=? AND (parentMsgId IS NULL OR parentMsgId='')) AS message");
                    String statictics = " (SELECT COUNT(_id) as unreadCount," +
                            "parentMsgId FROM AppMsg" +
                            " WHERE appId IN (" + selectionArgs[0] + ") AND userId=?" +
                            " AND localStatus=-10" +
                            " AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'" +
                            " GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=message.msgId)";
                    sb.append(" LEFT JOIN " + statictics);
                    builder.setTables(sb.toString());
                    String[] queryArgs = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 1, queryArgs, 0, selectionArgs.length - 1);
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // selectionArgs[0] is a msgId list spliced into the join text and the IN filter,
                // and [1] is an appId handed to MessageSql.appMsgProjection for the column list.
                // Both are dropped, and the rest bind the placeholders of the joined text,
                // AppMsg.userId and the selection, in that order.
                case APP_MESSAGE + 23: {// 查询消息未读数根据子表的parentMsgId
                    builder = new SQLiteQueryBuilder();
                    String msgIds = selectionArgs[0];
                    String appId = selectionArgs[1];
                    String from = MessageSql.childStatsJoinByParent(msgIds);

                    String appJoin = MessageSql.appMsgProjection(appId);
                     String sql = "( SELECT " + appJoin + " FROM " + from + " WHERE " +
                            "AppMsg.msgId IN (" + msgIds + ") AND AppMsg.userId=?" +
                            " AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR AppMsg.appId='10000')" +
                            " AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2'))";
                    builder.setTables(sql);
                    String[] queryArgs = new String[selectionArgs.length - 2];
                    System.arraycopy(selectionArgs, 2, queryArgs, 0, selectionArgs.length - 2);
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // The IM half fills MessageSql.messageColumns from the newest IMMsg, and its three
                // ? bind userId for MaxRec, the attachment and AppInfo. queryArgs must therefore
                // start with three userIds, then whatever the joined AppMsg text needs, then
                // AppMsg.userId.
                case APP_MESSAGE + 24: {// 返回im和app的最后一条消息
                    builder = new SQLiteQueryBuilder();
                    String msgIds = selectionArgs[0];
                    String appId = selectionArgs[1];

                    String from = MessageSql.childStatsJoinByParent(msgIds);

                    String sql = "( SELECT " + MessageSql.messageColumns() + " FROM "
                        + "(SELECT _id,msgId FROM IMMsg WHERE userId=? ORDER BY remoteTimestamp DESC LIMIT 1) MaxRec" +
                            " LEFT JOIN IMMsg ON IMMsg._id=MaxRec._id" +
                            " LEFT JOIN Attachment at ON at.msgId=MaxRec.msgId AND at.appId='515151' AND at.userId=?" +
                            " LEFT JOIN AppInfo ai ON ai.appId='515151' AND ai.userId=?" +
                            " UNION " +
                            " SELECT " + MessageSql.appMsgProjection(appId) +
                            " FROM " + from + " WHERE " +
                            "AppMsg.msgId IN (" + msgIds + ") AND AppMsg.userId=?" +
                            " AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR AppMsg.appId='10000')" +
                            " AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2'))";
                    builder.setTables(sql);
                    String[] queryArgs = new String[selectionArgs.length - 2];
                    System.arraycopy(selectionArgs, 2, queryArgs, 0, selectionArgs.length - 2);
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // For given parent msgIds, returns each parent with its newest '3006' child
                // (Child), its count of localStatus -10 children (Statictics), its AppMsgData and
                // two AppInfo rows. Only the first argument is dropped; the rest bind six userId
                // placeholders before the selection's.
                case APP_MESSAGE + 25: {//根据父消息msgId获取 子表未读数和最后一条消息
                    String msgIds = selectionArgs[0];
                    builder = new SQLiteQueryBuilder();
                    String from = "AppMsg LEFT JOIN (SELECT parentMsgId,fromUserId,userId,localStatus,lastModifyTimestamp " +
                            "FROM (SELECT parentMsgId,fromUserId,userId,localStatus,lastModifyTimestamp FROM AppMsg " +
                            "WHERE parentMsgId IN (%1$s) AND userId=? AND type='3006' ORDER BY lastModifyTimestamp) " +
                            "GROUP BY parentMsgId) Child ON child.parentMsgId=AppMsg.msgId AND child.userId=AppMsg.userId" +
                            " LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND parentMsgId IN (%1$s)" +
                            " AND status NOT IN ('0','d') AND userId=?" +
                            " GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId" +
                            " LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.msgId IN (%1$s) AND AppMsgData.userId=?";
                    // %1$s reuses the single format argument, so the msgId list lands in all three
                    // IN clauses; for example, "'m1','m2'" produces parentMsgId IN ('m1','m2')
                    // twice and msgId IN ('m1','m2') once.
                    from = String.format(from, msgIds);
                    // Two AppInfo joins: Info is the app of each message and supplies showRule,
                    // while the unaliased AppInfo is fixed to appId '10001' and supplies name and
                    // logo.
                    from += " LEFT JOIN AppInfo as Info ON Info.appId=AppMsg.appId AND Info.userId=? LEFT JOIN AppInfo ON AppInfo.appId='10001' AND AppInfo.userId=?";

                    String columns = "AppMsg._id" +
                            ",AppMsg.msgId" +
                            ",AppMsg.appId" +
                            ",AppMsg.parentMsgId" +
                            ",AppMsg.summary" +
                            ",AppMsg.preview" +
                            ",AppMsg.localStatus" +
                            ",AppMsg.lastModifyTimestamp" +
                            ",AppMsg.behaviorId" +
                            ",AppMsg.fromUserId" +
                            ",AppMsg.contentType" +
                            ",Statictics.unreadCount AS unreadCount" +
                            ",Child.localStatus AS child_localStatus" +
                            ",Child.fromUserId AS child_fromUserId" +
                            ",AppMsgData.data" +
                            ",AppMsg.importance" +
                            ",AppInfo.name" +
                            ",AppInfo.logo" +
                            ",AppMsg.extension" +
                            ",Info.showRule AS showRule";

                    String sql = "( SELECT " +columns+ " FROM " + from + " WHERE " +
                            "AppMsg.msgId IN (" + msgIds + ") AND AppMsg.userId=?" +
                            " AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR AppMsg.appId='10000')" +
                            " AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2'))";
                    builder.setTables(sql);
                    String[] queryArgs = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 1, queryArgs, 0, selectionArgs.length - 1);
                    cursor = builder.query(db, projection, selection, queryArgs, null, null, sortOrder);
                    break;
                }
                // Plain AppMsg query capped at one row; sortOrder decides which row that is.
                case APP_MESSAGE + 26: { // limit 1
                    cursor = db.query(tableNames[matchTable], projection, selection, selectionArgs, null, null, sortOrder, "1");
                    break;
                }
                // Groups top-level messages by groupRule and fromUserId, then joins the count of
                // localStatus -10 messages for the same pair. The four placeholders bind appId and
                // userId twice.
                case APP_MESSAGE + 27: {// 按规则分类查询未读数
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("((SELECT * FROM ");
                    sb.append("(SELECT * FROM AppMsg WHERE appId=?");
                    sb.append(" AND userId=?  AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2')");
                    sb.append(" ORDER BY lastModifyTimestamp)");
                    sb.append("  GROUP BY groupRule,fromUserId ) AS DATA");
                    sb.append(" LEFT JOIN ");
                    sb.append("( SELECT COUNT(*) AS unreadCount ,fromUserId,groupRule");
                    sb.append(" FROM AppMsg WHERE localStatus=-10");
                    sb.append(" AND appId=?");
                    sb.append(" AND status NOT IN ('0','d')");
                    sb.append(" AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')");
                    sb.append(" AND userId=? GROUP BY fromUserId,groupRule ) AS COUNT");
                    sb.append(" ON DATA.groupRule =COUNT.groupRule AND DATA.fromUserId=COUNT.fromUserId )");
                    sb.append(" AS AppMsg");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Each message with its MsgMember rows; a message with several members appears
                // once per member.
                case APP_MESSAGE + 28: {// 查询历史记录
                    builder = new SQLiteQueryBuilder();
                    builder.setTables("AppMsg LEFT JOIN MsgMember" +
                            " ON MsgMember.userId=AppMsg.userId" +
                            " AND MsgMember.appId=AppMsg.appId" +
                            " AND MsgMember.msgId=AppMsg.msgId");
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Groups messages by their 'to' member, then joins per-member counts of messages
                // whose localStatus equals the bound value. The five placeholders are appId,
                // userId, appId, userId and that localStatus.
                case APP_MESSAGE + 29: {// 按人分组，搜索最新一条消息和未读数
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append(" ( SELECT A.msgId, A.summary, A.lastModifyTimestamp, A.appId, A.memberUserId FROM ");
                    sb.append("(SELECT AppMsg.msgId,AppMsg.summary,AppMsg.lastModifyTimestamp,AppMsg.appId,MsgMember.memberUserId ");
                    sb.append("FROM AppMsg LEFT JOIN MsgMember ON AppMsg.appId=MsgMember.appId ");
                    sb.append("AND AppMsg.msgId=MsgMember.msgId AND AppMsg.userId=MsgMember.userId ");
                    sb.append("AND MsgMember.memberType='to' WHERE AppMsg.appId=? AND AppMsg.userId=? ORDER BY AppMsg.lastModifyTimestamp) as A ");
                    sb.append("GROUP BY  A.memberUserId) as AppMsg ");
                    sb.append("LEFT JOIN  ");
                    sb.append("( SELECT  B.memberUserId, B.msgId, B.appId, ");
                    sb.append("COUNT(*) AS unReadCount FROM ");
                    sb.append("(SELECT MsgMember.memberUserId,AppMsg.appId,AppMsg.msgId,AppMsg.lastModifyTimestamp FROM ");
                    sb.append("AppMsg LEFT JOIN MsgMember ON AppMsg.appId=MsgMember.appId ");
                    sb.append("AND AppMsg.msgId=MsgMember.msgId AND AppMsg.userId=MsgMember.userId ");
                    sb.append("AND MsgMember.memberType='to' WHERE AppMsg.appId=? AND AppMsg.userId=? AND ");
                    sb.append("AppMsg.localStatus=? ORDER BY AppMsg.lastModifyTimestamp) as B ");
                    sb.append("GROUP BY  B.memberUserId) AS unReadMsg ");
                    sb.append("ON  unReadMsg.memberUserId=AppMsg.memberUserId AND unReadMsg.appId=AppMsg.appId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // unreadCount adds LIKE(localStatus, -10), which SQLite evaluates as -10 LIKE
                // localStatus, giving 1 or 0. A parent with localStatus -10 and three unread
                // children therefore gets 4, and one with no counted children gets 0 + 1. A NULL
                // localStatus makes the sum NULL. There are eight placeholders; rows are grouped
                // by cgId.
                case APP_MESSAGE + 30: {// 按规则分类返回规则，按修改时间正序排列，并返回未读数和最后一条消息
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT AppMsg._id AS _id,AppMsg.cgId AS cgId,AppMsgCategory.name");
                    sb.append(" AS name,IFNULL(unreadCount,0)+LIKE(AppMsg.localStatus,-10) AS unreadCount,");
                    sb.append("summary,lastModifyTimestamp,allCount,AppMsgCategory.status AS status,behaviorId ");
                    sb.append("FROM AppMsg LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId,AppMsg.cgId ");
                    sb.append("FROM AppMsg WHERE appId=? AND ");
                    sb.append("userId=? AND localStatus=-10 AND parentMsgId NOT NULL AND parentMsgId!='' AND ");
                    sb.append("parentMsgId!='0' AND AppMsg.status NOT IN ('0','d') ");
                    sb.append("GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId ");
                    sb.append("LEFT JOIN AppMsgCategory ON (AppMsg.appId=AppMsgCategory.appId AND");
                    sb.append(" AppMsg.userId=AppMsgCategory.userId AND AppMsg.cgId=AppMsgCategory.cgId)");
                    sb.append(" LEFT JOIN ( SELECT COUNT(AppMsg._id) AS allCount ,AppMsg.cgId FROM AppMsg WHERE");
                    sb.append(" AppMsg.appId=? ");
                    sb.append(" AND AppMsg.type=? AND AppMsg.userId=? AND AppMsg.status NOT IN ('0','d') GROUP BY AppMsg.cgId) ");
                    sb.append("AllCount ON (AllCount.cgId=AppMsg.cgId OR (AllCount.cgId IS NULL AND AppMsg.cgId IS NULL ))");
                    sb.append(" WHERE AppMsg.appId=? ");
                    sb.append(" AND AppMsg.userId=? AND AppMsg.type=? AND AppMsg.status NOT IN ('0','d') AND allCount !=0");
                    sb.append(" ORDER BY lastModifyTimestamp ASC ) GROUP BY cgId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // One AppMsg row per fromUserId for one app and user; the two ? bind appId and
                // userId.
                case APP_MESSAGE + 31: { // 按fromUserId分组
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("((SELECT * FROM AppMsg WHERE AppMsg.appId=? ");
                    sb.append("AND AppMsg.userId=? GROUP BY AppMsg.fromUserId) AS AppMsg)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                // Joins MsgTime rows for messages whose 'start' and 'end' timestamps fall inside a
                // bound window, or whose start and end equal bound values exactly. There are 19
                // placeholders: Child and Statictics pairs (4), three per start or end test (12),
                // the status userId, and MsgTime appId and userId.
                case APP_MESSAGE + 32: { // 计划列表的接口
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg LEFT JOIN AppMsg Child");
                    sb.append(" ON Child.msgId=AppMsg.lrId");
                    sb.append(" AND Child.appId=?");
                    sb.append(" AND Child.userId=?");
                    sb.append(" LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId");
                    sb.append(" FROM AppMsg");
                    sb.append(" WHERE localStatus=-10");
                    sb.append(" AND appId=?");
                    sb.append(" AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'");
                    sb.append(" AND status NOT IN ('0','d')");
                    sb.append(" AND userId=?");
                    sb.append(" GROUP BY parentMsgId) Statictics");
                    sb.append(" ON Statictics.parentMsgId=AppMsg.msgId");
                    sb.append(" LEFT JOIN (SELECT DISTINCT msgId,appId,userId,time,type FROM MsgTime WHERE (msgId IN (SELECT msgId FROM MsgTime WHERE type='start' AND appId=? AND status NOT IN ('0','d') AND timestamp>=? AND userId=?)");
                    sb.append(" AND msgId IN (SELECT msgId FROM MsgTime WHERE type='end' AND appId=? AND status NOT IN ('0','d') AND timestamp<=? AND userId=?))");
                    sb.append(" OR (msgId IN ( SELECT msgId FROM MsgTime WHERE type='start' AND appId=? AND status NOT IN ('0','d') AND timestamp=? AND userId=?)");
                    sb.append(" AND msgId IN (SELECT msgId FROM MsgTime WHERE type='end' AND appId=? AND status NOT IN ('0','d') AND timestamp=? AND userId=?)) AND status NOT IN ('0','d') AND userId=?) AS MsgTime ON MsgTime.msgId=AppMsg.msgId ");
                    sb.append("AND MsgTime.appId=? ");
                    sb.append("AND MsgTime.userId=?");

                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                // Adds one member's MsgMember row, matched on appId, userId, memberUserId and
                // memberType, plus MsgTime, to the Child and Statictics joins. There are ten
                // placeholders in total.
                case APP_MESSAGE + 33: { // 计划列表的接口
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg LEFT JOIN AppMsg Child");
                    sb.append(" ON Child.msgId=AppMsg.lrId");
                    sb.append(" AND Child.appId=?");
                    sb.append(" AND Child.userId=?");
                    sb.append(" LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId");
                    sb.append(" FROM AppMsg");
                    sb.append(" WHERE localStatus=-10");
                    sb.append(" AND appId=?");
                    sb.append(" AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'");
                    sb.append(" AND status NOT IN ('0','d')");
                    sb.append(" AND userId=?");
                    sb.append(" GROUP BY parentMsgId) Statictics");
                    sb.append(" ON Statictics.parentMsgId=AppMsg.msgId");
                    sb.append(" LEFT JOIN MsgMember");
                    sb.append(" ON MsgMember.msgId=AppMsg.msgId");
                    sb.append(" AND MsgMember.appId=?");
                    sb.append(" AND MsgMember.userId=?");
                    sb.append(" AND MsgMember.memberUserId=?");
                    sb.append(" AND memberType=?");
                    sb.append(" LEFT JOIN MsgTime");
                    sb.append(" ON MsgTime.msgId=AppMsg.msgId");
                    sb.append(" AND MsgTime.appId=?");
                    sb.append(" AND MsgTime.userId=?");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Statictics counts children whose localStatus equals the bound value, and each
                // message gets its 'to' MsgMember rows. The three placeholders bind appId, userId
                // and localStatus.
                case APP_MESSAGE + 34: { // 计划列表的接口
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg ");
                    sb.append("WHERE appId=? AND userId=? AND localStatus=? AND parentMsgId NOT NULL AND ");
                    sb.append("parentMsgId!='' GROUP BY parentMsgId ) AS Statictics ON AppMsg.msgId=Statictics.parentMsgId ");
                    sb.append("LEFT JOIN MsgMember ON MsgMember.msgId=AppMsg.msgId AND  MsgMember.appId=AppMsg.appId AND  ");
                    sb.append("MsgMember.userId=AppMsg.userId AND  MsgMember.memberType='to'");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                // Same joins as APP_MESSAGE + 5, with six placeholders: Child, Statictics and
                // AppMsgData, each binding appId then userId.
                case APP_MESSAGE + 35: {  //成长列表
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg LEFT JOIN AppMsg Child");
                    sb.append(" ON Child.msgId=AppMsg.lrId");
                    sb.append(" AND Child.appId=?");
                    sb.append(" AND Child.userId=?");
                    sb.append(" LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId");
                    sb.append(" FROM AppMsg");
                    sb.append(" WHERE localStatus=-10");
                    sb.append(" AND appId=?");
                    sb.append(" AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'");
                    sb.append(" AND status NOT IN ('0','d')");
                    sb.append(" AND userId=?");
                    sb.append(" GROUP BY parentMsgId) Statictics");
                    sb.append(" ON Statictics.parentMsgId=AppMsg.msgId");
                    sb.append(" LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId");
                    sb.append(" AND AppMsgData.appId=? AND AppMsgData.userId=?");

                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Only the Statictics join, binding appId then userId, so each message carries its
                // count of localStatus -10 children.
                case APP_MESSAGE + 36: {//成长未读数
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 ");
                    sb.append("AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ");
                    sb.append("('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId");

                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Groups top-level messages of one app by groupRule after ordering by groupRule
                // and lastModifyTimestamp. The two ? bind appId and userId.
                case APP_MESSAGE + 37: {//按群分类返回规则，按修改时间正序排列
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT preview,groupRule,cgId,localStatus,lastModifyTimestamp,createTimestamp,extensionType,summary FROM AppMsg ");
                    sb.append("WHERE appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND status NOT IN ('0','d') AND userId=? ORDER BY ");
                    sb.append("groupRule,lastModifyTimestamp ASC)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, "groupRule", null, sortOrder);
                    break;
                }
                // Same as the groupRule query, but grouped by cgId and without the extensionType
                // column.
                case APP_MESSAGE + 38: {//按群分类返回规则，按修改时间正序排列
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT summary,preview,groupRule,cgId,localStatus,lastModifyTimestamp,createTimestamp FROM ");
                    sb.append("AppMsg WHERE appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND status NOT ");
                    sb.append("IN ('0','d') AND userId=? ORDER BY cgId,lastModifyTimestamp ASC)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs,
                            "cgId", null, sortOrder);
                    break;
                }
                // Statictics plus the message's MsgMember row for a bound memberType, giving five
                // placeholders: appId, userId, memberType, appId and userId.
                case APP_MESSAGE + 39: { // 所有一级应用和二级分类通知未读数
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg WHERE");
                    sb.append(" localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'");
                    sb.append(" AND status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics");
                    sb.append(" ON Statictics.parentMsgId=AppMsg.msgId");
                    sb.append(" LEFT JOIN MsgMember ON MsgMember.msgId=AppMsg.msgId AND MsgMember.memberType=? AND MsgMember.appId=? ");
                    sb.append("AND MsgMember.status NOT IN ('0','d') AND MsgMember.userId=?");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Statictics join alone; it binds appId then userId.
                case APP_MESSAGE + 40: {//获取未读的消息msgId和未读数
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg WHERE");
                    sb.append(" localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0'");
                    sb.append(" AND status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics");
                    sb.append(" ON Statictics.parentMsgId=AppMsg.msgId");

                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // The MsgTime window subquery has no appId or userId filter of its own; those
                // apply in the ON clause. There are eight placeholders: Child pair, Statictics
                // pair, start lower bound, end upper bound, then MsgTime appId and userId.
                case APP_MESSAGE + 41: { // 獲取飯堂一個時間段內的消息
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("AppMsg LEFT JOIN AppMsg Child ON Child.msgId=AppMsg.lrId AND Child.appId=? ");
                    sb.append("AND Child.userId=? LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId ");
                    sb.append("FROM AppMsg WHERE localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL ");
                    sb.append("AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') ");
                    sb.append("AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId ");
                    sb.append("LEFT JOIN (SELECT DISTINCT MsgTime.msgId,MsgTime.appId,MsgTime.userId,MsgTime.time,MsgTime.type FROM ");
                    sb.append("MsgTime WHERE MsgTime.msgId IN (SELECT MsgTime.msgId FROM MsgTime WHERE MsgTime.type='start' AND MsgTime.timestamp>=?");
                    sb.append(") AND MsgTime.msgId IN (SELECT MsgTime.msgId FROM MsgTime WHERE MsgTime.type='end' ");
                    sb.append("AND MsgTime.timestamp<=?)) AS MsgTime ON MsgTime.msgId=AppMsg.msgId ");
                    sb.append("AND MsgTime.appId=? AND MsgTime.userId=?");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Sums praiseCount per day, using timestamp / 86400000 as the day bucket, for
                // messages whose 'end' time lies strictly between two bound values. The four
                // placeholders bind appId, userId and the two bounds.
                case APP_MESSAGE + 42: { // 按天统计点赞数
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT COUNT(*),SUM(praiseCount),MsgTime.time,MsgTime.timestamp/86400000 AS SUM_TIME ");
                    sb.append("FROM AppMsg LEFT JOIN MsgTime ON AppMsg.appId = MsgTime.appId ");
                    sb.append("AND AppMsg.userId=MsgTime.userId AND AppMsg.msgId=MsgTime.msgId ");
                    sb.append("AND MsgTime.type='end' WHERE AppMsg.appId=? AND AppMsg.userId=? ");
                    sb.append("AND MsgTime.time>? AND MsgTime.time<? GROUP BY SUM_TIME)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                // Starts from Attachment, so each attachment row appears with its message's
                // columns when the message exists.
                case APP_MESSAGE + 43: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Attachment ");
                    sb.append("LEFT JOIN AppMsg ");
                    sb.append("ON Attachment.appId=AppMsg.appId ");
                    sb.append("AND Attachment.userId=AppMsg.userId ");
                    sb.append("AND Attachment.msgId=AppMsg.msgId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }

                // Same paging rule as IM_MSG + 8, applied to AppMsg: "0,50" gives LIMIT 0,50, and
                // "0" gives 0,100000.
                case APP_MESSAGE + 45: { // limit条件的sql语句
                    String indexStartCount = uri.getLastPathSegment();
                    String[] split = indexStartCount.split(",");
                    StringBuilder sb = new StringBuilder();
                    sb.append(split[0]);
                    sb.append(',');
                    if (split.length == 1) {
                        sb.append("100000");
                    } else {
                        sb.append(split[1]);
                    }
                    cursor = db.query(tableNames[matchTable], projection, selection, selectionArgs
                            , null, null, sortOrder, sb.toString());
                    break;
                }
                // Like APP_MESSAGE + 38 but ordered by createTimestamp and with no status filter,
                // so rows of every status are considered.
                case APP_MESSAGE + 46: {//按群分类返回规则，按创建时间正序排列
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT preview,groupRule,cgId,localStatus,lastModifyTimestamp,createTimestamp FROM AppMsg ");
                    sb.append("WHERE appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND userId=? ORDER BY ");
                    sb.append("cgId,createTimestamp ASC)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, "cgId", null, sortOrder);
                    break;
                }
                // Groups by groupRule after ordering by createTimestamp; it binds appId and
                // userId.
                case APP_MESSAGE + 47: {//按groupRule分组，按创建时间正序排列
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("(SELECT preview,groupRule,cgId,localStatus,lastModifyTimestamp,createTimestamp,extensionType,summary FROM ");
                    sb.append("AppMsg WHERE appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND status NOT IN ");
                    sb.append("('0','d') AND userId=? ORDER BY groupRule,createTimestamp ASC)");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection, selectionArgs, "groupRule", null, sortOrder);
                    break;
                }
                // MsgMember query capped at one row.
                case MSG_MEMBER + 1: { // limit 1
                    cursor = db.query(tableNames[matchTable], projection, selection, selectionArgs, null, null, sortOrder, "1");
                    break;
                }
                // AppMsgTable query capped at one row.
                case APP_MESSAGE_TABLE + 1: { // limit 1
                    cursor = db.query(tableNames[matchTable], projection, selection, selectionArgs, null, null, sortOrder, "1");
                    break;
                }
                // Each product with its ProductRelation rows for the same userId; there are no
                // placeholders.
                case PRODUCT_INFO + 1: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("ProductInfo LEFT JOIN ProductRelation ");
                    sb.append("ON ProductRelation.infoId=ProductInfo.infoId ");
                    sb.append("AND ProductRelation.userId=ProductInfo.userId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // Adds the Inventory rows of one app and message; the two ? bind appId and msgId
                // ahead of the selection.
                case PRODUCT_INFO + 2: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("ProductInfo LEFT JOIN ProductRelation ");
                    sb.append("ON ProductRelation.infoId=ProductInfo.infoId ");
                    sb.append("AND ProductRelation.userId=ProductInfo.userId");
                    sb.append(" LEFT JOIN Inventory ON Inventory.productId=ProductInfo.infoId");
                    sb.append(" AND Inventory.userId=ProductInfo.userId AND Inventory.appId=?");
                    sb.append(" AND Inventory.msgId=?");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // Adds ProductProperty rows; a product with several relations and properties
                // appears once per combination.
                case PRODUCT_INFO + 3: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("ProductInfo LEFT JOIN ProductRelation ");
                    sb.append("ON ProductRelation.infoId=ProductInfo.infoId ");
                    sb.append("AND ProductRelation.userId = ProductInfo.userId");
                    sb.append(" LEFT JOIN ProductProperty ON ProductProperty.productId=ProductInfo.infoId ");
                    sb.append("AND ProductProperty.userId = ProductInfo.userId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // The joins carry no conditions, so rows are related only through the caller's
                // selection. Results are grouped by Inventory.msgId, and sortOrder is not applied.
                case INVENTORY + 1: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Inventory LEFT JOIN AppMsg ");
                    sb.append("LEFT JOIN MsgMember");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, "Inventory.msgId", null, null);
                    break;
                }
                // Each inventory row with the ProductProperty rows of the same productId.
                case INVENTORY + 2: {
                    builder = new SQLiteQueryBuilder();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Inventory LEFT JOIN ProductProperty ON ");
                    sb.append("Inventory.productId=ProductProperty.productId");
                    builder.setTables(sb.toString());
                    cursor = builder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // The last selection argument is spliced as the parent id list in both the
                // exclusion subquery and the filter. It selects Node rows of the app's areas under
                // those parents and excludes nodes that appear as parents in that set; each
                // remaining node is joined with its NodeRelation rows.
                case NODE + 1: { // 按部门查看联系人
                    builder = new SQLiteQueryBuilder();
                    StringBuilder argsStringBuilder = new StringBuilder();

                    // 最后一个参数直接拼入 IN 子句，其余参数作为查询参数
                    String joinWhere = " WHERE parentContactId IN (" +
                            "SELECT contactId FROM NodeRelation WHERE userId=? AND parentContactId IN (" + selectionArgs[selectionArgs.length - 1] + ")";
                    String whereClause = " AND contactId IN (" +
                            "SELECT contactId FROM NodeRelation WHERE userId=? AND parentContactId IN (" + selectionArgs[selectionArgs.length - 1] + ")";
                    argsStringBuilder.append(" ((SELECT * FROM Node WHERE userId=?" + " AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?)");
                    argsStringBuilder.append(" AND contactId NOT IN ( SELECT DISTINCT parentContactId FROM NodeRelation" + joinWhere + " AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?)))" +
                            whereClause + ") AND (status NOT IN ('0','d') OR status IS NULL)) AS Node");

                    argsStringBuilder.append(" LEFT JOIN NodeRelation ON Node.contactId=NodeRelation.contactId " +
                            "AND NodeRelation.userId=Node.userId)");

                    builder.setTables(argsStringBuilder.toString());

                    // Every entry except the last is bound, seven in order: Node userId, appId,
                    // userId, userId, appId, userId, userId. For example, {"u1", "a1", "u1", "u1",
                    // "a1", "u1", "u1", "'n1','n2'"}.
                    String[] args = new String[selectionArgs.length - 1];
                    System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length - 1);
                    cursor = builder.query(db, projection, selection, args, null, null, sortOrder);
                    break;
                }
                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException e) {
            throw e;
        } catch (RuntimeException e) {
            String msg = String.format("Query error/uri:%s, selection:%s, selectionArgs:%s",
                    uri, selection,
                    selectionArgs == null ? selectionArgs : Arrays.toString(selectionArgs));
            AppLogger.logError(TAG, msg, e);
            RuntimeException nre = new RuntimeException(StringUtil.join(msg, "\n", e.getMessage()));
            nre.setStackTrace(e.getStackTrace());
            throw nre;
        }

        // A cursor is told of every change in the provider: its list URIs (e.g.
        // amSelfUnreadGroupByMsgTime) are not under the table URIs that writes notify.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), ProviderUris.baseUri);
        }
        return cursor;
    }

    /**
     * Plain codes and by-id codes go through SQLiteDatabase.update. The IMSession variants and
     * APP_MESSAGE + 44 run hand-written statements through execSQL. FLAG_DONT_NOTIFY is honoured
     * as in insert.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        int affectedRows = 0;
        int match = uriMatcher.match(uri);
        int matchTable = match >> 8;
        boolean dontNotify = false;

        if (values.containsKey(FLAG_DONT_NOTIFY)) {
            dontNotify = values.getAsBoolean(FLAG_DONT_NOTIFY);
            values.remove(FLAG_DONT_NOTIFY);
        }

        try {
            switch (match) {
                case LOGIN_ACCOUNT:
                case USER:
                case CONTACT:
                case APP_MENU:
                case CONTACT_RELATION:
                case APP_INFO:
                case APP_BEHAVIOR:
                case APP_TYPE:
                case IM_MSG:
                case IM_SESSION:
                case DRAFT:
                case ATTACHMENT:
                case APP_MESSAGE:
                case BANNER:
                case MSG_MEMBER:
                case PRODUCT_INFO:
                case PRODUCT_RELATION:
                case INVENTORY:
                case MSG_TIME:
                case APP_MSG_DATA:
                case HTTP_QUERY_CACHE:
                case OTHER_PERSON:
                case USER_CONFIG:
                case CONTACT_PROPERTY:
                case SALES_STAGE:
                case ADDRESS_DATE:
                case APP_MESSAGE_QUERY_CACHE:
                case APP_MESSAGE_TABLE:
                case PPR:
                case PRODUCT_PROPERTY:
                case NODE:
                case NODE_RELATION:
                case NODE_PROPERTY:
                case APPNR:
                case APPIPR:
                case MSG_ID_CATEGORY:
                case SERVER_CONFIG:
                case MSG_CHILD_MEMBER:
                case MSG_INFO:
                case MSG_ATTACHMENT:
                case MSG_INFO_DATA:
                case APP_MENU_INFO:
                case APP_MENU_TYPE:
                case NOTIFY:
                case RELATED_CONTACT:
                case APP_CONTACT:
                case APP_MSG_EXTRA:
                case MSG_POSITION:
                case MSG_UNREAD_COUNT: {
                    affectedRows = db.update(tableNames[matchTable], values,
                            selection, selectionArgs);
                    break;
                }
                case CONTACT + 1:
                case APP_BEHAVIOR+1:
                case APP_MESSAGE+1:
                case ATTACHMENT+1:{
                    String id = uri.getPathSegments().get(1);
                    affectedRows = db.update(tableNames[matchTable], values,
                            appendIdSelection(id, selection), selectionArgs);
                    break;
                }
                // Increments newMsgCount and resets msgId and timestamp to the contact's newest
                // IMMsg. selectionArgs must start with contactId, userId, contactId and userId for
                // the two subqueries, followed by the selection's own arguments, for example {c1,
                // u1, c1, u1, c1, u1} with selection "contactId=? AND userId=?".
                case IM_SESSION + 1: { // updateIncremental
                    if (selection != null && selection.trim().length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("UPDATE " + "IMSession SET ");
                        sb.append("newMsgCount=newMsgCount+1,");
                        sb.append("msgId=(SELECT msgId FROM IMMsg WHERE contactId=? AND userId=? ");
                        sb.append("ORDER BY remoteTimestamp DESC LIMIT 1),");
                        sb.append("timestamp=(SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ");
                        sb.append("ORDER BY remoteTimestamp DESC LIMIT 1) WHERE 1=1 AND ");
                        sb.append(selection);
                        db.execSQL(sb.toString(), selectionArgs);
                        // execSQL returns no row count. The code sets 1 after the statement runs,
                        // so the notification below fires even when no session matched.
                        affectedRows = 1;
                    } else {
                        // -1 marks a refused update. Inside applyBatch, findFailedResult treats
                        // this negative count as a failure and the batch is rolled back; no
                        // notification is sent.
                        affectedRows = -1;
                    }
                    break;
                }
                // Sets msgId to the contact's newest IMMsg. The first two arguments bind contactId
                // and userId for the subquery. With no IMMsg rows the subquery yields NULL, so
                // msgId becomes NULL.
                case IM_SESSION + 3: { // update last im message Id
                    if (selection != null && selection.trim().length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("UPDATE " + "IMSession SET ");
                        sb.append("msgId=(SELECT msgId FROM IMMsg WHERE contactId=? AND userId=? ");
                        sb.append("ORDER BY remoteTimestamp DESC LIMIT 1)");
                        sb.append(" WHERE ");
                        sb.append(selection);
                        db.execSQL(sb.toString(), selectionArgs);
                        affectedRows = 1;
                    } else {
                        affectedRows = -1;
                    }
                    break;
                }
                // The EXISTS test leaves sessions without any message untouched, so their
                // timestamp is not set to NULL. Four arguments (contactId and userId, twice)
                // precede the selection's.
                case IM_SESSION + 4: { // update im session timestamp
                    if (selection != null && selection.trim().length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("UPDATE " + "IMSession SET ");
                        sb.append("timestamp=(SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ");
                        sb.append("ORDER BY remoteTimestamp DESC LIMIT 1)");
                        sb.append(" WHERE EXISTS (SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ");
                        sb.append("ORDER BY remoteTimestamp DESC) AND ");
                        sb.append(selection);
                        db.execSQL(sb.toString(), selectionArgs);
                        affectedRows = 1;
                    } else {
                        affectedRows = -1;
                    }
                    break;
                }
                // Same as updateIncremental without the counter increment: msgId and timestamp
                // follow the newest message, and four arguments precede the selection's.
                case IM_SESSION + 5: { // update im session latest message info
                    if (selection != null && selection.trim().length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("UPDATE " + "IMSession SET ");
                        sb.append("msgId=(SELECT msgId FROM IMMsg WHERE contactId=? AND userId=? ");
                        sb.append("ORDER BY remoteTimestamp DESC LIMIT 1),");
                        sb.append("timestamp=(SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ");
                        sb.append("ORDER BY remoteTimestamp DESC LIMIT 1) WHERE 1=1 AND ");
                        sb.append(selection);
                        db.execSQL(sb.toString(), selectionArgs);
                        affectedRows = 1;
                    } else {
                        affectedRows = -1;
                    }
                    break;
                }

                // Recounts newMsgCount from IMMsg rows with status 0 instead of incrementing it.
                // For example, a contact with three such rows gets 3 whatever the previous value.
                // contactId and userId come first in selectionArgs.
                case IM_SESSION + 6: { // updateUnreadCount
                    if (selection != null && selection.trim().length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("UPDATE " + "IMSession SET ");
                        sb.append("newMsgCount=");
                        sb.append("(SELECT COUNT(1) FROM IMMsg ");
                        sb.append("WHERE contactId=? AND status=0 AND userId=?)");
                        sb.append(" WHERE ");
                        sb.append(selection);
                        db.execSQL(sb.toString(), selectionArgs);
                        affectedRows = 1;
                    } else {
                        affectedRows = -1;
                    }
                    break;
                }

                // Maintains the lrId and lrTs of one parent message, which the Child joins in
                // query follow. selectionArgs are {parentMsgId, appId, userId}; the selection is
                // not read. The newest child by lastModifyTimestamp supplies both values.
                case APP_MESSAGE + 44: {//更新通知的最后一条回复
                    String parentMsgId = selectionArgs[0];
                    String appId = selectionArgs[1];
                    String userId = selectionArgs[2];
                    Cursor cursor = db.query(MFProvider.tableNames[MFProvider.APP_MESSAGE >> 8],
                            new String[]{
                                    "msgId",
                                    "lastModifyTimestamp",
                            }
                            , "parentMsgId=? AND appId=? AND userId=?",
                            new String[]
                                    {
                                            parentMsgId, appId, userId,
                                    }
                            , null
                            , null
                            , "lastModifyTimestamp DESC"
                            , "1");
                    if (cursor != null && cursor.moveToFirst()) {
                        db.execSQL("UPDATE AppMsg SET lrId=?,lrTs=? "
                                        + "WHERE msgId=? AND appId=? AND userId=?",
                                new Object[]{
                                        cursor.getString(0),
                                        cursor.getLong(1),
                                        parentMsgId, appId, userId,
                                });
                    } else {
                        // Without any child, lrId is set to an empty string and lrTs to 0.
                        db.execSQL("UPDATE AppMsg SET lrId=?,lrTs=? "
                                        + "WHERE msgId=? AND appId=? AND userId=?",
                                new Object[]{
                                        "", 0, parentMsgId, appId, userId,
                                });
                    }
                    // Closed on both paths before the result is set; affectedRows is 1 whichever
                    // branch ran, so this update always notifies unless suppressed.
                    if (cursor != null) {
                        cursor.close();
                    }
                    affectedRows = 1;
                    break;
                }
                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException e) {
            throw e;
        } catch (RuntimeException e) {
            String msg = String.format("Update error/uri:%s, selection:%s, selectionArgs:%s",
                    uri, selection,
                    selectionArgs == null ? selectionArgs : Arrays.toString(selectionArgs));
            AppLogger.logError(TAG, msg, e);
            RuntimeException nre = new RuntimeException(StringUtil.join(msg, "\n", e.getMessage()));
            nre.setStackTrace(e.getStackTrace());
            throw nre;
        }
        // Notifies the request URI only; query cursors watch ProviderUris.baseUri, so the
        // notification reaches them as well.
        if (affectedRows > 0 && !dontNotify) {
            context.getContentResolver().notifyChange(uri, null);
        }

        return affectedRows;
    }
}
