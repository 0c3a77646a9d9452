// Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library): the header/footer shown while pulling (a progress wheel and two lines of text), built in code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Unlike the library's loading layouts, this shows no pull image, only a wheel while refreshing.
 * Its labels are fixed here rather than read from resources.
 */
final class LoadingLayout extends LinearLayout {

	static final int HEIGHT_DP = 60;

	private final ProgressBar progress;
	private final TextView label;
	private final TextView subLabel;
	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence refreshingLabel;
	private boolean subLabelEnabled = true;

	LoadingLayout(Context context, PullToRefreshBase.Mode mode) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		boolean start = mode == PullToRefreshBase.Mode.PULL_FROM_START;
		pullLabel = start ? "下拉刷新…" : "上拉加载…";
		releaseLabel = start ? "放开以刷新…" : "放开以加载…";
		refreshingLabel = "正在载入…";

		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.INVISIBLE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.rightMargin = pad;
		addView(progress, lp);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		label.setText(pullLabel);
		subLabel = new TextView(context);
		subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		subLabel.setVisibility(View.GONE);
		texts.addView(label);
		texts.addView(subLabel);
		addView(texts);
	}

	static int heightPx(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP,
				context.getResources().getDisplayMetrics());
	}

	void reset() {
		label.setText(pullLabel);
		progress.setVisibility(View.INVISIBLE);
	}

	void pullToRefresh() {
		label.setText(pullLabel);
	}

	void releaseToRefresh() {
		label.setText(releaseLabel);
	}

	void refreshing() {
		label.setText(refreshingLabel);
		progress.setVisibility(View.VISIBLE);
	}

	void setPullLabel(CharSequence text, PullToRefreshBase.State state) {
		pullLabel = text;
		if (state == PullToRefreshBase.State.RESET || state == PullToRefreshBase.State.PULL_TO_REFRESH) {
			label.setText(text);
		}
	}

	void setReleaseLabel(CharSequence text, PullToRefreshBase.State state) {
		releaseLabel = text;
		if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
			label.setText(text);
		}
	}

	void setRefreshingLabel(CharSequence text, PullToRefreshBase.State state) {
		refreshingLabel = text;
		if (state == PullToRefreshBase.State.REFRESHING) {
			label.setText(text);
		}
	}

	void setLastUpdatedLabel(CharSequence text) {
		subLabel.setText(text);
		subLabel.setVisibility(subLabelEnabled && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
	}

	void setSubLabelEnabled(boolean enabled) {
		subLabelEnabled = enabled;
		setLastUpdatedLabel(subLabel.getText());
	}
}
