/*
 * Supplies the add and remove icon cells for a member grid. A new view is inflated from
 * getLayoutId, its ImageView is kept in an ImageHolder tag, and it gets the icon for its type.
 * Subclasses can change the layout and the icons by overriding the two protected methods.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridViewFactory;
import cn.soldalix.mforce.R;

/**
 * 网格图标显示类
 *
 */
public class GridItemViewProvider implements MemberGridViewFactory
{
    /**
     * Set only by the one-argument constructor. When true, the add cell shows a select icon while
     * visibility is positive.
     */
    private boolean selectable = false;
    
    public GridItemViewProvider(boolean scrollable)
    {
        selectable = scrollable;
    }
    
    public GridItemViewProvider()
    {
    }
    
    protected int getLayoutId()
    {
        return R.layout.grid_item_with_padding_v;
    }
    
    protected int getIconResource(int iconType)
    {
        int iconResId;
        switch(iconType)
        {
            case 0:
                iconResId = R.drawable.btn_grid_add_item;
                break;
            case 1:
                iconResId = R.drawable.btn_grid_remove_item;
                break;
            default:
                // Any icon type other than 0 or 1 throws, but only when a new view is being
                // inflated.
                throw new IllegalArgumentException();
        }
        return iconResId;
    }
    
    @Override
    public View getView(int visibility, int iconType,
            View view, LayoutInflater inflater,
            ViewGroup parent)
    {
        if(view == null)
        {
            view = inflater.inflate(getLayoutId(), parent, false);
            ImageHolder holder = new ImageHolder();
            holder.imageView = (ImageView)view.findViewById(R.id.icon);
            view.setTag(holder);
            holder.imageView.setImageResource(getIconResource(iconType));
        }
        // This runs on recycled views too, so the add icon always follows the visibility value of
        // the current call.
        if(iconType == 0 && selectable)
        {
            ImageHolder holder = (ImageHolder)view.getTag();
            if(visibility > 0)
            {
                holder.imageView.setImageResource(R.drawable.btn_grid_select_item);
            }
            else
            {
                holder.imageView.setImageResource(R.drawable.btn_grid_add_item);
            }
        }
        return view;
    }
}
