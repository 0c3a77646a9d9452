package cn.rallatra.mforce.widget.common.replyexplain;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;

import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.soldalix.mforce.R;

/** @Description: 回复内容 */
public class ReplyExplainView extends CountEditTextView implements View.OnFocusChangeListener {

    private ReplyFocusListener focusListener;

    /**
     * editText comes from the superclass, so the listener can be attached only after super().
     */
    public ReplyExplainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setOnFocusChangeListener(this);
        setHintAndMaxLength(getResources().getString(R.string.txt_limit, 200), 400);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.replyexplain_item;
    }

    /**
     * Drops the length filters set so far (the constructor sets one of 400), so the next
     * setMaxLength is the only limit.
     */
    public final void initInput() {
        editText.setFilters(new InputFilter[0]);
    }

    /**
     * Takes the focus off the input.
     */
    public final void resetFocus() {
        editText.clearFocus();
    }

    public final void setFocusListener(ReplyFocusListener listener) {
        this.focusListener = listener;
    }

    @Override
    public void onFocusChange(View v,boolean hasFocus) {
        // Focus changes that happen before setFocusListener is called are not reported.
        if (focusListener != null) {
            focusListener.onFocusChanged(hasFocus);
        }
    }

}
