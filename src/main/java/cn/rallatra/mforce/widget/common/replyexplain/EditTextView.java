/*
 * An EditText subclass that, when inflated with attributes, limits input through a
 * MaxWidthInputFilter that shows a limit warning string. getEditText returns the view itself, and
 * setHintText forwards to setHint.
 */
package cn.rallatra.mforce.widget.common.replyexplain;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.rallatra.mforce.utils.MaxWidthInputFilter;
import cn.soldalix.mforce.R;

/** @Description: 重写editText */
public class EditTextView extends EditText {
	public EditTextView(Context context) {
		super(context);
	}
	private Context context;
	
	/**
	 * Only this constructor stores the context and installs the filter; the other two leave
	 * context and lengthFilter null.
	 */
	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		lengthFilter = new MaxWidthInputFilter(this.context);
		lengthFilter.setMaxWidth(4000);
		lengthFilter.setWarningText(this.context.getString(R.string.txt_limit, 2000));
		// setFilters replaces the whole filter array, so any length filter from the XML attributes
		// gives way to this one.
		setFilters(new InputFilter[] { lengthFilter });
	}

	public EditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	
	private MaxWidthInputFilter lengthFilter;

	public final EditText getEditText() {
		return this;
	}

	public final void setHintText(String text) {
		setHint(text);
	}

}
