/*
 * View holder for notice rows, adding one text view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

final class NoticeItemHolder extends ListItemHolder {
    TextView content;
}
