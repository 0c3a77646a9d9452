/*
 * Hosts a pie chart view created by PieChartBuilder and replaces any earlier chart on each
 * setData. The builder is created once per view and reused; the data and color listeners are
 * passed straight to it.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.achartengine.GraphicalView;

public class PieChartView extends LinearLayout {

    private Context context;
    private GraphicalView chartView;
    private PieChartBuilder builder;

    /**
     * Both constructors create the builder and keep the context that setData needs.
     */
    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.builder = new PieChartBuilder(this.context);
    }

    public PieChartView(Context context) {
        super(context);
        this.context = context;
        this.builder = new PieChartBuilder(this.context);
    }

    public final void setData(ArrayList<Integer> values,
            ArrayList<String> labels, PieDataListener dataListener,
            PieColorListener listener) {
        // Clears the previous chart before the new one is added.
        removeAllViews();

        chartView = builder.createView(context, values, labels,
                dataListener, listener);
        this.addView(chartView);
    }
}
