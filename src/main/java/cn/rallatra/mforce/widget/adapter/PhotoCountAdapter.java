/*
 * Shows PhotoFolder items as form rows, each labelled with the folder name and its count through a
 * format string resource. newHolder creates a FormItemHolder2, createView inflates the row and
 * stores its views in that holder, and bindView fills the label. The casts in createView and
 * bindView only hold because newHolder returns that type.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.soldalix.mforce.R;

public final class PhotoCountAdapter extends ListBaseAdapter {
    private Context context;

    public PhotoCountAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void bindView(ViewHolder viewHolder, Object obj, int position) {
        FormItemHolder2 formItemHolder2 = (FormItemHolder2) viewHolder;
        PhotoFolder photoFolder = (PhotoFolder) obj;
        // Only keyView gets text here; valueView is never set by this adapter.
        formItemHolder2.keyView.setText(this.context.getString(R.string.widget_photo_count_fmt, photoFolder.getName(), photoFolder.getCount()));
    }

    @Override
    public final View createView(ViewHolder viewHolder, ViewGroup viewGroup, int position) {
        FormItemHolder2 formItemHolder2 = (FormItemHolder2) viewHolder;
        View inflate = getInflater().inflate(R.layout.widget_form_item, viewGroup, false);
        formItemHolder2.container = inflate.findViewById(R.id.widget_child_container);
        formItemHolder2.keyView = (TextView) inflate.findViewById(R.id.widget_form_item_key);
        formItemHolder2.valueView = (TextView) inflate.findViewById(R.id.widget_form_item_value);
        // Every photo count row hides its arrow.
        inflate.findViewById(R.id.widget_form_item_arrow).setVisibility(View.GONE);
        return inflate;
    }

    @Override
    public final ViewHolder newHolder() {
        return new FormItemHolder2();
    }
}
