package cn.rallatra.mforce.extend.school.ui.select;

import android.content.DialogInterface;

import cn.rallatra.android.framework.util.IntentUtil;

/**
 * Handles both buttons of the authorization-code dialog. Any non-positive button finishes with
 * result code 1 at once. The positive button first texts the code to the trimmed mobile number and
 * finishes only if IntentUtil.sendSms returns true.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final String authorizeCode;
	final AddPickUpCardFragment owner;

	ConfirmClickListener(AddPickUpCardFragment owner, final String authorizeCode) {
		this.owner = owner;
		this.authorizeCode = authorizeCode;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE ||
				IntentUtil.sendSms(owner.getActivity(),
						owner.mobileView.getText().toString().trim(), authorizeCode)) {
			owner.finishWithResultCode();
		}
	}
}
