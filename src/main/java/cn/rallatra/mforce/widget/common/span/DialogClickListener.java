/*
 * Handles dialog button clicks. On the positive button only, it dials the number held by its
 * EmojiParser owner, using that owner's context; other buttons do nothing.
 */
package cn.rallatra.mforce.widget.common.span;

import android.content.DialogInterface;

import cn.rallatra.android.framework.util.IntentUtil;

final class DialogClickListener implements DialogInterface.OnClickListener {

	final EmojiParser owner;

	DialogClickListener(EmojiParser owner) {
		this.owner = owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
        	IntentUtil.dial(owner.context, owner.number);
        }
    }

}
