/*
 * Turns a position code from MenuPopupWindow.showAtPosition into a showAtLocation call. Offsets
 * come from the anchor size, the anchor's screen position and the measured content size, all
 * cached by the window before posting. A code with no case here shows nothing.
 */
package cn.rallatra.mforce.widget.common.popupmenu;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

final class PopupPositionHandler extends Handler
{
    final MenuPopupWindow popupWindow;
    
    PopupPositionHandler(MenuPopupWindow popupWindow)
    {
        this.popupWindow = popupWindow;
    }
    
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // Below the anchor with left edges aligned: x is the anchor's screen x and y is its
            // bottom edge.
            case 5:
                int x5 = popupWindow.screenX;
                int y5 = popupWindow.screenY + popupWindow.anchorHeight;
                popupWindow.showAtLocation(popupWindow.anchorView, Gravity.DISPLAY_CLIP_VERTICAL|Gravity.LEFT|Gravity.TOP,  x5, y5);
                break;
            
            case 6:
                // Anchor at x 100 with width 200 and content width 150 gives 100 + 200 - 150 + 10
                // = 160.
                int x6 = popupWindow.screenX + popupWindow.anchorWidth - popupWindow.contentWidth + 10;
                int y6 = popupWindow.screenY + popupWindow.anchorHeight;
                popupWindow.showAtLocation(popupWindow.anchorView, Gravity.DISPLAY_CLIP_VERTICAL|Gravity.LEFT|Gravity.TOP, x6, y6);
                break;
            
            case 4:
                // Centred under the anchor. An anchor of width 200 at x 100 with content width 80
                // gives 100 - 40 + 100 = 160.
                int x4 = popupWindow.anchorWidth / 2 - popupWindow.contentWidth / 2 + popupWindow.screenX;
                int y4 = popupWindow.screenY + popupWindow.anchorHeight;
                popupWindow.showAtLocation(popupWindow.anchorView, Gravity.DISPLAY_CLIP_VERTICAL|Gravity.LEFT|Gravity.TOP, x4, y4);
                break;
            
            // Gravity.CENTER equals 17, so callers passing Gravity.CENTER land here and the window
            // is centred with no offset.
            case 17:
                popupWindow.showAtLocation(popupWindow.anchorView,  Gravity.CENTER,  0, 0);
                break;
            
            case 1:
            	// Centred horizontally on the anchor, with y one anchor height above the anchor's
            	// top.
            	popupWindow.showAtLocation(popupWindow.anchorView,  Gravity.NO_GRAVITY, popupWindow.anchorWidth / 2 - popupWindow.contentWidth / 2 + popupWindow.screenX, popupWindow.screenY - popupWindow.anchorHeight);
            	break;
            
            case 2:
                int x2 = popupWindow.screenX;
                // Left-aligned with the anchor and raised by the content height, so its bottom
                // meets the anchor's top.
                int y2 = popupWindow.screenY - popupWindow.contentHeight;
                popupWindow.showAtLocation(popupWindow.anchorView,  Gravity.LEFT|Gravity.TOP, x2, y2);
                break;
                
            case 7:
            	// x uses anchorLeft, a position within the parent rather than on screen. The
            	// content's bottom lines up with the anchor's bottom.
            	int x7 = popupWindow.anchorWidth + popupWindow.anchorLeft;
            	int y7 = popupWindow.screenY - popupWindow.contentHeight + popupWindow.anchorHeight;
            	 popupWindow.showAtLocation(popupWindow.anchorView,  Gravity.LEFT|Gravity.TOP, x7, y7);
            	break;
            case 8:
            	popupWindow.showAtLocation(popupWindow.anchorView,  Gravity.DISPLAY_CLIP_VERTICAL|Gravity.LEFT|Gravity.TOP,  popupWindow.anchorLeft+popupWindow.anchorWidth, popupWindow.screenY);
            case 9:
            	popupWindow.showAtLocation(popupWindow.anchorView,  Gravity.RIGHT|Gravity.TOP, popupWindow.anchorLeft+popupWindow.anchorWidth, popupWindow.screenY - popupWindow.contentHeight + popupWindow.anchorHeight);
            	break;
            case 16:
            	// With RIGHT gravity the x offset counts from the right edge instead of the left.
            	popupWindow.showAtLocation(popupWindow.anchorView,  Gravity.DISPLAY_CLIP_VERTICAL|Gravity.RIGHT|Gravity.TOP, popupWindow.anchorLeft+popupWindow.anchorWidth, popupWindow.screenY);
            	break;
            case 3:
                // Right edges of window and anchor aligned, with y one anchor height above the
                // anchor's top.
                int x3 = popupWindow.screenX + popupWindow.anchorWidth - popupWindow.contentWidth;
                int y3 = popupWindow.screenY - popupWindow.anchorHeight;
                popupWindow.showAtLocation(popupWindow.anchorView,  Gravity.LEFT|Gravity.TOP, x3, y3);
                break;
            
        }
    }
}
