// Replacement of AndroidTouchGallery's GalleryViewPager (ru.truba.touchgallery.GalleryWidget), written from the app's callers:
// a ViewPager of images that leaves a drag to the current TouchImageView (mCurrentView, set by the
// adapter) while that image is pinched or can still pan that way.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;

	private float lastX;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Recorded on down so the direction of a later move can be measured.
			lastX = event.getX();
		}
		if (mCurrentView != null) {
			if (event.getPointerCount() > 1) {
				// Two fingers mean a pinch, which belongs to the image and never to paging.
				return false;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mCurrentView.isZoomed()) {
				float dx = event.getX() - lastX;
				// dragging right shows what lies left of the image, and the other way round
				if (mCurrentView.canScrollHorizontally(dx > 0 ? -1 : 1)) {
					// The image can still pan that way, so the drag stays with it.
					return false;
				}
			}
		}
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// ViewPager can lose track of a pointer after a pinch
			return false;
		}
	}
}
