/*
 * On each touch-down, hides the soft keyboard tied to the input field's window and calls the chat
 * fragment's isFooterShown.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.android.framework.util.UiUtil;

final class HideKeyboardTouchListener implements View.OnTouchListener {
	final ChatFragment chat;
	final EditText input;

	HideKeyboardTouchListener(ChatFragment fragment, EditText text) {
		chat = fragment;
		input = text;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UiUtil.hideSoftInput(chat.getActivity(), input.getWindowToken());
			chat.isFooterShown();
		}
		// Returning false leaves the touch unconsumed, so the touched view still handles it
		// normally.
		return false;
	}
}
