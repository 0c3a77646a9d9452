/*
 * Base for the pickers here: a LinearLayout with a title and OK and cancel buttons. Clicks on
 * those buttons are forwarded to an optional PickerListener. Subclasses add their own layout first
 * and then call bindViews to hook up these views.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class PickerBase extends LinearLayout implements View.OnClickListener {

    private PickerListener listener;
    private TextView titleText;

    public PickerBase(Context context) {
        super(context);
    }

    public PickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * Has no effect until bindViews has found the title view.
     */
    public final void setTitle(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * The layout the subclass added must already contain the cancel and OK buttons, because their
     * lookups are used without a null check. The title may be absent; setTitle then does nothing.
     */
    protected final void bindViews() {
        titleText = (TextView) findViewById(R.id.widget_title_text);

        findViewById(R.id.widget_cancel).setOnClickListener(this);
        findViewById(R.id.widget_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        switch (v.getId()) {
            case R.id.widget_ok:
                if (listener != null) {
                    listener.onOk();
                }
                break;
            case R.id.widget_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }
}
