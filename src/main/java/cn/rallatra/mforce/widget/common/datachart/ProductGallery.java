/*
 * A Gallery whose fling is consumed without effect: onFling returns false without calling the base
 * class, so swipes move it by dragging only, with no momentum.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ProductGallery extends Gallery {


    public ProductGallery(Context context) {
        super(context);
    }

    public ProductGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
