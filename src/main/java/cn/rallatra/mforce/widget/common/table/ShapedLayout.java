/*
 * A LinearLayout that paints its own background shape and an optional bottom line, and serves as a
 * container of DividerLayout rows indexed by child position. The set*Background methods choose a
 * plain rectangle or one with 12-pixel rounded top or bottom corners, plus fill and line colors.
 * onDraw picks the drawable from the rounded flags, fills it only when fillColor is non-zero, and
 * draws the bottom line only when lineColor is non-zero.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 样式布局
 */
public class ShapedLayout extends LinearLayout {
	private boolean bottomLine = false;
	/**
	 * Once set, these flags stay true. setPlainBackground then changes only the colors, onDraw
	 * keeps the rounded drawable, and roundedTop takes precedence when both flags are set.
	 */
	private boolean roundedTop = false;
	private boolean roundedBottom = false;
	/**
	 * Zero means no fill and no line; a fully transparent black color, whose int value is 0, is
	 * therefore treated the same way.
	 */
	private int fillColor = 0;
	private int lineColor = 0;

	private Paint strokePainter;

	/**
	 * Corner radii are used only when building a RoundRectShape; setPlainBackground assigns a new
	 * array but builds no shape from it.
	 */
	private float r[] = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	private ShapeDrawable plainDrawable;

	private ShapeDrawable roundedBottomDrawable;

	private ShapeDrawable roundedTopDrawable;

	public ShapedLayout(Context context) {
		super(context);
		// Without this line a ViewGroup skips onDraw, and no background or line would be painted.
		this.setWillNotDraw(false);
		strokePainter = new Paint();
		strokePainter.setAntiAlias(true);
		strokePainter.setStrokeWidth(1.0f);
		strokePainter.setStyle(Paint.Style.STROKE);
		strokePainter.setFlags(Paint.ANTI_ALIAS_FLAG);

		// lineColor is still 0 here, so no line is drawn until a background method sets a color.
		strokePainter.setColor(lineColor);
		plainDrawable = new ShapeDrawable(new RectShape());

	}

	/**
	 * Returns null when row is out of range; a child that is not a DividerLayout fails the cast.
	 */
	public DividerLayout getRowAt(int row) {
		return (DividerLayout) this.getChildAt(row);
	}

	public final void showBottomLine() {
		this.bottomLine = true;
		this.invalidate();
	}

	public final void setRoundedTopBackground(int fillColor, int lineColor) {
		roundedTop = true;
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		strokePainter.setColor(lineColor);
		// RoundRectShape reads x/y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners, so the first four values round only the top.
		r = new float[] { 12, 12, 12, 12, 0, 0, 0, 0 }; // new radius
		this.bottomLine = true;
		RoundRectShape shape = new RoundRectShape(r, null, null);
		roundedTopDrawable = new ShapeDrawable(shape);
		this.invalidate();
	}

	public void addRowAt(int index, DividerLayout rl) {
		this.addView(rl, index);
	}

	public void addRow(DividerLayout rl) {
		this.addView(rl);
	}

	public void addRowWithParams(DividerLayout rl, ViewGroup.LayoutParams layoutParams) {
		this.addView(rl, layoutParams);
	}

	public int getRowCount() {
		return this.getChildCount();
	}

	public final void setRoundedBottomBackground(int fillColor, int lineColor) {
		roundedBottom = true;
		this.fillColor = fillColor;
		this.bottomLine = true;
		this.lineColor = lineColor;
		strokePainter.setColor(lineColor);
		// Only the last four values are non-zero, which rounds the bottom-right and bottom-left
		// corners.
		r = new float[] { 0, 0, 0, 0, 12, 12, 12, 12 }; // new radius
		RoundRectShape shape = new RoundRectShape(r, null, null);
		roundedBottomDrawable = new ShapeDrawable(shape);

		this.invalidate();
	}

	public void removeRow(DividerLayout dl) {

		this.removeView(dl);
	}

	public final void setPlainBackground(int fillColor, int lineColor) {
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		strokePainter.setColor(lineColor);
		r = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }; // new radius
		this.bottomLine = true;
		this.invalidate();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ShapeDrawable bg[] = new ShapeDrawable[1];

		int height = this.getHeight();
		int width = this.getWidth();
		int pleft = this.getPaddingLeft();
		int ptop = this.getPaddingTop();
		if (roundedTop) {
			bg[0] = roundedTopDrawable;
		} else if (roundedBottom) {
			bg[0] = roundedBottomDrawable;
		} else {

			if (this.fillColor != 0) {
				bg[0] = plainDrawable;
			}
		}
		if (bg.length > 0) {
			// This check also prevents use of bg[0] when it stayed null, which happens in the
			// plain case with no fill color.
			if (this.fillColor != 0) {
				bg[0].getPaint().setColor(fillColor);
				bg[0].getPaint().setAntiAlias(true);
				bg[0].getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				Drawable background = bg[0];
				// Bounds come out as (pleft, ptop, width - pleft, height + ptop); for example
				// width 300, height 48, padding left 16 and top 0 give 16, 0, 284, 48.
				background.setBounds(pleft, // left
						ptop, //
						width - this.getPaddingLeft(), height + ptop//
				);
				background.draw(canvas);
			}
		}
		if (bottomLine && lineColor != 0) {
			// Drawing at height - 0.5 centers the 1-pixel stroke half a pixel above the bottom
			// edge, so it lands inside the view.
			canvas.drawLine(0, height - 0.5f, width, height - 0.5f, strokePainter);
		}
	}
}
