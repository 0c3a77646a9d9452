/*
 * Combines a line chart, a legend text and a scrolling product strip into one view. setChartData
 * stores the series labels and renders the chart. When colors arrive through onColorsChanged (this
 * view registers itself by LineChartView.bind while it is built), the legend is rebuilt as label
 * text with a colored dot drawn over one character before each label. setData fills the bottom
 * strip and wires its click and selection listeners, which are constructed with this view.
 * selectedIndex and selectListener are package-visible for those listeners.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class LineChartAllView extends LinearLayout implements ColorArrayListener {
    LineChartBottom bottom;
    int selectedIndex;

    private LineChartView chart;
    private TextView legendView;

    /**
     * Set by setChartData and read by onColorsChanged to build the legend text.
     */
    private ArrayList<String> labels;
    /**
     * Start offset of each label's entry in the legend string; filled by onColorsChanged and read
     * in order by buildLegend.
     */
    private ArrayList<Integer> offsets;
    ItemChangeListener selectListener;


    private AdapterView.OnItemSelectedListener selectedListener = new ItemSelectListener(this);
    private AdapterView.OnItemClickListener clickListener = new ItemClickListener(this);

    /**
     * Places an 18x18 oval span of colors[i] at each offset, so colors must hold at least as many
     * entries as offsets.
     */
    private SpannableStringBuilder buildLegend(Context context, String text, int[] colors) {
        SpannableStringBuilder legend = new SpannableStringBuilder(text);

        Drawable d = context.getResources().getDrawable(R.drawable.shape);
        d.mutate();

        for (int i = 0; i < offsets.size(); i++) {

            int offset = offsets.get(i);
            int color = colors[i];

            // Entries after the first begin with five spaces, and adding 4 lands the dot on the
            // last one, just before the label. E.g. labels "A","B" give legend " A     B" and
            // offsets [0,2]; the B dot goes at index 6, the first dot on the leading space at 0.
            if (i > 0) {
                offset += 4;
            }
            GradientDrawable drawbale = new GradientDrawable();
            drawbale.setAlpha(255);
            drawbale.setShape(GradientDrawable.OVAL);

            drawbale.setColor(color);
            drawbale.setSize(18, 18);
            drawbale.setBounds(0, 0, 18, 18);
            ImageSpan span = new ImageSpan(drawbale);
            // The span covers exactly one character, which the dot replaces on screen.
            legend.setSpan(span, offset, offset + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return legend;
    }

    private void initViews() {
        inflate(getContext(), R.layout.linechart_item, this);
        chart = (LineChartView) findViewById(R.id.linechart);
        bottom = (LineChartBottom) findViewById(R.id.linechart_bottom);
        legendView = (TextView) findViewById(R.id.linechart_color);
        // Registers this view as the color listener through a static call on LineChartFactory.
        LineChartView.bind(this);
    }

    public LineChartAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LineChartAllView(Context context) {
        super(context);
        initViews();
    }

    public final void refresh() {
        bottom.refresh();
    }

    public final void setSelectListener(ItemChangeListener listener) {
        this.selectListener = listener;
    }

    public final void setData(ArrayList<ProductInfo> list) {
        bottom.setData(list);
        bottom.setListeners(clickListener, selectedListener);
    }

    /**
     * Labels are stored before render because onColorsChanged reads them, and it may run while the
     * chart is built.
     */
    public final void setChartData(ArrayList<ArrayList<Integer>> yValues, ArrayList<ArrayList<String>> xValues, ArrayList<String> labels) {
        this.labels = labels;
        chart.render(yValues, xValues);
    }

    @Override
    public final void onColorsChanged(int[] colors) {
        TextView label = legendView;
        Context context = getContext();
        ArrayList<String> labels = this.labels;

        String legend = "";
        offsets = new ArrayList<Integer>();
        for (int i = 0; i < labels.size(); i++) {
            // The first label gets a leading space for its dot to cover.
            if (i == 0) {
                legend = " " + labels.get(0);
                offsets.add(0);
            }
            else {
                int offset = legend.length();
                offsets.add(offset);
                legend = legend + "     " + labels.get(i);
            }
        }
        label.setText(buildLegend(context, legend, colors));
    }
}
