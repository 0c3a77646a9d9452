/*
 * Sectioned list adapter for AppMenuInfo entries that shows each entry as default, selected or
 * neither, using two id lists passed at construction. createViewHolder supplies a ListItemHolder2,
 * initViewHolder fills in its status, arrow and subtitle views, and bindItemView and
 * getItemBackgroundResId set text, visibility and background from the id lists. Every item must be
 * an AppMenuInfo, because both methods cast to it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.extend.school.data.AppMenuInfo;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class AppSelectListAdapter extends SectionedListAdapter {
    
    /**
     * Either list may be null, which counts as empty. The lists are held by reference, so the
     * caller's changes show up the next time a row is bound.
     */
    private ArrayList<String> defaultAppIds;
    private ArrayList<String> selectedAppIds;

    public AppSelectListAdapter(Context context, ArrayList<String> defaultAppIds, ArrayList<String> selectedAppIds) {
        super(context);
        this.defaultAppIds = defaultAppIds;
        this.selectedAppIds = selectedAppIds;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.app_list_item_for_select;
    }

    @Override
    protected int getItemBackgroundResId(int position,
            boolean isSectionItem) {
        AppMenuInfo appInfo = (AppMenuInfo)getItem(position); 
        String appId = appInfo.getId();
        // Entries in either list get the selected background, with or without a divider depending
        // on isSectionItem; all others use the parent's background.
        if ((defaultAppIds != null && defaultAppIds.contains(appId)) 
                || (selectedAppIds != null && selectedAppIds.contains(appId)))  {
            return isSectionItem ? R.drawable.bg_account_init_buy_app_list_item_selected_divider
                    : R.drawable.bg_account_init_buy_app_list_item_selected_divider_none;
        } else {
            return super.getItemBackgroundResId(position, isSectionItem);
        }
    }

    @Override
    protected void bindItemView(int position, Object item,
            ItemViewHolder holder, View convertView) {
        super.bindItemView(position, item, holder, convertView);
        AppMenuInfo appInfo = (AppMenuInfo)item;
        String appId = appInfo.getId();
        ListItemHolder2 holder2 = (ListItemHolder2)holder;
        TextView status = holder2.statusView;
        ImageView arrow = holder2.arrowView;
        // The default list is checked first, so an id in both lists shows the default label.
        // Marked entries hide the arrow, and unmarked ones show it with no status.
        if (defaultAppIds != null && defaultAppIds.contains(appId)) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.account_init_buy_app_default);
            arrow.setVisibility(View.GONE);
        } else if (selectedAppIds != null && selectedAppIds.contains(appId)) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.account_init_buy_app_selected);
            arrow.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
        }
        String type = appInfo.getType();
        // The subtitle is shown only for the "suggest" and "recommend" types; its text is fixed
        // once in initViewHolder.
        if ("suggest".equals(type) 
                || "recommend".equals(type)) {
            holder2.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder2.subtitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewHolder(View convertView, ItemViewHolder holder) {
        super.initViewHolder(convertView, holder);
        ListItemHolder2 holder2 = (ListItemHolder2)holder;
        holder2.statusView = (TextView)convertView.findViewById(R.id.status);
        holder2.arrowView = (ImageView)convertView.findViewById(R.id.arrow);
        holder2.subtitle = (TextView)convertView.findViewById(R.id.recommend);
        // The subtitle text never changes, so it is set once per holder, and binding only toggles
        // its visibility.
        holder2.subtitle.setText(R.string.account_init_buy_app_recommend);
    }

    @Override
    protected ItemViewHolder createViewHolder() {
        // This must be a ListItemHolder2, because initViewHolder and bindItemView both cast the
        // holder to it.
        return new ListItemHolder2();
    }
}
