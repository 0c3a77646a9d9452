/*
 * ListView used as the popup menu's list. It registers itself as its own platform item-click
 * listener and forwards each tapped position to a single ItemClickListener.
 */
package cn.rallatra.mforce.widget.common.popupmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MenuContentView extends ListView implements AdapterView.OnItemClickListener
{
    public MenuContentView(Context context)
    {
        super(context);
    }
    
    public MenuContentView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }
    
    public MenuContentView(Context context, AttributeSet attributes, int style)
    {
        super(context, attributes, style);
    }
    
    private ItemClickListener itemClickListener;
    
    public final void setItemClickListener(ItemClickListener listener)
    {
        // onItemClick is wired up only through this method, so no tap reaches onItemClick before
        // this call. Passing null here would make every later tap throw.
        super.setOnItemClickListener(this);
        this.itemClickListener = listener;
    }
    
    /**
     * The AdapterView position is passed on unchanged; the row view and id are not used.
     */
    public void onItemClick(AdapterView<?> view, View contentView, int position, long idx)
    {
        itemClickListener.onItemSelected(position);
    }
    
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
    }
}
