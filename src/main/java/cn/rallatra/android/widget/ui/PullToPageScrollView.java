package cn.rallatra.android.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * Vertical container that can be pulled at its start (down, past the top of the content) and at
 * its end (up, past the bottom). The first child is the header indicator and the last one the
 * footer indicator when they are RefreshIndicators; the content sits between them. Releasing a
 * pull that went past the indicator's height calls RefreshListener.onScrollStart for the header
 * and onScrollEnd for the footer, and keeps the indicator shown until onRefreshComplete.
 */
public class PullToPageScrollView extends LinearLayout {

	/**
	 * Which pulls are allowed; DISABLED ignores every touch.
	 */
	public static enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH, DISABLED;

		final boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		final boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	/**
	 * RESET goes to PULL_TO_REFRESH while dragging, then to RELEASE_TO_REFRESH past the indicator
	 * height. Release from there enters REFRESHING, which lasts until onRefreshComplete.
	 */
	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * Pulls move the view by half the finger's distance.
	 */
	private static final float FRICTION = 2.0F;

	/**
	 * Duration in milliseconds of the scroll back to rest or to the indicator height.
	 */
	private static final long SCROLL_DURATION = 200L;

	final Interpolator scrollInterpolator = new DecelerateInterpolator();

	private Mode mode = Mode.BOTH;
	private State state = State.RESET;
	/**
	 * The direction of the current pull or refresh: PULL_DOWN_TO_REFRESH for the header,
	 * PULL_UP_TO_REFRESH for the footer.
	 */
	private Mode currentMode = Mode.PULL_DOWN_TO_REFRESH;

	private View headerView;
	private View footerView;
	private View contentView;

	private RefreshListener refreshListener;
	private ScrollAnimator scrollAnimator;

	private final int touchSlop;
	private float initialY;
	private float lastY;
	private boolean dragging;

	public PullToPageScrollView(Context context) {
		this(context, null);
	}

	public PullToPageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Movement within the slop stays with the children, so taps and small scrolls are not
		// taken over.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		// A first child that is not a RefreshIndicator means there is no header, so downward pulls
		// never start.
		if (count > 0 && getChildAt(0) instanceof RefreshIndicator) {
			headerView = getChildAt(0);
			((RefreshIndicator) headerView).initAnimations(Mode.PULL_DOWN_TO_REFRESH);
		}
		// count > 1 keeps a single child from being both header and footer.
		if (count > 1 && getChildAt(count - 1) instanceof RefreshIndicator) {
			footerView = getChildAt(count - 1);
			((RefreshIndicator) footerView).initAnimations(Mode.PULL_UP_TO_REFRESH);
		}
		// The content is the first child that is neither indicator. With only indicators it stays
		// null.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView) {
				contentView = child;
				break;
			}
		}
	}

	/**
	 * The header is laid out above the visible area and the footer below it, so they show only
	 * while pulled.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int height = b - t;
		if (contentView != null) {
			// The content is placed over the full height, replacing LinearLayout's placement, so
			// at scroll 0 only the content shows.
			contentView.layout(contentView.getLeft(), 0, contentView.getRight(), height);
		}
		if (headerView != null) {
			int h = headerView.getMeasuredHeight();
			// At scroll offset -h the header exactly fills the top; a header refresh holds that
			// offset.
			headerView.layout(headerView.getLeft(), -h, headerView.getRight(), 0);
		}
		if (footerView != null) {
			int h = footerView.getMeasuredHeight();
			footerView.layout(footerView.getLeft(), height, footerView.getRight(), height + h);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (contentView != null) {
			// Measured exactly to the container's size, so the content fills it even though the
			// indicators also take space in LinearLayout's measure.
			contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	public final void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final State getState() {
		return state;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	final void setScrollOffset(int offset) {
		// Negative offsets reveal the header and positive ones the footer.
		scrollTo(0, offset);
	}

	/**
	 * Whether the content is scrolled to its top, so a downward pull moves the header in.
	 * Subclasses ask their scrolling child.
	 */
	protected boolean isReadyForPullDown() {
		// canScrollVertically(-1) is true while the content can still scroll toward its top.
		return contentView == null || !contentView.canScrollVertically(-1);
	}

	protected boolean isReadyForPullUp() {
		return contentView == null || !contentView.canScrollVertically(1);
	}

	private void smoothScrollTo(int target) {
		if (scrollAnimator != null) {
			// Stops a running animation so that two animations do not fight over the scroll
			// position.
			scrollAnimator.stop();
		}
		if (getScrollY() != target) {
			scrollAnimator = new ScrollAnimator(this, getScrollY(), target, SCROLL_DURATION);
			post(scrollAnimator);
		}
	}

	private RefreshIndicator currentIndicator() {
		View v = currentMode == Mode.PULL_DOWN_TO_REFRESH ? headerView : footerView;
		return v instanceof RefreshIndicator ? (RefreshIndicator) v : null;
	}

	private int currentIndicatorHeight() {
		View v = currentMode == Mode.PULL_DOWN_TO_REFRESH ? headerView : footerView;
		// Zero before layout or without an indicator; a pull then never reaches
		// RELEASE_TO_REFRESH.
		return v == null ? 0 : v.getHeight();
	}

	private void setState(State newState) {
		State old = state;
		state = newState;
		RefreshIndicator indicator = currentIndicator();
		switch (ModeStateSwitchMap.stateMap[newState.ordinal()]) {
			case 1: // RESET
				if (indicator != null) {
					indicator.clearFlip();
				}
				break;
			case 2: // PULL_TO_REFRESH
				// Reverses the flip only when backing out of RELEASE_TO_REFRESH, not when a pull
				// first starts.
				if (indicator != null && old == State.RELEASE_TO_REFRESH) {
					indicator.reverseFlip();
				}
				break;
			case 3: // RELEASE_TO_REFRESH
				if (indicator != null) {
					indicator.startFlip();
				}
				break;
			case 4: // REFRESHING
				// The listener hears once per refresh, on entering REFRESHING after a release.
				RefreshListener listener = refreshListener;
				if (listener != null) {
					if (currentMode == Mode.PULL_DOWN_TO_REFRESH) {
						listener.onScrollStart();
					} else {
						listener.onScrollEnd();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ends a refresh: the indicator scrolls away and the state returns to RESET.
	 */
	public final void onRefreshComplete() {
		// The scroll back to 0 runs even when the state is already RESET.
		if (state != State.RESET) {
			setState(State.RESET);
		}
		smoothScrollTo(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches go straight to the children and the indicator stays put.
		if (mode == Mode.DISABLED || state == State.REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				float dy = event.getY() - initialY;
				// The direction is decided only once the finger has moved past the slop from the
				// down point.
				if (Math.abs(dy) > touchSlop) {
					// A downward pull needs the mode, a header and the content at its top.
					// Otherwise the move is left to the child.
					if (dy > 0 && mode.canPullDown() && headerView != null && isReadyForPullDown()) {
						currentMode = Mode.PULL_DOWN_TO_REFRESH;
						dragging = true;
					} else if (dy < 0 && mode.canPullUp() && footerView != null
							&& isReadyForPullUp()) {
						currentMode = Mode.PULL_UP_TO_REFRESH;
						dragging = true;
					}
					lastY = event.getY();
				}
				break;
			}
			default:
				dragging = false;
				break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE: {
				if (!dragging) {
					return false;
				}
				lastY = event.getY();
				// The offset runs from the start point at half speed: a 120 px drag down gives
				// -60.
				int offset = Math.round((initialY - lastY) / FRICTION);
				if (currentMode == Mode.PULL_DOWN_TO_REFRESH) {
					// Clamped so that a downward pull never scrolls toward the footer, and an
					// upward pull never toward the header.
					offset = Math.min(offset, 0);
				} else {
					offset = Math.max(offset, 0);
				}
				setScrollOffset(offset);
				int height = currentIndicatorHeight();
				// A pull must move past the full indicator height to arm a refresh; a 100 px
				// header needs a 200 px drag.
				if (Math.abs(offset) >= height && height > 0) {
					// The state is set only when it changes, so each flip animation starts once.
					if (state != State.RELEASE_TO_REFRESH) {
						setState(State.RELEASE_TO_REFRESH);
					}
				} else if (state != State.PULL_TO_REFRESH) {
					setState(State.PULL_TO_REFRESH);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (!dragging) {
					return false;
				}
				dragging = false;
				if (state == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
					int height = currentIndicatorHeight();
					// Settles at the indicator height, the header at -height and the footer at
					// +height, while refreshing.
					smoothScrollTo(currentMode == Mode.PULL_DOWN_TO_REFRESH ? -height : height);
				} else {
					setState(State.RESET);
					smoothScrollTo(0);
				}
				return true;
			}
			default:
				return false;
		}
	}
}
