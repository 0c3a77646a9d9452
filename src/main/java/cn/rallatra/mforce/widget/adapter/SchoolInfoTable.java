/*
 * Shows grade details for a contact, an extension type and a semester; the semester is the host's
 * message id. loadView reads the arguments and builds a key. It starts a ListLoaderController that
 * reads rows through getItems, then asks GradeManager.saveDetail for the same key. When that
 * request reports back through onResult, the loader is restarted so that setItems receives the
 * rows again. A progress indicator is shown only while no KeyValue exists under the key, and an
 * empty result is replaced by a hidden no-data row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.grades.ConstantCell;
import cn.rallatra.mforce.extend.school.grades.ClassScoreCell;
import cn.rallatra.mforce.extend.school.grades.GradeManager;
import cn.rallatra.mforce.extend.school.grades.ScoreSummaryCell;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.KeyValue;
import cn.rallatra.mforce.logic.loader.ListItemProvider;
import cn.rallatra.mforce.logic.loader.ListLoaderController;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolInfoTable extends BaseTable implements ListItemProvider, ResultListener{
	
	private GradeManager schoolDataSource;
	private List<TableItem> items;
	private String contactId;
	private String grouping;
	private String semesterId;
	/**
	 * Last key built; buildCacheKey overwrites it on every call.
	 */
	private String cacheKey;

	/**
	 * Receives the saveDetail result through a WeakResultCallback and holds the progress indicator
	 * when one is shown; onStart releases it.
	 */
	private ResultHandler refreshTask;
	private String gradeExtensionType;
	/**
	 * Read from the property lookOtherClassTitle. When it is non-empty, rows are not clickable and
	 * score cell clicks go to the base handler.
	 */
	private String otherClassTitle;
	
	/**
	 * Checks the argument but writes this.items: for a null or empty argument, this.items becomes
	 * a new list holding one hidden no-data column; otherwise nothing changes.
	 */
	private void fillNoDataItem(List<TableItem> items)
	{
		if(items==null||items.isEmpty())
		{
			this.items = new ArrayList<TableItem>();
			String msg = getHost().getContext().getString(R.string.widget_information_table_no_data);
			ConstantColumn noData =new ConstantColumn(msg);
			noData.setVisible(false);
			this.items.add(noData);
		}
	}
	
	/**
	 * Returns the grouping; SchoolGradeInfoTable passes it on as the grouping argument.
	 */
	protected final String getHasInputKey()
	{
		return grouping;
	}
	
	private ListLoaderController loader;
	protected final GradeManager getSchoolDataSource() {
		if (schoolDataSource == null) {
			schoolDataSource = new GradeManager(getHost().getContext());
		}
		return schoolDataSource;
	}
	
	/**
	 * Loader type handed to ListLoaderController; subclasses override it.
	 */
	protected int getLoaderType()
	{
		return 20020;
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater,
			ViewGroup parent) {
		// A reused view is returned at once; setup and the data request run only on the first
		// build.
		if(convertView!=null)
			return convertView;
		WidgetEnvironment e = getHost();
		semesterId = e.getMsgId();
		
		Bundle params = e.getArguments();
		contactId = params.getString("contact_id");
		gradeExtensionType = params.getString("grade_extension_type");
		if (params.containsKey("grouping")) {
			grouping = params.getString("grouping");
		}
		
		WidgetNode node = getProperty();
		if(node.hasKey("lookOtherClassTitle"))
		{
			otherClassTitle = node.getString("lookOtherClassTitle");
		}
		
		// Parts are joined with "-" and empty ones are skipped. For example, user "u", contact
		// "c", type "t" and semester "s" give "u-c-t-s"; with no contact the key is "u-t-s".
		String userId = UserInfo.getInstance().getUserId();
		StringBuilder builder = new StringBuilder();;
		if(!StringUtil.isEmpty(userId))
		{
			builder.append(userId);
			builder.append("-");
		}
		if(!StringUtil.isEmpty(contactId))
		{
			builder.append(contactId);
			builder.append("-");
		}
		
		if(!StringUtil.isEmpty(gradeExtensionType))
		{
			builder.append(gradeExtensionType);
			builder.append("-");
		}
		
		if(!StringUtil.isEmpty(semesterId))
		{
			builder.append(semesterId);
		}
		
		cacheKey = builder.toString();
		convertView = super.loadView(convertView, inflater, parent);
		bindTable();
		loader = new ListLoaderController(e, this, getLoaderType());
		loader.load();
		
		// Clicks do nothing while classId is empty.
		classId = WidgetHelper.getBehaviorId(getProperty());
			
		KeyValue kv = KeyValue.findByKey(e.getContext(), userId, buildCacheKey(userId,contactId,semesterId,gradeExtensionType));
		refreshTask = new ResultHandler(e, this);
		refreshTask.setMode();
		// The progress indicator is attached to the refresh task and shown only when nothing is
		// stored yet under this key.
		if(kv==null)
		{
			ProgressIndicator indicator = new ProgressIndicator(e.getContext());
			refreshTask.setLoadingIndicator(indicator);
			indicator.show();
		}
		
		requestItems(UserInfo.getInstance().getUserId(), contactId, semesterId,gradeExtensionType, new WeakResultCallback(refreshTask));
		return convertView;
	}
	
	/**
	 * Same join as in loadView, but built from the parameters; it also stores the result in
	 * cacheKey.
	 */
	protected String buildCacheKey(String userId, String contactId,String semesterId ,String extensionType)
	{
		StringBuilder builder = new StringBuilder();;
		if(!StringUtil.isEmpty(userId))
		{
			builder.append(userId);
			builder.append("-");
		}
		if(!StringUtil.isEmpty(contactId))
		{
			builder.append(contactId);
			builder.append("-");
		}
		
		if(!StringUtil.isEmpty(extensionType))
		{
			builder.append(extensionType);
			builder.append("-");
		}
		
		if(!StringUtil.isEmpty(semesterId))
		{
			builder.append(semesterId);
		}
		
		cacheKey = builder.toString();
		return cacheKey;
	}
	
	/**
	 * Rebuilds the key from the current fields and delegates to queryItems, which subclasses
	 * replace.
	 */
	@Override
	public final List<TableItem> getItems() {
		WidgetEnvironment e = getHost();
		return queryItems(e.getContext(),buildCacheKey(UserInfo.getInstance().getUserId(), contactId, semesterId, gradeExtensionType), UserInfo.getInstance().getUserId());
	}
	
	protected List<TableItem> queryItems(Context context, String cacheKey, String userId)
	{
		getSchoolDataSource();
		return GradeManager.buildDetailItems(context, cacheKey, userId,otherClassTitle);
	}
	
	/**
	 * Hands the request and its callback to GradeManager.saveDetail; onResult is reached through
	 * that callback.
	 */
	protected void requestItems(String userId, String contactId,String semesterId,String gradeExtensionType, ResultCallback cb)
	{
		getSchoolDataSource().saveDetail(userId, contactId, semesterId, gradeExtensionType, cb);
	}

	/**
	 * Null or empty input is swapped for the no-data list, so updateRows never receives an empty
	 * list.
	 */
	@Override
	public final void setItems(List<TableItem> items) {
		if(items==null||items.isEmpty())
		{
			fillNoDataItem(items);
			updateRows(this.items);
			return;
		}
		this.items = items;
		updateRows(this.items);
	}

	/**
	 * Destroys the loader, then releases the refresh task and nulls it.
	 */
	@Override
	protected final void onStart() {
		super.onStart();
		if (loader != null) {
			loader.destroy();
		}
		if (refreshTask != null) {
			refreshTask.release();
			refreshTask = null;
		}
		
	}
	
	/**
	 * An empty title from the property becomes null.
	 */
	@Override
	protected String getTitle()
	{
		String title = WidgetHelper.getTitle(getProperty());
		if(StringUtil.isEmpty(title))
		{
			title = null;
		}
		return title; 
	}
	
	@Override
	protected final List<TableItem> getRows() {
		return getRowsData();
	}
	
	protected String classId;
	/**
	 * Rows are clickable as the base class decides only when no other-class title is set.
	 */
	@Override
	protected final boolean isRowClickable()
	{
		if(StringUtil.isEmpty(otherClassTitle))
		{
			return super.isRowClickable();
		}
		
		return false;
	}
	/**
	 * Falls back to the no-data list. Because fillNoDataItem writes this.items, the returned field
	 * already holds the new list.
	 */
	@Override
	protected final List<TableItem> getRowsData() {
		if(items!=null&&!items.isEmpty())
			return items;
		
		fillNoDataItem(items);
		return items;
	}
	
	/**
	 * The result value itself is not read; destroying and reloading the loader makes it call
	 * getItems again.
	 */
	@Override
	public final void onResult(Result r)
	{
		// The answer is cached under the table's key: the rows are read again from there.
		if (loader != null) {
			loader.destroy();
			loader.load();
		}
	}
	
	/**
	 * Constant cells always open the behavior for this semester with the caption. Score and
	 * summary cells do so only when no other-class title is set, and everything else goes to the
	 * base handler.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(StringUtil.isEmpty(classId)){
			return ;
		}
		
		TableItem item = (TableItem)parent.getItemAtPosition(position);
		
		if(item instanceof ConstantCell)
		{
			WidgetEnvironment i = getHost();
			Bundle data = new Bundle();
			data.putString("caption_title", i.getArguments().getString("caption_title"));
			WidgetHelper.openBehavior(i, i.getAppId(), semesterId, classId, data);
		}
		else if(StringUtil.isEmpty(otherClassTitle))
		{
			if(item instanceof ClassScoreCell ||item instanceof ScoreSummaryCell)
			{
				WidgetEnvironment i = getHost();
				Bundle data = new Bundle();
				data.putString("caption_title", i.getArguments().getString("caption_title"));
				WidgetHelper.openBehavior(i, i.getAppId(), semesterId, classId, data);
			}
			else
			{
				super.onItemClick(parent, view, position, id);
			}
		}
		else
		{
			super.onItemClick(parent, view, position, id);
		}
	}
	
}
