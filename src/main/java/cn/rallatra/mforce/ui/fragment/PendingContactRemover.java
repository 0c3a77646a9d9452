/*
 * Deletes a manager from the contact-editing fragment when its grid item is removed, then calls
 * refreshManagers so the grid flags and view match the shorter list.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;

/**
 * 商家客户关系人删除操作
 * 
 */
final class PendingContactRemover implements OnItemDeleteListener2 {
    
    /**
     * 商家客户关系人处理的Fragment对象
     */
    private final EditCustomerContactFragment fragment;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItemDelete(AdapterView adapterView, View view, int position) {
        // The contact is looked up from the view's own position in the adapter view, not from the
        // position argument, and is then removed from the list that getManagerItems returns.
        Contact contact = (Contact) adapterView.getItemAtPosition(adapterView.getPositionForView(view));
        fragment.getManagerItems().remove(contact);
        fragment.refreshManagers();
    }

    /**
     * 创建商家客户关系人删除操作对象
     *
     * @param fragment 商家客户关系人处理的Fragment对象
     */
    PendingContactRemover(EditCustomerContactFragment fragment) {
        // Holds the fragment whose manager list and grid this remover changes.
        this.fragment = fragment;
    }
}
