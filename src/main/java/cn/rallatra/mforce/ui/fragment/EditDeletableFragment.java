/*
 * Base screen for editing one value with a delete action: the layout holds a counted edit field
 * and a delete button, and arguments supply the title, hint, delete label and confirmation
 * message. The cancel button hides the keyboard and goes back, the OK button calls
 * onRightButtonClick, and the delete button opens a confirm dialog whose positive button calls
 * onDeleteConfirmed; subclasses override those two empty hooks.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public abstract class EditDeletableFragment extends ProgressDialogFragment implements View.OnClickListener {

  private String tip;
  private CountEditTextView editView;
  private TextView deleteButton;

  private AlertDialog deleteDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.edit_deletable_item, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView leftButton = UiUtils.setupTitleLeftBack(view, this);
    leftButton.setText(R.string.cancel);

    UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);

    editView = (CountEditTextView) view.findViewById(R.id.edit);

    deleteButton = (TextView) view.findViewById(R.id.delete);
    deleteButton.setOnClickListener(this);

    Bundle bundle = getArguments();
    if (bundle != null) {
      String title = bundle.getString("title");
      UiUtils.setTitleTextOf(view, title != null ? title : "");
      // A missing tip becomes an empty string, so getTip returns non-null once arguments exist,
      // and an empty tip leaves the layout's hint untouched.
      tip = bundle.getString("tip");
      if (tip == null) {
        tip = "";
      }
      if (!StringUtil.isEmpty(tip)) {
        editView.getEditText().setHint(tip);
      }

      String deleteTitle = bundle.getString("delete_title");
      // An empty or missing delete_title keeps the button text from the layout.
      if (!StringUtil.isEmpty(deleteTitle)) {
        deleteButton.setText(deleteTitle);
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dismissed so the dialog does not stay up past its view; nulling it makes showDeleteConfirm
    // build a fresh one for the next view.
    if (deleteDialog != null) {
      if (deleteDialog.isShowing()) {
        deleteDialog.dismiss();
      }
      deleteDialog = null;
    }
  }

  protected final CountEditTextView getEditView() {
    return editView;
  }
  
  protected final TextView getDeleteButton() {
    return deleteButton;
  }

  protected final String getTip() {
    return tip;
  }

  protected void onRightButtonClick() {
  }

  protected void onDeleteConfirmed() {
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_left_btn:
        UiUtil.hideSoftInput(getActivity(), getView());
        getActivity().onBackPressed();
        break;
      case R.id.title_right_btn:
        onRightButtonClick();
        break;
      case R.id.delete:
        showDeleteConfirm();
        break;
    }
  }

  /**
   * The dialog is built once and reused on later taps until onDestroyView clears it, so the
   * confirm message is read from the arguments only on the first tap.
   */
  private synchronized void showDeleteConfirm() {
    if (deleteDialog == null) {
      AlertDialog alert = UiUtils.createDialog(getActivity());
      alert.setTitle(R.string.tip);
      Bundle bundle = getArguments();
      String msg = null;
      if (bundle != null) {
        msg = bundle.getString("delete_confirm_msg");
      }
      alert.setMessage(msg != null ? msg : "");
      // A null listener makes the cancel button just close the dialog.
      alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
      alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new ConfirmClickListener(this));

      deleteDialog = alert;
    }
    deleteDialog.show();
  }

}
