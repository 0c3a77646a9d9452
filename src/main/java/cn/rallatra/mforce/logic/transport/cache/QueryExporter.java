package cn.rallatra.mforce.logic.transport.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.rallatra.mforce.logic.transport.data.Labels;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers a "sys/query" push: runs the query it names against one of the app's databases, read
 * only, writes the rows as CSV into a zip and uploads it (UpdateManager.uploadQueryZip). The
 * payload (Labels) gives the database file name in code ("Main.db", "Msg.db"), the SQL in text,
 * its selection arguments in names and the entry name in label. Any failure is logged and
 * nothing is uploaded.
 */
final class QueryExporter implements Runnable {
    private static final String TAG = "QueryExporter";

    private final Context context;
    private final Labels query;

    QueryExporter(Context context, Labels query) {
        this.context = context;
        this.query = query;
    }

    @Override
    public final void run() {
        String dbName = query.getCode();
        String sql = query.getText();
        if (StringUtil.isEmpty(dbName) || StringUtil.isEmpty(sql)) {
            AppLogger.logWarning(TAG, "query without database or sql.");
            return;
        }
        File dbFile = context.getDatabasePath(dbName);
        if (dbFile == null || !dbFile.exists()) {
            AppLogger.logWarning(TAG, String.format("database %s not found.", dbName));
            return;
        }
        File root = MForceApp.getUserDataRoot();
        if (root == null) {
            AppLogger.logWarning(TAG, "user data dir is Null.");
            return;
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        File zipFile = new File(root, "queryUpload");

        ArrayList<String> names = query.getNames();
        String[] args = names == null || names.isEmpty() ? null : names.toArray(new String[names.size()]);
        String entryName = StringUtil.isEmpty(query.getLabel()) ? "query" : query.getLabel();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        ZipOutputStream zipOutput = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery(sql, args);
            zipOutput = new ZipOutputStream(new FileOutputStream(zipFile));
            zipOutput.setLevel(9);
            zipOutput.putNextEntry(new ZipEntry(entryName + ".csv"));
            Writer writer = new OutputStreamWriter(zipOutput, "UTF-8");
            writeCsv(cursor, writer);
            writer.flush();
            zipOutput.closeEntry();
            zipOutput.finish();
        } catch (Exception e) {
            AppLogger.logError(TAG, "export query error", e);
            FileUtil.closeQuietly(zipOutput);
            zipOutput = null;
            zipFile.delete();
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            FileUtil.closeQuietly(zipOutput);
        }
        UpdateManager.uploadQueryZip(zipFile);
    }

    /**
     * One header line with the column names, then one line per row. Values holding a comma, a
     * quote or a line break are quoted, with quotes doubled; NULL is an empty field.
     */
    static void writeCsv(Cursor cursor, Writer writer) throws IOException {
        int count = cursor.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                writer.write(',');
            }
            writer.write(escape(cursor.getColumnName(i)));
        }
        writer.write('\n');
        while (cursor.moveToNext()) {
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    writer.write(',');
                }
                if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                    byte[] blob = cursor.getBlob(i);
                    writer.write(blob == null ? "" : "<blob " + blob.length + " bytes>");
                } else {
                    String value = cursor.getString(i);
                    writer.write(value == null ? "" : escape(value));
                }
            }
            writer.write('\n');
        }
    }

    static String escape(String value) {
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0
                && value.indexOf('\r') < 0) {
            return value;
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
