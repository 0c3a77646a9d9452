package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;

/**
 * Posted through View.post when the soft keyboard opens: hides the owner's date picker panel, so
 * the picker and the keyboard are never on screen together. The owner keeps whatever date was
 * picked; only onOk/onCancel read it back.
 */
final class KeyboardShownTask implements Runnable {
	final AddPickUpCardFragment owner;

	KeyboardShownTask(AddPickUpCardFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.datePicker != null) {
			owner.datePicker.setVisibility(View.GONE);
		}
	}
}
