/*
 * Adds section-title rows to a list of app message items. Any item that is not an AppMsgItem
 * becomes a title row of type 1 showing its text. AppMsgItem rows keep the base adapter's type and
 * view, and title rows get no divider.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.soldalix.mforce.R;

import java.util.List;

public class SectionAdapter<T extends SectionHolder2> extends ListItemAdapter {
    public SectionAdapter(List list, Context context) {
        super(list, context);
    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            // section title row
            case 1: {
                View convertView2 = convertView;
                if (convertView2 == null) {
                    convertView2 = getInflater().inflate(R.layout.list_section_item, null, false);
                }

                SectionHolder2 holder = new SectionHolder2();
                // A holder is tagged only onto a view that has none. The view's existing tag is
                // then read back either way.
                if (convertView2.getTag() == null) {
                    holder.titleText = (TextView) convertView2.findViewById(R.id.section_title);
                    convertView2.setTag(holder);
                }

                holder = (SectionHolder2) convertView2.getTag();
                Object object = getItem(position);
                // Items that are not AppMsgItem must be Strings, because they are cast to String
                // for the title.
                holder.titleText.setText((String) object);
                return convertView2;
            }
            default:
                return super.getView(position, convertView, parent);
        }
    }

    @Override
    protected final boolean shouldShowDivider(int position) {
        return getItemViewType(position) != 1;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);

        if (obj instanceof AppMsgItem) {
            return super.getItemViewType(position);

        } else {
            return 1;
        }
    }
}
