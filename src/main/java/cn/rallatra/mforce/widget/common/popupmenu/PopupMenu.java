/*
 * Wraps a MenuPopupWindow whose content is either an inflated list layout or a view the caller
 * supplies. In the list form, taps on MenuContentView come back through onItemSelected and go on
 * to the MenuSelectionListener. showMenu caps the list height at eight rows before showing the
 * window. The window field is package-visible so that DismissTask can dismiss it from a posted
 * runnable.
 */
package cn.rallatra.mforce.widget.common.popupmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.soldalix.mforce.R;

public final class PopupMenu implements ItemClickListener
{
    private Context context;
    private MenuContentView menuListView;
    MenuPopupWindow                  popupWindow;
    private View                     contentView;
    private MenuSelectionListener    listener;
    
    public PopupMenu(Context context, ListAdapter adapter, View contentView, MenuSelectionListener listener, Drawable bg)
    {
        this.context      = context;
        this.listener     = listener;
        this.contentView  = LayoutInflater.from(this.context).inflate(R.layout.popupwindow, null);
        this.contentView.setBackgroundDrawable(bg);
        // The layout must hold a MenuContentView with this id, or the cast throws.
        this.menuListView = (MenuContentView)this.contentView.findViewById(R.id.popupwindow_listview);
        this.menuListView.setAdapter(adapter);
        this.menuListView.setItemClickListener(this);
        // Here the constructor's contentView parameter is the anchor, and the inflated layout
        // becomes the window content.
        this.popupWindow  = new MenuPopupWindow(this.context, this.contentView, contentView);  
        
        applyAnimationStyle(R.style.popup_window_anim);
    }
    
    /**
     * This form sets no list and no selection listener, so showMenu and postDismiss, which both
     * use the list, need the first constructor.
     */
    public PopupMenu(Context context, View contentView, View anchorView)
    {
        this.context     = context;
        popupWindow      = new MenuPopupWindow(this.context, contentView, anchorView);
        applyAnimationStyle(R.style.popup_window_anim);
    }
    
    public final void setFullScreen()
    {
        popupWindow.setFullScreen();
    }
    
    public final void onItemSelected(int position)
    {
        listener.onMenuItemSelected(position);
    }
    
    public final void disableBackground()
    {
    	this.popupWindow.disableBackground();
    }
    
    public final void applyAnimationStyle(int animationStyle)
    {
    	popupWindow.setAnimationStyle(animationStyle);
    }
    
    public final void showMenu()
    {
        ListView listView = this.menuListView;
        ListAdapter listAdapter = this.menuListView.getAdapter();
        //当菜单项大于等于8个时，滚动菜单
        if (listAdapter.getCount() >= 8)
        {
            // The height is the sum of the first eight rows, each measured unconstrained, plus
            // eight divider heights. For example, rows of 48 and dividers of 1 give 8*48 + 8 =
            // 392.
            int totalHeight = 0;
            View childView;
            for (int i = 0; i < 8; ++i)
            {
                childView = listAdapter.getView(i, null, listView);
                childView.measure(0, 0);
            
                totalHeight += childView.getMeasuredHeight();
            }
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height  =  totalHeight + listView.getDividerHeight()*8;
            listView.setLayoutParams(params);
        }
        
        // Code 6 places the window below the anchor, with its right edge 10 pixels past the
        // anchor's right edge.
        showAtPosition(6);
    }
    
    public final void showAtPosition(int position)
    {
        this.popupWindow.showAtPosition(position);
    }
    
    public final void dismiss()
    {
        if (this.popupWindow !=null)
    	{
        	this.popupWindow.dismiss();
    	}
    }
    
    public final void postDismiss()
    {
        // Defers the dismissal until the list view's message queue runs the task, rather than
        // dismissing inside the current call.
        menuListView.post(new DismissTask(this));
    }
    
    public final boolean isShowing()
    {
        return this.popupWindow.isShowing();
    }
}
