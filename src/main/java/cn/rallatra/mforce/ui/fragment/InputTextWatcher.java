/*
 * Marks the chat draft as changed after every edit of the input text. The two other callbacks do
 * nothing, so only the finished edit counts.
 */
package cn.rallatra.mforce.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class InputTextWatcher implements TextWatcher {
	final ChatFragment chat;

	InputTextWatcher(ChatFragment fragment) {
		chat = fragment;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		ChatFragment.markDraftDirty(chat);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start,
										int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
									int count) {
	}
}
