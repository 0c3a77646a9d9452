/*
 * Same clear-icon behaviour as ClearableEditView, on a fixed layout whose text field is an
 * EditTextView, built on a plain LinearLayout. The icon shows only while the field has focus and
 * holds text, and tapping it empties the field. Focus on the container is forwarded to the field.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rallatra.mforce.widget.common.replyexplain.EditTextView;
import cn.soldalix.mforce.R;

/**
 * 可清空,带最大长度显示的的文本控件
 */
public class ClearableLimitEditView extends LinearLayout implements
        TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private EditTextView editText;

    private ImageView clearIcon;

    public ClearableLimitEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableLimitEditView(Context context) {
        super(context);
        init(context);
    }

    private void updateClearIcon() {
        if (editText.hasFocus() && editText.getText().length() > 0) {
            clearIcon.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the field does not change
            // width when the icon appears.
            clearIcon.setVisibility(INVISIBLE);
        }
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.edit_limit_text_with_clear_icon, this);
        setOnFocusChangeListener(this);
        // The inflated layout must provide an EditTextView with id text and an ImageView with id
        // clear; a different view type makes these casts fail.
        editText = (EditTextView) findViewById(R.id.text);
        clearIcon = (ImageView) findViewById(R.id.clear);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        clearIcon.setOnClickListener(this);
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
        updateClearIcon();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear:
            // Setting empty text fires afterTextChanged, which then hides the icon.
            editText.setText("");
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == editText) {
            updateClearIcon();
        } else if (v == this) {
            // Only a gain of focus is forwarded; losing focus on the container changes nothing.
            if (hasFocus) {
                editText.requestFocus();
            }
        }
    }
}
