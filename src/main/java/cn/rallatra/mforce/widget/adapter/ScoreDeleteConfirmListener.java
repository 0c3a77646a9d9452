/*
 * Positive-button handler for the score delete dialog. It removes both the item and the row view
 * at the owner's selectedIndex, then rebuilds the rows.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class ScoreDeleteConfirmListener implements
		DialogInterface.OnClickListener {
	final ScoreListField owner;

	ScoreDeleteConfirmListener(ScoreListField scoreList) {
		owner = scoreList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (owner.items != null && owner.items.size() > owner.selectedIndex) {
			owner.items.remove(owner.selectedIndex);
			owner.container.removeViewAt(owner.selectedIndex);
			owner.refreshViews();
		}
	}
}
