package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * A {@link ContentObserver} that schedules a delayed refresh of the fragment, or flags one while the
 * fragment is paused.
 */
public final class PersonInfoObserver extends ContentObserver {
  final BasePersonInfoFragment mFragment;
  private Handler handler;

  public PersonInfoObserver(BasePersonInfoFragment fragment, Handler handler) {
    // Passing the handler makes onChange run on that handler's thread, the same one that reads
    // paused and handles message 0.
    super(handler);
    this.mFragment = fragment;
    this.handler = handler;
  }

  /**
   * Debounce: each change cancels the pending message 0 and schedules it again 500 ms later, so a
   * burst of changes gives one refresh 500 ms after the last one.
   */
  @Override
  public final void onChange(boolean selfChange) {
    if (mFragment.paused) {

      mFragment.needsRefresh = true;

    } else {
      // handle changes, but avoid being noisy
      handler.removeMessages(0);
      handler.sendEmptyMessageDelayed(0, 500);
    }
  }
}
