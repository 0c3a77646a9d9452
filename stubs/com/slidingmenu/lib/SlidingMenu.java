// Replacement of SlidingMenu (com.slidingmenu.lib), written from the app's callers (UiUtils, Index, IndexV2):
// the activity's content slides right to show a menu layout behind it, by a horizontal drag or by
// toggle(); the methods the app calls carry the library's names, but for i() and j(), each
// of which says below which one it is.
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	private static final int MARGIN_DP = 48;
	private static final int ANIMATION_MS = 250;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;

	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int behindOffset;
	private Drawable shadowDrawable;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.33f;
	private float behindScrollScale = 0.33f;

	private boolean menuShowing;
	private OnOpenedListener openedListener;
	private ValueAnimator animator;

	private float downX;
	private float downY;
	private float downOffset;
	private boolean dragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		behind = new FrameLayout(activity);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(activity);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** 0 from the left margin, 1 from anywhere, 2 never. */
	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** setShadowWidth: 15dp. */
	public void i() {
		shadowWidth = dp(15);
		invalidate();
	}

	/** setBehindOffset: 60dp of the content stay in sight while the menu is open. */
	public void j() {
		behindOffset = dp(60);
		behind.setPadding(0, 0, behindOffset, 0);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** The menu fades in as it opens. */
	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/** Stored only: the menu here stays still while the content slides, as at a scale of 0. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	/** Inflates the layout as the menu. */
	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Slides the menu away. */
	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		slideTo(!menuShowing);
	}

	/**
	 * SLIDING_WINDOW (0) slides the whole window content, SLIDING_CONTENT (1) the content below
	 * the title.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be either SLIDING_WINDOW or SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		View content = parent.getChildAt(0);
		if (content == null) {
			throw new IllegalStateException("The activity has no content to slide");
		}
		if (slideStyle == SLIDING_WINDOW) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			int background = a.getResourceId(0, 0);
			a.recycle();
			if (background != 0) {
				content.setBackgroundResource(background);
			}
		}
		parent.removeView(content);
		above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private int menuWidth() {
		return Math.max(getWidth() - behindOffset, 0);
	}

	private void setOffset(float offset) {
		above.setTranslationX(offset);
		int width = menuWidth();
		float open = width > 0 ? offset / width : 0f;
		behind.setVisibility(offset > 0f ? View.VISIBLE : View.INVISIBLE);
		behind.setAlpha(fadeEnabled ? 1f - fadeDegree * (1f - open) : 1f);
		invalidate();
	}

	private void slideTo(final boolean open) {
		if (animator != null) {
			animator.cancel();
		}
		menuShowing = open;
		float target = open ? menuWidth() : 0f;
		animator = ValueAnimator.ofFloat(above.getTranslationX(), target);
		animator.setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && open && openedListener != null) {
					openedListener.onOpened();
				}
			}
		});
		animator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float offset = above.getTranslationX();
		if (shadowDrawable != null && shadowWidth > 0 && offset > 0f) {
			int right = (int) offset;
			shadowDrawable.setBounds(right - shadowWidth, 0, right, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	private boolean canStartDrag(float x) {
		if (menuShowing) {
			return x >= above.getTranslationX();
		}
		switch (touchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= dp(MARGIN_DP);
		case TOUCHMODE_NONE:
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = above.getTranslationX();
			dragging = false;
			// While open, a touch on the content that stays in sight is taken to close the menu.
			return menuShowing && downX >= downOffset;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canStartDrag(downX)) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing ? dx < 0 : dx > 0)) {
					dragging = true;
				}
			}
			return dragging;
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return menuShowing || canStartDrag(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				if (animator != null) {
					animator.cancel();
				}
				float offset = Math.max(0f, Math.min(menuWidth(), downOffset + ev.getX() - downX));
				setOffset(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				slideTo(above.getTranslationX() > menuWidth() / 2f);
			} else if (menuShowing) {
				slideTo(false);
			}
			return true;
		default:
			return true;
		}
	}

	/** Called once the menu has slid fully open. */
	public interface OnOpenedListener {
		void onOpened();
	}
}
