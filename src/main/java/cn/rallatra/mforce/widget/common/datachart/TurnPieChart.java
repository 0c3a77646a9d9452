/*
 * Draws a pie chart whose first slice begins at a rotatable start angle, with label leader lines
 * placed so their text does not overlap. The constructor fixes each slice's angle as its share of
 * the total; draw lays slices out from startAngle and records the radius and centre it used.
 * turnPieByStep moves the selection to a neighbouring slice, rotates so that slice's middle sits
 * at 90 degrees, and notifies the parent handler through fireChangeAngle.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 表盘可转动饼图
 * 
 */
public class TurnPieChart extends PieChart {
	private static final long serialVersionUID = 1L;
	private static final int SHAPE_WIDTH = 10;
	private CategorySeries mDataset; // 组数据
	private DefaultRenderer mRenderer; // 表盘渲染器
	private int mItemCount; // 组数据的长度
	/**
	 * Kept in [0,360) by setStartAngle; slice 0 begins here and later slices follow clockwise on
	 * the canvas.
	 */
	private float startAngle = (float) 0.0; // 起始角度
	private double totalValue; // 组数据的值
	private String[] arrTitles; // 数据显示的类型
	/**
	 * Each slice's share of 360 degrees, fixed at construction.
	 */
	private float[] arrAngle; // 每份数据的角度

	/**
	 * This and centerPoint are recomputed on each draw, so they are 0 and (0,0) before the first
	 * draw; getCenterPoint returns this same mutable object.
	 */
	private int pieRadius = 0; // 饼图半径
	private Point centerPoint = new Point(); // 圆心

	private Handler mHandler; // 父容器处理器
	/**
	 * Stored only for callers; it plays no part in drawing or angles.
	 */
	private double allAmount = 0.0; // 总数据
	/**
	 * -1 means no slice has been selected yet.
	 */
	private int selectIdx = -1; // 当前选择的数据的index

	/**
	 * 构造
	 * 
	 * @param dataset
	 *            组数据
	 * @param renderer
	 *            表盘渲染器
	 */
	public TurnPieChart(CategorySeries dataset, DefaultRenderer renderer) {
		super(dataset, renderer);
		mDataset = dataset;
		mRenderer = renderer;

		// 初始化数据
		mItemCount = mDataset.getItemCount();
		arrAngle = new float[mItemCount];
		arrTitles = new String[mItemCount];
		totalValue = 0.0;
		for (int i = 0; i < mItemCount; i++) {
			double d = mDataset.getValue(i);
			totalValue += d;
			arrTitles[i] = mDataset.getCategory(i);
		}
		for (int i = 0; i < mItemCount; i++) {
			// Angles are value / total * 360, so values 1, 1 and 2 give 90, 90 and 180 degrees. If
			// every value is 0, the total is 0 and each angle is NaN.
			arrAngle[i] = (float) ((float) mDataset.getValue(i) / totalValue * 360);
		}
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(mRenderer.isAntialiasing());
		paint.setStyle(Paint.Style.FILL);
		int legendSize = mRenderer.getLegendHeight();
		// With the legend shown but no height set, a fifth of the height is reserved for it.
		if (mRenderer.isShowLegend() && legendSize == 0) {
			legendSize = height / 5;
		}
		int left = x, top = y;
		int right = left + width;
		int bottom = y + height;
		bottom -= legendSize;
		int sides = mItemCount;
		if (mRenderer.isFitLegend()) {
			legendSize = drawLegend(canvas, mRenderer, arrTitles, left, right, y, width, height, legendSize, paint, true);
			bottom = y + height - legendSize;
		}

		drawBackground(mRenderer, canvas, x, y, width, height, paint, false, 0);
		float currentAngle = startAngle;
		// The radius is half the smaller side of the area left after the legend, and the pie is
		// centred in that area.
		int mRadius = Math.min(Math.abs(right - left), Math.abs(bottom - top)) / 2;
		pieRadius = mRadius;
		int currentX = 0;
		int currentY = 0;
		currentX = (left + right) / 2;
		currentY = (bottom + top) / 2;
		centerPoint.x = currentX;
		centerPoint.y = currentY;

		// Leader lines run from 0.9 to 1.1 of the radius along the middle of the slice.
		float fRadius = mRadius * 0.90F; // 缩进后的半径
		float lRadius = mRadius * 1.1F; // 外展后的半径

		RectF oval = new RectF((float) (currentX - mRadius), (float) (currentY - mRadius), (float) (currentX + mRadius),
				(float) (currentY + mRadius));

		float textWidth = 0;
		List<RectF> allOccupiedAreas = new ArrayList<RectF>();
		for (int i = 0; i < sides; i++) {
			SimpleSeriesRenderer p = mRenderer.getSeriesRendererAt(i);
			paint.setColor(p.getColor());

			float value = arrAngle[i];

			canvas.drawArc(oval, currentAngle, value, true, paint);

			if (mRenderer.isShowLabels()) {
				// 计算引示线起始点 和终点 x/y坐标
				paint.setColor(mRenderer.getLabelsColor());
				// Sin and cos of 90 minus the mid angle give cos and sin of the mid angle, so
				// label points follow the same clockwise-from-3-o'clock direction drawArc uses.
				double degree = Math.toRadians((90 - (value / 2.0F + currentAngle)));
				double addValue = Math.sin(degree);
				double cosValue = Math.cos(degree);
				int fX = Math.round((float) currentX + (float) (fRadius * addValue));
				int fY = Math.round((float) currentY + (float) (fRadius * cosValue));
				int lX = Math.round((float) (addValue * lRadius) + currentX);
				int lY = Math.round((float) (cosValue * lRadius) + currentY);
				float dx;
				float textSize = mRenderer.getLabelsTextSize();
				paint.setTextSize(textSize);
				textWidth = Math.max(textSize / 2, 10F);
				dx = textWidth;
				// Labels on the left half extend leftwards with right-aligned text; all others
				// extend to the right.
				if (fX > lX) {
					dx = dx * -1;
					paint.setTextAlign(Paint.Align.RIGHT);
				} else {
					paint.setTextAlign(Paint.Align.LEFT);
				}
				float lTextX = lX + dx;
				float lTextY = lY;
				String labelText = mDataset.getCategory(i);
				textWidth = paint.measureText(labelText);

				boolean isOverlapping = true;
				// Each pass finds an earlier label box this one hits and moves it down to that
				// box's bottom, repeating until nothing intersects, so labels stack downwards
				// instead of overlapping.
				while (isOverlapping) {
					isOverlapping = false;
					// 确保该位置没有文字重叠
					for (int k = 0, len = allOccupiedAreas.size(); k < len && !isOverlapping; k++) {
						RectF area = allOccupiedAreas.get(k);
						if (area.intersects(lTextX, lTextY, lTextX + textWidth, lTextY + textSize)) {
							isOverlapping = true;
							lTextY = Math.max(lTextY, area.bottom);
						}
					}
				}

				RectF rect = new RectF(lTextX, lTextY, lTextX + textWidth, lTextY + textSize);
				allOccupiedAreas.add(rect);
				canvas.drawLine(fX, fY, lX, lY, paint);
				canvas.drawLine(lX, lY, lX + dx, lY, paint);
				canvas.drawText(labelText, lTextX, lTextY, paint);
			}
			currentAngle += value;
		}
		allOccupiedAreas.clear();
		drawLegend(canvas, mRenderer, arrTitles, left, right, y, width, height, legendSize, paint, false);
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
		// The legend marker is a square 10 pixels wide and 10 tall, centred on y.
		RectF vRect = new RectF(x, y - 5, x + SHAPE_WIDTH, y + 5);
		canvas.drawRect(vRect, paint);
	}

	/**
	 * Acts only when a parent handler is set. Type 1, or having no selection, re-reads the
	 * selection as the slice at 90 degrees; the handler then gets message what 0 with this chart
	 * as obj.
	 */
	public void fireChangeAngle(int type) {
		if (mHandler != null) {
			if (type == 1 || selectIdx == -1)
				selectIdx = getItemIndexByAngle(90);
			Message msg = mHandler.obtainMessage(0, this);
			mHandler.sendMessage(msg);
		}
	}

	public double getAllAmount() {
		return allAmount;
	}

	public Point getCenterPoint() {
		return centerPoint;
	}

	/**
	 * Wraps the index by one item count only, so indices from -count to 2*count-1 are accepted.
	 */
	public float getItemAngle(int idx) {
		if (idx >= mItemCount) {
			idx -= mItemCount;
		} else if (idx < 0) {
			idx += mItemCount;
		}

		return arrAngle[idx];
	}

	/**
	 * Turns the angle into an offset from startAngle in [0,360), then walks the cumulative slice
	 * angles. With startAngle 30 and slices 90, 90, 180, angle 90 is offset 60 and returns 0; -1
	 * means no slice covers the angle.
	 */
	public int getItemIndexByAngle(float angle) {
		float itemStart = 0, angle2 = 0, itemAngle;
		int idx = -1;
		int itemCount = mItemCount;
		angle = (angle - startAngle) % 360;
		if (angle < 0) {
			angle += 360;
		}

		for (int i = 0; i < itemCount; i++) {
			itemAngle = getItemAngle(i);
			angle2 += itemAngle;

			if (angle >= itemStart && angle < angle2) {
				idx = i;
				break;
			}
			itemStart = angle2;
		}

		return idx;
	}

	public int getLegendShapeWidth() {
		return SHAPE_WIDTH;
	}

	@Override
	public int getLegendShapeWidth(int idx) {
		return SHAPE_WIDTH;
	}

	/**
	 * A step past either end wraps to the opposite end whatever its size: with 3 items, 2 plus 1
	 * gives 0 and 0 minus 1 gives 2.
	 */
	public int getNextIndex(int idx, int step) {
		int count = mItemCount;
		idx += step;
		if (idx < 0) {
			idx = count - 1;
		} else if (idx >= count) {
			idx = 0;
		}

		return idx;
	}

	public int getPieRadius() {
		return pieRadius;
	}

	@Override
	public DefaultRenderer getRenderer() {
		return mRenderer;
	}

	public int getSelectIdx() {
		return selectIdx;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public double getTotal() {
		return totalValue;
	}

	public void setAllAmount(double allAmount) {
		this.allAmount = allAmount;
	}

	/**
	 * 设置父容器处理器.
	 * 
	 * @param parentHandler
	 *            一般为activity处理器
	 */
	public void setParentHandler(Handler parentHandler) {
		mHandler = parentHandler;
	}

	/**
	 * Normalises into [0,360): -45 becomes 315 and 370 becomes 10.
	 */
	public void setStartAngle(float startAngle) {
		startAngle = startAngle % 360;
		if (startAngle < 0) {
			startAngle += 360;
		}

		this.startAngle = startAngle;
	}

	/**
	 * Rotates so the chosen slice's middle sits at 90 degrees. With slices 90, 90, 180 and
	 * selection 0, step 1 selects slice 1: the angle is -45 - 90 = -135, the start is 90 - 135 =
	 * -45, normalised to 315, so slice 1 spans 45 to 135.
	 */
	public int turnPieByStep(int step) {
		int sel = (selectIdx == -1) ? 0 : selectIdx;

		step = getNextIndex(sel, step);
		selectIdx = step;
		float currentAngle = 90F;
		float angle = -getItemAngle(step) / 2; // 当前项切换到90度所需旋转的角度
		for (int i = 0; i < step; i++) {
			angle -= getItemAngle(i);
		}
		setStartAngle(currentAngle + angle);
		// Type 0 keeps the selection just set, since it is no longer -1.
		fireChangeAngle(0);

		return step;
	}
}
