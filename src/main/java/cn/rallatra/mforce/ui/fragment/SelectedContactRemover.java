/*
 * Deletes a member from the contact-editing fragment when its grid item is removed, then calls
 * refreshMembers so the member grid's flags and view follow the shorter list.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;

/**
 * 商家客户联系人删除操作
 * 
 */
final class SelectedContactRemover implements OnItemDeleteListener2 {

    /**
     * 商家客户联系人处理的Fragment对象
     */
    private final EditCustomerContactFragment fragment;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItemDelete(AdapterView adapterView, View view, int position) {
        // The contact is found through the view's position in the adapter view, ignoring the
        // position argument, and is removed from the list that getMemberItems returns.
        Contact contact = (Contact) adapterView.getItemAtPosition(adapterView.getPositionForView(view));
        fragment.getMemberItems().remove(contact);
        fragment.refreshMembers();
    }

    /**
     * 创建商家客户联系人删除操作对象
     *
     * @param fragment 商家客户联系人处理的Fragment对象
     */
    SelectedContactRemover(EditCustomerContactFragment fragment) {
        // Holds the fragment whose member list and grid this remover changes.
        this.fragment = fragment;
    }
}
