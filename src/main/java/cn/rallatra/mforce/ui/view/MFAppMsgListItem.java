/*
 * A RelativeLayout that draws an optional divider drawable over its children. The drawable's
 * bounds are recomputed lazily in draw, only after layout or a size change marks them stale. The
 * drawable's state follows the view's pressed and other drawable states.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.soldalix.mforce.R;

public class MFAppMsgListItem extends RelativeLayout {

    /**
     * Pixel height from a dimension resource; this much is left uncovered at the bottom of the
     * divider's bounds.
     */
    private int dividerHeight;
    
    private Drawable divider;

    private final Rect dividerBounds = new Rect();
    
    private boolean boundsDirty = false;

    public MFAppMsgListItem(Context context) {
        super(context);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    public MFAppMsgListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    public MFAppMsgListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }
    
    /**
     * The old drawable is detached before the new one takes over. Clearing will-not-draw makes
     * draw run for this layout. requestLayout leads to onLayout, which marks the bounds stale, so
     * the new drawable gets bounds before it is drawn.
     */
    public final void setDivider(Drawable d) {
        if (divider != d) {
            if (divider != null) {
                divider.setCallback(null);
                unscheduleDrawable(divider);
            }

            divider = d;

            if (d != null) {
                setWillNotDraw(false);
                d.setCallback(this);
                if (d.isStateful()) {
                    d.setState(getDrawableState());
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super, so the divider lies above the children.
        super.draw(canvas);

        if (divider != null) {
            final Drawable divider = this.divider;
            
            if (boundsDirty) {
                boundsDirty = false;
                // A 480 × 100 item with a 2 px dividerHeight gives bounds 0, 0, 480, 98.
                dividerBounds.set(0, 0, getRight() - getLeft(), getBottom() - getTop() - dividerHeight);
                divider.setBounds(dividerBounds);
            }
            
            divider.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (divider != null && divider.isStateful()) {
            divider.setState(getDrawableState());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boundsDirty = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsDirty = true;
    }
}
