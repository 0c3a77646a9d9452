/*
 * AChartEngine line chart that draws its own series lines, dots, axes, axis labels, vertical grid
 * lines and a callout for one selected point. draw records the plot rectangle into mTop, mBottom,
 * mLeft and mRight and clears isFirstRun before the base class draws and calls the overridden
 * hooks, which read those bounds. The first drawSeries call of a pass records the screen x of each
 * category into mIntervalIdxValueList, which drawBackground and drawSeries use to place x labels
 * and grid lines. drawSeries also captures the pixel position of the selected point in the
 * selected series for the callout. Callers set the interval count, max Y, selected index, series
 * and values through the setters.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MultipleLineChart extends LineChart {

    private static final String TAG = "MultipleLineChart";
    /**
     * A category string equal to this gets no x label and no grid line.
     */
    public static final String NO_RESULT = "no_result";

    /**
     * Y values per series; only the size of the first list is used, as the point count for every
     * series.
     */
    private ArrayList<ArrayList<Integer>> mArrayList;
    /**
     * Category strings per series, index-aligned with the x positions in mIntervalIdxValueList.
     */
    private ArrayList<ArrayList<String>> mArrayListStr;
    /**
     * Screen x positions recorded by drawSeries; a list equal to one already present is not added
     * again.
     */
    private ArrayList<ArrayList<Float>> mIntervalIdxValueList;

    /**
     * Plot rectangle in pixels, set by draw on every pass.
     */
    protected int mTop;
    protected int mBottom;
    protected int mLeft;
    protected int mRight;

    /**
     * Pixel position of the selected point, taken in drawSeries from series mSeriesIdx and used
     * for the callout.
     */
    private float mXSeriesValue;
    private float mYSeriesValue;

    private int mSelectIndex;
    private int mSeriesIdx;
    private int mMaxSize;
    /**
     * Top of the y scale; the y labels rise in fifths of it.
     */
    private int mMaxYValue;

    private Context mContext;
    /**
     * Line and dot color for each series index.
     */
    private int[] mColors;

    // The number of categories of data in the same corresponding rectangular
    // coordinate system
    private int mIntervalIdx;

    // Category in the corresponding abscissa of data
    private ArrayList<Float> mIntervalIdxValue;
    // Content corresponding to the selected category
    private ArrayList<String> mSelectIndexValue;
    /**
     * False at the start of each draw pass, so only the first drawSeries call in that pass records
     * x positions and draws grid lines.
     */
    private boolean isFirstRun;

    public MultipleLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Context context,
            ArrayList<ArrayList<Integer>> arrayList, ArrayList<ArrayList<String>> arrayListStr, int[] mColors) {
        super(dataset, renderer);
        this.mContext = context;
        this.mArrayList = arrayList;
        this.mArrayListStr = arrayListStr;
        this.mColors = mColors;

        mIntervalIdxValueList = new ArrayList<ArrayList<Float>>();
        mIntervalIdxValue = new ArrayList<Float>();
    }

    /**
     * Vertical grid line from the top of the canvas down to the x axis, which sits 33 px above
     * mBottom.
     */
    private void drawLableLine(Canvas canvas, float x1) {
        Paint p = new Paint();
        p.setColor(Color.argb(155, 115, 115, 115));
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(1);
        p.setAntiAlias(true);
        canvas.drawLine(x1, 0, x1, mBottom - 33, p);
    }

    private void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, int seriesIndex) {

        Paint paint = new Paint();
        // The seriesIndex parameter carries a color here: callers pass mColors[seriesIndex].
        paint.setColor(seriesIndex);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true); // 取消锯齿
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    private void drawPoint(Canvas canvas, float pointX, float pointY, int seriesIndex) {
        // 点的投影
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.GRAY);
        paint1.setStrokeWidth(3);
        paint1.setStyle(Paint.Style.FILL);
        // A gray circle 1 px down and right of the point acts as a shadow under the colored dot.
        canvas.drawCircle(pointX + 1, pointY + 1, 10, paint1);

        Paint paint2 = new Paint();
        paint2.setAlpha(255);
        paint2.setAntiAlias(true);
        paint2.setColor(seriesIndex);
        paint2.setStrokeWidth(3);
        paint2.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pointX, pointY, 10, paint2);
    }

    /**
     * Draws the value in white over a bubble background 40 px tall whose bottom is 10 px above the
     * point. If half the text width past pointX would cross mRight, the alternate background is
     * used, its right edge at pointX+10 and width equal to the text, so it stays inside the plot;
     * otherwise the box is centered on pointX with 5 px padding each side.
     */
    private void drawTextBox(Canvas canvas, float pointX, float pointY, String value) {

        if (value == null) {
            value = "";
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(20);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        float textWidth = paint.measureText(value);
        float winWidth = textWidth + 10;

        if ((int) (textWidth / 2 + pointX) > mRight) {
            Drawable des = mContext.getResources().getDrawable(R.drawable.bg_sale_number2);
            des.setBounds(new Rect((int) (pointX - textWidth + 10), (int) (pointY - 50), (int) (pointX - textWidth
                    + textWidth + 10), (int) pointY - 10));
            des.draw(canvas);
            // The baseline works out to pointY-25: with the point at y=200 the box spans 150 to
            // 190 and the text sits on 175.
            canvas.drawText(value, pointX - textWidth + 10,
                    pointY - (pointY - 10 - (pointY - 50)) / 2 - 5, paint);
        }
        else {
            Drawable des = mContext.getResources().getDrawable(R.drawable.bg_sale_number);
            des.setBounds(new Rect((int) (pointX - winWidth / 2), (int) (pointY - 50), (int) (pointX - winWidth / 2
                    + winWidth), (int) pointY - 10));
            des.draw(canvas);
            canvas.drawText(value, pointX - winWidth / 2 + 5,
                    pointY - (pointY - 10 - (pointY - 50)) / 2 - 5, paint);
        }
    }

    /**
     * Draws a fixed caption 35 px left of the plot and 20 px below its top.
     */
    private void drawUnit(Canvas canvas, String unit) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(15);
        paint.setColor(Color.argb(225, 115, 115, 115));
        paint.setAntiAlias(true);
        canvas.drawText("数量", mLeft - 35, mTop + 20, paint);
    }

    private void drawXLable(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.argb(225, 115, 115, 115));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true); // 取消锯齿
        // The x axis runs at mBottom-33, leaving room below it for x labels drawn at mBottom-10.
        canvas.drawLine(mLeft + 2, mBottom - 33, mRight, mBottom - 33, paint);
    }

    private void drawXLableText(Canvas canvas, float startX, float startY, String value) {
        if (value == null) {
            value = "";
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(15);
        paint.setColor(Color.argb(255, 115, 115, 115));
        paint.setAntiAlias(true);
        canvas.drawText(value, startX, startY, paint);
    }

    private void drawYLable(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.argb(225, 115, 115, 115));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true); // 取消锯齿
        // The y axis sits 5 px right of mLeft and runs from the canvas top down to the x axis.
        canvas.drawLine(mLeft + 5, 0, mLeft + 5, mBottom - 33, paint);
    }

    private void drawYLableText(Canvas canvas) {

        // Six evenly spaced labels, each a fifth of the maximum Y value higher
        // than the one below.
        int yAxis0 = 0;
        // Integer division: mMaxYValue 100 gives labels 0, 20, 40, 60, 80, 100, while 7 gives a
        // step of 1 and labels 0 to 5.
        int yAxisMaxValue = mMaxYValue / 5;

        // Five steps of (mBottom-50)/6 px rise from the axis line; with mBottom 350 the labels sit
        // at 317, 267, 217, 167, 117 and 67.
        int avgValue = (mBottom - 50) / 6;
        int startY = mBottom - 33;

        Paint paint = new Paint();
        int value = 0;
        for (int i = 0; i < 6; i++) {
            // Each label is right-aligned against mLeft by its measured width, and labels above
            // zero get 6 px more gap.
            int stringWidth = (int) paint.measureText(String.valueOf(value));
            if (i == 0) {
                drawYLableText(canvas, mLeft - stringWidth - 2, startY, String.valueOf(yAxis0));
            }
            else {
                startY -= avgValue;
                drawYLableText(canvas, mLeft - stringWidth - 8, startY, String.valueOf(value));
            }
            value += yAxisMaxValue;
        }
    }

    private void drawYLableText(Canvas canvas, float startX, float startY, String value) {
        if (value == null) {
            value = "";
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(15);
        paint.setColor(Color.argb(255, 115, 115, 115));
        paint.setAntiAlias(true);
        canvas.drawText(value, startX, startY, paint);
    }

    /**
     * Returns the last index whose category list is non-empty, or 0 if there is none; sizes
     * [3,0,3,0] give 2.
     */
    private int maxDatasStrListSubscript() {
        int subscript = 0;
        for (int i = 0, size = mArrayListStr.size(); i < size; i++) {
            subscript = (mArrayListStr.get(i).size() > 0) ? i : subscript;
        }
        return subscript;
    }

    /**
     * Same rule over the recorded x-position lists.
     */
    private int maxXValueSubscript() {
        int subscript = 0;
        for (int i = 0, size = mIntervalIdxValueList.size(); i < size; i++) {
            subscript = (mIntervalIdxValueList.get(i).size() > 0) ? i : subscript;
        }
        return subscript;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        // Indices 0 to 3 are used as top, left, bottom and right. E.g. y=0, height=400, bottom
        // margin 20 and legend 30 give mBottom 350.
        int[] margins = mRenderer.getMargins();
        int legendH = mRenderer.getLegendHeight();

        int top = margins[0] + y;
        int bottom = y + height - margins[2] - legendH;
        int left = margins[1] + x;
        int right = x + width - margins[3];

        mTop = top;
        mBottom = bottom;
        mLeft = left;
        mRight = right;

        // Resets the flag so the next drawSeries call is treated as the first of this pass.
        isFirstRun = false;
        super.draw(canvas, x, y, width, height, paint);
    }

    @Override
    protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width, int height,
            Paint paint, boolean newColor, int color) {
        super.drawBackground(renderer, canvas, x, y, width, height, paint, newColor, color);

        int dataStrSubscript = maxDatasStrListSubscript();
        int xValueSubscript = maxXValueSubscript();

        // No x labels are drawn until drawSeries has recorded x positions.
        if (mIntervalIdxValueList != null && mIntervalIdxValueList.size() > 0) {
            int xValueSize = mIntervalIdxValueList.get(xValueSubscript).size();
            int interval = 1;
            for (int i = 0; i < xValueSize; i++) {
                // interval is 2 either way: under 30 categories every index is labelled, and from
                // 30 up only even ones.
                interval = (xValueSize < 30) ? 2 : 2;
                if (xValueSize < 30 || i % interval == 0) {
                    // Positions come from the last non-empty x list and the text from the last
                    // non-empty category list, drawn 5 px left of the point with the baseline at
                    // mBottom-10.
                    if (!mArrayListStr.get(xValueSubscript).get(i).equals(NO_RESULT)) {
                        drawXLableText(canvas, mIntervalIdxValueList.get(xValueSubscript).get(i) - 5,
                                mBottom - 10, mArrayListStr.get(dataStrSubscript).get(i));
                    }
                }
            }
        }

        drawYLableText(canvas);

    }

    /**
     * points is a flat array of x,y pixel pairs for series seriesIndex.
     */
    public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex) {

        int startX;
        int startY;
        int stopX;
        int stopY;
        // On the first call in a pass, the x values of the first mIntervalIdx points become the
        // category positions, so points must hold at least that many pairs.
        if (!isFirstRun) {
            mIntervalIdxValue.clear();
            for (int i = 0; i < mIntervalIdx; i++) {
                mIntervalIdxValue.add(points[i * 2]);
            }
            if (!mIntervalIdxValueList.contains(mIntervalIdxValue)) {
                mIntervalIdxValueList.add(mIntervalIdxValue);
            }

            // Vertical grid lines at the labelled x positions
            int xValueSubscript = maxXValueSubscript();
            if (mIntervalIdxValueList != null && mIntervalIdxValueList.size() > 0) {
                int xValueSize = mIntervalIdxValueList.get(xValueSubscript).size();
                int interval = 1;
                for (int i = 0; i < xValueSize; i++) {
                    interval = (xValueSize < 30) ? 2 : 2;
                    if (xValueSize < 30 || i % interval == 0) {
                        if (!mArrayListStr.get(xValueSubscript).get(i).equals(NO_RESULT)) {
                            // Grid lines use the positions just recorded, while the skip test
                            // reads the category strings at the last non-empty index.
                            drawLableLine(canvas, mIntervalIdxValue.get(i));
                        }
                    }
                }
            }

        }

        isFirstRun = true;

        if (mArrayList != null && mArrayList.size() > 0) {
            // The point count comes from the first series and is applied to whichever series is
            // being drawn.
            int size = mArrayList.get(0).size();
            mMaxSize = size;

            for (int i = 0; i < size; i++) {
                startX = i * 2;
                startY = i * 2 + 1;
                // The last point joins itself in a zero-length segment, so n points give n-1
                // visible segments; for size 3 the x index pairs are (0,2), (2,4) and (4,4).
                stopX = (i == size - 1) ? startX : (i + 1) * 2;
                stopY = (i == size - 1) ? startY : (i + 1) * 2 + 1;

                drawLine(canvas, points[startX], points[startY], points[stopX],
                        points[stopY], mColors[seriesIndex]);

                drawPoint(canvas, points[startX], points[startY], mColors[seriesIndex]);

            }
        }

        // Records the selected point's pixel position, kept only for the series chosen by
        // mSeriesIdx.
        startX = mSelectIndex * 2;
        startY = mSelectIndex * 2 + 1;

        if (mSeriesIdx == seriesIndex) {
            mXSeriesValue = points[startX];
            mYSeriesValue = points[startY];
        }
    }

    @Override
    protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels, Canvas canvas, Paint paint, int left,
            int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
        // After the base labels, draws the axes and caption and then the callout over the chart;
        // the callout text is mSelectIndexValue indexed by the series index.
        super.drawXLabels(xLabels, xTextLabels, canvas, paint, left, top, bottom, xPixelsPerUnit, minX, maxX);

        drawXLable(canvas);
        drawYLable(canvas);
        drawUnit(canvas, "");
        // mMaxSize is the point count from the latest drawSeries, so a selection at or past it
        // shows no callout.
        if (mSelectIndexValue != null && mSelectIndex < mMaxSize) {
            drawTextBox(canvas, mXSeriesValue, mYSeriesValue, mSelectIndexValue.get(mSeriesIdx));
        }

    }

    public int getIntervalIdx() {
        return mIntervalIdx;
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public ArrayList<String> getSelectIndexValue() {
        return mSelectIndexValue;
    }

    public int getSeriesIdx() {
        return mSeriesIdx;
    }

    /**
     * Number of points whose x positions drawSeries records as category positions.
     */
    public void setIntervalIdx(int intervalIdx) {
        this.mIntervalIdx = intervalIdx;
    }

    public void setMaxYValue(int maxYValue) {
        this.mMaxYValue = maxYValue;
    }

    public void setSelectIndex(int selectIndex) {
        this.mSelectIndex = selectIndex;
    }

    public void setSelectIndexValue(ArrayList<String> selectIndexValue) {
        this.mSelectIndexValue = selectIndexValue;
    }

    public void setSeriesIdx(int seriesIdx) {
        this.mSeriesIdx = seriesIdx;
    }

}
