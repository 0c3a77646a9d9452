/*
 * Draws a circular progress indicator. A full background circle comes first, then a progress arc
 * and a secondary arc, each starting at the top and running clockwise, where 100 means a full
 * turn. Colors, filled-versus-ring mode, stroke widths and an optional blur come from styled
 * attributes. setProgress stores the value and asks for a redraw, and onDraw fits the circle
 * inside the padding.
 */
package cn.rallatra.android.framework.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.rallatra.android.R;

public class CircleProgressBar extends View {

    private int progress;
    private int secondaryProgress;
    private float strokeWidth;
    private float secondaryStrokeWidth;
    private boolean useCenter;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint secondaryPaint;

    /**
     * Reused on each draw instead of creating a rectangle per frame.
     */
    private RectF bounds = new RectF();

    public CircleProgressBar(Context context) {
        super(context);
        // Without attributes the paints keep their default style and both stroke widths stay 0.
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        loadAttributes(attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        loadAttributes(attrs, defStyle);
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyle, 0);
        int backgroundColor = a.getColor(0, 0xFF999999);
        backgroundPaint.setColor(backgroundColor);
        int progressColor = a.getColor(1, Color.WHITE);
        progressPaint.setColor(progressColor);
        int secondaryProgressColor = a.getColor(2, 0xFFCCCCCC);
        secondaryPaint.setColor(secondaryProgressColor);
        // When useCenter is true, the paints stay filled and each arc is drawn as a wedge through
        // the center. Stroke widths are read only in ring mode.
        this.useCenter = a.getBoolean(3, false);
        // strokeWidth
        if (!this.useCenter) {
            this.strokeWidth = a.getDimension(4, 4);
            this.secondaryStrokeWidth = a.getDimension(5, 0);
            // A secondary width of 0 falls back to the main stroke width.
            if (this.secondaryStrokeWidth == 0) {
                this.secondaryStrokeWidth = this.strokeWidth;
            }
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(this.strokeWidth);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(this.secondaryStrokeWidth);
            secondaryPaint.setStyle(Paint.Style.STROKE);
            secondaryPaint.setStrokeWidth(this.secondaryStrokeWidth);
        }
        // maskRadius
        float maskRadius = a.getDimension(6, 0);
        // A positive radius gives every paint a solid blur, so each shape gets a soft outer edge.
        if (maskRadius > 0) {
            backgroundPaint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.SOLID));
            progressPaint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.SOLID));
            secondaryPaint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.SOLID));
        }
        // The TypedArray is returned once all values have been read.
        a.recycle();
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is inset by half the wider stroke, rounded up, so that the stroke's outer
        // half is not clipped; e.g. widths 5 and 3 give ceil(2.5) = 3.
        float inset = (float) Math.ceil(Math.max(strokeWidth, secondaryStrokeWidth) / 2f);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int leftPad = this.getPaddingLeft();
        int rightPad = this.getPaddingRight();
        int topPad = this.getPaddingTop();
        int bottomPad = this.getPaddingBottom();
        bounds.set(leftPad + inset, topPad + inset, width - rightPad - inset, height - bottomPad - inset);
        canvas.drawArc(bounds, 0, 360, this.useCenter, backgroundPaint);
        // The arc starts at -90 degrees, the top; a progress of 25 sweeps 25 * 360 / 100 = 90
        // degrees.
        canvas.drawArc(bounds, -90, this.progress * 360f / 100f, this.useCenter, progressPaint);
        canvas.drawArc(bounds, -90, this.secondaryProgress * 360f / 100f, this.useCenter, secondaryPaint);
    }

}
