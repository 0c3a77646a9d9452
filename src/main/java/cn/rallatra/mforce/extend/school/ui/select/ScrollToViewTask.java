package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;

/**
 * Runnable posted by AddParentFragment that scrolls its scroll view vertically to the top offset
 * of the given view.
 */
final class ScrollToViewTask implements Runnable {
	final AddParentFragment owner;
	final View view;

	ScrollToViewTask(AddParentFragment owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	public final void run() {
		int py = view.getTop();
		owner.scrollView.scrollTo(0, py);
	}
}
