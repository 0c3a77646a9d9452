/*
 * Turns parallel lists of integer values and names into a rotatable AChartEngine pie view, and
 * reports the selected slice's name, percentage and value. createView stores both listeners and
 * converts the lists into a JSONArray while summing totalValue. It then reports slice 0, builds
 * one renderer per slice from ChartColors.PALETTE padded with random colors, and wires the chart
 * to PieChartHandler and PieTouchListener. The data array and totalValue are fields shared with
 * notifySliceSelected, which PieChartHandler calls later with the chart's index; each createView
 * call replaces them.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import cn.soldalix.mforce.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PieChartBuilder {

    private Context context;

    private PieDataListener sliceListener;

    private PieColorListener colorListener;

    private Handler handler = new PieChartHandler(this);

    private JSONArray data;

    /**
     * Sum of every value in data, recomputed by each buildData call and used as the percentage
     * denominator.
     */
    private double totalValue;

    public PieChartBuilder(Context context) {
        this.context = context;
    }

    private static CategorySeries createSeries(JSONArray data, String seriesTitle, String labelTitle, String dataTitle) {
        CategorySeries series = new CategorySeries(seriesTitle);
        for (int i = 0; i < data.length(); i++) {
            // Rows are added in array order, so series index i matches data index i and the index
            // the chart reports can be looked up in data.
            JSONObject obj = data.optJSONObject(i);
            series.add(obj.optString(labelTitle),
                    obj.optDouble(dataTitle));
        }
        return series;
    }

    private DefaultRenderer createRenderer(int[] colors, int len) {
        DefaultRenderer renderer = new DefaultRenderer();
        for (int i = 0; i < len; i++) {
            SimpleSeriesRenderer simpleSeriesRenderer = new SimpleSeriesRenderer();
            // colors must hold at least len entries; createView pads the palette to guarantee
            // this.
            simpleSeriesRenderer.setColor(colors[i]);
            renderer.addSeriesRenderer(simpleSeriesRenderer);
        }
        // colorListener must already be set, which createView does before calling here; the
        // listener receives the padded array.
        colorListener.applyColors(colors);
        return renderer;
    }

    private JSONArray buildData(ArrayList<Integer> datas, ArrayList<String> dataName) {
        data = new JSONArray();
        // Reset here so a second createView call does not add to the previous total.
        totalValue = 0;
        for (int i = 0; i < datas.size(); i++) {
            JSONObject obj = new JSONObject();
            // dataName must be at least as long as datas, because both are read with the same
            // index.
            try {
                totalValue += datas.get(i);
                obj.put("datas", datas.get(i));
                obj.put("dataName", dataName.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data.put(obj);
        }

        return data;
    }

    void notifySliceSelected(int idx) {
        if (data != null && data.length() > 0) {
            JSONObject obj = data.optJSONObject(idx);
            double dataValue = obj.optDouble("datas");
            String datasName = obj.optString("dataName");
            // Share of the total in percent: a value of 25 in a total of 80 gives 31.25, formatted
            // with "#.00" as "31.25%".
            double angle = dataValue / totalValue * 100;

            DecimalFormat df = new DecimalFormat("#.00");
            sliceListener.onSliceSelected(datasName, df.format(angle) + "%", dataValue);
        }
    }

    public final GraphicalView createView(Context context, ArrayList<Integer> datas, ArrayList<String> dataName, PieDataListener dataListener, PieColorListener colorListener) {
        JSONArray data = buildData(datas, dataName);
        if (data == null) {
            return null;
        }

        // Both listeners are stored before notifySliceSelected(0) and createRenderer, which call
        // them.
        this.sliceListener = dataListener;
        this.colorListener = colorListener;

        notifySliceSelected(0);

        int len = (data).length();

        int[] colors = ChartColors.PALETTE;
        if (colors.length < len) {
            //如果系统配置颜色不够，就自动生成随机颜色
            int[] newColors = new int[len];
            // Palette colors keep their order for the first slices; only the overflow gets random
            // colors, so those differ on every call.
            System.arraycopy(colors, 0, newColors, 0, colors.length);
            Random rand = new Random();
            for (int i = colors.length; i < len; i++) {
                // Color.BLACK supplies the opaque alpha byte and the three random bytes fill red,
                // green and blue: red 1, green 2, blue 3 give 0xFF010203.
                newColors[i] = Color.BLACK + 0x10000 * rand.nextInt(256) + rand.nextInt(256) * 0x100 + rand.nextInt(256);
            }
            colors = newColors;
        }

        DefaultRenderer renderer = createRenderer(colors, len);
        renderer.setLabelsTextSize(18);//设置饼状图上标注字体大小
        renderer.setShowLegend(false);//底部图例说明
        renderer.setScale(0.9f);//设置饼上下左右都有间隙
        CategorySeries series = createSeries(data, "", "", "datas");
        TurnPieChart pieChart = new TurnPieChart(series, renderer);
        // Chart messages reach this builder's notifySliceSelected through PieChartHandler.
        pieChart.setParentHandler(handler);
        GraphicalView mChartView = new GraphicalView(context, pieChart);
        mChartView.setTag(R.id.widget_tag_pie_chart, pieChart);
        pieChart.turnPieByStep(0);

        // This replaces the TurnPieChart stored under the same key just above, so
        // PieTouchListener, which reads that key, finds the PieTouchHandler.
        mChartView.setTag(R.id.widget_tag_pie_chart, new PieTouchHandler(mChartView, pieChart));
        mChartView.setOnTouchListener(new PieTouchListener(this));

        return mChartView;
    }
}
