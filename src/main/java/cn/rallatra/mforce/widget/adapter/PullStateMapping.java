/*
 * Maps each PullToRefreshBase.State ordinal to a fixed switch index from 1 to 4, so a switch on
 * the state can use constant cases. Each entry is set in its own try block. A state absent from
 * the library at run time then leaves its slot at 0 instead of failing class loading.
 */
package cn.rallatra.mforce.widget.adapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class PullStateMapping {
	static final int[] $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State = new int[PullToRefreshBase.State.values().length];

	static {
		try {
			$SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.REFRESHING
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.RELEASE_TO_REFRESH
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.PULL_TO_REFRESH
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.RESET
					.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
