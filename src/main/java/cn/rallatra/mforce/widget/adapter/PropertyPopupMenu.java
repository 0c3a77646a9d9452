/*
 * Popup menu over WidgetNode items that plugs PropertyPopupAdapter into the base menu. Clicks go
 * to the listener passed to the constructor, which PropertyButtonItem sets to itself.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.widget.base.popupmenu.BasePopupMenu;
import cn.rallatra.mforce.widget.base.popupmenu.OnPopupMenuItemClickListener;
import cn.rallatra.mforce.widget.base.popupmenu.PopupMenuAdapter;
import cn.rallatra.mforce.widget.property.WidgetNode;

final class PropertyPopupMenu extends BasePopupMenu<WidgetNode> {
    public PropertyPopupMenu(Context context, View view, OnPopupMenuItemClickListener popupMenuItemClickListener) {
        super(context, view, popupMenuItemClickListener);
    }

    @Override
    protected final PopupMenuAdapter<WidgetNode> createAdapter(Context context) {
        return new PropertyPopupAdapter(context);
    }
}
