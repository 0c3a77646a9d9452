/*
 * Base for grid adapters that hold a caller-supplied list and inflate one cell layout with an
 * EditGridViewHolder. getView inflates and fills the holder only for a new view, then calls
 * bindViewHolder, which subclasses override to fill the cell; getLayoutResId lets them pick the
 * layout per position. setClickListener must be called before cells are created, because the
 * listener is attached to the delete button only on inflation.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * 可编辑的网格
 */
public class EditableGridAdapter<T> extends MemberGridAdapter{
    
    private List<T> mItems;

    private View.OnClickListener mClickListener;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * 获取指定布局ID
     * @param position  获取位置
     * @return  布局ID
     */
    protected int getLayoutResId(int position) {
        return R.layout.widget_grid_edit_item;
    }
    
    /**
     * 绑定ViewHolder
     * @param holder    数据保存持有者
     * @param position  绑定位置
     */
    protected void bindViewHolder(EditGridViewHolder holder, int position) {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final T getItem(int position) {
        // Throws if no list was set, unlike getCount.
        return mItems.get(position);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent,
            int position) {
        View view = convertView;
        EditGridViewHolder holder;
        
        if(null == convertView) {
            view = inflater.inflate(getLayoutResId(position), parent, false);
            holder = new EditGridViewHolder();
            view.setTag(holder);
            holder.loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            // View type 6 gets a bordered icon; this happens only when the view is first made, so
            // a recycled view keeps the styling of the type it was made for.
            if(getItemViewType(position) == 6) {
                UiUtils.setBorderedImage(holder.icon);
            }
            holder.deleteButton = view.findViewById(R.id.widget_grid_delete);
            if(null != holder.deleteButton) {
                holder.deleteButton.setOnClickListener(mClickListener);
                // The listener receives the button and can reach the whole cell through this tag.
                holder.deleteButton.setTag(view);
            }
            holder.lengthText = (TextView) view.findViewById(R.id.length);
        } else {
            holder = (EditGridViewHolder) view.getTag();
        }
        
        bindViewHolder(holder, position);
        return view;
    }
    
    /**
     * 指定点击事件
     * @param l 删除按钮的点击监听
     */
    public final void setClickListener(View.OnClickListener l) {
        mClickListener = l;
    }
    
    /**
     * 设置数据
     * @param items 指定数据
     */
    public final void setItems(List<T> items) {
        mItems = items;
    }
    
    public final List<T> getItems() {
        return mItems;
    }
    
    public final void clear() {
        if(null != mItems) {
            // Empties the list object passed to setItems, so a caller still holding it also sees
            // it empty.
            mItems.clear();
        }
        mItems = null;
    }
}
