/*
 * Grid of avatar choices. Position 0 is a fixed "add" image cell, and positions 1 to n show the
 * items shifted by one. Each item cell has a checkbox that marks the selected one. setSelected
 * takes a zero-based item index and stores it shifted, so setSelected(0) checks grid position 1.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class AvatarGridAdapter extends BaseAdapter
{
    /**
     * Stored as a grid position. -1 matches no cell, so nothing is checked until setSelected runs.
     */
    private int selectedPosition = -1;
    private ArrayList<StatusMessage> items;
    private Context context;
    private LayoutInflater inflater;

    AvatarGridAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    // position 0 is the "add" cell, so items are shifted by one
    private StatusMessage getItemAt(int i)
    {
        return items.get(i - 1);
    }
    
    public final void setSelected(int i)
    {
        // Shifted by one to skip the add cell. Item index 2 becomes grid position 3.
        selectedPosition = i + 1;
    }
    
    public final void setItems(ArrayList<StatusMessage> items2)
    {
        items = items2;
    }

    @Override
    public final int getCount()
    {
        int i;
        if(items != null)
            i = items.size();
        else
            i = 0;
        // One more than the item count for the add cell, so an empty or null list still shows one
        // cell.
        return i + 1;
    }

    @Override
    public final Object getItem(int i)
    {
        return getItemAt(i);
    }

    @Override
    public final long getItemId(int i)
    {
        return i;
    }

    @Override
    public final int getItemViewType(int i)
    {
        // Type 0 is the add cell and type 1 is an avatar item. getViewTypeCount returns 2 to
        // match, so recycled views are never mixed between the two.
        byte byte0;
        if(i == 0)
            byte0 = 0;
        else
            byte0 = 1;
        return byte0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1;
        if(getItemViewType(i) == 0)
        {
            if(view == null)
            {
                ImageView imageview = new ImageView(context);
                view1 = imageview;
                imageview.setImageResource(R.drawable.ic_account_init_avatar_add);
            } else
            {
                view1 = view;
            }
        } else
        {
            if(view == null)
            {
                view1 = inflater.inflate(R.layout.account_init_avatar_grid_item, viewgroup, false);
                ImageCheckHolder holder = new ImageCheckHolder();
                view1.setTag(holder);
                holder.icon = (ImageView)view1.findViewById(R.id.image);
                holder.checkBox = (CheckBox)view1.findViewById(R.id.checkbox);
                // The checkbox ignores clicks, so taps reach the grid item and the check state
                // only follows selectedPosition.
                holder.checkBox.setClickable(false);
            } else
            {
                view1 = view;
            }
            ImageCheckHolder holder = (ImageCheckHolder)view1.getTag();
            // The item's code is used as a drawable resource id.
            holder.icon.setImageResource(getItemAt(i).getCode());
            holder.checkBox.setChecked(i == selectedPosition);
        }
        return view1;
    }

    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }
}
