package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Group click listener that returns true for every click, which consumes it so the list never
 * expands or collapses groups on tap.
 */
final class GroupClickConsumer implements ExpandableListView.OnGroupClickListener 
{
    final UserAppListFragment fragment;
    
	GroupClickConsumer(UserAppListFragment fragment) 
	{
        this.fragment = fragment;
	}

	@Override
	public final boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) 
	{
		return true;
	}

}
