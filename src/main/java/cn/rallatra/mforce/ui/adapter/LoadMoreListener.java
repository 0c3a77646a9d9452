package cn.rallatra.mforce.ui.adapter;

import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.mforce.logic.loader.AttachmentItem;

import java.util.ArrayList;

/**
 * Supplies the query (uri, projection, selection, sort order) and the row mapping for
 * PagedCursorLoader, and receives lists from ListAdapter2.
 */
public interface LoadMoreListener {

    String getSortOrder();

    /**
     * Returning null skips that cursor row.
     */
    AttachmentItem buildItem(Cursor cursor);

    void onItemsLoaded(ArrayList<AttachmentItem> items);

    void onItemsChanged(ArrayList<AttachmentItem> items, ArrayList<AttachmentItem> newPartital);

    String[] getProjection();

    String[] getSelectionArgs();

    Uri getContentUri();

    String getSelection();

    /**
     * Asks the listener to request the next page itself (the album widget sends its own server
     * request).
     */
    void onLoadMore();
}
