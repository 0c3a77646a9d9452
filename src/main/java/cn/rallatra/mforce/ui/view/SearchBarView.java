/*
 * Builds a search bar by inflating its layout into this LinearLayout, then reports keyword edits
 * to a SearchBarListener. Non-empty text reports a change, empty text reports a cancel, and the
 * clear button empties the field, which leads to the cancel callback. The default right margin of
 * the inner bar is saved at init, so restoreMargin can undo setSectionMargin. release detaches the
 * listener and the text watcher.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.mforce.R;

public class SearchBarView extends LinearLayout implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener {

	private EditText keywordEdit;
	private SearchBarListener searchListener;
	private ImageView clearButton;

	private int defaultRightMargin;

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchBarView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Changes the right margin of the inflated inner bar, not of this view.
	 */
	private void setRightMargin(int rightMargin) {
		View view = findViewById(R.id.search_bar_view);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.rightMargin = rightMargin;
		view.setLayoutParams(params);
	}

	private void init(Context context) {
		setBackgroundColor(getResources().getColor(R.color.bg_search_bar));
		inflate(context, R.layout.search_bar_view, this);

		keywordEdit = (EditText) findViewById(R.id.search_keyword);
		keywordEdit.addTextChangedListener(this);

		clearButton = (ImageView) findViewById(R.id.clear);
		clearButton.setOnClickListener(this);

		// Read right after inflation, so it holds the layout's own margin before any
		// setSectionMargin call.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) findViewById(R.id.search_bar_view)
				.getLayoutParams();
		defaultRightMargin = params.rightMargin;
	}

	private void updateClearVisibility() {
		// INVISIBLE rather than GONE keeps the button's space, so the edit field does not change
		// width as the button appears.
		if (keywordEdit.hasFocus() && keywordEdit.getText().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * After this, edits are no longer reported, and afterTextChanged would skip its callbacks
	 * because the listener is null.
	 */
	public final void release() {
		searchListener = null;
		keywordEdit.removeTextChangedListener(this);
	}

	public final void setSearchListener(SearchBarListener listener) {
		this.searchListener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button is updated only while a listener is set.
		if (searchListener != null) {
			String str = s.toString();
			// Empty text reports onSearchCancel, so clearText fires the cleared callback.
			if (str.length() > 0) {
				searchListener.onSearchTextChanged(str);
			} else {
				searchListener.onSearchCancel();
			}
			updateClearVisibility();
		}
	}

	public final void setSectionMargin() {
		setRightMargin(getResources().getDimensionPixelSize(
				R.dimen.item_margin_right_with_section_indexer));
	}

	public final void restoreMargin() {
		setRightMargin(defaultRightMargin);
	}

	public final EditText getEditText() {
		return keywordEdit;
	}

	public final void clearText() {
		keywordEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			clearText();
			// Focus returns to the edit field after clearing, so the user can type again at once.
			keywordEdit.requestFocus();
			keywordEdit.requestFocusFromTouch();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		updateClearVisibility();
	}
}
