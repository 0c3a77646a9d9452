package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.SectionHolder;

/**
 * Day header holder of the growth list: the add icon, week, month, year and day texts, the menu
 * container and the separator below it.
 */
final class ContactViewHolder2 extends SectionHolder {
    ImageView icon;
    TextView title;
    TextView time;
    TextView content;
    TextView dayView;
    ViewGroup container;
    View itemView;

    final GrowAdapter owner;

    ContactViewHolder2(GrowAdapter owner) {
        this.owner = owner;
    }
}
