/*
 * Lists app messages as cards, newest first by creation time. Row content comes from
 * AppMessageCardAdapter and binding from AppMessageCardCursorAdapter. The fragment also listens to
 * every row's member grid and turns a click on a grid member into a click on that grid's list row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.base.grid.MFImageGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public final class AppMessageCardListFragment extends CardListFragment
  implements MemberGridListener
{
  /**
   * Positions here match the indexes the adapters read: 1 is AppMsg.msgId, used as their cache
   * key, and 11 is the unread count.
   */
  protected static final String[] projection = { "AppMsg._id", "AppMsg.msgId", "AppMsg.parentMsgId", "AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus", "AppMsg.createTimestamp", "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsgData.data", "AppMsg.contentType", "Statictics.unreadCount AS unreadCount" };

  @Override
  protected final boolean isReverseOrder()
  {
    return false;
  }

  @Override
  protected final String[] dismissProgress()
  {
    return projection;
  }

  @Override
  protected final String showOptionsDialog()
  {
    return "AppMsg.createTimestamp DESC";
  }

  @Override
  protected final MappedItemAdapter loadFirstPage()
  {
    return new AppMessageCardAdapter(getHost());
  }

  @Override
  protected final boolean isAutoSyncRead()
  {
    return false;
  }

  @Override
  protected final CursorAdapter createCursorAdapter(Cursor cursor)
  {
    WidgetEnvironment environment = getHost();
    Context context = environment.getContext();
    CardListAdapter cardListAdapter = this.adapter;
    ContactLoaderCallbacks loaderCallbacks = this.loader;
    // this.adapter doubles as the ValueBinder that supplies item status and level for the unread
    // badge, and this fragment is the grid listener.
    return new AppMessageCardCursorAdapter(context, cursor, environment, cardListAdapter, this);
  }

  @Override
  public final boolean onMemberClick(MemberGridView gridView, int index, View view, Object item)
  {
    MFImageGrid grid = (MFImageGrid)gridView;
    ListView listView = (ListView)getListContainer();
    // The grid's selected position is its row's cursor position. Adding the header count turns it
    // into the ListView position that onItemClick expects. Example: row 4 with one header becomes
    // position 5.
    onItemClick(listView, view, grid.getSelectedPosition() + listView.getHeaderViewsCount(), 0L);
    return false;
  }
}
