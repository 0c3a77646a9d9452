/*
 * Holds an AChartEngine GraphicalView built by LineChartFactory and replaces it on each render.
 * bind registers a color listener with the factory by a static call, apart from any LineChartView
 * instance.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.achartengine.GraphicalView;

/**
 * 折线图内容
 *
 *
 */
public class LineChartView extends LinearLayout {

    private Context context;
    private GraphicalView chartView;

    public static void bind(ColorArrayListener linechartView) {
        LineChartFactory.setListener(linechartView);
    }

    /**
     * Keeps the context that render passes to the factory.
     */
    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LineChartView(Context context) {
        super(context);
        this.context = context;
    }

    public final void render(ArrayList<ArrayList<Integer>> yArrays, ArrayList<ArrayList<String>> xArrays) {
        // Drops the previous chart so only the new one is shown.
        removeAllViews();

        chartView = LineChartFactory.createLineChart(context, yArrays, xArrays);
        addView(chartView);
        chartView.repaint();
    }
}
