/*
 * Binds app-message card rows on top of the base card binding. Each row gets an image grid and a
 * content view capped at three lines. The grid is pointed at the row's cursor position and at the
 * member-click listener. The unread badge is set from the cursor's unread count combined with the
 * item status and level that the ValueBinder reports.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.widget.base.card.CardContentView;
import cn.rallatra.mforce.widget.base.grid.MFImageGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

final class AppMessageCardCursorAdapter extends CardCursorAdapter
{
  private ValueBinder<Cursor> cursorCallback;
  private MemberGridListener gridListener;

  public AppMessageCardCursorAdapter(Context context, Cursor cursor, WidgetEnvironment environment, ValueBinder<Cursor> cursorCallback, MemberGridListener gridListener)
  {
    super(context, cursor, environment, cursorCallback);
    this.cursorCallback = cursorCallback;
    this.gridListener = gridListener;
  }

  @Override
  protected final void bindItemView(MessageHolder messageHolder, View view)
  {
    CardViewHolder cardHolder = (CardViewHolder)messageHolder;
    cardHolder.gridStub = ((ViewStub)view.findViewById(R.id.widget_card_image));
    super.bindItemView(messageHolder, view);
    // The grid is inflated only while the holder has none, so a recycled holder keeps its first
    // grid.
    if ((cardHolder.gridStub != null) && (cardHolder.gridView == null))
    {
      View gridRoot = cardHolder.gridStub.inflate();
      cardHolder.gridView = ((MFImageGrid)gridRoot.findViewById(R.id.widget_grid));
    }
    super.bindItemView(messageHolder, view);
    if (cardHolder.contentStub != null)
    {
      // The content view comes from its stub and is capped at three lines with a trailing
      // ellipsis.
      cardHolder.contentView = ((CardContentView)cardHolder.contentStub.inflate());
      cardHolder.contentView.setMaxLines(3);
      cardHolder.contentView.setEllipsize(TextUtils.TruncateAt.END);
    }
  }

  @Override
  public final void bindView(View view, Context context, Cursor cursor)
  {
    int count = 1;
    super.bindView(view, context, cursor);
    CardViewHolder holder = (CardViewHolder)view.getTag();
    MFImageGrid grid = holder.gridView;
    grid.setItemListener(this.gridListener);
    // The grid remembers its row's cursor position so that a click on one of its members can be
    // mapped back to that list row.
    grid.setSelectedPosition(cursor.getPosition());
    int status = this.cursorCallback.getItemStatus(cursor);
    if (holder.unreadView != null)
    {
      // Column 11 is the unread count
      int unread = cursor.getInt(11);
      // Status -10 counts one extra unread item, so 2 unread become 3.
      if (-10 == status)
        unread++;
      // A positive count shows -1 at level 1, and at level 2 unless the status is -10, in which
      // case it shows 1. At any other level it shows the count itself. Zero or less is shown as
      // is. Example: unread 2, status -10, level 0 gives 3; the same at level 2 gives 1.
      if (unread > 0)
      {
        int mode = this.cursorCallback.getLevel(cursor);
        if (mode != 1)
        {
          if (mode != 2)
            count = unread;
          else if (-10 != status)
            count = -1;
        }
        else
        {
          count = -1;
        }
      }
      else
      {
        count = unread;
      }
      holder.unreadView.setCount(count);
    }
  }
}
