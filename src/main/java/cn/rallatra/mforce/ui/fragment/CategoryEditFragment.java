/*
 * Adds, renames or deletes an app-message category. The two factories pick the mode:
 * newTypeInstance gives add mode with an optional type, and newEditInstance gives edit mode with
 * an existing id and name plus a delete button. The confirm button checks the trimmed name against
 * local records, then posts an add or update through AppMsgCategoryManager. The delete dialog's
 * DeleteConfirmListener posts a delete. Every request reports back through a WeakResultCallback
 * into onDelayedResult, which shows a toast and, on success, finishes with an Intent carrying the
 * category id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.AppMsgCategoryManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactGroupRecord;
import cn.rallatra.mforce.logic.transport.CategoryKeyParams;
import cn.rallatra.mforce.logic.transport.TimedCategoryParams;
import cn.rallatra.mforce.logic.transport.data.OrgNode;
import cn.rallatra.mforce.logic.transport.data.RowsResp;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public final class CategoryEditFragment extends ProgressDialogFragment
		implements View.OnClickListener {

	/**
	 * Add mode: there is no category_id argument, so onActivityCreated shows the add title and
	 * confirm calls addCategory; the type is set on the new node only when non-empty.
	 */
	public static CategoryEditFragment newTypeInstance(String appId, String type) {
		Bundle args = new Bundle();
		args.putString("app_id", appId);
		args.putString("category_type", type);
		CategoryEditFragment f = new CategoryEditFragment();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Edit mode: onActivityCreated checks only whether the category_id key is present; if so it
	 * prefills the name and shows the delete button.
	 */
	public static CategoryEditFragment newEditInstance(String appId, String categoryId,
			String categoryName) {
		Bundle args = new Bundle();
		args.putString("app_id", appId);
		args.putString("category_id", categoryId);
		args.putString("category_name", categoryName);
		CategoryEditFragment f = new CategoryEditFragment();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Package-visible so DeleteConfirmListener can read them when it posts the delete; categoryId
	 * stays null in add mode, and that is how onClick chooses update or add.
	 */
	String appId;
	String categoryId;
	private String categoryType;
	private CountEditTextView editView;
	/**
	 * Builds the dialog only once and reuses it on later taps; onDestroyView dismisses and clears
	 * it, so a new view gets a new dialog. The message falls back to the default string when
	 * delete_confirm_msg is missing or empty.
	 */
	private synchronized void showDeleteConfirm() {
		if (deleteDialog == null) {
			AlertDialog dialog = UiUtils.createDialog(getActivity());
			dialog.setTitle(R.string.tip);
			Bundle args = getArguments();
			String msg = null;
			if (args != null) {
				msg = args.getString("delete_confirm_msg");
			}
			dialog.setMessage(StringUtil.isEmpty(msg) ? getString(R.string.edit_app_msg_category_delete_alert) : msg);
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
					(DialogInterface.OnClickListener) null);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
					new DeleteConfirmListener(this));
			deleteDialog = dialog;
		}
		
		deleteDialog.show();
	}
	
	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		// The callback can arrive after the fragment has been detached; in that case it returns
		// before touching any UI.
		if (!isAdded()) {
			return;
		}
		dismissProgress();
		final Request request = result.getRequest();
		switch (request.getId()) {
		case 1792:
		case 1793:
		case 1794: {
			String notice = null;
			boolean success = false;
			// Success needs status 2, a non-null response and code 1. For 1792 at least one row is
			// also needed: code 1 with an empty row list counts as failure.
			if (result.getStatus() == 2) {
				RowsResp resp = (RowsResp) result.getData();
				if (resp != null) {
					notice = resp.getMsg();
					int code = resp.getCode();
					if (code == 1) {
						// 只有 1792 请求需要服务器返回数据, 其余请求状态码成功即视为操作成功
						List<OrgNode> data = resp.getRows();
						success = !(request.getId() == 1792
								&& (data == null || data.isEmpty()));
					}
				}
			}
			// A server message wins over the generic toasts, whether the request succeeded or
			// failed.
			if (!StringUtil.isEmpty(notice)) {
				showShortToast(notice);
			} else if (success) {
				showShortToast(R.string.action_successful);
			} else {
				showShortToast(R.string.action_failed);
			}
			
			if (success) {
				final Intent intent = new Intent();
				if (request.getId() == 1792) {
					// For 1792, success already implies a non-empty row list, so get(0) always has
					// an element here.
					OrgNode newCategory = (((RowsResp)result.getData()).getRows()).get(0);
					intent.putExtra("category_id", String.valueOf(newCategory.getId()));
					intent.putExtra("category_name", newCategory.getName());
				} else if (request.getId() == 1793) {
					TimedCategoryParams params = (TimedCategoryParams) request.getData();
					intent.putExtra("category_id", params.getCategoryId());
					intent.putExtra("category_name", params.getCategory().getName());
				} else {
					// Only 1794 reaches this branch; the Intent gets the entry id but no name.
					CategoryKeyParams params = (CategoryKeyParams) request.getData();
					intent.putExtra("category_id", params.getEntryId());
				}
				UiUtil.hideSoftInput(getActivity(), getView());
				finishWithResult(intent);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			appId = args.getString("app_id");
		}
		// The presence of the category_id key, not its value, decides between the edit and add
		// layouts below.
		if (args != null && args.containsKey("category_type")) {
			categoryType = args.getString("category_type");
		}
		if (args != null && args.containsKey("category_id")) {
			String title = args.getString("edit_title");
			UiUtils.setTitleTextOf(getView(), StringUtil.isEmpty(title) ? 
					getString(R.string.edit_app_msg_category_title_edit)
					: title);
			
			categoryId = args.getString("category_id");
			String name = args.getString("category_name");
			// A missing name leaves the field empty instead of passing null to setText.
			editView.getEditText().setText(name != null ? name : "");
			View deleteBtn = getView().findViewById(R.id.delete);
			deleteBtn.setOnClickListener(this);
			deleteBtn.setVisibility(View.VISIBLE);
		} else {
			String title = null;
			if (args != null) {
				title = args.getString("add_title");
			}
			UiUtils.setTitleTextOf(getView(), StringUtil.isEmpty(title) ? 
					getString(R.string.edit_app_msg_category_title_add)
					: title);
		}
		UiUtils.focusEditTextDelayed(CategoryEditFragment.this,
				editView.getEditText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete: {
			showDeleteConfirm();
			break;
		}
		case R.id.title_left_btn: {
			UiUtil.hideSoftInput(getActivity(), getView());
			getActivity().onBackPressed();
			break;
		}
		case R.id.title_right_btn: {
			String name = editView.getEditText().getText().toString().trim();
			// Because of the trim, a name of only spaces counts as empty, and the field's hint is
			// shown as the toast.
			if (name.length() <= 0) {
				showShortToast(editView.getEditText().getHint());
			} else {
				// 检查名称是否存在
				String srcCgId = ContactGroupRecord.findCgId(getActivity(), name, appId, UserInfo
						.getInstance().getUserId());
				// A local record with the same name under this app and user blocks saving unless
				// it is the category being edited. Example: renaming category "12" to its current
				// name finds srcCgId "12", which equals categoryId, so saving goes ahead.
				if (srcCgId != null && (categoryId == null || !srcCgId.equals(categoryId))) {
					showShortToast(R.string.edit_app_msg_category_err_name_existed);
				} else {
					UiUtil.hideSoftInput(getActivity(), getView());
					OrgNode node = new OrgNode();
					node.setName(name);
					if (!StringUtil.isEmpty(categoryType)) {
						node.setType(categoryType);
					}

					boolean posted = false;
					if (categoryId != null) {
						// In edit mode categoryId must be a decimal number; otherwise parseLong
						// throws NumberFormatException.
						node.setId(Long.valueOf(Long.parseLong(categoryId)));
						AppMsgCategoryManager orgManager = new AppMsgCategoryManager(
								getActivity());
						posted = orgManager.updateCategory(node, categoryId, new WeakResultCallback(
							CategoryEditFragment.this));
					} else {
						// In add mode appId must be numeric as well; a null or non-numeric appId
						// makes parseLong throw.
						node.setAppId(Long.valueOf(Long.parseLong(appId)));
						AppMsgCategoryManager orgManager = new AppMsgCategoryManager(
								getActivity());
						posted = orgManager.addCategory(node, new WeakResultCallback(
								CategoryEditFragment.this));
					}
					
					// The progress message appears only when the manager accepted the request;
					// otherwise nothing is shown.
					if (posted) {
						showProgressMessage(getString(R.string.submitting_data));
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_deletable_item, container, false);
	}
	
	private AlertDialog deleteDialog;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (deleteDialog != null) {
			if (deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
			deleteDialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View.OnClickListener l = this;
		UiUtils.setupTitleLeftBack(view, l).setText(
				R.string.cancel);
		UiUtils.setupTitleRightImageButton(view, l,
				R.drawable.ic_ok);
		
		editView = (CountEditTextView)view.findViewById(R.id.edit);
		// Caps the name at 40 characters.
		editView.setMaxLength(40);
		Bundle args = getArguments();
		String tip = null;
		if (args != null) {
			tip = args.getString("add_tip");
		}
		// The hint is also the toast text shown for an empty name.
		editView.getEditText().setHint(StringUtil.isEmpty(tip) ? getString(R.string.edit_app_msg_category_hint_name) : tip);
	}
}
