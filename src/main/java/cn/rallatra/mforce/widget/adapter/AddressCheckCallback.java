/*
 * Shows a blocking progress dialog for an address check sent through a MessageSender, and closes
 * it when the sender reports a reference for the sent message. The dialog is kept in the owning
 * MeetingTimeRangeItem's progressDialog field, so that item can close it later. showLoading
 * creates the dialog on first use and reuses it afterwards.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.ProgressDialog;

import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.SendCallback;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

final class AddressCheckCallback implements SendCallback {
    final MeetingTimeRangeItem owner;

    AddressCheckCallback(MeetingTimeRangeItem theItem) {
        owner = theItem;
    }

    @Override
    public final void onRefReceived(MessageSender sender, String messageId) {
        owner.dismissProgress();
    }

    @Override
    public final void showLoading(boolean animated) {
        String message = owner.getHost().getContext()
                .getString(R.string.meeting_checking_address_legitimate);
        // The dialog is stored on the owner, not here, so MeetingTimeRangeItem.dismissProgress and
        // onStart close this same instance.
        ProgressDialog progressDialog = owner.progressDialog;
        if (progressDialog == null) {
            progressDialog = UiUtils.createProgressDialog(owner.getHost()
                    .getContext());
            progressDialog.setCanceledOnTouchOutside(false);

            owner.progressDialog = progressDialog;
        }

        progressDialog.setMessage(message);
        // Back presses and outside touches cannot close the dialog while the check runs; it is
        // closed through dismissProgress.
        progressDialog.setCancelable(false);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public final void hideLoading() {

    }

}
