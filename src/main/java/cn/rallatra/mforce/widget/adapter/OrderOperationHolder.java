/*
 * Shows a button that opens an options dialog for the current order and starts the OrderApproval
 * screen with a flag chosen from the picked item. The dialog and its builder are built on the
 * first click and cached. onStart throws them away, and deactivate throws them away when the app
 * status changes, so the next click rebuilds the items for the new status. The cached status also
 * sets the button's visibility and is passed to the approval screen.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.OrderApproval;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class OrderOperationHolder extends BaseButtonItem implements
    DialogItemListener {

  private Button operationButton;
  private OptionsDialogBuilder optionsDialog;
  private Dialog dialog;
  /**
   * Last app status seen by deactivate; null until it first runs.
   */
  private String operationStatus;

  @Override
  protected final void onViewBound(View view) {
    operationButton = (Button) view;
    bindButton(operationButton, getProperty());
    operationButton.setOnClickListener(this);
  }

  @Override
  protected final void onStart() {
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      dialog = null;
    }
    if (optionsDialog != null) {
      optionsDialog.release();
      optionsDialog = null;
    }
  }

  @Override
  protected final void deactivate() {
    String status = getHost().getAppInfo().getStatus();
    // The cached dialog's items were built for the old status, so the dialog is dropped when the
    // status changes.
    if (!StringUtil.equalsNonNull(status, operationStatus)) {
      if (dialog != null) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        dialog = null;
      }
      if (optionsDialog != null) {
        optionsDialog.release();
        optionsDialog = null;
      }
    }
    operationStatus = status;

    // Statuses "5" and "6" hide the button; any other value, null included, shows it.
    if ("5".equals(operationStatus)
        || "6".equals(operationStatus)) {
      operationButton.setVisibility(View.GONE);
    }
    else {
      operationButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    showOperationDialog();
  }

  private synchronized void showOperationDialog() {
    if (dialog == null) {
      WidgetEnvironment hostActivity = getHost();
      OptionsDialogBuilder builder = WidgetHelper.createOptionsDialog(
          hostActivity, this, false);
      // Without a builder, dialog stays null, so the next click tries again.
      if (builder == null) {
        return;
      }

      optionsDialog = builder;
      Context context = hostActivity.getContext();
      Resources res = context.getResources();

      builder.setTitle(res.getString(R.string.widget_options_dialog_title));
      // Status "4" selects the in-operation item list; any other status selects the general one.
      builder
          .addItems(res
              .getStringArray("4"
                  .equals(operationStatus) ? R.array.widget_order_in_operation
                  : R.array.widget_order_operation));

      DialogHelper.update(builder);

      dialog = builder.getDialog();
      dialog.setCanceledOnTouchOutside(true);
    }

    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  @Override
  public final boolean onDialogItemClick(OptionsDialogBuilder dialog, int index) {

    WidgetEnvironment hostActivity = getHost();

    switch (index) {
    // Items 0 and 1 open the same screen and differ only in the last flag, true for item 0 and
    // false for item 1. Item 2 only closes the dialog.
    case 0:
      getHost()
          .getContext()
          .startActivity(
              OrderApproval.newIntent(hostActivity.getContext(),
                  hostActivity.getAppId(), hostActivity.getMsgId(),
                  operationStatus, true));
      break;

    case 1:
      getHost()
          .getContext()
          .startActivity(
              OrderApproval.newIntent(hostActivity.getContext(),
                  hostActivity.getAppId(), hostActivity.getMsgId(),
                  operationStatus, false));
      break;

    case 2:
      break;
    }

    // this.dialog is needed because the parameter named dialog hides the field. The dialog closes
    // whichever item was picked.
    if (this.dialog != null && this.dialog.isShowing()) {
      this.dialog.dismiss();
    }
    return false;
  }

}
