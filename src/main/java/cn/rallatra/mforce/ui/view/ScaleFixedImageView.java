/*
 * Sizes an ImageView so that its height is always the measured width times a fixed aspect ratio,
 * ignoring the height constraint. The ratio starts at 0, giving a height of 0 until setAspectRatio
 * is called.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleFixedImageView extends ImageView {
	
	private float aspectRatio;

	public ScaleFixedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleFixedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleFixedImageView(Context context) {
		super(context);
	}
	
	public final void setAspectRatio(float ratio) {
		aspectRatio = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0) {
			// For example, a width of 400 with ratio 0.75 gives a height of 300. A width of 0
			// falls back to normal ImageView measuring.
			int height = (int) (width * aspectRatio);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
}
