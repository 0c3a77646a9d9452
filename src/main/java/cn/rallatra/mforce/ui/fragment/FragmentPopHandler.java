/*
 * Polls every 50 ms until a given fragment may be popped from the content frame, then calls
 * onBackPressed; checks stop once the menu fragment is detached.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.mforce.R;

final class FragmentPopHandler extends Handler {

  private BaseMenuFragment menuFragment;
  private long startTime;

  public FragmentPopHandler(BaseMenuFragment menuFragment) {
    this.menuFragment = menuFragment;
  }

  public final void scheduleCheck(Fragment unselectedFragment) {
    // startTime is set only while still 0, so the 5000 ms cap counts from the first check this
    // handler scheduled.
    if (startTime < 1) {
      startTime = SystemClock.uptimeMillis();
    }
    sendMessageDelayed(obtainMessage(0, unselectedFragment), 50);
  }

  @Override
  public final void handleMessage(Message message) {
    if (!menuFragment.isAdded()) {
      return;
    }

    Fragment unselectedFragment = (Fragment) message.obj;
    boolean noWaiting = (SystemClock.uptimeMillis() - startTime) >= 5000;
    // Example: loaders still running at 1200 ms bring another check near 1250 ms; at 5000 ms the
    // wait ends, yet the pop still needs that fragment in content_frame.
    if (noWaiting
        || (unselectedFragment.isAdded() && unselectedFragment.getLoaderManager() != null
            && !unselectedFragment.getLoaderManager().hasRunningLoaders()
            && (!menuFragment.isResumed() || unselectedFragment.isResumed()))) {
      FragmentManager fragmentManager = menuFragment.getFragmentManager();
      if (fragmentManager.findFragmentById(R.id.content_frame) == unselectedFragment) {
        menuFragment.getActivity().onBackPressed();
      }
    } else {
      scheduleCheck(unselectedFragment);
    }
  }
}
