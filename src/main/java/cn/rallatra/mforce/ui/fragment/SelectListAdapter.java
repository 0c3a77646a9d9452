/*
 * A list adapter that shows each item as a text row with a checkbox, taking the text from an
 * optional LabelProvider. createView inflates select_list_item into a SelectListViewHolder, and
 * bindView sets the label and the row divider. The holder returned by newHolder must be a
 * SelectListViewHolder, because both view callbacks cast to it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class SelectListAdapter<T> extends ListBaseAdapter {
    private LabelProvider textProvider;
    
    /**
     * extraItem makes the divider count include one more row, and hideCheckBox hides the checkbox.
     * Each constructor sets only one of them, and the other stays false.
     */
    private boolean extraItem;
    private boolean hideCheckBox;
    
    public SelectListAdapter(Context context, boolean extraItem) {
        super(context);
        this.extraItem = extraItem;
    }
    
    /**
     * The byte parameter is never read. It only makes this signature differ from the other
     * constructor, which also takes a Context and a boolean.
     */
    public SelectListAdapter(Context context, boolean hideCheckBox, byte ignored) {
        super(context);
        this.hideCheckBox = hideCheckBox;
    }

    @Override
    public View createView(ViewHolder holder, ViewGroup parent, int viewType) {
        return inflateItem((SelectListViewHolder) holder, parent);
    }
    
    /**
     * Stores the row's views in the holder. The group view must be a CheckableView, and
     * setCheckable links it to the row's checkbox.
     */
    public View inflateItem(SelectListViewHolder holder, ViewGroup parent) {
        View vi = getInflater().inflate(R.layout.select_list_item, parent, false);
        holder.groupView = vi.findViewById(R.id.group);
        holder.checkBox = (CheckBox) vi.findViewById(R.id.check);
        holder.textView = (TextView) vi.findViewById(R.id.text);
        ((CheckableView) holder.groupView).setCheckable(holder.checkBox);
        if (hideCheckBox) {
            holder.checkBox.setVisibility(View.GONE);
        }
        return vi;
    }
    
    @Override
    public ViewHolder newHolder() {
        return createHolder();
    }
    
    /**
     * Without a provider the String.valueOf text is used, so a null item shows the word null.
     */
    protected CharSequence formatLabel(T item) {
        if (textProvider != null)
            return textProvider.getItemText(item);
        return String.valueOf(item);
    }
    
    @Override
    public void bindView(ViewHolder holder, Object data, int position) {
        bindItem((SelectListViewHolder) holder, (T) data, position);
    }

    public void bindItem(SelectListViewHolder holder, T item, int position) {
        CharSequence text = formatLabel(item);
        // A null label from the provider is shown as an empty string.
        holder.textView.setText(text == null ? "" : text);
        int count = getCount();
        // The divider call gets the item count, plus one when extraItem is set, so 4 items pass 5.
        UiUtils.setItemDivider(holder.groupView, position, extraItem ? count + 1: count);
    }
    
    /**
     * The provider is read on every bind, so rows bound after this call use the new provider.
     */
    public final void setTextProvider(LabelProvider selectedIdProvider) {
        this.textProvider = selectedIdProvider;
    }

    public SelectListViewHolder createHolder() {
        return new SelectListViewHolder();
    }
}
