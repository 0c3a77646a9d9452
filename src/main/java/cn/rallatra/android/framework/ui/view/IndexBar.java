/*
 * Draws a row or column of count indicator drawables, one per index. The selected index uses the
 * selected drawable. Earlier indexes use the passed drawable, or the default one if there is none.
 * Later indexes use the default drawable. onMeasure sizes the bar from the default drawable and
 * records itemSize, which onDraw uses to place each item. Nothing is measured or drawn specially
 * unless both the default and selected drawables exist and count is positive.
 */
package cn.rallatra.android.framework.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.rallatra.android.R;

/**
 * 索引条
 * <pre>
 *
 *    P.S.
 *
 *    Orientation: horizontal vertical
 * </pre>
 *
 */
public class IndexBar extends View {

    private Drawable selectedDrawable; // 选中状态图片
    private Drawable defaultDrawable; // 普通状态图片
    private Drawable passedDrawable; // 已过状态图片
    private int spacing; // 间隔大小
    private int count; // 计数
    private int orientation; // 可选值为(horizontal/vertical)
    private int selectedIndex = 0; // 默认选项为首位

    private Paint paint;
    /**
     * Step from one item to the next along the bar: the default drawable's size plus spacing. It
     * is set by onMeasure and stays 0 until the first measure.
     */
    private int itemSize;

    public IndexBar(Context context) {
        super(context);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IndexBar, defStyle, 0);

        Drawable selectedDraw = a.getDrawable(0);
        if (selectedDraw != null) {
            selectedDrawable = selectedDraw.mutate();
            // Bounds are set to the intrinsic size at the origin, and onDraw then moves each
            // drawable into place by translating the canvas.
            selectedDrawable.setBounds(0, 0, selectedDraw.getIntrinsicWidth(), selectedDraw.getIntrinsicHeight());
        }

        Drawable defaultDraw = a.getDrawable(1);
        if (defaultDraw != null) {
            defaultDrawable = defaultDraw.mutate();
            defaultDrawable.setBounds(0, 0, defaultDraw.getIntrinsicWidth(), defaultDraw.getIntrinsicHeight());
        }

        Drawable passedDraw = a.getDrawable(2);
        if (passedDraw != null) {
            passedDrawable = passedDraw.mutate();
            passedDrawable.setBounds(0, 0, passedDraw.getIntrinsicWidth(), passedDraw.getIntrinsicHeight());
        }

        spacing = a.getDimensionPixelSize(3, 0);

        int widgetCount = a.getInt(4, 0);
        // A negative count from attributes becomes 0.
        widgetCount = widgetCount >= 0 ? widgetCount : 0;
        count = widgetCount;

        selectedIndex = a.getInt(5, 0);
        // An initial selection outside 0 to count - 1 falls back to the first item.
        selectedIndex = selectedIndex >= 0 && selectedIndex < widgetCount ? selectedIndex : 0;

        // Compared with LinearLayout.VERTICAL; any other value lays the items out horizontally.
        orientation = a.getInt(6, 0);
        a.recycle();
    }

    public final void setCount(int count) {
        // Negative values are ignored; postInvalidate can request the redraw from any thread.
        if (count >= 0) {
            this.count = count;
            this.postInvalidate();
        }
    }

    public final void setSelectedIndex(int selectedIndex) {
        // An index outside the current count leaves the selection unchanged.
        if (selectedIndex >= 0 && selectedIndex < count) {
            this.selectedIndex = selectedIndex;
            this.postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (defaultDrawable != null && selectedDrawable != null && count > 0) {
            if (paint == null) {
                paint = new Paint();
            }
            Drawable drawable;
            int canvasAxis;
            if (orientation == LinearLayout.VERTICAL) {
                canvasAxis = getMeasuredWidth();
            } else {
                canvasAxis = getMeasuredHeight();
            }
            for (int i = 0; i < count; i++) {
                if (i < selectedIndex) {
                    drawable = passedDrawable != null ? passedDrawable : defaultDrawable;
                } else if (i == selectedIndex) {
                    drawable = selectedDrawable;
                } else {
                    drawable = defaultDrawable;
                }
                // save and restore undo each translation, so every item is placed from the same
                // origin.
                canvas.save();
                if (orientation == LinearLayout.VERTICAL) {
                    // left
                    int left = this.getPaddingLeft() + (canvasAxis - drawable.getIntrinsicWidth()) / 2;
                    // top
                    int top = this.getPaddingTop() + (itemSize * i) - (drawable.getIntrinsicHeight() - itemSize + spacing) / 2;
                    // Each item starts at itemSize * i, and subtracting half of (drawable size -
                    // itemSize + spacing) centers a drawable of another size on the default slot;
                    // e.g. itemSize 30, spacing 10 and a 24-pixel drawable at i = 1 give 30 - (24
                    // - 30 + 10) / 2 = 28, plus padding.
                    canvas.translate(left, top);
                } else { // horizontal
                    // left
                    int left = this.getPaddingLeft() + (itemSize * i) - (drawable.getIntrinsicWidth() - itemSize + spacing) / 2;
                    // top
                    int top = this.getPaddingTop() + (canvasAxis - drawable.getIntrinsicHeight()) / 2;
                    // Same placement as the vertical case, with the x and y axes swapped.
                    canvas.translate(left, top);
                }
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (defaultDrawable != null && selectedDrawable != null && count > 0) {
            int width, widthSize;
            int height, heightSize;
            int measureWidth = defaultDrawable.getIntrinsicWidth();
            int measureHeight = defaultDrawable.getIntrinsicHeight();
            if (orientation == LinearLayout.VERTICAL) {
                // The cross size is the largest intrinsic width among the drawables that exist.
                width = measureWidth;
                if (selectedDrawable != null) {
                    width = Math.max(width, selectedDrawable.getIntrinsicWidth());
                }
                if (passedDrawable != null) {
                    width = Math.max(width, passedDrawable.getIntrinsicWidth());
                }
                widthSize = resolveSize(width, widthMeasureSpec);

                // Length along the bar is count items plus count - 1 gaps; e.g. 5 items of 20
                // pixels with spacing 10 give 5 * 20 + 4 * 10 = 140.
                height = (count * measureHeight) + (spacing * (count - 1));
                heightSize = resolveSize(height, heightMeasureSpec);
                itemSize = measureHeight + spacing;
            } else {
                width = (count * measureWidth) + (spacing * (count - 1));
                widthSize = resolveSize(width, widthMeasureSpec);
                height = measureHeight;
                if (selectedDrawable != null) {
                    height = Math.max(height, selectedDrawable.getIntrinsicHeight());
                }
                if (passedDrawable != null) {
                    height = Math.max(height, passedDrawable.getIntrinsicHeight());
                }
                heightSize = resolveSize(height, heightMeasureSpec);
                itemSize = measureWidth + spacing;
            }
            // Padding is added after resolveSize, so it comes on top of the resolved size.
            setMeasuredDimension(widthSize + (getPaddingLeft() + getPaddingRight()), heightSize + (getPaddingTop() + getPaddingBottom()));
        } else {
            // With either drawable missing or no items, the bar uses the default View measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
