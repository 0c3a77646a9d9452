/*
 * Refreshes its fragment's user info whenever the observed content changes, but only while the
 * fragment is added to an activity.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 跟踪用户信息变化的监视器.
 */
final class UserInfoObserver extends ContentObserver {
    final UserInfoFragment fragment;

    public UserInfoObserver(UserInfoFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        if(fragment.isAdded()) {
            fragment.refreshUserInfo();
        }
    }
}
