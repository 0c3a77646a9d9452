package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;
import android.view.View;

/**
 * View holder of the book report card: title, book name row, author name row and report text.
 */
final class DoubleRowHolder {
    TextView reportTitle;
    View firstView;
    TextView bookName;
    View secondView;
    TextView authorName;
    TextView reportContent;

    final GrowAdapter owner;

    DoubleRowHolder(GrowAdapter owner) {
        this.owner = owner;
    }
}
