/*
 * Field holder for a row's content view and its title text, used within this package.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.TextView;

final class TitleViewHolder {
    protected View contentView;
    protected TextView titleView;
}
