/*
 * Grade-list variant of the school info table. It loads with type 20046, builds its items through
 * GradeManager.buildListItems, and adds the contact name from the arguments to the title. A click
 * on a ScoreSummaryCell opens the behavior again, with the cell's remark as contact id, its name
 * as contact name, and the current grouping; other clicks go to the parent.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.GradeManager;
import cn.rallatra.mforce.extend.school.grades.ScoreSummaryCell;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.List;

public class SchoolGradeInfoTable extends SchoolInfoTable{

	@Override
	protected final int getLoaderType()
	{
		return 20046;
	}
	
	@Override
	protected final String getTitle()
	{
		String title = super.getTitle();
		
		WidgetEnvironment i = getHost();
		Bundle bundle = i.getArguments();
		String contactName = null ;
		if(bundle.containsKey("contact_name"))
		{
			contactName = bundle.getString("contact_name");
		}
		
		// With a contact name, the title is the format string filled with the name, then the
		// parent title; without one, the parent title is returned unchanged.
		if(!StringUtil.isEmpty(contactName))
		{
			title = i.getContext().getString(R.string.widget_grade_title_fmt,contactName,title);
		}
		
		return title;
	}
	
	@Override
	protected final List<TableItem> queryItems(Context context, String cacheKey, String userId)
	{

		// Only makes sure the data source exists; the list itself comes from a static GradeManager
		// call keyed by cacheKey.
		getSchoolDataSource();
		return GradeManager.buildListItems(context, cacheKey, userId);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Clicks are ignored until loadView has read the behavior id into classId.
		if(StringUtil.isEmpty(classId)){
			return ;
		}
		
		TableItem item = (TableItem)parent.getItemAtPosition(position);
		if(item instanceof ScoreSummaryCell)
		{
			WidgetEnvironment i = getHost();
			Bundle data = new Bundle();
			data.putString("caption_title", i.getArguments().getString("caption_title"));
			data.putString("contact_id", ((ScoreSummaryCell)item).getRemark());
			data.putString("contact_name", ((ScoreSummaryCell)item).getName());
			data.putString("grouping", getHasInputKey());
			WidgetHelper.openBehavior(i, i.getAppId(), null, classId, data);
		}
		else
		{
			super.onItemClick(parent, view, position, id);
		}
	}
	
}
