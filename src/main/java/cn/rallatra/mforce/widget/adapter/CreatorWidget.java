/*
 * Button item that shows a count badge for the "creator" category and, when tapped, opens the
 * behavior configured in its property, passing the widget title as caption_title.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.mforce.widget.property.WidgetNode;

public class CreatorWidget extends NotifyButtonItem {
    
    @Override
    protected final int getLoaderId() {
        return 20048;
    }
    
    @Override
    protected final String getCategory() {
        return "creator";
    }
    
    @Override
    public void onClick(View v) {
        WidgetNode property = getProperty();
        Bundle args = new Bundle();
        args.putString("caption_title", WidgetHelper.getTitle(property));
        WidgetHelper.openBehaviorFromProperty(property, getHost(), args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Loader ids 20040 and 20048 both update the badge. Null data shows zero; any other data
        // is cast to Integer, so a different type would throw ClassCastException.
        switch (loader.getId()) {
        case 20040:
        case 20048:
            if (data == null) {
                getNotifyView().setCount(0);
            } else {
                getNotifyView().setCount((Integer) data);
            }
            break;
        }
    }
}
