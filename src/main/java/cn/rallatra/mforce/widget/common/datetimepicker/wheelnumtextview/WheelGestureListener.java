/*
 * Turns gestures on a WheelNumTextView into wheel movement by writing the view's package-private
 * scroll state directly. onScroll adds the drag to scrollOffset and moves currentItem by whole
 * item heights. onFling starts the view's Scroller and hands over to its animation messages, and
 * onDown halts a running scroll.
 */
package cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * "WheelNumTextView" Scrolling gesture listener.
 */
final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
  final WheelNumTextView owner;

  WheelGestureListener(WheelNumTextView owner1) {
    owner = owner1;
  }

  @Override
  public final boolean onDown(MotionEvent motionevent) {
    // Touching a moving wheel stops the Scroller and drops queued animation messages, so the wheel
    // halts under the finger.
    if (owner.isScrolling) {
      owner.scroller.forceFinished(true);
      owner.cancelScrollMessages();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float velocityX, float velocityY) {
    // Absolute scroll position in pixels: item 3 with item height 40 and offset 10 gives 130.
    owner.lastScrollPos = owner.currentItem * owner.getItemHeight() + owner.scrollOffset;
    int skip;
    int maxScroll;
    if (owner.cyclic) {
      skip = Integer.MAX_VALUE;
    } else {
      // Non-cyclic flings are bounded to 0..count*itemHeight; cyclic ones may span nearly the
      // whole int range.
      skip = owner.adapter.getCount() * owner.getItemHeight();
    }

    if (owner.cyclic) {
      maxScroll = -skip;
    } else {
      maxScroll = 0;
    }

    owner.scroller.fling(0, owner.lastScrollPos, 0, (int) -velocityY / 2, 0, 0, maxScroll, skip);
    owner.sendScrollMessage(0);//send finishScrollMessage
    return true;
  }

  @Override
  public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
    if (!owner.isScrolling) {

      owner.isScrolling = true;
      for (OnWheelNumTextScrollListener listener : owner.scrollListeners) {
      }
    }

    // distanceY is positive when the finger moves up; negating it makes a downward drag raise
    // scrollOffset.
    f1 = -f1;

    owner.scrollOffset += (int) f1;

    int itemHeight = owner.getItemHeight();
    // Whole items covered by the offset, truncated toward zero: with item height 40, an offset of
    // 95 moves 2 items back and leaves 15.
    int scrollMov = owner.scrollOffset / itemHeight;

    int item = owner.currentItem - scrollMov;

    int count = owner.adapter.getCount();

    if (owner.cyclic && count > 0) {
      for (; item < 0; item += count) {
      }

      item %= count;
    } else if (!owner.isScrolling) {
      item = Math.min(Math.max(item, 0), count - 1);
    } else if (item < 0) {
      // At the ends the move is clamped: from item 1, an offset of 95 moves only 1 item and leaves
      // 55 as overscroll.
      scrollMov = owner.currentItem;
      item = 0;
    } else if (item >= count) {
      scrollMov = owner.currentItem - count + 1;
      item = count - 1;
    }
    
    // setCurrentItemInternal clears the layouts and zeroes scrollOffset, so the accumulated offset
    // is saved first and rebased afterwards.
    int old = owner.scrollOffset;
    if (item != owner.currentItem) {
      owner.setCurrentItemInternal(item);
    } else {
      owner.invalidate();
    }

    // update offset
    owner.scrollOffset = old - scrollMov * itemHeight;
    if (owner.scrollOffset > owner.getHeight()) {
      owner.scrollOffset = owner.scrollOffset % owner.getHeight() + owner.getHeight();
    }
    return true;
  }
}
