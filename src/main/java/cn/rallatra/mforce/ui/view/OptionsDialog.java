/*
 * Dialog in the options style whose title goes to a TextView from its content once one is set, and
 * to the normal window title before that.
 */
package cn.rallatra.mforce.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.mforce.R;

final class OptionsDialog extends Dialog {

    private TextView titleView;

    public OptionsDialog(Context context) {
        super(context, R.style.iPhone_style_options_dialog);
    }

    protected final void setTitleView(TextView view) {
        titleView = view;
    }

    /**
     * With a title view, null hides it and any other text, empty included, is shown.
     */
    @Override
    public final void setTitle(CharSequence title) {
        if (titleView != null) {
            if (title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        } else {
            super.setTitle(title);
        }
    }

}
