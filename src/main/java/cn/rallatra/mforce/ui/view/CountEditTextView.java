/*
 * An EditText with an optional clear button and a count label, inflated from the layout named by
 * the single styleable attribute or by getLayoutResId. configureLimit records the limit and
 * whether length is measured with getDoubleByteLength. Unless disableFilter was called first, it
 * appends a MaxWidthInputFilter or a LengthFilter, then refreshes the label. afterTextChanged
 * keeps the label and the clear button current as the text changes. setUnlimited switches the
 * label from remaining to used-of-maximum starting with its next refresh.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.utils.MaxWidthInputFilter;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;
import cn.soldalix.mforce.StyleableIds;

public class CountEditTextView extends NoDispatchSetPressedLinearLayout implements TextWatcher,
        View.OnClickListener {

    protected ImageView clearButton;
    protected EditText editText;
    private boolean showClearButton = true;
    private TextView remainCountView;

    /**
     * Raw limit; in double-byte mode it is in getDoubleByteLength units and is halved for display.
     */
    private int maxCount;

    /**
     * When set, the label shows characters used against a maximum instead of characters remaining.
     */
    private boolean unlimited;
    /**
     * Created once and reused by every later double-byte configureLimit call.
     */
    private MaxWidthInputFilter lengthFilter;
    private boolean countDoubleBytes;

    private boolean filterEnabled = true;
    private Context context;

    public CountEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Index 0 of StyleableIds.singleAttr can name another layout; the default comes from
        // getLayoutResId, so subclasses can swap it. Any such layout needs R.id.text and
        // R.id.remain_count, while R.id.clear is optional.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.singleAttr);
        int resId = a.getResourceId(0, getLayoutResId());
        inflate(getContext(), resId, this);
        editText = (EditText) findViewById(R.id.text);
        editText.addTextChangedListener(this);
        clearButton = (ImageView) findViewById(R.id.clear);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        remainCountView = (TextView) findViewById(R.id.remain_count);
        
        
        a.recycle();
    }

    protected int getLayoutResId() {
        return R.layout.count_edittext_item;
    }

    public final void setMaxLength(int maxLength) {
        configureLimit(null, maxLength, true);
    }

    public final void setHint(String hint) {
        editText.setHint(hint);
    }

    public final void setHintAndMaxLength(String hint, int maxLength) {
        configureLimit(hint, maxLength, true);
    }

    /**
     * Filters already on the EditText are kept and the new one is appended, so each call adds one
     * more entry. warningText reaches only the MaxWidthInputFilter.
     */
    public final void configureLimit(String warningText, int maxLength, boolean countDBytes) {
        maxCount = maxLength;
        countDoubleBytes = countDBytes;
        if (filterEnabled) {
            if (countDBytes) {
                if (lengthFilter == null) {
                    lengthFilter = new MaxWidthInputFilter(getContext());
                }
                editText.setFilters(appendFilter(editText.getFilters(), lengthFilter));
                lengthFilter.setMaxWidth(maxLength);
                lengthFilter.setWarningText(warningText);
            } else {
                editText.setFilters(appendFilter(editText.getFilters(), new InputFilter.LengthFilter(
                        maxLength)));
            }
        }
        updateRemainCount();
    }

    /**
     * A null or empty array yields a one-element array; for example, two existing filters give a
     * length-3 array with the new filter at index 2.
     */
    private static InputFilter[] appendFilter(InputFilter[] filters, InputFilter filter) {
        InputFilter[] dest = new InputFilter[filters != null ? (filters.length + 1) : 1];
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters, 0, dest, 0, filters.length);
        }
        dest[dest.length - 1] = filter;
        return dest;
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateRemainCount();
        // The clear button shows only while there is text and hideClearButton has not been called.
        if (showClearButton && clearButton != null) {
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public final EditText getEditText() {
        return editText;
    }

    public final void setMaxLengthNoFilter(int maxLength) {
        configureLimit(null, maxLength, false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Does not refresh the label; the change shows at the next edit or configureLimit call.
     */
    public final void setUnlimited() {
        unlimited = true;
    }

    /**
     * Worked examples in double-byte mode with maxCount 20 and 6 units typed: the normal mode
     * shows (20-6)/2 = 7, and unlimited mode shows 6/2 = 3 against 20/2 = 10. Division truncates,
     * and a negative result is shown as 0.
     */
    private void updateRemainCount() {
        int max = 0;
        int remain = 0;
        if (unlimited) {
            max = countDoubleBytes ? maxCount / 2 : maxCount;
            remain = countDoubleBytes ? NetworkUtils2.getDoubleByteLength(editText.getText()) : editText.getText()
                    .length();
        } else {
            max = 0;
            remain = maxCount
                    - (countDoubleBytes ? NetworkUtils2.getDoubleByteLength(editText.getText()) : editText.getText()
                            .length());
        }
        if (countDoubleBytes) {
            remain /= 2;
        }
        if (remain < 0) {
            remain = 0;
        }
        String showText = String.valueOf(remain);
        // max is positive only in unlimited mode; in double-byte mode a maxCount of 0 or 1 halves
        // to 0 and falls back to the plain number.
        if (max > 0) {
            showText = context.getString(R.string.remain_count_with_max, showText,
                    String.valueOf(max));
        }
        remainCountView.setText(showText);
    }

    /**
     * Any value of 1 or less means a single line.
     */
    public final void setLines(int lines) {
        if (lines > 1) {
            editText.setSingleLine(false);
            editText.setLines(lines);
        } else {
            editText.setSingleLine(true);
            
        }
    }

    /**
     * Affects only later configureLimit calls; filters already added stay on the EditText.
     */
    public final void disableFilter() {
        filterEnabled = false;
    }

    public final void hideClearButton() {
        showClearButton = false;
        if (clearButton != null) {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Clearing the text fires afterTextChanged, which hides the clear button and
                // refreshes the count.
                editText.setText("");
                break;
            default:
                break;
        }
    }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
