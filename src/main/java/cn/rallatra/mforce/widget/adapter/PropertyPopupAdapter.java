/*
 * Fills the rows of the property popup menu, showing each WidgetNode's title from WidgetHelper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.rallatra.mforce.widget.base.popupmenu.PopupMenuAdapter;
import cn.rallatra.mforce.widget.base.popupmenu.PopupMenuViewHolder;
import cn.rallatra.mforce.widget.property.WidgetNode;

public final class PropertyPopupAdapter extends PopupMenuAdapter<WidgetNode> {
    public PropertyPopupAdapter(Context context) {
        super(context);
    }

    @Override
    protected final void bindViewHolder(PopupMenuViewHolder popupMenuViewHolder, int i) {
        TextView textView = popupMenuViewHolder.title;
        String title = WidgetHelper.getTitle(getItem(i));
        // A node without a title gives an empty row, so setText never receives null.
        if (title == null) {
            title = "";
        }
        textView.setText(title);
    }
}
