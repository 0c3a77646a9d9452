/*
 * A contact list adapter that sorts each item into one of six view types and binds the row with
 * ContactListFragment's static bind helpers. getItemViewType picks the type from the item's class,
 * its virtual-id check and its contact type, and getView depends on that choice. For count, entry
 * and person rows, createView builds a new view and its tag is cast to the holder for that type.
 * Section and title rows inflate their own layouts with a TitleViewHolder. BaseContactListFragment
 * uses it as the adapter for search results.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ListItemHelper;
import cn.soldalix.mforce.R;

public class ContactSelectIndexAdapterBase extends ContactListAdapter {

    public ContactSelectIndexAdapterBase(Context context) {
        super(context);
    }

    // view types: 0 section titles; 1, 2 count rows; 3 person rows; 4 title rows; 5 entry rows
    @Override
    public View getView(final int position, View view, final ViewGroup group,
            int type) {
        // ListView recycles views only within the same view type, so each branch can cast an
        // existing tag to the holder its own type uses.
        switch (type) {
            case 0: {
                // Non-Contact items are section titles, shown with String.valueOf.
                TitleViewHolder holder;
                if (view == null) {
                    view = getInflater().inflate(R.layout.list_section_item, group, false);
                    holder = new TitleViewHolder();
                    view.setTag(holder);
                    holder.title = (TextView) view.findViewById(R.id.section_title);
                } else {
                    holder = (TitleViewHolder) view.getTag();
                }
                holder.title.setText(String.valueOf(getItem(position)));
                break;
            }
            case 1:
            case 2: {
                final Contact contact = getEntry(position);
                if (view == null) {
                    // The cast below relies on createView having set a CountViewHolder tag for
                    // this row type.
                    view = createView(position, contact, group);
                }
                CountViewHolder holder =
                        (CountViewHolder) view.getTag();
                // The adapter's clickable flag is passed on to the count row binder.
                ContactListFragment.bindCountItem(getContext(), holder, contact, isClickable());
                break;
            }
            case 5: {
                // Virtual entries (select all, counts) carry an ImageViewHolder.
                final Contact contact = getEntry(position);
                if (view == null) {
                    // The cast below relies on createView having set an ImageViewHolder tag for
                    // entry rows.
                    view = createView(position, contact, group);
                }
                ContactListFragment.bindImageItem((ImageViewHolder) view.getTag(), contact);
                break;
            }
            case 3: {
                final Contact contact = getEntry(position);
                if (view == null) {
                    view = createView(position, contact, group);
                }
                // The tag must be the PersonViewHolder that createView set for person rows.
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
                // A contact with no name shows an empty title rather than the text "null".
                holder.title.setText(name != null ? name : "");
                break;
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Non-Contact items map to 0 and virtual ids to 5. Types 2, 7 and 11 map to 1, type 4 to
        // the title row 4, type 6 to 2, and anything else to 3.
        Object item = getItem(position);
        if (!(item instanceof Contact)) {
            return 0;
        }
        Contact contact = (Contact) item;
        // The virtual check comes first, so a virtual contact becomes an entry row whatever its
        // type value.
        if (ListItemHelper.isVirtualId(contact.getType())) {
            return 5;
        }
        // Example: a non-virtual contact of type 7 gives 1, type 6 gives 2, and type 9 falls
        // through to the default 3.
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
        // Must cover every value getItemViewType returns, 0 through 5; adding a type means raising
        // this count.
        return 6;
    }
}
