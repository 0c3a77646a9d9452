/*
 * Serves a ContentProvider over one SQLite database that is opened lazily from BasisDbHelper and
 * shared by all calls. applyBatch runs a whole batch inside one database transaction and commits
 * only when no per-operation result signals failure, following the contract in the class comment:
 * insert signals failure with a uri whose last segment is "-1", delete and update with a negative
 * count. Each data method first makes sure the database is open, then dispatches on uriMatcher.
 */
package cn.soldalix.mforce.logic.content;

import android.annotation.SuppressLint;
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
import android.net.Uri;

import cn.rallatra.mforce.logic.db.BasisDbHelper;
import cn.rallatra.mforce.utils.AppLogger;

import java.util.ArrayList;

/**
 * provider的insert、delete、update方法，对于返回的Uri或影响行数，当有数据变动时，
 * 必须是一个大于零的结果(与数据库操作结果的范围一致)。例如：在一个批实务中操作失败的话，该方法必须返回小于0的值。
 * 此值将判定整个批实务的结果。
 */
@SuppressLint("Registered")
public class BasisProvider extends ContentProvider {

    public static class UnknownUriException extends IllegalArgumentException {

        public UnknownUriException(String detailMessage) {
            super(detailMessage);
        }
    }

    private static final String TAG = "BasisProvider";

    static {
        // With NO_MATCH as the default, match returns that code for any uri not added to the
        // matcher.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Opened before beginTransaction because ContentProvider.applyBatch routes each operation
        // back to this provider's insert, update and delete, so their writes land inside this
        // transaction on this database.
        SQLiteDatabase db = getDatabase(getContext());
        try {
            db.beginTransaction();
            ContentProviderResult[] results = super.applyBatch(operations);
            // A failed operation still yields a result, so look for the first failed one.
            ContentProviderResult failed = null;
            for (ContentProviderResult result : results) {
                if ((result.uri != null && "-1".equals(result.uri.getLastPathSegment()))
                        || (result.count != null && result.count < 0)) {
                    failed = result;
                    break;
                }
            }

            if (failed == null) {
                // Reached only with no failed result; otherwise endTransaction in the finally
                // block rolls back every operation of the batch.
                db.setTransactionSuccessful();
            } else {
                AppLogger.logWarning(TAG, "applyBatch failed cause result.uri.endsWith(-1):"
                        + (failed.uri != null && "-1".equals(failed.uri.getLastPathSegment()))
                        + ", result.count<0:" + (failed.count != null && failed.count < 0));
            }

            // Results are returned even after a rollback, so callers must inspect them.
            return results;
        } catch (OperationApplicationException e) {
            AppLogger.logError(TAG, "applyBatch error.", e);
            // Rethrown after logging; the finally block still ends the uncommitted transaction,
            // rolling it back.
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        getDatabase(getContext());

        // Starts at -1 so an unmatched uri reports failure, which applyBatch treats as a failed
        // batch.
        int affected = -1;

        switch (uriMatcher.match(uri)) {

        }

        return affected;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Context context = getContext();
        getDatabase(context);

        long id = -1;

        switch (uriMatcher.match(uri)) {

        }

        // Observers are notified only for a positive row id.
        if (id > 0) {
            context.getContentResolver().notifyChange(uri, null);
        }

        // With id -1 a uri ending in /items becomes /items/-1, the "-1" last segment that
        // applyBatch looks for.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        getDatabase(getContext());

        switch (uriMatcher.match(uri)) {

        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        getDatabase(getContext());

        int affected = -1;

        switch (uriMatcher.match(uri)) {

        }

        return affected;
    }

    /**
     * Synchronized so concurrent first calls open the helper once; the same writable database is
     * then reused for the provider's lifetime.
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            database = new BasisDbHelper(context).getWritableDatabase();
        }
        return database;
    }

    private static final UriMatcher uriMatcher;

    private static final String[] EMPTY_ARGS = new String[] {};
    private SQLiteDatabase database;
}
