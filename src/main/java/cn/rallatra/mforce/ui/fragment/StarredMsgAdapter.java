/*
 * Binds message rows to a layout that has a star icon. Most of each item is filled in by the
 * shared ItemViewBinder, using the PickerItemAdapter. When stars are on, the icon is shown or
 * hidden from a cursor column.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import cn.rallatra.mforce.ui.adapter.CursorListAdapter;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.view.MessageViewHolder;
import cn.rallatra.mforce.widget.adapter.ItemViewBinder;
import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;
import cn.rallatra.mforce.widget.adapter.ReplyItemBase;
import cn.soldalix.mforce.R;

public class StarredMsgAdapter<T extends StarredMsgHolder> extends CursorListAdapter<T> {
    private PickerItemAdapter<Cursor> adapter;
    /**
     * False until enableStars is called, and nothing here turns it off again.
     */
    private boolean starEnabled;

    public StarredMsgAdapter(Context context, Cursor c, boolean autoRequery, PickerItemAdapter<Cursor> adapter) {
        super(context, c, autoRequery);
        this.adapter = adapter;
    }

    @Override
    protected void bindItemView(T holder, View itemView) {
        super.bindItemView(holder, itemView);

        // The star icon is looked up once per item view and kept on the holder, and bindView
        // reuses it on every bind.
        holder.starIcon = (ImageView) itemView.findViewById(R.id.starred);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag holds the holder that was set up when the view was created, and it is cast to
        // the holder type without a check.
        final T holder = (T) view.getTag();

        // Item binder
        ItemViewBinder.bindItemView(context, (MessageViewHolder) holder, (ReplyItemBase) adapter, (Object) cursor);

        // Others
        ItemViewBinder.bind(context, holder, adapter, cursor);

        // With stars off the icon is left as the layout and earlier binds left it.
        if (starEnabled) {
            // The star shows only when column 12 holds exactly "1". Any other value, including
            // null, hides it and clears its background.
            if ("1".equals(cursor.getString(12))) {
                holder.starIcon.setBackgroundResource(R.drawable.ic_starred_on);
                holder.starIcon.setVisibility(View.VISIBLE);
            } else {
                holder.starIcon.setBackgroundDrawable(null);
                holder.starIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_msg_list_item_starred;
    }

    @Override
    public void onDataUpdated() {
    }

    public final void enableStars() {
        this.starEnabled = true;
    }

    @Override
    protected MessageHolder createHolder() {
        // Subclasses change the holder by overriding createStarredHolder. Any holder they return
        // must still be a StarredMsgHolder, because bindItemView fills in starIcon.
        return createStarredHolder();
    }

    protected StarredMsgHolder createStarredHolder() {
        return new StarredMsgHolder();
    }
}
