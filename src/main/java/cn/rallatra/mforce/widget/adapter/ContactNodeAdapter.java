/*
 * Expandable-list adapter for the contact node list. Each group item is a ChatGroup whose filters
 * list holds the Contact children, and each child row shows just the contact's name in one title
 * view. ContactNodeListFragment builds the ChatGroup list in its loader callback and passes it in
 * through the constructor or setItems.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.adapter.SectionedExpandableAdapter;

import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class ContactNodeAdapter extends SectionedExpandableAdapter {

    final ContactNodeListFragment owner;

    public ContactNodeAdapter(final ContactNodeListFragment owner_, Context context, ArrayList<Object> items) {
        super(context, items);
        this.owner = owner_;

    }

    @Override
    protected final int getChildLayoutId() {
        return R.layout.app_msg_class_contes_history_list_item_starred;
    }

    @Override
    protected final void bindChildHolder(View itemView, MessageHolder holder) {
        holder.title = (TextView) itemView.findViewById(R.id.title);
    }

    /**
     * A null child clears the title; a child of any other non-Contact type leaves the recycled
     * view's text untouched.
     */
    @Override
    protected final void bindChildView(View itemView, MessageHolder holder, Object group, Object childObject,
                                       int groupPos, int childPos) {
        // 处理子元素
        if (childObject == null) {
            holder.title.setText("");

        } else if (childObject instanceof Contact) {
            Contact child = (Contact) childObject;

            // 标题部
            String title = child.getName();
            // A null name is shown as an empty string.
            holder.title.setText(title == null ? "" : title);
        }
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {

        ArrayList<Object> items = getItems();
        // Group positions past the list end give null; childPosition must be below
        // getChildrenCount for the same group.
        if (items != null && items.size() > groupPosition) {
            final ChatGroup chatGroup = (ChatGroup) items.get(groupPosition);
            final ArrayList<Contact> contacts = chatGroup.getFilters();
            if (contacts != null) {
                return contacts.get(childPosition);
            }
        }

        return null;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        ArrayList<Object> items = getItems();
        int size = 0;
        // Only emptiness is checked here, so groupPosition must be a valid index; a group without
        // a filters list counts as zero children.
        if (items != null && !items.isEmpty()) {
            final ChatGroup chatGroup = (ChatGroup) items.get(groupPosition);
            final ArrayList<Contact> contacts = chatGroup.getFilters();
            size = contacts == null ? 0 : contacts.size();
        }
        return size;
    }

}
