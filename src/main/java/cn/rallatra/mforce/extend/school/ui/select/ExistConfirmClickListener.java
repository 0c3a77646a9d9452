/*
 * Positive-button handler for ParentVerifyFragment's account-exists dialog: a click finishes the
 * fragment with the Intent captured at construction, which holds the existing account's JSON.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.DialogInterface;
import android.content.Intent;

final class ExistConfirmClickListener implements DialogInterface.OnClickListener {

	final ParentVerifyFragment owner;

	final Intent resultIntent;

	ExistConfirmClickListener(ParentVerifyFragment owner,
			Intent resultIntent) {
		this.owner = owner;
		this.resultIntent = resultIntent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finishWithResult(resultIntent);
	}

}
