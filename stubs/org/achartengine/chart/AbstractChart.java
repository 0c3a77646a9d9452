// Replacement of AChartEngine (org.achartengine), written from the app's callers: the base of every chart, with the background and legend drawing its subclasses share.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public abstract class AbstractChart {

	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	public abstract int getLegendShapeWidth(int seriesIndex);

	public abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
			int seriesIndex, Paint paint);

	/** Fills the chart's area with the given colour (newColor) or the renderer's background colour when it applies. */
	protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width, int height,
			Paint paint, boolean newColor, int color) {
		if (renderer.isApplyBackgroundColor() || newColor) {
			paint.setColor(newColor ? color : renderer.getBackgroundColor());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	/**
	 * Draws the legend at the bottom of the area (shape and title per series, wrapping into rows),
	 * or with calculate only measures it. Returns the legend height.
	 */
	protected int drawLegend(Canvas canvas, DefaultRenderer renderer, String[] titles, int left, int right, int y,
			int width, int height, int legendSize, Paint paint, boolean calculate) {
		float textSize = renderer.getLegendTextSize();
		float size = textSize * 2;
		if (renderer.isShowLegend()) {
			float currentX = left;
			float currentY = y + height - legendSize + textSize;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(textSize);
			int count = Math.min(titles.length, renderer.getSeriesRendererCount());
			for (int i = 0; i < count; i++) {
				SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
				float shapeWidth = getLegendShapeWidth(i);
				String text = titles[i] != null ? titles[i] : "";
				float extraSize = shapeWidth + 10 + paint.measureText(text) + 5;
				if (i > 0 && currentX + extraSize > right) {
					currentX = left;
					currentY += textSize * 1.5f;
					size += textSize * 1.5f;
				}
				if (!calculate) {
					paint.setColor(r.getColor());
					drawLegendShape(canvas, r, currentX, currentY, i, paint);
					paint.setColor(renderer.getLabelsColor());
					canvas.drawText(text, currentX + shapeWidth + 5, currentY + textSize / 3f, paint);
				}
				currentX += extraSize;
			}
		}
		return Math.round(size);
	}

	/** The series and point under the screen point, or null. */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(Point screenPoint) {
		return null;
	}
}
