package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

/**
 * View holder of the height/weight card: one row each for height, weight and remark, with their texts and separator lines.
 */
final class GrowMeasureHolder {
    View heightView;
    TextView heightText;
    ImageView heightLine;
    View weightView;
    TextView weightText;
    ImageView weightLine;
    View contentView;
    TextView contentText;
    ImageView contentLine;

    final GrowAdapter owner;

    GrowMeasureHolder(GrowAdapter owner) {
        this.owner = owner;
    }
}
