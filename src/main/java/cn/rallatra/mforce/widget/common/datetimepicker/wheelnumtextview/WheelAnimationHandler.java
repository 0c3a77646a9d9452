package cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview;

import android.os.Handler;
import android.os.Message;

/**
 * Drives the wheel's scroller. Each message moves the wheel by what the scroller advanced since
 * the last one, the same way a drag does, and is sent again until the scroller stops. Then a
 * fling (message 0) ends in finishScrolling, which snaps to the nearest item, and that snap
 * (message 1) ends in stopScrolling.
 */
final class WheelAnimationHandler extends Handler {

  /** Scrolling gets below this many pixels from the end are treated as finished. */
  private static final int MIN_DELTA_FOR_SCROLLING = 1;

  private final WheelNumTextView owner;
  private final WheelGestureListener mover;

  WheelAnimationHandler(WheelNumTextView owner) {
    this.owner = owner;
    this.mover = new WheelGestureListener(owner);
  }

  @Override
  public void handleMessage(Message msg) {
    // Advances the scroller to the current time before currY is read.
    owner.scroller.computeScrollOffset();
    int currY = owner.scroller.getCurrY();
    // This is the number of pixels moved since the last message. For example, lastScrollPos 120
    // and currY 100 give a delta of 20.
    int delta = owner.lastScrollPos - currY;
    owner.lastScrollPos = currY;
    // With no adapter or a zero item height, the move is skipped, but the position is still
    // tracked.
    if (delta != 0 && owner.adapter != null && owner.getItemHeight() > 0) {
      // A drag of distanceY moves the offset by -distanceY, so -delta moves it by delta.
      mover.onScroll(null, null, 0, -delta);
    }
    // Once the scroller reaches its final Y, the scroll ends even if its duration has not run out.
    if (Math.abs(currY - owner.scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
      owner.scroller.forceFinished(true);
    }
    if (!owner.scroller.isFinished()) {
      // The same what is resent, so a fling stays a fling and a snap stays a snap.
      sendEmptyMessage(msg.what);
    } else if (msg.what == 0) {
      owner.finishScrolling();
    } else {
      owner.stopScrolling();
    }
  }
}
