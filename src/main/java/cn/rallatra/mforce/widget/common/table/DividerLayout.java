/*
 * A LinearLayout cell that draws thin lines in the table line color along its bottom edge, its
 * right edge, or both. showBottomBorder and setRightBorder set the flags and invalidate, so onDraw
 * repaints with the new borders. setContentView adds a view and also remembers it for
 * getContentView.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.mforce.R;

public class DividerLayout extends LinearLayout {

	private boolean bottomBorder = false;
	private boolean rightBorder = false;
	private int lineColor;
	private Paint p;
	private View contentView;

	public DividerLayout(Context context) {
		super(context);
		// ViewGroups skip onDraw by default; without this line the borders would never be drawn.
		this.setWillNotDraw(false);

		this.lineColor = this.getResources().getColor(R.color.widget_table_line);

		p = new Paint();
		p.setAntiAlias(true);
		// setFlags replaces all paint flags, leaving only anti-aliasing.
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setColor(lineColor);
		p.setStrokeWidth(1.5f);
		p.setStyle(Paint.Style.FILL);
	}

	public final void addChild(View child) {
		super.addView(child);
	}

	public final void addChildWithParams(View child, ViewGroup.LayoutParams layoutParams) {
		super.addView(child, layoutParams);
	}

	public final void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
		this.invalidate();
	}

	public final void setContentView(View w) {
		this.contentView = w;
		this.addView(w);
	}

	public final View getChildViewAt(int i) {
		return this.getChildAt(i);
	}

	public final void showBottomBorder() {
		// No method turns the bottom border off again.
		this.bottomBorder = true;
		this.invalidate();
	}

	public final View getContentView() {
		return this.contentView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = this.getHeight();
		int width = this.getWidth();

		if (bottomBorder) {
			// The line lies exactly on the bottom edge at y = height, so only part of the
			// 1.5-pixel stroke falls inside the view.
			canvas.drawLine(0, height, width, height, p);
		}
		if (rightBorder) {
			canvas.drawLine(width, 0, width, height, p);
		}
	}

}
