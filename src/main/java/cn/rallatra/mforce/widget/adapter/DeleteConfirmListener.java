/*
 * Handles the OK button of the delete dialog by passing the owner table's currentUserId and
 * selectedItemId to its resendMessage.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	
	final GradeExamSummaryTable owner;
	
	DeleteConfirmListener(GradeExamSummaryTable owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		owner.resendMessage(owner.currentUserId, owner.selectedItemId);
	}
}
