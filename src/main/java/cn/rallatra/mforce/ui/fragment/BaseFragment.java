/*
 * Single-text editor screen: it inflates a layout with a counting edit view and a title bar, reads
 * its settings from the arguments bundle, and on save hands back the trimmed text and the title
 * through finishWithResult. onCreate reads the title, hint and byte-length flag. onViewCreated
 * then finds the editor and sets up the title buttons and hint. onActivityCreated relies on both
 * earlier steps and fills in the text, line count, length limit and focus. Subclasses reuse the
 * same bundle keys through putArguments, and override onClick, onDelayedResult or getLayoutResId
 * to send the text elsewhere.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class BaseFragment extends ProgressDialogFragment implements View.OnClickListener {

	private CountEditTextView editView;
	protected Button saveButton;
	protected String title;
	protected int emptyToastResId;
	protected String emptyToast;

	protected String hint;
	/**
	 * Stays true unless the bundle holds "byte_length"; onActivityCreated calls setMaxLength when
	 * true and setMaxLengthNoFilter when false.
	 */
	protected boolean useByteLength = true;// 是否按字节算长度

	protected int lines;

	/**
	 * Only the title, text, toast resource id and maximum length are stored. With no "lines" or
	 * "byte_length" keys the editor ends up single-line with byte counting, and with no
	 * "hint_text" the hint is built from the title.
	 */
	public static BaseFragment newInstance(String title, String text, int emptyTextToastResId,
			int maxByteLength) {
		final BaseFragment f = new BaseFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("title", title);
		f.setArguments(bundle);
		f.getArguments().putString("text", text);
		f.getArguments().putInt("empty_text_toast_res_id", emptyTextToastResId);
		f.getArguments().putInt("maxByteLength", maxByteLength);
		return f;
	}

	/**
	 * Empty trimmed input is accepted only when checkEmpty finds no toast to show. For example,
	 * with resource id 0 and a null toast string, "   " trims to "" and is returned as an empty
	 * "text" extra.
	 */
	protected void submit() {

		String text = getTrimmedInput();
		if (text.length() > 0 || !checkEmpty()) {
			UiUtil.hideSoftInput(getActivity(), getView());
			final Intent data = new Intent();
			data.putExtra("text", text);
			data.putExtra("title", title);
			finishWithResult(data);
		}
	}

	protected int getLayoutResId() {
		return R.layout.single_text_editor;
	}

	protected final void showHint(String title) {
		editView.setHint(getString(R.string.hint_input_what, title));
	}

	protected final CountEditTextView getEditor() {
		return this.editView;
	}

	protected final void setSaveButtonText(String text) {
		if (saveButton != null) {
			if (text == null)
				text = "";
			saveButton.setText(text);
		}
	}

	protected final EditText getEditText() {
		EditText et = editView.getEditText();
		return et;
	}

	protected static void putArguments(Bundle bundle, String title, String text,
			int emptyTextToastResId, String emptyToast, String hint, int lines, int maxByteLength,
			boolean useByteLength) {
		bundle.putString("title", title);
		bundle.putString("text", text);
		bundle.putInt("empty_text_toast_res_id", emptyTextToastResId);
		bundle.putString("empty_text_toast", emptyToast);
		bundle.putString("hint_text", hint);
		bundle.putInt("lines", lines);
		bundle.putInt("maxByteLength", maxByteLength);
		bundle.putBoolean("byte_length", useByteLength);
	}

	public static BaseFragment createWithArgs(String title, String text, int emptyTextToastResId,
			String emptyToast, String hint, int lines, int maxByteLength, boolean useByteLength) {
		BaseFragment f = new BaseFragment();

		Bundle bundle = new Bundle();
		f.setArguments(bundle);

		putArguments(bundle, title, text, emptyTextToastResId, emptyToast, hint, lines,
				maxByteLength, useByteLength);

		return f;
	}

	protected final String getTrimmedInput() {
		final EditText editText = editView.getEditText();
		final String text = editText.getText().toString().trim();
		return text;
	}

	/**
	 * The resource id wins over the string when both are set; a true return means the save is
	 * blocked and a toast has already been shown.
	 */
	protected final boolean checkEmpty() {
		final boolean empty;
		if (emptyToastResId > 0) {
			empty = true;
			showShortToast(emptyToastResId);
		} else if(emptyToast != null) {
			empty = true;
			showShortToast(emptyToast);
		} else {
			empty = false;
		}

		return empty;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle bundle = getArguments();
		final String text = bundle.getString("text");
		final EditText editText = editView.getEditText();
		editText.setText(text != null ? text : "");

		emptyToastResId = bundle.getInt("empty_text_toast_res_id", 0);
		emptyToast = bundle.getString("empty_text_toast");

		// A missing "lines" key, as from newInstance, gives 1. Above 1 the field becomes
		// multi-line with that many rows and the clear button is hidden.
		int lines = bundle.getInt("lines", 1);
		this.lines = lines;

		if (lines > 1) {
			editText.setSingleLine(false);
			editText.setLines(lines);

			editView.hideClearButton();
		} else {
			editText.setSingleLine();
		}

		// 32 is used only when the bundle has no "maxByteLength" key.
		int maxByteLength = bundle.getInt("maxByteLength", 32);
		if (useByteLength) {
			editView.setMaxLength(maxByteLength);
		} else {
			editView.setMaxLengthNoFilter(maxByteLength);
		}

		// Outside dual-panel the cursor moves to the end of the prefilled text; in dual-panel the
		// field is focused after a delay so the keyboard appears.
		if (!isInDualPanel()) {
			editText.setSelection(editText.getText().length());
		} else {
			// Show keyboard now
			UiUtils.focusEditTextDelayed(this, editText);
		}
	}

	@Override
	public void onClick(View v) {
		// The left button hides the keyboard before going back; the right button saves through
		// submit.
		switch (v.getId()) {
		case cn.soldalix.mforce.R.id.title_left_btn:
			UiUtil.hideSoftInput(getActivity(), getView());
			getActivity().onBackPressed();
			break;
		case cn.soldalix.mforce.R.id.title_right_btn:
			submit();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Each value is overwritten only when its key is present, so otherwise the field
			// defaults stand (byte counting on, null title and hint). A present key holding a null
			// string becomes "".
			if (bundle.containsKey("byte_length")) {
				useByteLength = bundle.getBoolean("byte_length", true);
			}

			if (bundle.containsKey("title")) {
				String title = bundle.getString("title");
				if (title == null) {
					title = "";
				}
				this.title = title;
			}

			if (bundle.containsKey("hint_text")) {
				String hint = bundle.getString("hint_text");
				if (hint == null) {
					hint = "";
				}
				this.hint = hint;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must be assigned here; onActivityCreated and getTrimmedInput use it without a null check.
		editView = (CountEditTextView) view.findViewById(R.id.edit);

		UiUtils.setupTitleLeftBack(view, this).setText(cn.soldalix.mforce.R.string.back);
		// saveButton keeps the right title button so that setSaveButtonText can relabel it later;
		// it stays null until this runs, hence the check there.
		saveButton = UiUtils.setTitleRightButton(view, this);
		saveButton.setText(cn.soldalix.mforce.R.string.save);

		UiUtils.setTitleTextOf(view, title);

		final String hint = this.hint;
		final String title = this.title;
		// A non-empty "hint_text" is shown as is; otherwise showHint formats the hint from the
		// title.
		if (!StringUtil.isEmpty(hint)) {
			editView.setHint(hint);
		} else {
			showHint(title);
		}
	}
}
