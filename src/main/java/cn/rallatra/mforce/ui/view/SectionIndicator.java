/*
 * Shows a floating label for the letter picked on an index bar and hides it shortly after the
 * selection clears. Three symbols map to section texts: '@' to the search text, '★' to the
 * customer text and '&' to the organisation text. The last two can be replaced by custom labels.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.LetterSelectionListener;
import cn.soldalix.mforce.R;

public final class SectionIndicator implements LetterSelectionListener {
    private TextView label;
    private Runnable hideTask;
    private int hideDelayMs;
    private String orgLabel;
    private String customerLabel;

    public SectionIndicator(TextView label) {
        this.label = label;
        // Delay in ms before the label hides after the selection clears; 0 or less hides it at
        // once.
        this.hideDelayMs = 500;
        this.hideTask = new HideRunnable(this);
    }

    final void hideNow() {
        this.label.setVisibility(View.GONE);
    }

    @Override
    public final void onSelectionCleared() {
        if (this.label != null)
        {
            if (hideDelayMs > 0)
            {
                // Posting the hide, rather than hiding at once, lets a quick reselect cancel it.
                label.postDelayed(hideTask, hideDelayMs);
            } else
            {
                hideNow();
            }
        }
    }

    @Override
    public final void onLetterSelected(char c) {
        if (label != null)
        {
            if (hideDelayMs > 0)
            {
                // Cancelling the pending hide keeps the label up when a new letter arrives within
                // 500 ms of a clear.
                label.removeCallbacks(hideTask);
            }
            if (label.getVisibility() != View.VISIBLE)
            {
                label.setVisibility(View.VISIBLE);
            }
            if (c == '@')
            {
                label.setText(R.string.contact_list_section_search);
            } else if (c == '★')
            {
                if (customerLabel != null)
                {
                    label.setText(customerLabel);
                } else
                {
                    label.setText(R.string.contact_list_section_customer);
                }
            } else if (c == '&')
            {
                if (orgLabel != null)
                {
                    label.setText(orgLabel);
                } else
                {
                    label.setText(R.string.contact_list_section_org);
                }
            } else
            {
                // Any other character is shown as itself; for example, 'B' shows "B".
                label.setText(String.valueOf(c));
            }
        }
    }

    public final void setCustomerLabel(String str) {
        customerLabel = str;
    }
}
