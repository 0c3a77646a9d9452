/*
 * Adapts a list of QueryParams to key/value form rows. newHolder supplies the holder that
 * createView fills with the row's views, and bindView writes each item's subject id as the key and
 * its label as the value.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.QueryParams;
import cn.soldalix.mforce.R;

final class HealthProductAdapter extends ListBaseAdapter {

    /**
     * Constructs an instance.
     *
     * @param context The calling context/activity.
     */
    public HealthProductAdapter(Context context) {
        super(context);
    }

    @Override
    public final ViewHolder newHolder() {
        return new FormItemViewHolder();
    }

    @Override
    public final View createView(ViewHolder holder,
            ViewGroup container, int viewType) {

        // The cast depends on newHolder having produced this holder type.
        FormItemViewHolder h = (FormItemViewHolder) holder;

        // Inflated with attachToRoot false, so the list view adds the row itself.
        View itemView = getInflater().inflate(R.layout.widget_form_item,
                container, false);

        h.containerView = itemView.findViewById(R.id.widget_child_container);
        h.keyText = (TextView) itemView.findViewById(R.id.widget_form_item_key);
        h.valueText = (TextView) itemView.findViewById(R.id.widget_form_item_value);

        return itemView;
    }

    @Override
    public final void bindView(ViewHolder holder, Object data,
            int position) {
        
        FormItemViewHolder h = (FormItemViewHolder) holder;

        // Items must be QueryParams; any other item type fails this cast.
        QueryParams info = (QueryParams) data;

        h.keyText.setText(info.getSubjectId());
        h.valueText.setText(info.getLabel());
    }
}
