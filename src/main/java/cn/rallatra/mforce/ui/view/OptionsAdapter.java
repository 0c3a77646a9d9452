/*
 * ListView adapter that shows each item's String.valueOf text in an option row;
 * DialogHelper.update gives it a new OptionItem list whenever items change.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rallatra.mforce.utils.AppLogger;

import java.util.List;

final class OptionsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<?> items;
    /**
     * Size captured by setItems; getCount reports this, not the list's live size.
     */
    private int count;

    OptionsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public final void clear() {
        if (items != null) {
            try {
                // List.clear is optional, so a list without it throws; the error is logged and the
                // list left unchanged.
                items.clear();
            } catch (Exception e) {
                AppLogger.logErrorMessage("IPhoneStyle", "clearListData error is :" + e.getMessage());
            }
        }
    }

    public final void setItems(List<?> items) {
        // The old list is cleared first, unless the same list is passed again; then it is kept and
        // the count is refreshed.
        if (this.items != items) {
            this.clear();
        }

        this.items = items;
        // A null list gives a count of 0.
        this.count = items != null ? items.size() : 0;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        OptionViewHolder holder;
        // New rows get the normal option layout with a holder in their tag; recycled rows reuse
        // that holder.
        if (view == null) {
            view = DialogHelper.createOptionView(context, parent, true);

            holder = new OptionViewHolder();
            view.setTag(holder);
            holder.title = (TextView) view.findViewById(android.R.id.title);
        } else {
            holder = (OptionViewHolder) view.getTag();
        }
        // For an OptionItem this is its text, and a null text shows as "null".
        holder.title.setText(String.valueOf(getItem(position)));

        return view;
    }

}
