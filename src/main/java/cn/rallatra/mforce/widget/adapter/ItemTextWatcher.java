/*
 * Copies each edit of a row's text field into that row's ProductRow data. The first non-empty text
 * sets the owning fragment's modified flag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.ProductRow;

final class ItemTextWatcher implements TextWatcher {

	final QuestionListFragment2 fragment;
	private ProductRow item;
	private EditText editText;

	public ItemTextWatcher(QuestionListFragment2 fragment, ProductRow item, EditText valueView) {
		this.fragment = fragment;
		this.item = item;
		this.editText = valueView;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		String text = s.toString();
		if (item != null) {
			item.setData(text);
		}
		// The flag is only ever set here, never cleared. Clearing text after typing leaves it
		// true.
		if (!fragment.modified && !StringUtil.isEmpty(text)) {
			fragment.modified = true;
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
