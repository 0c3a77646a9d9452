/*
 * PopupWindow that sizes itself to its content view and places itself relative to an anchor view.
 * The constructor measures the content once, with no constraints, to fix the window width.
 * showAtPosition then copies the anchor's size, offset and screen location into package fields. It
 * then posts a position code to PopupPositionHandler, which reads those fields and calls
 * showAtLocation. disableBackground and setFullScreen only change how later shows behave.
 */
package cn.rallatra.mforce.widget.common.popupmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public final class MenuPopupWindow extends PopupWindow
{  
    int   anchorWidth  = 0;   
    int   anchorHeight = 0;   
    private int  anchorTop    = 0;   
    int   anchorLeft   = 0;  
       
    int   screenX        = 0;   
    int   screenY        = 0;   
    int   contentWidth   = 0;   
    int   contentHeight  = 0;  
      
    private int widthSpec    = 0;   
    private int heightSpec   = 0;   
    private boolean backgroundEnabled = true;
    private Context context;
    
    public MenuPopupWindow(Context context, View contentView, View anchorView)
    {
    	super(context);
    	this.context    =context;
    	this.anchorView = anchorView;
    	
    	// Unspecified specs let the content report its natural size. contentWidth and
    	// contentHeight feed the offset maths in PopupPositionHandler, and the width becomes the
    	// window width.
    	widthSpec   = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	heightSpec  = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	this.contentView  = contentView;
    	this.contentView.measure(widthSpec, heightSpec);
    	contentWidth  = this.contentView.getMeasuredWidth();
    	contentHeight = this.contentView.getMeasuredHeight();
    	setContentView(this.contentView);
    	setWidth(contentWidth);
    	setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    
    public final void setFullScreen()
    {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    public final void showAtPosition(int position)
    {
        super.setFocusable(true);
        if(backgroundEnabled)
        {
        	super.setBackgroundDrawable(new BitmapDrawable());
        }
        else
        {
        	super.setBackgroundDrawable(null);
        }
        anchorWidth  = anchorView.getWidth();
        anchorHeight = anchorView.getHeight();
        anchorTop    = anchorView.getTop();
        anchorLeft   = anchorView.getLeft();
        // screenX and screenY are cached after the first show. Later shows reuse them unless both
        // are still 0.
        if (screenX == 0 && screenY == 0)
        {
            int arr[] =new int[2];
            anchorView.getLocationOnScreen(arr);
            screenX   =arr[0];
            screenY   =arr[1];   
        }
        
        try 
        {
            // The message's what value is the position code. showAtLocation runs later, on the
            // handler's looper thread, after this method has returned.
            handler.sendEmptyMessage(position);
        } 
        catch (IllegalStateException ex) 
        {
            ex.printStackTrace(); 
        }
    }
    
    View           anchorView       = null;   
      
    private View   contentView      = null;  
    
    private Handler handler          = new PopupPositionHandler(this);
    
    public final void disableBackground()
    {
    	this.backgroundEnabled = false;
    }
}
