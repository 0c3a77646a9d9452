/*
 * Reads a city-area tree from a SQLite database that ships as the asset area.db. copyAreaDatabase
 * must first copy that asset to the app's database path. Each query method then opens the copied
 * file read-only and runs one query on the Area table. It fills AreaInfo objects from the cursor
 * and closes both the cursor and the database before returning, so no connection is held between
 * calls. Areas link to their parent through parentAreaId, and rows with favorite=1 form a separate
 * favourites list.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 城市区域，读取本地数据库的.
 *
 */
public final class AreaDatabase {

    /**
     * Projection for the list queries: cursor index 0 is areaId and index 1 is name, which is what
     * the getString(0) and getString(1) calls below rely on.
     */
    private static final String[] columns = { "areaId", "name" };

    /**
     * 拷贝区域数据库.
     * @param context 上下文
     * @return 是否成功
     */
    public static boolean copyAreaDatabase(Context context) {
        boolean result = false;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open("area.db");
            File dbFile = context.getDatabasePath("area.db");
            // An existing copy is removed first so the asset replaces it whole. If the delete
            // fails, the file is only marked for deletion at exit, and the method returns false
            // without copying.
            if (dbFile.exists()) {
                if (!dbFile.delete()) {
                    dbFile.deleteOnExit();
                    return result;
                }
            }

            out = new FileOutputStream(dbFile);
            // Copies in 10240-byte chunks until read returns -1. Only len bytes of each chunk are
            // written, so a last read that fills less than the buffer adds no stale bytes.
            byte[] buf = new byte[10240];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            // Set only after every byte has been written and flushed. An IOException anywhere
            // above skips this line, gets logged, and leaves the result false.
            result = true;
        } catch (IOException e) {
            AppLogger.logError("AreaManager", "loadArea error", e);
        } finally {
            FileUtil.closeQuietly(out);
        }
        return result;
    }

    /**
     * 获得子区域个数.
     * @param context 上下文
     * @param areaId 区域ID
     * @return 子区域个数
     */
    public static int countChildren(Context context, String areaId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("area.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // -1 marks a database that could not be opened, kept apart from a real count of 0.
        if (db == null) {
            return -1;
        }

        int result = 0;
        // Counts rows whose parentAreaId equals areaId. For example, three rows with parentAreaId
        // "110000" give 3 for areaId "110000", and an area with no children gives 0.
        Cursor cursor = db
                .query("Area", new String[] { "COUNT(_id)" },
                        "parentAreaId=?", new String[] { areaId }, null, null,
                        null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }

        db.close();
        return result;
    }

    /**
     * 获得收藏的区域.
     * @param context 上下文
     * @return 区域
     */
    public static ArrayList<AreaInfo> getFavoriteAreas(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("area.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        if (db == null) {
            return null;
        }

        // Stays null only when the query yields no cursor; an empty list means there are no
        // favourites.
        ArrayList<AreaInfo> result = null;
        // Favourites come ordered by the sort column, ascending. Only areaId and name are read, so
        // parentAreaId stays null and level stays 0 on these objects.
        Cursor cursor = db.query("Area", columns, "favorite=1", null, null,
                null, "sort ASC");
        if (cursor != null) {
            result = new ArrayList<AreaInfo>();
            AreaInfo area;
            while (cursor.moveToNext()) {
                area = new AreaInfo();
                result.add(area);
                area.setAreaId(cursor.getString(0));
                area.setName(cursor.getString(1));
            }
            cursor.close();
        }
        db.close();

        return result;
    }

    /**
     * 获得地区.
     * @param context 上下文
     * @param areaId 区域ID
     * @return 地区
     */
    public static AreaInfo getArea(Context context, String areaId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("area.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        if (db == null) {
            return null;
        }

        AreaInfo result = null;
        Cursor cursor = db.query("Area", new String[] { "areaId", "name",
                "parentAreaId", "level" }, "areaId=?", new String[] { areaId },
                null, null, null);
        if (cursor != null) {
            // Only the first matching row is used; with no match the method returns null.
            if (cursor.moveToFirst()) {
                result = new AreaInfo();
                result.setAreaId(cursor.getString(0));
                result.setName(cursor.getString(1));
                result.setParentAreaId(cursor.getString(2));
                result.setLevel(cursor.getInt(3));
            }
            cursor.close();
        }

        db.close();
        return result;
    }

    /**
     * 获得子区域.
     * @param context 上下文
     * @param parentId 区域ID
     * @return 子区域集合
     */
    public static ArrayList<AreaInfo> getChildAreas(Context context,
            String parentId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("area.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        if (db == null) {
            return null;
        }

        Cursor cursor;
        // When StringUtil.isEmpty accepts parentId, root areas are returned instead: rows with no
        // parent whose favorite is NULL or an empty string. Favourite rows are therefore left out
        // of the root list.
        if (StringUtil.isEmpty(parentId)) {
            cursor = db.query("Area", columns,
                    "parentAreaId IS NULL AND (favorite IS NULL OR favorite='')",
                    null, null, null, null);
        } else {
            // There is no ORDER BY here, so children come back in whatever order SQLite returns
            // them.
            cursor = db.query("Area", columns, "parentAreaId=?",
                    new String[] { parentId }, null, null, null);
        }

        ArrayList<AreaInfo> result = null;
        if (cursor != null) {
            result = new ArrayList<AreaInfo>();
            AreaInfo area;
            while (cursor.moveToNext()) {
                area = new AreaInfo();
                result.add(area);
                area.setAreaId(cursor.getString(0));
                area.setName(cursor.getString(1));
            }
            cursor.close();
        }

        db.close();
        return result;
    }
}
