/*
 * Background loader that queries a DataHost for message rows, gathers column 1 of each row and
 * asks MessageQueries to partition those ids into a CategorySelectionState, all wrapped in a
 * CursorBundle. When counting is enabled it also sums a count over the rows. The last result is
 * cached and redelivered on restart, and a content observer on the sender's list uri forces
 * reloads, throttled to one per 500 ms.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.CategorySelectionState;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;
import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;

import java.util.ArrayList;

public final class MessageLoader extends BaseAsyncLoader {
	private CursorBundle result;
	private ForceLoadContentObserver contentObserver;
	private boolean countEnabled;
	/**
	 * uri takes the constructor's senderId and key its senderName; the query receives key, and the
	 * observer and partition use both.
	 */
	private String key, uri;
    private PickerItemAdapter<Cursor> cursorHelper;
    private int nameColumn;
	private DataHost queryProvider;

	public MessageLoader(Context context, String senderId, String senderName, PickerItemAdapter<Cursor> cursorHelper, DataHost queryProvider, boolean countEnabled) {
		super(context);

		uri = senderId;
		key = senderName;
		this.cursorHelper = cursorHelper;
		this.nameColumn = 1;
		this.queryProvider = queryProvider;
		this.countEnabled = countEnabled;

		setUpdateThrottle(500L);
	}

    /**
     * Once the loader is reset, a late result is closed and dropped. Otherwise it is cached first
     * and delivered only while started, so a stopped loader still has it for onStartLoading.
     */
    private void deliverOrStore(CursorBundle cursor) {
		if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        
        // Deliver the result
        this.result = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
	}

	@Override
	public final void deliverResult(Object data) {
		deliverOrStore((CursorBundle) data);
	}

	@Override
	public final Object loadInBackground() {
		final CursorBundle bundle = new CursorBundle();
		Cursor cursor = queryProvider.query(getContext(), key);
		bundle.setCursor(cursor);
		// A null or empty cursor yields a bundle with only the cursor, no info and a count of 0.
		if (cursor != null && cursor.getCount() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			String id;
			while (cursor.moveToNext()) {
				id = cursor.getString(nameColumn);
				list.add(id);
			}
			CategorySelectionState info = MessageQueries.partitionMsgIds(getContext(), list, uri, key);
			bundle.setInfo(info);

			if (countEnabled) {
                // Rewinds, because the first loop left the cursor past the last row; the do-while
                // is safe since the count is known to be above 0.
                cursor.moveToFirst();
                int count = 0;
                do {
                    final int level = cursorHelper.getLevel(cursor);
                    id = cursor.getString(nameColumn);
                    int flag = info.statusOf(id);
                    
                    // In a do-while, continue jumps to the moveToNext condition, so rows with flag
                    // 1 add nothing and the loop still advances.
                    if (flag == 1) {
                        continue;
                    }

                    // Example: a row with level -10, flag 0 and reply count 3 adds 4; with flag 2
                    // it adds 1, and with flag 1 it adds 0.
                    if (-10 == level) {
                        ++count;
                    }
                    if (flag != 2) {
                        count += cursorHelper.getReplyCount(cursor);
                    }
                } while (cursor.moveToNext());
              bundle.setCount(count);
            }
			
		}
		
		return bundle;
    }

	@Override
	protected final void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        stopLoading();

        if (result != null) {
            result.close();
            result = null;
        }
	}

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        // The cached result is redelivered at once, and a load is forced only if content changed
        // while stopped or nothing is cached.
        if (result != null) {
            deliverOrStore(result);
        }
        if (contentObserver == null) {
            contentObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(AppMsgManager.getListUri(uri, null), false, contentObserver);
        }

        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        // Cancels any load in progress when the loader stops.
        cancelLoad();
    }
}
