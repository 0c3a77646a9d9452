/*
 * Keeps a row's title view in the row's tag, so getView skips findViewById.
 */
package cn.rallatra.mforce.ui.view;

import android.widget.TextView;

final class OptionViewHolder {
    TextView title;

    OptionViewHolder() {
    }
}
