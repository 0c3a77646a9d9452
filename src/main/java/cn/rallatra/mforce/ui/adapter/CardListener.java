/*
 * Callbacks a CardDataSource user supplies: query pieces (projection, selection, arguments, sort
 * order, content URI), a cursor-row parser, and the three notifications CardDataSource sends when
 * a batch arrives and finishes.
 */
package cn.rallatra.mforce.ui.adapter;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public interface CardListener {

    String getSortOrder();

    FootItem parseCursor(Cursor cursor);

    void onItemsLoaded(ArrayList<FootItem> items);

    void onItemsChanged(ArrayList<FootItem> items, ArrayList<FootItem> newPartital);

    String[] getProjection();

    String[] getSelectionArgs();

    Uri getContentUri();

    String getSelection();

    void onVisibilityChanged(boolean loadMore);
}
