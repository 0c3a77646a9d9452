/*
 * A text form item that falls back to a generated hint and keeps a hasInput flag, which subclasses
 * set through markHasInput. When no value hint is present after loading, loadView builds one from
 * the widget's key with the widget_selector_hint string. handleBack returns the flag. The flag is
 * exchanged with the state bundle under a key made of the class's simple name plus _has_input, so
 * each subclass gets its own entry.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

class InputHintWidget extends AbstractTextFormItem {
	protected boolean hasInput;
	
	protected final String getHasInputKey() {
		return StringUtil.join(
				new String[] {getClass().getSimpleName(), "_has_input"}
				);
	}

	@Override
	protected boolean handleBack() {
		return hasInput;
	}
	
	@Override
	protected View loadView(View rootView, LayoutInflater inflater,
			ViewGroup container) {
		if(rootView == null) {
			rootView = super.loadView(rootView, inflater, container);
			
			CharSequence hint = getValueHint();
			if(hint == null || hint.length() <= 0) {
				hint = getHintText();
				if(hint != null) {
					setValueHint(hint);
				}
			}
		}
		return rootView;
	}

	@Override
	protected void restoreState(Bundle savedState) {
		super.restoreState(savedState);
		savedState.putBoolean(getHasInputKey(), hasInput);
	}

	@Override
	protected void saveState(Bundle savedState) {
		super.saveState(savedState);
		if(savedState != null) {
			hasInput = savedState.getBoolean(getHasInputKey(), false);
		}
	}

	/**
	 * Returns null when the widget has no key, which leaves the hint unset.
	 */
	protected CharSequence getHintText() {
		String title = getKey();
		return title != null ? getHost().getContext().getString(R.string.widget_selector_hint, title) : null;
	}
	
	protected final void markHasInput() {
		hasInput = true;
	}
}
