/*
 * Posted by DelayReasonFragment when the keyboard appears; it hides the date picker only if the
 * picker exists and is still visible.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

final class HidePickerRunnable implements Runnable {
	final DelayReasonFragment owner;

	HidePickerRunnable(DelayReasonFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.datePicker != null
				&& owner.datePicker.getVisibility() == View.VISIBLE) {
			owner.datePicker.setVisibility(View.GONE);
		}
	}
}
