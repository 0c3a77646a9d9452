/*
 * Popup menu adapter that writes each string item into the row title, showing a null item as empty
 * text.
 */
package cn.rallatra.mforce.widget.base.popupmenu;

import android.content.Context;
import android.widget.TextView;

public final class StringPopupMenuAdapter extends PopupMenuAdapter<String> {
    public StringPopupMenuAdapter(Context context) {
        super(context);
    }

    @Override
    protected final void bindViewHolder(PopupMenuViewHolder viewHolder, int position) {
        TextView title = viewHolder.title;
        String item = getItem(position);
        title.setText(item == null ? "" : item);
    }
}
