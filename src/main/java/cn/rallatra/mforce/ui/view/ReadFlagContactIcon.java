/*
 * Contact icon that draws a read marker in its bottom-right corner. The value passed to
 * setImageUrl is used only as a flag, and draw adds the marker after the normal icon drawing.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

/**
 * 在头像右下角显示已读标记的联系人头像
 */
public class ReadFlagContactIcon extends ContactIcon {
    private boolean isRead;
    /**
     * Reused on every draw to avoid allocating a new Rect.
     */
    private final Rect bounds = new Rect();
    private Context context;

    public ReadFlagContactIcon(Context context) {
        super(context);
        this.context = context;
    }

    public ReadFlagContactIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ReadFlagContactIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Does not call the superclass, so no image is loaded; only the value "1" marks the contact as
     * read.
     */
    @Override
    public final void setImageUrl(String imageUrl) {
        isRead = !StringUtil.isEmpty(imageUrl) && "1".equals(imageUrl);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (isRead) {
            Drawable d = context.getResources().getDrawable(R.drawable.ic_read);
            final Rect bounds = this.bounds;
            // Coordinates are relative to the view itself, so the marker sits flush against the
            // right and bottom edges at its intrinsic size.
            int right = getRight() - getLeft();
            final int height = getBottom() - getTop();

            bounds.set(right - d.getIntrinsicWidth(), height - d.getIntrinsicHeight(), right, height);
            d.setBounds(bounds);

            d.draw(canvas);
        }
    }
}
