package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.ui.adapter.ExpandableAdapterBase;
import cn.rallatra.mforce.ui.view.MessageViewHolder;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.widget.adapter.ItemViewBinder;
import cn.rallatra.mforce.widget.adapter.ReplyItemBase;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;

final class AppMessageExpandableAdapter extends ExpandableAdapterBase
{
    private Context context;
    /**
     * Supplies row text and icons to ItemViewBinder and decides which named list an item type
     * belongs to.
     */
    private AppMessageCursorAdapter adapter;
    /**
     * Fallback titles keyed by the item type in column 2, set through setSummaries. May be null.
     */
    private HashMap<String, String> summaries;
    private LayoutInflater inflater;    
    /**
     * Each group holds one cursor whose rows are that group's children.
     */
    private ArrayList<ToDoGroup> groups;
    
    public AppMessageExpandableAdapter(Context context,
    		AppMessageCursorAdapter adapter) 
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.adapter = adapter;
    }
    
	/**
	 * Ids are plain positions, which change when the groups change, so they are not stable.
	 */
	@Override
	public final boolean hasStableIds() 
	{
		return false;
	}

	/**
	 * Returns the group's cursor moved to the child row, or null when there are no groups or the
	 * group is null. All children of a group share one cursor, so the returned object reflects
	 * only the most recent getChild call for that group.
	 */
	@Override
	public final Object getChild(int groupPosition, int childPosition) 
	{
	    Cursor cursor = null;
	    // 提出 ToDoGroup
        if (groups != null && !groups.isEmpty())
        {
            ToDoGroup group = groups.get(groupPosition);
            if (group != null)
            {
                // 再从 group 中提出 Cursor
                cursor = group.getCursor();
                // 如果有 Cursor
                if (cursor != null)
                {
                    // 移动到对应的位置
                    cursor.moveToPosition(childPosition);
                }
            }
        }
        return cursor;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	
	/**
	 * 获取一个分组下面的子项数量
	 */
	@Override
	public final int getChildrenCount(int groupPosition) 
	{
	    // Zero when no groups are set or the group entry is null. Otherwise it is the row count of
	    // the group's cursor.
	    int size = 0;
	    // 提出ToDoGroup 列表
	    if (groups != null && !groups.isEmpty())
	    {
	        // 提出ToDoGroup
	        ToDoGroup group =groups.get(groupPosition);
	        if (group == null)
	        {
	            size = 0;
	        }
	        else
	        {
	            size = group.getCursorCount();
	        }
	    }
	    
		return size;
	}

	@Override
	public final Object getGroup(int groupPosition) 
	{
	    Object obj = null;
        if (groups != null && !groups.isEmpty())
        {
            obj = groups.get(groupPosition);
        }
		return obj;
	}

	@Override
	public final int getGroupCount() 
	{
		return groups == null ? 0 : groups.size();
	}

	@Override
	public final long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}

	@Override
	public final View getChildItemView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
        if (convertView == null)
        {
            // Inflated without a parent. The holder is built once here and reused through the view
            // tag on later calls.
            convertView = inflater.inflate(R.layout.app_msg_list_item_starred, null, false);
            StarredItemHolder holder = new StarredItemHolder();
            
            StarredItemHolder.bindActivityViews(convertView, holder);
            // 文本
            holder.activityText = (TextView) convertView.findViewById(R.id.activity);
            // 容器
            holder.widgetContainer = convertView.findViewById(R.id.widget_container);
            // 收藏图标
            holder.starIcon =(ImageView) convertView.findViewById(R.id.starred);
            // 设置 holder
            convertView.setTag(holder);
        }
        // 先从 convertView 中获取 holder
        StarredItemHolder item = (StarredItemHolder) convertView.getTag();

        Cursor cursor = (Cursor) getChild(groupPosition, childPosition);
        // A missing or closed cursor leaves the reused view showing whatever it showed before.
        if (cursor == null || cursor.isClosed())
        {
        }
        else
        {
            AppMessageCursorAdapter adapter = this.adapter;
            final String appId = cursor.getString(2);
            // Both binder calls fill the common parts of the row before the type-specific changes
            // below.
            ItemViewBinder.bind(context, item, adapter, cursor);
            ItemViewBinder.bindItemView(context, (MessageViewHolder) item, (ReplyItemBase) adapter, (Object) cursor);
            
            // Reply text is fetched once here to decide visibility, and fetched again when it is
            // set.
            String activity = adapter.getReplyText(cursor);
            adapter = this.adapter;
            // Type "515151" rows load their icon from the server id in column 19. The icon is
            // cleared when that column is empty.
            if ("515151".equals(appId))
            { 
                String serverId = cursor.getString(19);
                if (!StringUtil.isEmpty(serverId))
                {
                    ImageDisplay.displayAppIcon(item.icon, serverId);
                }
                else
                {
                    item.icon.setImageDrawable(null);
                }
            }
            
            // File-list rows drop the image and show a file-type background chosen by getFileIcon.
            if (this.adapter.isListed(appId, "itemFileList"))
            {
                item.icon.setImageDrawable(null);
                item.icon.setBackgroundResource(this.adapter.getFileIcon(cursor));
            }
            
            // 如果 activitytext 不为空
            if (!StringUtil.isEmpty(activity))
            {
                adapter = this.adapter;
                // For type "515151" the reply line stays hidden even when text exists.
                if (!"515151".equals(appId))
                {
                    // 显示回复文本
                    item.activityText.setVisibility(View.VISIBLE);
                    item.activityText.setText(this.adapter.getReplyText(cursor));
                }
                else
                    item.activityText.setVisibility(View.GONE);// 不显示
            }
            // 显示为空
            else
            {
                // 隐藏活动对应的空间
                item.activityText.setVisibility(View.GONE);
            }
            
            // 如果是已经收藏
            if("1".equals(cursor.getString(15)))
            {
                // 就设置成收藏的图标
                item.starIcon.setImageResource(R.drawable.ic_starred_on);
                // 并且显示出来
                item.starIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                // 否侧隐藏即可
                item.starIcon.setVisibility(View.GONE);
            }
            
            // A title already set by the binder is kept. Only an empty title falls back to the
            // summary for the item type, or to "".
            if (item.title.length() > 0)
            {
                
            }
            else
            {
                String text = null;
                if (summaries != null)
                {
                    text = summaries.get(appId);
                }
                item.title.setText(text != null ? text : "");
            }
        }
            return convertView;
	}

    /**
     * The group header shows the group's title and row count through assort_title. For example, a
     * "Tasks" group with 3 rows passes "Tasks" and 3, and a null title is passed as "".
     */
    @Override
	public final View getGroupItemView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) 
	{
        SectionTitleHolder item;
        
        if (convertView == null)
        {
            item = new SectionTitleHolder();
            convertView = inflater.inflate(R.layout.list_section_item_shrink, null, false);
            item.title = ((TextView) convertView.findViewById(R.id.section_title));
            convertView.setTag(item);
        }
        
        // 先尝试从 View 中获取
        item =(SectionTitleHolder) convertView.getTag();
        ToDoGroup group = (ToDoGroup) getGroup(groupPosition);
        String title = group.getTitle();
        // 设置标题
        item.title.setText(context.getString(R.string.assort_title, title != null ? title : "",
        		group.getCursorCount()));
        
        return convertView;
	}
	
    /**
     * Closes every group cursor and drops the list, so getGroupCount then returns 0. An empty list
     * is left as it is.
     */
    public final void releaseGroups()
    {
        if(groups != null && !groups.isEmpty())
        {
            for(ToDoGroup group : groups)
                BaseDao.closeCursor(group.getCursor());

            groups.clear();
            groups = null;
        }
    }

    /**
     * Closes and clears the previous groups before taking the new list, so the old list's cursors
     * must not be used afterwards.
     */
    public final void setGroups(ArrayList<ToDoGroup> groups2)
    {
        if(groups != null && !groups.isEmpty())
        {
            for(ToDoGroup group : groups)
                BaseDao.closeCursor(group.getCursor());

            groups.clear();
        }
        groups = groups2;
    }

    public final void setSummaries(HashMap<String, String> summaries2)
    {
        summaries = summaries2;
    }
}
