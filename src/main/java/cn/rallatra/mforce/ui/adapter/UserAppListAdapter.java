/*
 * Expandable app menu: each group is a ShowCfgHolder whose rule config gives the section header
 * and whose rule items are the app rows. Child rows show the app name, an unread badge from the
 * count map and a new-mark icon, and when highlighting is on, the row whose app id matches
 * highlightId gets the pressed background on its first child. Selection is tracked by keeping the
 * last highlighted row view and resetting its background when another is chosen. Groups have to be
 * set before the list asks for anything beyond the count, since the other accessors use the list
 * directly.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.logic.db.AppMenuType;
import cn.rallatra.mforce.logic.loader.ShowCfgHolder;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.soldalix.mforce.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserAppListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ShowCfgHolder> groups;
    private View selectedView;
    private boolean highlightCurrent;
    private String highlightId;
    private Map<String, Integer> unreadCounts;
    private HashMap<String, Integer> newMarks;

    public UserAppListAdapter(Context context, boolean highlightCurrent) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.highlightCurrent = highlightCurrent;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private AppMenuType groupAt(int groupPosition) {
        return groups.get(groupPosition).getRuleConfig();
    }

    public AppMenuInfo childAt(int groupPosition, int childPosition) {
        List<AppMenuInfo> children = groups.get(groupPosition).getRuleItems();
        return children.get(childPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return childAt(groupPosition, childPosition);
    }

    /**
     * Resets the previous row to the normal background before marking the new one; passing null
     * only resets the old row while selectedView still refers to it. The row root must be a
     * ViewGroup, as the background goes on its first child.
     */
    public void setSelectedView(View toSelect) {
        if (selectedView != null) {
            setNormalBackground(selectedView);
        }

        if (toSelect != null) {
            ((ViewGroup) toSelect).getChildAt(0).setBackgroundResource(R.drawable.bg_user_app_list_item_pressed);
            selectedView = toSelect;
        }
    }

    public void setHighlightId(String highlightId) {
        this.highlightId = highlightId;
    }

    private static void setNormalBackground(View view) {
        ((ViewGroup) view).getChildAt(0).setBackgroundResource(R.drawable.bg_user_app_list_item);
    }

    public void setGroups(List<ShowCfgHolder> groupList) {
        groups = groupList;
    }

    public void setUnreadCounts(Map<String, Integer> unreadCounts) {
        this.unreadCounts = unreadCounts;
    }
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        View view = convertView;
        ChildHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.user_app_list_info_item, parent, false);
            holder = new ChildHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.badgeView = (NotifyNumberView) view.findViewById(R.id.number);
            holder.iconView = view.findViewById(R.id.notify_new);
            holder.dividerView = view.findViewById(R.id.divider);

            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }

        AppMenuInfo child = childAt(groupPosition, childPosition);
        String childName = child.getName();
        holder.titleView.setText(childName != null ? childName : "");

        String appId = child.getAppId();
        // A null map or an app id missing from it shows a count of 0.
        int count = 0;
        if (unreadCounts != null && unreadCounts.containsKey(appId)) {
            count = unreadCounts.get(appId);
        }
        holder.badgeView.setCount(count);
        
        // Reset first because rows are recycled; the icon returns only for app ids present in
        // newMarks.
        holder.iconView.setVisibility(View.GONE);
        
        if(newMarks != null && newMarks.containsKey(appId)) {
        	holder.iconView.setVisibility(View.VISIBLE);
        }
        
        if (isLastChild) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // With highlighting on, every bind sets the background, so a recycled row that was
        // selected loses the pressed look unless its new app id matches.
        if (highlightCurrent) {
            if (StringUtil.equalsNonNull(appId, highlightId)) {
                setSelectedView(view);
            } else {
                setNormalBackground(view);
            }
        }

        return view;
    }

    public int getChildrenCount(int groupPosition) {
        List<AppMenuInfo> items = groups.get(groupPosition).getRuleItems();
        return items != null ? items.size() : 0;
    }

    public Object getGroup(int groupPosition) {
        return groupAt(groupPosition);
    }

    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupHolder holder;
        if (view == null) {
            View v = inflater.inflate(R.layout.user_app_list_section_item, parent, false);
            // The inflated section row is wrapped in a new LinearLayout that takes its layout
            // params, so hiding the inner row still leaves the list a group view to hold.
            view = new LinearLayout(context);
            view.setLayoutParams(v.getLayoutParams());
            ((LinearLayout) view).addView(v);

            holder = new GroupHolder();
            holder.titleView = (TextView) v.findViewById(R.id.section_title);
            holder.contentView = v;

            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }

        AppMenuType group = groupAt(groupPosition);
        String groupName = group.getName();
        holder.titleView.setText(groupName != null ? groupName : "");
        
        // status "h" hides the section header
        if("h".equals(group.getStatus())){
        	holder.contentView.setVisibility(View.GONE);
        }else if(holder.contentView.getVisibility() != View.VISIBLE){
        	holder.contentView.setVisibility(View.VISIBLE);
        }
        
        return view;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
