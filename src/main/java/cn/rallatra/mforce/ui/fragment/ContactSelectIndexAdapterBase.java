package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

/**
 * Maps contact types to row layouts: count rows, person rows and title rows.
 */
public class ContactSelectIndexAdapterBase extends ContactListAdapter {

    public ContactSelectIndexAdapterBase(Context context) {
        super(context);
    }

    // view types: 1, 2 count rows; 3, 5 person rows; 4 title rows
    @Override
    public View getView(final int position, View view, final ViewGroup group,
            int type) {
        // Types 1, 2, 3 and 5 expect the view tag to hold the holder class cast for that type.
        switch (type) {
            case 1:
            case 2: {
                final Contact contact = getEntry(position);
                if (view == null) {
                    view = createView(position, contact, group);
                }
                CountViewHolder holder =
                        (CountViewHolder) view.getTag();
                ContactListFragment.bindCountItem(getContext(), holder, contact, isClickable());
                break;
            }
            case 3:
            case 5: {
                final Contact contact = getEntry(position);
                if (view == null) {
                    view = createView(position, contact, group);
                }
                PersonViewHolder holder = (PersonViewHolder) view.getTag();
                getContext();
                ContactListFragment.bindPersonItem(holder, contact);
                break;
            }
            case 4: {
                final Contact contact = getEntry(position);
                TitleViewHolder holder;
                if (view == null) {
                    view = getInflater().inflate(
                            R.layout.list_single_title_item, group, false);
                    holder = new TitleViewHolder();
                    view.setTag(holder);
                    holder.title = (TextView) view.findViewById(R.id.name);
                } else {
                    holder = (TitleViewHolder) view.getTag();
                }
                String name = contact.getName();
                // A null name shows as empty text.
                holder.title.setText(name != null ? name : "");
                break;
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 2, 7 and 11 map to 1, type 4 to the title row 4, type 6 to 2, and anything else to
        // 3. Type 5 is never returned here.
        Contact contact = getEntry(position);
        int viewType = 3;
        switch (contact.getType()) {
            case 2:
            case 7:
            case 11:
                viewType = 1;
                break;
            case 4:
                viewType = 4;
                break;
            case 6:
                viewType = 2;
                break;
            default:
                break;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }
}
