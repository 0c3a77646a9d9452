package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

final class InputTextWatcher2 implements TextWatcher {

	final MultiMediaWidget owner;

	InputTextWatcher2(MultiMediaWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void afterTextChanged(Editable arg0) {
		// The owner's textFromMessage flag is one-shot, as in the other input watchers: text set
		// from the message clears it, while typed text marks the widget changed (handleBack).
		if (owner.textFromMessage) {
			owner.textFromMessage = false;
		} else {
			owner.resultSelected = true;
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int index, int before,
			int offset) {

	}

	@Override
	public final void onTextChanged(CharSequence charSequence, int start, int before,
			int count) {

	}

}
