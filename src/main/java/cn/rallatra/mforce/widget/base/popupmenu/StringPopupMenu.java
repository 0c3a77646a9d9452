/*
 * Popup menu for plain strings. It swaps in a string adapter through createAdapter, so each row's
 * title shows the item text.
 */
package cn.rallatra.mforce.widget.base.popupmenu;

import android.content.Context;
import android.view.View;

/**
 * 只能显示字符串的弹出菜单
 */
public final class StringPopupMenu extends BasePopupMenu<String> {
    public StringPopupMenu(Context context, View windowAnchor, OnPopupMenuItemClickListener listener) {
        super(context, windowAnchor, listener);
    }

    @Override
    protected final PopupMenuAdapter<String> createAdapter(Context context) {
        return new StringPopupMenuAdapter(context);
    }
}
