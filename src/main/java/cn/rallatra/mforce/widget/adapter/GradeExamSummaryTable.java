/*
 * Shows a grade summary table for one contact and grouping, which the first loadView reads from
 * the host widget's arguments. A ListLoaderController of type 20020 calls getItems, which queries
 * a lazily made GradeManager, and hands the rows back through setItems, which redraws the table. A
 * row click passes through onItemClick to onSummaryItemClick, which either opens a detail behavior
 * or, for rank value -14, shows an options dialog. Choices 0, 1 and 2 in that dialog mark the
 * message read and save its data, open it in edit mode, or ask for confirmation before deleting.
 * onStart dismisses the dialogs, updates local message status and destroys the loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.GradeManager;
import cn.rallatra.mforce.extend.school.grades.GradeTableRow;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.loader.ListItemProvider;
import cn.rallatra.mforce.logic.loader.ListLoaderController;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class GradeExamSummaryTable extends BaseTable implements
		ListItemProvider, DialogItemListener {

	private String grouping;
	private String contactId;
	private String contactName;
	private List<TableItem> items;
	/**
	 * Behavior id from the widget property, set in loadView. While it is empty, onItemClick
	 * ignores clicks; otherwise it is passed on as linkMsgId.
	 */
	private String cacheKey;
	private ListLoaderController loader;
	private GradeManager schoolDataSource;
	private OptionsDialogBuilder optionsDialog;
	private Dialog dialog;
	private AlertDialog deleteDialog;
	
	/**
	 * Returns the contact id read from the arguments; it is null until loadView has read it.
	 */
	protected final String getHasInputKey()
	{
		return contactId;
	}
	

	/**
	 * Return the name of the school contact
	 * 
	 * @return School contact name
	 */
	protected final String getContactName() {
		return contactName;
	}

	/**
	 * Return the name of the grouping category.
	 * 
	 * @return Grouping category name
	 */
	protected final String getGroupingValue() {
		return grouping;
	}

	@Override
	protected View loadView(View convertView, LayoutInflater inflater,
			ViewGroup parent) {
		// Arguments are read and the loader started only for the first view; a reused view is
		// returned untouched.
		if(convertView!=null)
			return convertView;
		
		WidgetEnvironment widget = getHost();

		Bundle params = widget.getArguments();
		// A key missing from the arguments leaves the field as it was, which is null on the first
		// call.
		if (params.containsKey("contact_id")) {
			contactId = params.getString("contact_id");
		}

		if (params.containsKey("contact_name")) {
			contactName = params.getString("contact_name");
		}

		if (params.containsKey("grouping")) {
			grouping = params.getString("grouping");
		}
		
		cacheKey = WidgetHelper.getBehaviorId(getProperty());
				
		// Both name and grouping empty gives no title; a name alone gives the name; both give the
		// format string filled with the name, then the grouping; a grouping alone gives the
		// grouping. For example, name "X" with an empty grouping gives "X".
		String title = null;
		if (StringUtil.isEmpty(contactName) && StringUtil.isEmpty(grouping)) {
			title = null;
		} else if (!StringUtil.isEmpty(contactName)) {
			if (StringUtil.isEmpty(grouping)) {
				title = contactName;
			} else {
				Context c = getHost().getContext();
				title = c.getString(R.string.widget_grade_title_fmt,contactName,grouping);
			}
		} else {
			title = grouping;
		}
		
		convertView = super.loadView(convertView, inflater, parent);
		
		// Message 1005 carries the title to the host, and it is sent only when a title was built.
		if (!StringUtil.isEmpty(title)) {
			widget.sendMessage(this, 1005, title);
		}

		bindTable();
		// The loader later calls getItems and delivers the result through setItems; onStart
		// destroys it.
		loader = new ListLoaderController(widget, this,
				20020);
		loader.load();
		return convertView;
	}
	
	/**
	 * Queries rows for this app, the signed-in user, the contact and the grouping. The
	 * GradeManager is created on the first call and reused afterwards.
	 */
	@Override
	public final List<TableItem> getItems() {
		WidgetEnvironment widget = getHost();
		if(schoolDataSource==null)
			schoolDataSource = new GradeManager(getHost().getContext());
		return schoolDataSource.queryItems(widget.getContext(),
				widget.getAppId(), UserInfo.getInstance().getUserId(),
				contactId, grouping);
	}

	protected void onSummaryItemClick(WidgetEnvironment widget,String linkMsgId, GradeTableRow i) {
		String detailId = linkMsgId;
		int photoUrlIndex = i.getRankValue();
		String extType = i.getScoreText();
		// Score text "1" with a non-empty note swaps the note in as the detail id. For example,
		// linkMsgId "k" and note "n" open the detail "n".
		if ("1".equals(extType)) {
			if(!StringUtil.isEmpty(i.getNote())){
				detailId = i.getNote();
			}
		}
		// Nothing is opened when the detail id ends up empty.
		if (!StringUtil.isEmpty(detailId)) {
			String classId = i.getCourse();
			// Rank values -1, -12 and -13 do nothing on click; any other value except -14 opens
			// the course behavior with caption, contact, extension type and grouping.
			switch (photoUrlIndex) {
			case -1:
			case -12:
			case -13:
				break;
			case -14:
				// a failed message: offer the recommit / edit / delete options
				selectedItemId = classId;
				showOptionsDialog();
				break;
			default:
				String title = i.getName();
				Bundle data = new Bundle();
				data.putString("caption_title",title);
				data.putString("contact_id", contactId);
				data.putString("contact_name", contactName);
				data.putString("grade_extension_type", i.getSubtitle());
				data.putString("grouping", grouping);
				WidgetHelper.openBehavior(widget, widget.getAppId(),
						classId, detailId, data);
				break;
			}
		}
	}

	/**
	 * Asks AppMsgManager to delete the failed message with this id. userId is the value
	 * DeleteConfirmListener passes, which onDialogItemClick sets from the app id; the signed-in
	 * user id is added as the third argument.
	 */
	protected final void resendMessage(String userId, String extractMsgId) {
		AppMsgManager.getInstance(getHost().getContext().getApplicationContext()).deleteFailedMessage(extractMsgId, userId, UserInfo.getInstance().getUserId());
	}
	
	/**
	 * Stores the loader's rows and redraws. getRowsData returns these rows unless they are null or
	 * empty.
	 */
	@Override
	public final void setItems(List<TableItem> items) {
		this.items = items;
		updateRows(this.items);
	}

	
	
	/**
	 * Releases the options builder and dismisses both dialogs, nulling their fields so they are
	 * rebuilt on next use. It then updates local message status for this grouping and contact and
	 * destroys the loader.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		DialogHelper.release(optionsDialog);
		optionsDialog = null;
		
		if(dialog!=null)
		{
			if(dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
		
		if(deleteDialog!=null)
		{
			if(deleteDialog.isShowing()){
				deleteDialog.dismiss();
			}
			deleteDialog = null;
		}
		
		WidgetEnvironment widget = getHost();
		AppMsg.updateLocalStatusByGroupCgId(widget.getContext(), widget.getAppId(), UserInfo.getInstance().getUserId(), grouping, contactId);
		
		if (loader != null) {
			loader.destroy();
		}
	}
	
	@Override
	protected final List<TableItem> getRows() {
		return getRowsData();
	}
	
	@Override
	protected boolean isRowClickable()
	{
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(StringUtil.isEmpty(cacheKey)){
			return ;
		}
		
		TableItem item = (TableItem)parent.getItemAtPosition(position);
		// Only GradeTableRow items go on; null positions and the no-data ConstantColumn are
		// ignored.
		if(item!=null&&!(item instanceof ConstantColumn)&&item instanceof GradeTableRow)
		{
			GradeTableRow gradeItem = (GradeTableRow)item;
			onSummaryItemClick(getHost(), cacheKey, gradeItem);
		}
	}
	
	/**
	 * With no rows, stores a new one-item list holding a hidden no-data ConstantColumn in items.
	 * Later calls return that same list until setItems replaces it.
	 */
	@Override
	protected final List<TableItem> getRowsData() {
		if(items!=null&&!items.isEmpty())
			return items;
		
		items = new ArrayList<TableItem>();
		String msg = getHost().getContext().getString(R.string.widget_information_table_no_data);
		ConstantColumn noData =new ConstantColumn(msg);
		noData.setVisible(false);
		items.add(noData);
		
		return items;
	}
	
	
	/**
	 * App id and message id chosen through the options dialog. They are package-visible so that
	 * DeleteConfirmListener can read them when OK is pressed.
	 */
	String currentUserId;
	String selectedItemId;
	
	/**
	 * Builds the options dialog once and reuses it while the dialog field is non-null. When the
	 * helper returns no builder, nothing is shown. The item order in the string array gives the
	 * which values that onDialogItemClick handles.
	 */
	private synchronized void showOptionsDialog() {
		if (dialog == null) {
			WidgetEnvironment wd = getHost();
			OptionsDialogBuilder b = WidgetHelper.createOptionsDialog(wd, this, true);
			if (b == null)
				return;
			optionsDialog = b;
			Resources r = wd.getContext().getResources();
			b.setTitle(r.getString(R.string.widget_options_dialog_title));
			b.addItems(r.getStringArray(R.array.widget_item_list_handle_failed));
			DialogHelper.update(b);
			this.dialog = b.getDialog();
			this.dialog.setCanceledOnTouchOutside(true);

		}
		// Avoids calling show on a dialog that is already on screen.
		if (!this.dialog.isShowing()){
			this.dialog.show();
		}
	}

	/**
	 * Acts only on clicks from this table's own options builder. It returns false for any other
	 * builder or an unknown index, so the caller can handle those.
	 */
	@Override
	public final boolean onDialogItemClick(OptionsDialogBuilder dialog,
			int which) {
		if (dialog == this.optionsDialog) {
			switch (which) {
			// The ids are stored in the fields before the confirm dialog opens, because
			// DeleteConfirmListener reads them when OK is pressed. The dialog is built once, with
			// a negative button (-2) that does nothing and a positive button (-1) that deletes.
			case 2: {
				final String currentUserId = getHost().getAppId();
				final String selectedItemId = this.selectedItemId;
				this.currentUserId = currentUserId;
				this.selectedItemId = selectedItemId;
				if (this.deleteDialog == null) {
					Context context = getHost().getContext();
					this.deleteDialog = UiUtils.createDialog(context);
					this.deleteDialog.setTitle(R.string.tip);
					this.deleteDialog.setMessage(context.getString(R.string.widget_delete_alert_message));
					this.deleteDialog.setButton(-2, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
					this.deleteDialog.setButton(-1, context.getString(R.string.ok),  new DeleteConfirmListener(this));
					this.deleteDialog.setCanceledOnTouchOutside(true);
				}
				this.deleteDialog.show();
				return true;
			}
			// Finds the stored message, parses its JSON data and opens its behavior in edit mode.
			// A missing message or missing data is only logged, an empty behavior id does nothing,
			// and the click still counts as handled.
			case 1: {
				final String selectedItemId = this.selectedItemId;
				WidgetEnvironment wd = getHost();
				final String currentUserId = wd.getAppId();
				AppMsg msg = AppMsg.findByMsgIdInApp(wd.getContext(), currentUserId, selectedItemId, UserInfo.getInstance().getUserId());
				if(msg==null)
				{
					AppLogger.logWarning("GradeExamSummaryTable", "onEditMessage failed, AppMsg is Null.");
				}
				else
				{
					String json = msg.getData();
					MqttMessage data = (json==null)? null:MqttMessage.parse(json);
					if(data==null)
					{
						AppLogger.logWarning("GradeExamSummaryTable", "onEditMessage failed, AppMsg data is Null.");
					}
					else
					{
						String classId = data.getBehaviorId();
						if(!StringUtil.isEmpty(classId))
						{
							Bundle bundle = new Bundle();
							bundle.putBoolean("edit_app_msg", true);
							WidgetHelper.openBehavior(wd, currentUserId, selectedItemId, classId, bundle);
						}
					}
				}
				
				return true;
			}
			// Resets a status preference, then calls ServiceCalls.saveData only when marking the
			// message read succeeds. Any exception is logged and the message is marked as failed
			// to send; both paths return true.
			case 0: {
				final String selectedItemId = this.selectedItemId;
				final WidgetEnvironment ins = getHost();
				final String appId = ins.getAppId();
				Context context = ins.getContext();
				AppMsgManager appMsgManager = AppMsgManager.getInstance(context.getApplicationContext());
				try{
					AppPreferences.resetIllegalStatusA(context);
					if(appMsgManager.markMessageRead(appId, selectedItemId, UserInfo.getInstance().getUserId()))
					{
						ServiceCalls.saveData(appId, selectedItemId);
					}
					
					return true;
				}catch(Exception e)
				{
					AppLogger.logError("GradeExamSummaryTable", "onReCommitMessage error", e);
					appMsgManager.markSendFailed(appId, selectedItemId, UserInfo.getInstance().getUserId());
				}
				return true;
			}
			default:
				break;
			}
		}

		return false;
	}
}
