/*
 * List adapter for selectable rows that show a label and a value side by side. createView and
 * inflateItem both inflate the row and fill a SelectTextValueHolder. bindView and bindItem both go
 * to bindItemView, which writes the label and value texts and sets the row background. Both holder
 * factories return SelectTextValueHolder, so the casts in the bind and inflate paths depend on
 * that.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

final class SelectTextValueAdapter extends SelectListAdapter {

    SelectTextValueAdapter(Context context) {
        super(context, false);
    }

    @Override
    public final View createView(ViewHolder holder, ViewGroup parent, int position) {
        // Delegates so the generic adapter path and the select-list path share one inflation
        // routine.
        return inflateItem((SelectListViewHolder) holder, parent);
    }

    @Override
    public final View inflateItem(SelectListViewHolder h, ViewGroup parent) {
        LayoutInflater inflater = getInflater();
        View view = inflater.inflate(R.layout.select_list_text_value_item,
                parent, false);

        // The holder passed in comes from createHolder or newHolder, both of which build this
        // subtype, so the cast holds.
        final SelectTextValueHolder holder = (SelectTextValueHolder) h;
        holder.groupView = view.findViewById(R.id.group);
        holder.checkBox = (CheckBox) view.findViewById(R.id.check);
        holder.textView = (TextView) view.findViewById(R.id.text);
        holder.valueText = (TextView) view.findViewById(R.id.value);

        // Links the row container to its checkbox, so checking the row toggles the box. The group
        // view must be a CheckableView, or this cast fails.
        CheckableView checkableView = (CheckableView) holder.groupView;
        checkableView.setCheckable(holder.checkBox);
        
        return view;
    }

    @Override
    public final ViewHolder newHolder() {
        return new SelectTextValueHolder();
    }

    @Override
    public final void bindView(ViewHolder holder, Object item, int position) {
        // Both bind entry points end in bindItemView, so each item must be a SelectionItem.
        bindItemView((SelectListViewHolder) holder, (SelectionItem) item);
    }

    @Override
    public final void bindItem(SelectListViewHolder holder, Object item, int position) {
        bindItemView(holder, (SelectionItem) item);
    }

    @Override
    public final SelectListViewHolder createHolder() {
        return new SelectTextValueHolder();
    }
    
    @Override
    public final void setItems(List items) {
        super.setItems(items);
    }

    private void bindItemView(SelectListViewHolder h, SelectionItem item) {
        SelectTextValueHolder holder = (SelectTextValueHolder) h;
        String text = item.label;
        String value = item.value;
        // An empty label or value clears its view, so a reused row shows no earlier text.
        if (!StringUtil.isEmpty(text)) {
            holder.textView.setText(text);
        } else {
            holder.textView.setText("");
        }
        
        if (!StringUtil.isEmpty(value)) {
            holder.valueText.setText(value);
        } else {
            holder.valueText.setText("");
        }
        
        getCount();
        // Each row gets the single-item background no matter where it sits in the list.
        UiUtils.setSingleItemBackground(holder.groupView);
    }

}
