/*
 * Generic section adapter over a list the caller supplies. getView inflates getLayoutId, creates a
 * holder with createHolder, fills it in initViews and stores it as the row's tag. Recycled rows
 * read the holder back. Every row is then passed to the abstract bindView. clear empties the
 * caller's list in place rather than dropping the reference.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.soldalix.mforce.R;

import java.util.List;

public abstract class ObjectGroupAdapter<T> extends BaseGroupAdapter {
    private List<T> items;

    public ObjectGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public final void clear() {
        if (items != null) {
            // Empties the shared list itself, so the caller's list also becomes empty.
            items.clear();
        }
    }

    public final void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // No list set means an empty section.
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    protected int getLayoutId() {
        return R.layout.widget_item_group_item;
    }

    protected ItemViewHolder createHolder() {
        return new ItemViewHolder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(getLayoutId(), parent, false);
            holder = createHolder();
            convertView.setTag(holder);
            // Runs once per inflated row; recycled rows reuse the holder from the tag instead.
            initViews(convertView, holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    protected void initViews(View view, ItemViewHolder holder) {
    	holder.primaryText = (TextView) view.findViewById(R.id.widget_item_group_item_text1);
        holder.secondaryText = (TextView) view.findViewById(R.id.widget_item_group_item_text2);
        holder.badge = (NotifyNumberView) view.findViewById(R.id.number);
        
    }

    protected abstract void bindView(int position, ItemViewHolder holder);

}
