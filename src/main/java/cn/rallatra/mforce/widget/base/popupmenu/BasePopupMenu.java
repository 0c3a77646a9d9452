/*
 * Wraps a PopupMenu around an adapter of items and reports each selection to a listener with the
 * menu, the position and the item. The adapter comes from createAdapter, which runs inside the
 * constructor, so a subclass override runs before the subclass's own fields are initialised.
 */
package cn.rallatra.mforce.widget.base.popupmenu;

import android.content.Context;
import android.view.View;

import cn.soldalix.mforce.R;

import java.util.List;

import cn.rallatra.mforce.widget.common.popupmenu.MenuSelectionListener;
import cn.rallatra.mforce.widget.common.popupmenu.PopupMenu;

/**
 * 自定义弹出菜单
 */
public class BasePopupMenu<T> implements MenuSelectionListener {
    private PopupMenu popupMenu;
    private PopupMenuAdapter<T> adapter;
    private OnPopupMenuItemClickListener listener;

    public BasePopupMenu(Context context, View windowAnchor, OnPopupMenuItemClickListener listener) {
        adapter = createAdapter(context);
        popupMenu = new PopupMenu(context,
                adapter,
                windowAnchor,
                this,
                context.getResources().getDrawable(R.drawable.bg_menu_list));
        this.listener = listener;
        popupMenu.applyAnimationStyle(R.style.popup_menu_anim);
    }

    protected PopupMenuAdapter<T> createAdapter(Context context) {
        return new PopupMenuAdapter<T>(context);
    }

    public final void dismiss() {
        popupMenu.dismiss();
    }

    @Override
    public final void onMenuItemSelected(int position) {
        // The listener given to the constructor is called without a null check, so it must be
        // non-null.
        listener.onPopupMenuItemClick(this, position, adapter.getItem(position));
    }

    public final void setItems(List<T> items) {
        // Items are appended to any already present; call refresh first to replace them.
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
    }

    public final boolean isShowing() {
        return popupMenu.isShowing();
    }

    public final void show() {
        popupMenu.showMenu();
    }

    public final void hide() {
        popupMenu.postDismiss();
    }

    /**
     * Only empties the item list and notifies the adapter.
     */
    public final void refresh() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }
}
