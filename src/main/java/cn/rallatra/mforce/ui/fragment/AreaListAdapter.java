/*
 * Supplies the rows of the area picker list from the ListItem list set on it, in three view types:
 * types 0 and 1 are fixed tip headers, and type 2 is a selectable row showing an AreaInfo name. It
 * also keeps references to the frequent and province AreaInfo lists it was given, so clearData can
 * empty them along with the item list when the view goes away.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.AreaInfo;
import cn.rallatra.mforce.ui.adapter.ItemSource;
import cn.rallatra.mforce.ui.adapter.ListItem;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class AreaListAdapter extends ItemSource {
    private ArrayList<AreaInfo> frequentAreas;
    private LayoutInflater inflater;
    private ArrayList<AreaInfo> provinceAreas;

    public AreaListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        useThreeViewTypes();
    }

    @Override
    public final View createView(int position, View convertView, ViewGroup parent, int type) {
        // Header text is set only when a view is inflated, and a reused convertView keeps the
        // title it got then. This relies on the convertView passed in having been made for the
        // same type.
        if (type == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_tip_line_item, parent, false);
                ((TextView) convertView.findViewById(R.id.title)).setText(R.string.select_area_by_frequency);
            }
        } else if (type == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(cn.soldalix.mforce.R.layout.list_tip_line_item, parent, false);
                ((TextView) convertView.findViewById(R.id.title)).setText(R.string.select_area_by_province);
            }
        } else if (type == 2) {
            AreaViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(cn.soldalix.mforce.R.layout.select_list_text_item, parent, false);
                holder = new AreaViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (AreaViewHolder) convertView.getTag();
            }
            // The row's data is cast to AreaInfo, so every item shown as type 2 must carry one; a
            // null name shows as an empty row.
            AreaInfo area = (AreaInfo) getItems().get(position).getData();
            String name = area.getName();
            holder.textView.setText(name != null ? name : "");
        }
        return convertView;
    }

    public final void setFrequentAreas(ArrayList<AreaInfo> areaInfos) {
        frequentAreas = areaInfos;
    }

    @Override
    public final boolean isHeaderType(int type) {
        // Every type other than 2 counts as a header, so both tip lines, types 0 and 1, are
        // headers.
        return type != 2;
    }

    public final void setProvinceAreas(ArrayList<AreaInfo> areaInfos) {
        provinceAreas = areaInfos;
    }
    

    /**
     * This also empties the caller's lists, since the setters store the lists themselves and not
     * copies.
     */
    public final void clearData() {
        if (frequentAreas != null) {
            frequentAreas.clear();
            frequentAreas = null;
        }
        if (provinceAreas != null) {
            provinceAreas.clear();
            provinceAreas = null;
        }
        ArrayList<ListItem> items = getItems();
        if (items != null) {
            items.clear();
        }
    }
}
