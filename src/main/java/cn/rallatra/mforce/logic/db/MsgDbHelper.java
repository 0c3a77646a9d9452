/*
 * Opens and migrates the local database file Msg.db at schema version 14, which holds message,
 * attachment, message data, menu info, menu type and notify tables. One helper instance is created
 * lazily and reused, and the Context given on that first call is kept for later use by onUpgrade.
 * onCreate builds every table at the current layout. onUpgrade runs, in ascending order, each
 * block whose condition holds for the old version. A version 6 database, for example, passes
 * through the steps for 7 to 12 and 14, and skips the step limited to versions 8 and up.
 */
package cn.rallatra.mforce.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.rallatra.mforce.logic.UserManager;

import java.util.regex.Pattern;

public final class MsgDbHelper extends SQLiteOpenHelper
{
	private Context context;
	
    private MsgDbHelper(Context context)
    {
        // Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version, so
        // any new schema change needs a matching oldVersion block below.
        super(context, "Msg.db", null, 14);

        this.context = context;
    }
    
    private static MsgDbHelper instance;
    
    /**
     * Double-checked creation: only the first call builds the helper, and its context is the one
     * kept; contexts passed on later calls are ignored. The lock is DatabaseHelper's class object,
     * which is shared with any code that locks on that class.
     */
    public static MsgDbHelper getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized(DatabaseHelper.class)
            {
            if (instance == null)
                instance = new MsgDbHelper(context);
                
            }
        }
        return instance;
    }
    
    /**
     * Shared by onCreate and the version 7 step, so new and upgraded databases get the same
     * message table layout.
     */
    private static void createMsgTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                MessageListContract.messageInfoTable + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT NOT NULL," +
                "msgId TEXT NOT NULL," +
                "showType TEXT," +
                "parentId TEXT," +
                "title TEXT," +
                "content TEXT," +
                "publisher TEXT," +
                "sort INTEGER," +
                "bage INTEGER," +
                "commentUser TEXT," +
                "action TEXT," +
                "status TEXT," +
                "showTime TEXT," +
                "localStatus INTEGER," +
                "isTop INTEGER)");
    }
    
    /**
     * Runs only when the database file does not yet exist. Its AppMenuInfo already has hc and
     * newSort, and onUpgrade is not run for a fresh file, so the add-column steps never apply to
     * new installs.
     */
    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        createMsgTable(db);

        db.execSQL("CREATE TABLE IF NOT EXISTS MsgAttachment(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT NOT NULL," +
                "aId TEXT," +
                "msgId TEXT NOT NULL," +
                "type INTEGER," +
                "localUri TEXT," +
                "remoteUri TEXT," +
                "fileName TEXT," +
                "status INTEGER," +
                "thumbStatus INTEGER," +
                "viewStatus INTEGER," +
                "length TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS MsgInfoData(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgId TEXT NOT NULL," +
                "data TEXT NOT NULL," +
                "userId TEXT NOT NULL)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS AppMenuInfo(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT NOT NULL," +
                "menuInfoId TEXT NOT NULL," +
                "appId TEXT NOT NULL," +
                "hc TEXT," +
                "name TEXT," +
                "app_comment TEXT," +
                "price INTEGER," +
                "icon TEXT," +
                "images TEXT," +
                "typeId TEXT," +
                "orderCount INTEGER," +
                "callback TEXT," +
                "action TEXT," +
                "sort TEXT," +
                "status TEXT," +
                "createTime TEXT," +
                "lastModifyTime TEXT," +
                "newSort INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS AppMenuType(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT NOT NULL," +
                "typeId TEXT NOT NULL," +
                "name TEXT," +
                "sort TEXT," +
                "status TEXT," +
                "createTime TEXT," +
                "lastmodifytime TEXT," +
                "newSort INTEGER)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS Notify(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT NOT NULL," +
                "type TEXT NOT NULL," +
                "parentId TEXT," +
                "content TEXT)");
   }
    
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // From version 1: creates the attachment table, renames the old message list table to the
        // info table name, and adds localStatus to it.
        if (oldVersion < 2)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS MsgAttachment(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userId TEXT NOT NULL," +
                    "aId TEXT," +
                    "msgId TEXT NOT NULL," +
                    "type INTEGER," +
                    "localUri TEXT," +
                    "remoteUri TEXT," +
                    "fileName TEXT," +
                    "status INTEGER," +
                    "thumbStatus INTEGER," +
                    "viewStatus INTEGER," +
                    "length TEXT)");
            
            DatabaseHelper.renameTable(db, MessageListContract.messageListTable,
                MessageListContract.messageInfoTable);
            DatabaseHelper.addColumn(db, MessageListContract.messageInfoTable,
                "localStatus", "INTEGER");
            
        }
        
        if (oldVersion < 3)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS MsgInfoData(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msgId TEXT NOT NULL," +
                    "data TEXT NOT NULL," +
                    "userId TEXT NOT NULL)");
        }
        
        // Drops and rebuilds the message table, discarding its rows; for a version 1 database this
        // replaces the table renamed just above.
        if (oldVersion < 7)
        {
            db.execSQL("DROP TABLE IF EXISTS " +
                MessageListContract.messageInfoTable);
            createMsgTable(db);
       }

       if (oldVersion < 8)
       {
           db.execSQL("CREATE TABLE IF NOT EXISTS AppMenuInfo(" +
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                   "userId TEXT NOT NULL," +
                   "menuInfoId TEXT NOT NULL," +
                   "appId TEXT NOT NULL," +
                   "hc TEXT," +
                   "name TEXT," +
                   "app_comment TEXT," +
                   "price INTEGER," +
                   "icon TEXT," +
                   "images TEXT," +
                   "typeId TEXT," +
                   "orderCount INTEGER," +
                   "callback TEXT," +
                   "action TEXT," +
                   "sort TEXT," +
                   "status TEXT," +
                   "createTime TEXT," +
                   "lastModifyTime TEXT," +
                   "newSort INTEGER)");

           db.execSQL("CREATE TABLE IF NOT EXISTS AppMenuType(" +
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                   "userId TEXT NOT NULL," +
                   "typeId TEXT NOT NULL," +
                   "name TEXT," +
                   "sort TEXT," +
                   "status TEXT," +
                   "createTime TEXT," +
                   "lastmodifytime TEXT," +
                   "newSort INTEGER)");
       }

       // Empties the message, attachment, data and type tables, and rebuilds AppMenuInfo from
       // scratch rather than only emptying it.
       if (oldVersion < 9)
       {
           db.execSQL("DELETE FROM " +
               MessageListContract.messageInfoTable);
           db.execSQL("DELETE FROM MsgAttachment");
           db.execSQL("DELETE FROM MsgInfoData");
           db.execSQL("DROP TABLE IF EXISTS AppMenuInfo");
           db.execSQL("DELETE FROM AppMenuType");
           db.execSQL("CREATE TABLE IF NOT EXISTS AppMenuInfo(" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
               "userId TEXT NOT NULL," +
               "menuInfoId TEXT NOT NULL," +
               "appId TEXT NOT NULL," +
               "hc TEXT," +
               "name TEXT," +
               "app_comment TEXT," +
               "price INTEGER," +
               "icon TEXT," +
               "images TEXT," +
               "typeId TEXT," +
               "orderCount INTEGER," +
               "callback TEXT," +
               "action TEXT," +
               "sort TEXT," +
               "status TEXT," +
               "createTime TEXT," +
               "lastModifyTime TEXT," +
               "newSort INTEGER)");
       }
       
       if (oldVersion < 10)
       {
           db.execSQL("CREATE TABLE IF NOT EXISTS Notify(" +
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                   "userId TEXT NOT NULL," +
                   "type TEXT NOT NULL," +
                   "parentId TEXT," +
                   "content TEXT)");
       }
       
       // Empties all six tables, so any database older than version 11 reaches the current code
       // with no cached rows.
       if (oldVersion < 11)
       {
           db.execSQL("DELETE FROM " +
               MessageListContract.messageInfoTable);
           db.execSQL("DELETE FROM MsgAttachment");
           db.execSQL("DELETE FROM MsgInfoData");
           db.execSQL("DELETE FROM AppMenuInfo");
           db.execSQL("DELETE FROM AppMenuType");
           db.execSQL("DELETE FROM Notify");
       }

       // Copies sort into newSort so that existing rows keep their order under the newSort ASC
       // queries. Through SQLite type affinity, a row whose sort is '4' gets a newSort of 4.
       if (oldVersion < 12)
       {
           DatabaseHelper.addColumn(db, "AppMenuInfo",
               "newSort", "INTEGER");          
           db.execSQL("UPDATE AppMenuInfo SET newSort=sort");
           DatabaseHelper.addColumn(db, "AppMenuType",
               "newSort", "INTEGER");          
           db.execSQL("UPDATE AppMenuType SET newSort=sort");
       }
       
       // Limited to versions 8 to 12. A version 5 database got hc when the version 8 step created
       // AppMenuInfo, so it skips this step.
       if (oldVersion >= 8 && oldVersion < 13)
       {
           DatabaseHelper.addColumn(db, "AppMenuInfo",
               "hc", "TEXT");
       }
       
       if (oldVersion < 14)
       {
           // Clear cached data when the device id is one character repeated
           Pattern pattern = Pattern.compile("([a-zA-z0-9])(\\1)*");
           // Reads the device id with the context kept from the first getInstance call.
           String deviceid = UserManager.getDeviceId(context);
           // matches is Pattern's static method, so this tests the whole id against the pattern.
           // Example: '7777777' is longer than two characters and is one repeated digit, so all
           // six tables are emptied; '7787' or '77' leaves them alone.
           if (deviceid != null && deviceid.length() > 2 && pattern.matches(pattern.pattern(), deviceid))
           {
        	   db.delete(MessageListContract.messageInfoTable, null, null);
        	   db.delete("MsgAttachment", null, null);
        	   db.delete("MsgInfoData", null, null);
        	   db.delete("AppMenuInfo", null, null);
        	   db.delete("AppMenuType", null, null);
        	   db.delete("Notify", null, null);
           }
       }      
    }
}
