// Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library), written from the app's callers:
// a vertical layout holding a loading header, the refreshable view and a loading footer. Pulling
// the view past its start (or end) shows the header (footer); releasing it past the header's height
// starts a refresh and calls the refresh listener; onRefreshComplete scrolls it away again. The app
// calls four no-arg set-up methods by one-letter names whose library names are unknown (h, y, A, x);
// each says below what this replacement does for it.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/** Called when a pull is released past the loading view's height and the refresh starts. */
	public interface OnRefreshListener<V extends View> {

		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called on each change of the pull state, with the state and the end pulled from. */
	public interface OnPullEventListener<V extends View> {

		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	static final float FRICTION = 2.0f;
	static final int SCROLL_DURATION_MS = 200;

	T mRefreshableView;
	FrameLayout mRefreshableViewWrapper;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private int loadingSize;

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private OnRefreshListener<T> refreshListener;
	private OnPullEventListener<T> pullEventListener;

	private boolean showViewWhileRefreshing = true;
	private boolean scrollingWhileRefreshingEnabled = false;
	private boolean filterTouchEvents = false;

	private int touchSlop;
	private float initialY, lastY, lastX;
	private boolean beingDragged;
	private ValueAnimator scrollAnimator;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		loadingSize = LoadingLayout.heightPx(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addViewInternal(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f));
		headerLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		footerLayout = new LoadingLayout(context, Mode.PULL_FROM_END);
		currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		updateUIForMode();
	}

	private void addViewInternal(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
	}

	private void updateUIForMode() {
		if (headerLayout.getParent() == this) {
			removeView(headerLayout);
		}
		if (footerLayout.getParent() == this) {
			removeView(footerLayout);
		}
		int top = 0;
		int bottom = 0;
		if (mode.permitsPullFromStart()) {
			addViewInternal(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
			top = -loadingSize;
		}
		if (mode.permitsPullFromEnd()) {
			addViewInternal(footerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
			bottom = -loadingSize;
		}
		setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			updateUIForMode();
			currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
			if (!isRefreshing()) {
				scrollTo(0, 0);
			}
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		pullEventListener = listener;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	/** Ends the refresh and scrolls the loading view away. */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/**
	 * Shows the refreshing state, scrolling the loading view into sight. The app
	 * calls it when its own load starts, so the refresh listener is not called again here.
	 */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing() && mode != Mode.DISABLED) {
			state = State.REFRESHING;
			onRefreshing(doScroll, false);
			firePullEvent();
		}
	}

	/** setShowViewWhileRefreshing(true): the loading view stays in sight until the refresh ends. */
	public final void h() {
		showViewWhileRefreshing = true;
	}

	/** Loading views show their last-updated line (set by setLastUpdatedLabel). */
	public final void y() {
		headerLayout.setSubLabelEnabled(true);
		footerLayout.setSubLabelEnabled(true);
	}

	/** setFilterTouchEvents(true): only a drag more vertical than horizontal starts a pull. */
	public final void A() {
		filterTouchEvents = true;
	}

	/** setScrollingWhileRefreshingEnabled(true): the view can still be scrolled during a refresh. */
	public final void x() {
		scrollingWhileRefreshingEnabled = true;
	}

	public final void setLastUpdatedLabel(CharSequence label) {
		headerLayout.setLastUpdatedLabel(label);
		footerLayout.setLastUpdatedLabel(label);
	}

	public final void setPullLabel(CharSequence label) {
		headerLayout.setPullLabel(label, state);
		footerLayout.setPullLabel(label, state);
	}

	public final void setRefreshingLabel(CharSequence label) {
		headerLayout.setRefreshingLabel(label, state);
		footerLayout.setRefreshingLabel(label, state);
	}

	public final void setReleaseLabel(CharSequence label) {
		headerLayout.setReleaseLabel(label, state);
		footerLayout.setReleaseLabel(label, state);
	}

	/** Only on the loading views of that mode. */
	public final void setPullLabel(CharSequence label, Mode mode) {
		if (mode.permitsPullFromStart()) {
			headerLayout.setPullLabel(label, state);
		}
		if (mode.permitsPullFromEnd()) {
			footerLayout.setPullLabel(label, state);
		}
	}

	/** Only on the loading views of that mode. */
	public final void setReleaseLabel(CharSequence label, Mode mode) {
		if (mode.permitsPullFromStart()) {
			headerLayout.setReleaseLabel(label, state);
		}
		if (mode.permitsPullFromEnd()) {
			footerLayout.setReleaseLabel(label, state);
		}
	}

	private LoadingLayout currentLayout() {
		return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
	}

	final void setState(State newState) {
		state = newState;
		switch (newState) {
		case RESET:
			beingDragged = false;
			headerLayout.reset();
			footerLayout.reset();
			smoothScrollTo(0);
			break;
		case PULL_TO_REFRESH:
			currentLayout().pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			currentLayout().releaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing(true, true);
			break;
		default:
			break;
		}
		firePullEvent();
	}

	private void firePullEvent() {
		if (pullEventListener != null) {
			pullEventListener.onPullEvent(this, state, currentMode);
		}
	}

	private void onRefreshing(boolean doScroll, boolean callListener) {
		if (mode.permitsPullFromStart()) {
			headerLayout.refreshing();
		}
		if (mode.permitsPullFromEnd()) {
			footerLayout.refreshing();
		}
		if (doScroll && showViewWhileRefreshing) {
			smoothScrollTo(currentMode == Mode.PULL_FROM_END ? loadingSize : -loadingSize);
		} else {
			smoothScrollTo(0);
		}
		if (callListener && refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	private void smoothScrollTo(int y) {
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
		}
		if (getScrollY() == y) {
			return;
		}
		scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		scrollAnimator.setDuration(SCROLL_DURATION_MS);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.start();
	}

	private boolean isReadyForPull() {
		switch (mode) {
		case PULL_FROM_START:
			return isReadyForPullStart();
		case PULL_FROM_END:
			return isReadyForPullEnd();
		case BOTH:
			return isReadyForPullStart() || isReadyForPullEnd();
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			beingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && beingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
				return true;
			}
			startDragIfPulled(event);
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				lastY = initialY = event.getY();
				lastX = event.getX();
				beingDragged = false;
			}
			break;
		default:
			break;
		}
		return beingDragged;
	}

	/** Starts a pull when the move goes past the touch slop away from an end the view is at. */
	private void startDragIfPulled(MotionEvent event) {
		if (!isReadyForPull()) {
			return;
		}
		float y = event.getY();
		float x = event.getX();
		float dy = y - lastY;
		float dx = x - lastX;
		if (Math.abs(dy) > touchSlop && (!filterTouchEvents || Math.abs(dy) > Math.abs(dx))) {
			if (mode.permitsPullFromStart() && dy >= 1f && isReadyForPullStart()) {
				lastY = y;
				lastX = x;
				beingDragged = true;
				currentMode = Mode.PULL_FROM_START;
			} else if (mode.permitsPullFromEnd() && dy <= -1f && isReadyForPullEnd()) {
				lastY = y;
				lastX = x;
				beingDragged = true;
				currentMode = Mode.PULL_FROM_END;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				// the view itself took the press (nothing inside did), so no intercept starts the pull
				startDragIfPulled(event);
			}
			if (beingDragged) {
				lastY = event.getY();
				lastX = event.getX();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				lastY = initialY = event.getY();
				lastX = event.getX();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (beingDragged) {
				beingDragged = false;
				if (state == State.RELEASE_TO_REFRESH && refreshListener != null) {
					setState(State.REFRESHING);
					return true;
				}
				if (isRefreshing()) {
					smoothScrollTo(0);
					return true;
				}
				setState(State.RESET);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void pullEvent() {
		int newScroll;
		if (currentMode == Mode.PULL_FROM_END) {
			newScroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
		} else {
			newScroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
		}
		scrollTo(0, newScroll);
		if (newScroll != 0 && !isRefreshing()) {
			int distance = Math.abs(newScroll);
			if (state != State.PULL_TO_REFRESH && loadingSize >= distance) {
				setState(State.PULL_TO_REFRESH);
			} else if (state == State.PULL_TO_REFRESH && loadingSize < distance) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}
}
