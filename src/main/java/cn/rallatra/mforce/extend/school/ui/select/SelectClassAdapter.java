/*
 * Search-result adapter for the class picker: it picks a layout and a holder per contact type,
 * wires child views once in createView, then rebinds check states, counts and button tags from the
 * owning fragment in getView. createHolder, createView and getView each cast the view's tag to the
 * holder class they expect, so the three type mappings must stay in step. For example, a type 11
 * row gets a SingleTextHolder from createHolder, its check box and select-in button from
 * createView, and its checked state and count text from getView. All selection state is read from
 * the fragment, so the fragment must notify the adapter after changing it.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ListItemHelper;
import cn.rallatra.mforce.ui.fragment.ContactListItemAdapter;
import cn.soldalix.mforce.R;

/**
 * 分班列表适配器
 */
public final class SelectClassAdapter extends ContactListItemAdapter {

    /** 适配器的拥有者 */
    final SelectClassFragment2 owner;

    /**
     * Set as the listener on each class row's select-in button; the fragment passes itself, so
     * taps reach its R.id.select_in case.
     */
    private View.OnClickListener clickListener;

    /**
     * 构造方法
     * 
     * @param owner 所有者
     * @param context 应用上下文
     */
    public SelectClassAdapter(SelectClassFragment2 owner, Context context, View.OnClickListener listener) {
        super(context);
        this.owner = owner;
        this.clickListener = listener;
    }

    /**
     * Virtual rows get the select-all layout for -10006 and the entry layout otherwise; types 2, 7
     * and 11 get the layout with a count and select-in button; every other type keeps the base
     * layout.
     */
    @Override
    protected final int getItemLayout(Contact c) {
        final int type = c.getType();

        if (ListItemHelper.isVirtualId(type)) {
            if (-10006 == type) {
                return R.layout.contact_list_select_all;
            }
            return R.layout.class_contact_list_entry_item;
        }
        if (2 == type || 11 == type || 7 == type) {
            return R.layout.contact_list_single_text_item_with_count_to_select_in;
        }
        return super.getItemLayout(c);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
        // The base class supplies the view and its holder; this override only refreshes the parts
        // that depend on the fragment's selection state.
        final View v = super.getView(position, convertView, parent, viewType);
        // Rows with viewType 0 are returned as the base class bound them, so search rows of that
        // type never get their check boxes refreshed here.
        if (viewType != 0) {
            Contact c = getEntry(position);
            final int type = c.getType();
            if (ListItemHelper.isVirtualId(type)) {
                if (-10006 == type) {
                    SelectAllHolder holder = (SelectAllHolder) v.getTag();
                    // While everything is selected the row reads as unselect-all, because a tap in
                    // the fragment's onItemClick flips selectAll.
                    if (owner.selectAll) {
                        holder.name.setText(owner.getString(R.string.unselect_all));
                    } else {
                        holder.name.setText(owner.getString(R.string.select_all));
                    }
                    holder.selectAllCheckBox.setChecked(owner.selectAll);
                }

                if (-10005 == type) {
                    CountHolder holder = (CountHolder) v.getTag();
                    if (null != holder.countView) {
                        // The count shows only after the person picker has returned ids; for
                        // example, 3 newly selected ids fill contact_select_item_count_fmt with 3.
                        if (owner.newlySelectedIds != null && !owner.newlySelectedIds.isEmpty()) {
                            holder.countView.setVisibility(View.VISIBLE);
                            holder.countView.setText(owner.getString(R.string.contact_select_item_count_fmt, owner.newlySelectedIds.size()));
                        } else {
                            holder.countView.setVisibility(View.GONE);
                        }
                    }
                    holder.icon.setVisibility(View.GONE);
                }
            }

            // Runs for virtual rows too; -10006 and -10005 match none of these cases, so those
            // rows pass through untouched.
            switch (c.getType()) {
                case 0:
                case 1:
                case 12:
                case 13:
                    SelectClassItemHolder holder = (SelectClassItemHolder) v.getTag();
                    // Person rows are checked by direct membership of their id in the fragment's
                    // selectedIds.
                    holder.checkBox.setChecked(owner.isSelected(c));
                    break;
                case 2:
                case 7:
                case 11:
                    SingleTextHolder singleTextHolder = (SingleTextHolder) v.getTag();
                    // A class row is checked once its class has any entry in selectedByClass, even
                    // when only some members are picked.
                    singleTextHolder.checkBox.setChecked(owner.isClassSelected(c));
                    if (null != singleTextHolder.count) {
                        singleTextHolder.count.setVisibility(View.VISIBLE);
                        // Shows picked against total members for this class, for example 2 of 30.
                        singleTextHolder.count.setText(owner.getCountText(c.getContactId()));
                    }
                    if (null != singleTextHolder.selectInButton) {
                        // The row's contact travels on the button tag so onClick knows which class
                        // was tapped; setting it on every bind keeps recycled views pointing at
                        // their current row.
                        singleTextHolder.selectInButton.setTag(c);
                        singleTextHolder.selectInButton.setOnClickListener(clickListener);
                    }
                    break;
            }
        }
        return v;
    }

    @Override
    protected final View createView(int index, Contact c, ViewGroup parent) {
        View view = super.createView(index, c, parent);
        getContext();
        final int type = c.getType();
        if (ListItemHelper.isVirtualId(type)) {
            if (-10006 == type) {
                SelectAllHolder holder = (SelectAllHolder) view.getTag();
                // The check box is looked up once and kept in the holder, so getView can set it
                // without searching the view tree.
                holder.selectAllCheckBox = (CheckBox) view.findViewById(R.id.check);
                holder.selectAllCheckBox.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
            } else {
                CountHolder holder = (CountHolder) view.getTag();
                // Every virtual type other than -10006 is wired as a count row; findViewById gives
                // null when the layout has no R.id.count, which getView checks before use.
                holder.countView = (TextView) view.findViewById(R.id.count);
            }
        } else {
            switch (c.getType()) {
                case 0:
                case 1:
                case 12:
                case 13:
                    SelectClassItemHolder holder = (SelectClassItemHolder) view.getTag();
                    holder.checkBox = (CheckBox) view.findViewById(R.id.check);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 6:
                case 7:
                case 11:
                    SingleTextHolder singleTextHolder = (SingleTextHolder) view.getTag();
                    singleTextHolder.checkBox = (CheckBox) view.findViewById(R.id.check);
                    singleTextHolder.checkBox.setVisibility(View.VISIBLE);
                    // The select-in button is hidden at creation; getView only gives it a tag and
                    // listener.
                    singleTextHolder.selectInButton = view.findViewById(R.id.select_in);
                    singleTextHolder.selectInButton.setVisibility(View.GONE);
                    break;
            }
        }
        return view;
    }

    @Override
    protected final Object createHolder(Contact c) {
        // Mapping: -10006 gets SelectAllHolder, other virtual ids get CountHolder, types 2, 6, 7
        // and 11 get SingleTextHolder, and every other type gets SelectClassItemHolder; createView
        // and getView cast to the same classes.
        Object holder = null;
        final int type = c.getType();
        if (ListItemHelper.isVirtualId(type)) {
            if (-10006 == type) {
                holder = new SelectAllHolder();
            } else {
                holder = new CountHolder();
            }
        } else {
            switch (c.getType()) {
                case 2:
                case 6:
                case 7:
                case 11:
                    holder = new SingleTextHolder();
                    break;
                default:
                    holder = new SelectClassItemHolder();
                    break;
            }
        }
        return holder;
    }

}
