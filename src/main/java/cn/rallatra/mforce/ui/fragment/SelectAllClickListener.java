/*
 * Handles taps on the select-all header: swaps its text, calls selectAll with the current
 * allSelected value as cancel, then flips the flag, so taps alternate between selecting every
 * contact and clearing the selection.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.soldalix.mforce.R;

final class SelectAllClickListener implements View.OnClickListener {
	final ContactSelectFragment owner;

    SelectAllClickListener(ContactSelectFragment contactSelectFragment) {
		owner = contactSelectFragment;
	}

	@Override
    public void onClick(View v) {
		if (owner.allSelected) {
			owner.selectAllText
					.setText(R.string.new_contact_all_select);
		} else {
			owner.selectAllText
					.setText(R.string.new_contact_cancel_all_select);
		}

        //allSelected 设置前的状态
		owner.selectAll(owner.allSelected);

        // 取反：全选后为true，取消全选后为false
		owner.allSelected = !owner.allSelected;

	}

}
