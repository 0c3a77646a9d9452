/*
 * Base list adapter for contact rows that picks a layout and a view holder for each row from the
 * Contact's type. createView inflates the layout from getItemLayout, stores the holder from
 * createHolder as the view's tag and fills the holder's fields; subclasses bind data in their own
 * getView. All three methods follow the same split: ids that ListItemHelper.isVirtualId accepts,
 * types 2, 6, 7 and 11, and everything else. An override of one must keep the others in step.
 * Items, clickability and padding are set from outside before the list is shown.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ListItemHelper;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.soldalix.mforce.R;

import java.util.List;

public abstract class ContactListAdapter extends BaseListAdapter2 {
    private List items;
    private boolean clickable = true;
    private LayoutInflater inflater;
    private Context context;
    private boolean largePadding;

    public ContactListAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Type 6 and types 2/7/11 get separate single-text layouts, the second with a count; other
     * non-virtual types use the person layout, whose large-padding variant is chosen through
     * setLargePadding.
     */
    protected int getItemLayout(Contact item) {
        int itemViewLayout;
        final int type = item.getType();
        if (ListItemHelper.isVirtualId(type)) {
            itemViewLayout = R.layout.contact_list_entry_item;
        } else {
            switch (type) {
                case 6:
                    itemViewLayout = R.layout.contact_list_single_text_item;
                    break;
                case 2:
                case 7:
                case 11:
                    itemViewLayout = R.layout.contact_list_single_text_item_with_count;
                    break;
                default:
                    itemViewLayout = largePadding ? R.layout.contact_list_person_item_large_padding_right : R.layout.contact_list_person_item;
                    break;
            }
        }

        return itemViewLayout;
    }

    protected final Context getContext() {
        return context;
    }

    protected View createView(int position, Contact entry, ViewGroup parent) {
        final int type = entry.getType();
        View view;
        if (ListItemHelper.isVirtualId(type)) {
            // The cast requires createHolder to return an ImageViewHolder for virtual ids; the
            // entry layout must supply name and icon views.
            ImageViewHolder holder = (ImageViewHolder) createHolder(entry);
            view = inflater.inflate(getItemLayout(entry), parent, false);
            view.setTag(holder);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
        } else {
            switch (type) {
                case 2:
                case 6:
                case 7:
                case 11:
                    // Type 6 shares CountViewHolder with 2/7/11 even though getItemLayout gives it
                    // the layout without a count; if that layout has no count view, count stays
                    // null, which bindCountItem tolerates. The inflated root is cast to
                    // CheckableView, so every count layout's root must implement it.
                    CountViewHolder holder = (CountViewHolder) createHolder(entry);
                    view = inflater.inflate(getItemLayout(entry), parent, false);
                    view.setTag(holder);
                    holder.name = (TextView) view.findViewById(R.id.name);
                    holder.icon = (ContactIcon) view.findViewById(R.id.icon);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.check);
                    holder.count = (TextView) view.findViewById(R.id.count);
                    ((CheckableView) view).setCheckable(holder.checkBox);
                    holder.itemView = view;
                    break;
                default:
                    // Every other type gets a PersonViewHolder; here too the layout root must
                    // implement CheckableView.
                    PersonViewHolder personViewHolder = (PersonViewHolder) createHolder(entry);
                    view = inflater.inflate(getItemLayout(entry), parent, false);
                    view.setTag(personViewHolder);
                    personViewHolder.name = (TextView) view.findViewById(R.id.name);
                    personViewHolder.icon = (ContactIcon) view.findViewById(R.id.icon);
                    personViewHolder.mobile = (TextView) view.findViewById(R.id.mobile_num);
                    personViewHolder.position = (TextView) view.findViewById(R.id.position_name);
                    personViewHolder.org = (TextView) view.findViewById(R.id.org_name);
                    personViewHolder.checkBox = (CheckBox) view.findViewById(R.id.check);
                    ((CheckableView) view).setCheckable(personViewHolder.checkBox);
                    personViewHolder.itemView = view;
                    break;
            }
        }
        return view;
    }

    public final void setItems(List items) {
        this.items = items;
    }

    public final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    protected final Contact getEntry(int position) {
        return (Contact) getItem(position);
    }

    /**
     * Must mirror createView's casts: virtual ids give ImageViewHolder, types 2, 6, 7 and 11 give
     * CountViewHolder, anything else PersonViewHolder.
     */
    protected Object createHolder(Contact entry) {
        final int type = entry.getType();
        Object holder;
        if (ListItemHelper.isVirtualId(type)) {
            holder = new ImageViewHolder();
        } else {
            switch (type) {
                case 2:
                case 6:
                case 7:
                case 11:
                holder = new CountViewHolder();
                break;
                default:
                holder = new PersonViewHolder();
                break;
            }
        }

        return holder;
    }

    @Override
    public int getCount() {
        // A null item list reads as empty, so a fresh adapter shows no rows until setItems is
        // called.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only valid for positions below getCount; with a null list this throws a
        // NullPointerException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    protected final List getItems() {
        return items;
    }

    public final void setLargePadding(boolean largePadding) {
        this.largePadding = largePadding;
    }

    public final boolean isClickable() {
        return clickable;
    }

    protected final LayoutInflater getInflater() {
        return inflater;
    }
}
