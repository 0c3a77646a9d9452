/*
 * List adapter for choice mode 2 that shows a checkbox on contact rows and ticks it when the row's
 * contact id is in the host fragment's selectedIds. createHolder chooses the holder class from the
 * contact type, and createView finds the check view and makes it visible. getView runs on each
 * bind, recycled rows included, and rewrites the check state from the host's list. The adapter
 * never changes that list; it only mirrors it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

public final class ContactSelectAdapter extends ContactListItemAdapter {
    /**
     * Read on every bind through its selectedIds field, so a list replaced on the fragment is
     * picked up at the next redraw.
     */
    final SelectListFragment host;

    public ContactSelectAdapter(SelectListFragment host, Context context) {
        super(context);
        this.host = host;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
        convertView = super.getView(position, convertView, parent, viewType);
        // Rows of view type 0 are returned exactly as the superclass built them, with no checkbox
        // update.
        if (viewType != 0) {
            Contact contact = this.getEntry(position);
            // No check state is written while the host has no selection list at all.
            if (this.host.selectedIds != null) {
                switch (contact.getType()) {
                    // Types 0, 1, 12 and 13 fall to createHolder's default branch, so their tag is
                    // a CheckBoxViewHolder and the cast holds.
                    case 0:
                    case 1:
                    case 12:
                    case 13:
                        ((CheckBoxViewHolder) convertView.getTag()).checkBox3.setChecked(this.host.selectedIds != null
                                && this.host.selectedIds
                                .contains(contact.getContactId()));
                        break;
                    // createHolder gives types 2, 7 and 11 a CheckBoxViewHolderWithSection, so
                    // their state lives in checkBox4.
                    case 2:
                    case 7:
                    case 11: {
                        CheckBoxViewHolderWithSection viewHolder = null;
                        viewHolder = (CheckBoxViewHolderWithSection) convertView.getTag();
                        viewHolder.checkBox4.setChecked(this.host.selectedIds != null
                                && this.host.selectedIds.contains(contact.getContactId()));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return convertView;
    }

    @Override
    protected final View createView(int position, Contact contact, ViewGroup parent) {
        // The casts below rely on the row's tag being the holder that createHolder made for this
        // same contact type.
        View child = super.createView(position, contact, parent);
        // Only these type groups get their check view bound and shown; rows of any other type
        // leave R.id.check untouched and their holder field null.
        switch (contact.getType()) {
            case 0:
            case 1:
            case 12:
            case 13: {
                CheckBoxViewHolder viewHolder = (CheckBoxViewHolder) child.getTag();
                viewHolder.checkBox3 = (CheckBox) child.findViewById(R.id.check);
                viewHolder.checkBox3.setVisibility(View.VISIBLE);
                break;
            }
            case 2:
            case 6:
            case 7:
            case 11: {
                CheckBoxViewHolderWithSection viewHolder = (CheckBoxViewHolderWithSection) child.getTag();
                viewHolder.checkBox4 = (CheckBox) child.findViewById(R.id.check);
                viewHolder.checkBox4.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
        return child;
    }

    @Override
    protected final Object createHolder(Contact contact) {
        // Types 2, 6, 7 and 11 get the section holder. Every other type, unknown ones included,
        // gets a CheckBoxViewHolder, which matches the casts in createView and getView.
        switch (contact.getType()) {
            case 2:
            case 6:
            case 7:
            case 11:
                return new CheckBoxViewHolderWithSection();
            default:
                return new CheckBoxViewHolder();
        }
    }
}
