/*
 * Text editor for a product value that accepts signed decimal numbers and can show an optional
 * description line above the field. It adds "desc", "maxByteLength" and "lines" to the arguments
 * set up by TextEditFragment.populateArguments. A LeadingDotTextWatcher is attached so that input
 * starting with '.' gets a leading '0'.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

public class EditProductTextFragment extends TextEditFragment {

	private TextView tipView;

	public static EditProductTextFragment newInstance(String title,
			String initualText, String viewTag, String contactId, String desc,
			int maxByteLength, int lines) {
		EditProductTextFragment editor = new EditProductTextFragment();
		populateArguments(editor, title, initualText, viewTag, contactId);
		Bundle args = editor.getArguments();
		args.putString("desc", desc);
		args.putInt("maxByteLength", maxByteLength);
		args.putInt("lines", lines);
		editor.setArguments(args);
		return editor;
	}

	@Override
	protected final int getInputType() {
		// The flags together open a numeric keyboard that also allows a decimal point and a minus
		// sign.
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.multi_product_text_editor;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		String desc = null;
		if (args != null) {
			desc = args.getString("desc");
		}
		// The tip stays in its layout default state unless a non-empty description was passed.
		// tipView is already set here, because onViewCreated runs before onActivityCreated.
		if (!StringUtil.isEmpty(desc)) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(desc);
		}
		// prefixes a leading '.' with '0'
		getEditText().addTextChangedListener(new LeadingDotTextWatcher(this));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The tip view must exist in multi_product_text_editor, or the description step in
		// onActivityCreated fails.
		tipView = (TextView)view.findViewById(R.id.tip_value);
	}

}
