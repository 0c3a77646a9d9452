/*
 * Search-mode adapter for the multi-select screen. It gives each contact type a holder class, and
 * when a row is created it wires that holder's check box or count view. On every bind it copies
 * the owner's allSelected, pickedIds and checkedIds into check boxes and counts. createHolder,
 * createView and getView must agree on each type's holder class, because the last two cast the row
 * tag to it.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ListItemHelper;
import cn.rallatra.mforce.ui.fragment.ContactSelectIndexAdapterBase;
import cn.soldalix.mforce.R;

/**
 * Adapter returned by createSearchAdapter. It binds check states from the owner's fields, so the owner
 * must notify it after every change.
 */
public final class SelectMultiListAdapter extends ContactSelectIndexAdapterBase {
    /**
     * Read on every bind; the fragment's selection fields are package-private so this adapter can
     * read them.
     */
    final SelectMultiFragment owner;

    public SelectMultiListAdapter(SelectMultiFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent, int type) {
        // Selection state is laid over every bound row, whatever the type argument.
        View v = super.getView(index, view, parent, type);
        Contact c = getEntry(index);
        int t = c.getType();
        if (ListItemHelper.isVirtualId(t)) {
            // -10006 is the "select all" row, -10005 the organization entry
            if (-10006 == t) {
                SelectAllHolder2 holder = (SelectAllHolder2) v.getTag();
                // Label and box follow allSelected, so a fully selected list offers unselect_all
                // with the box checked.
                if (owner.allSelected) {
                    holder.name.setText(owner.getString(R.string.unselect_all));
                } else {
                    holder.name.setText(owner.getString(R.string.select_all));
                }
                holder.selectAllBox.setChecked(owner.allSelected);
            }

            if (-10005 == t) {
                OrgCountHolder holder = (OrgCountHolder) v.getTag();
                if (holder.countView != null) {
                    // With no picks the count is hidden. Otherwise it shows the pick count, for
                    // example 4 formatted into contact_select_item_org_count_fmt.
                    if (owner.pickedIds == null || owner.pickedIds.isEmpty()) {
                        holder.countView.setVisibility(View.GONE);
                    } else {
                        holder.countView.setVisibility(View.VISIBLE);
                        holder.countView.setText(owner.getString(R.string.contact_select_item_org_count_fmt, owner.pickedIds.size()));
                    }
                }
                holder.icon.setVisibility(View.GONE);
            }
        }

        switch (t) {
            case 2:
            case 6:
            case 7:
            case 11: {
                PersonHolder holder = (PersonHolder) v.getTag();

                String contactId = c.getContactId();
                // The box is unchecked for an empty id or before checkedIds exists; otherwise it
                // follows whether checkedIds contains the id. Types 2, 6, 7 and 11 all bind this
                // way.
                holder.checkBox.setChecked(StringUtil.isEmpty(contactId) ? false
                        : (owner.checkedIds == null ? false : owner.checkedIds.contains(contactId)));
                holder.count.setVisibility(View.GONE);
                break;
            }
            case 0:
            case 1:
            case 12:
            case 13: {
                v.getTag();
                break;
            }
            default:
                break;
        }
        return v;
    }

    @Override
    protected final View createView(int index, Contact c, ViewGroup parent) {
        // This runs once per new row. It finds the check box or count view and stores it in the
        // holder that getView later casts back.
        View v = super.createView(index, c, parent);
        getContext();
        int t = c.getType();
        if (ListItemHelper.isVirtualId(t)) {
            if (-10006 == t) {
                SelectAllHolder2 holder = (SelectAllHolder2) v.getTag();
                holder.selectAllBox = (CheckBox) v.findViewById(R.id.check);
                // Visibility is set once here, and the checked state is set on each bind.
                holder.selectAllBox.setVisibility(View.VISIBLE);
            } else {
                OrgCountHolder holder = (OrgCountHolder) v.getTag();
                holder.countView = (TextView) v.findViewById(R.id.count);
            }
        } else {
            switch (t) {
                case 2:
                case 6:
                case 7:
                case 11: {
                    PersonHolder holder = (PersonHolder) v.getTag();
                    holder.checkBox = (CheckBox) v.findViewById(R.id.check);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    break;
                }
                case 0:
                case 1:
                case 12:
                case 13: {
                    CheckableItemHolder holder = (CheckableItemHolder) v.getTag();
                    holder.checkBox = (CheckBox) v.findViewById(R.id.check);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
        return v;
    }


    @Override
    protected final Object createHolder(Contact c) {
        // -10006 gets SelectAllHolder2 and every other virtual id gets OrgCountHolder. Among real
        // types, 2, 6, 7 and 11 get PersonHolder and the rest get CheckableItemHolder.
        Object holder = null;
        int t = c.getType();
        if (ListItemHelper.isVirtualId(t)) {
            if (-10006 == t) {
                holder = new SelectAllHolder2();
            } else {
                holder = new OrgCountHolder();
            }
        } else {
            switch (t) {
                case 2:
                case 6:
                case 7:
                case 11:
                    holder = new PersonHolder();
                    break;
                default:
                    holder = new CheckableItemHolder();
                    break;
            }
        }
        return holder;
    }
}
