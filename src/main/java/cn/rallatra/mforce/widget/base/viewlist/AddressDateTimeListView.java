/*
 * Vertical LinearLayout that hands its rows to an AddressDateItemController, which is created on
 * the first addItem call.
 */
package cn.rallatra.mforce.widget.base.viewlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AddressDateTimeListView extends LinearLayout {

    private AddressDateItemController itemController;

    public AddressDateTimeListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AddressDateTimeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Only the first item is bound. Later calls are ignored because the controller already exists.
     */
    public final void addItem(AddressDateItem item) {
        if (itemController == null) {
            itemController = new AddressDateItemController(this);
            itemController.bindItem(item);
        }
    }

}
