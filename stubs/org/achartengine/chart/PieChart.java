// Replacement of AChartEngine (org.achartengine), written from the app's callers: a pie chart of a category series, slices coloured by the series renderers, with labels and legend.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Slices cannot be picked by touch here, because the base getSeriesAndPointForScreenCoordinate
 * gives null; AChartEngine's PieChart returns the slice under the point.
 */
public class PieChart extends AbstractChart {

	private static final int SHAPE_WIDTH = 10;

	protected CategorySeries mDataset;
	protected DefaultRenderer mRenderer;

	public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public DefaultRenderer getRenderer() {
		return mRenderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(mRenderer.isAntialiasing());
		paint.setStyle(Paint.Style.FILL);
		int count = mDataset.getItemCount();
		String[] titles = new String[count];
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += mDataset.getValue(i);
			titles[i] = mDataset.getCategory(i);
		}
		int legendSize = 0;
		if (mRenderer.isShowLegend()) {
			legendSize = mRenderer.getLegendHeight() > 0 ? mRenderer.getLegendHeight() : height / 5;
			if (mRenderer.isFitLegend()) {
				legendSize = drawLegend(canvas, mRenderer, titles, x, x + width, y, width, height, legendSize, paint, true);
			}
		}
		drawBackground(mRenderer, canvas, x, y, width, height, paint, false, DefaultRenderer.NO_COLOR);
		int bottom = y + height - legendSize;
		float radius = Math.min(width, bottom - y) * 0.35f * mRenderer.getScale();
		float cx = x + width / 2f;
		float cy = (y + bottom) / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float angle = 0;
		paint.setTextSize(mRenderer.getLabelsTextSize());
		for (int i = 0; i < count && i < mRenderer.getSeriesRendererCount(); i++) {
			float sweep = total > 0 ? (float) (mDataset.getValue(i) / total * 360) : 0f;
			paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);
			if (mRenderer.isShowLabels()) {
				double mid = Math.toRadians(angle + sweep / 2);
				float lx = (float) (cx + Math.cos(mid) * radius * 1.15);
				float ly = (float) (cy + Math.sin(mid) * radius * 1.15);
				paint.setColor(mRenderer.getLabelsColor());
				paint.setTextAlign(lx < cx ? Paint.Align.RIGHT : Paint.Align.LEFT);
				canvas.drawText(titles[i] != null ? titles[i] : "", lx, ly, paint);
			}
			angle += sweep;
		}
		drawLegend(canvas, mRenderer, titles, x, x + width, y, width, height, legendSize, paint, false);
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return SHAPE_WIDTH;
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex,
			Paint paint) {
		canvas.drawRect(x, y - SHAPE_WIDTH / 2f, x + SHAPE_WIDTH, y + SHAPE_WIDTH / 2f, paint);
	}
}
