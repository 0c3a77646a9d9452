/*
 * Text field with a clear icon that shows only while the field has focus and contains text. The
 * container passes focus on to the edit text. Text changes and focus changes both update the icon,
 * and tapping the icon empties the field. The layout comes from getLayoutId, and it must contain
 * views with the ids text and clear.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.mforce.R;

public class ClearableEditView extends NoDispatchSetPressedLinearLayout
        implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private EditText editText;

    private ImageView clearIcon;

    public ClearableEditView(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The layout from getLayoutId is inflated in the constructor, before any subclass fields
        // are set, so an override must return a constant.
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, getLayoutId(), this);
        setOnFocusChangeListener(this);
        editText = (EditText) findViewById(R.id.text);
        clearIcon = (ImageView) findViewById(R.id.clear);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        clearIcon.setOnClickListener(this);
    }

    private void updateClearIcon() {
        if (editText.hasFocus() && editText.getText().length() > 0) {
            clearIcon.setVisibility(VISIBLE);
        } else {
            // GONE removes the icon from the layout, so the text field takes its space while the
            // icon is hidden.
            clearIcon.setVisibility(GONE);
        }
    }

    protected int getLayoutId() {
        return R.layout.edit_text_with_clear_icon;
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

    public final EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear:
            // Emptying the text triggers afterTextChanged, which hides the icon again.
            editText.setText("");
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the container is forwarded to the edit text, so focusing the whole control
        // starts text entry.
        if (v == editText) {
            updateClearIcon();
        } else if (v == this) {
            if (hasFocus) {
                editText.requestFocus();
            }
        }
    }
}
