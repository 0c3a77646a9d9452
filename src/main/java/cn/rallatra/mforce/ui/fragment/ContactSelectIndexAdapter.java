/*
 * Puts the same checkbox behaviour as ContactSelectAdapter on top of
 * ContactSelectIndexAdapterBase. createHolder picks the holder class by contact type, and
 * createView binds R.id.check into that holder and makes it visible. getView then ticks the box
 * exactly when the row's contact id is found in the host's selectedIds.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

/**
 * Indexed variant of the checkbox adapter, created in mode 2 by createSearchAdapter. Check state is
 * read from the host's selectedIds for every row.
 */
public final class ContactSelectIndexAdapter extends ContactSelectIndexAdapterBase {
    /**
     * Read on each bind; the adapter only reads the fragment's selection and never writes it.
     */
    final SelectListFragment host;

    public ContactSelectIndexAdapter(SelectListFragment host, Context context) {
        super(context);
        this.host = host;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
        // There is no view-type test here, unlike ContactSelectAdapter. Every position therefore
        // has to yield a Contact, and for the types in the switch its tag has to be the matching
        // checkbox holder.
        convertView = super.getView(position, convertView, parent, viewType);
        Contact contact = this.getEntry(position);
        // While the host has no selection list, no checkbox is written.
        if (this.host.selectedIds != null) {
            switch (contact.getType()) {
                // The cast holds because createHolder's default branch made a CheckBoxViewHolder
                // for types 0, 1, 12 and 13.
                case 0:
                case 1:
                case 12:
                case 13:
                    ((CheckBoxViewHolder) convertView.getTag()).checkBox3.setChecked(this.host.selectedIds != null
                                    && this.host.selectedIds
                                    .contains(contact.getContactId()));
                    break;
                // Type 6 is handled here as in createView, so all four section types show their
                // real state.
                case 2:
                case 6:
                case 7:
                case 11: {
                    CheckBoxViewHolderWithSection viewHolder = (CheckBoxViewHolderWithSection) convertView.getTag();
                    viewHolder.checkBox4.setChecked(
                            this.host.selectedIds != null
                            && this.host.selectedIds
                            .contains(contact.getContactId()));
                    break;
                }
                default:
                    break;
            }
        }
        return convertView;
    }

    @Override
    protected final View createView(int position, Contact contact, ViewGroup parent) {
        // The tag read here is the holder createHolder made for this contact's type, which is what
        // keeps each cast valid.
        View child = super.createView(position, contact, parent);
        // Types outside both groups leave the check view and holder field untouched.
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
        // This must agree with the two switches above. A type moved between groups here has to
        // move in createView and getView too, or their casts fail.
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
