/*
 * Animates a pull view's scroll offset from a start value back to 0 over 200 ms, reposting itself
 * on the view every 10 ms until the offset reaches 0 or cancel is called.
 */
package cn.rallatra.mforce.ui.view;

import android.os.SystemClock;
import android.view.animation.Interpolator;

final class PullScroller implements Runnable {
    final PullView pullView;
    private int currentY;
    private long duration;
    private Interpolator interpolator;
    private boolean continueRunning;
    private long startTime;
    private final int startY;
    private final int targetY;

    public PullScroller(PullView view, int fromY) {
        pullView = view;
        continueRunning = true;
        startTime = -1;
        currentY = -1;
        startY = fromY;
        targetY = 0;
        interpolator = view.interpolator;
        duration = 200;
    }

    /**
     * Clears the flag and removes any pending post, so no further step runs.
     */
    public final void cancel() {
        continueRunning = false;
        pullView.removeCallbacks(this);
    }

    @Override
    public final void run() {
        // The first run only records the start time and moves nothing.
        if (startTime == -1) {
            startTime = SystemClock.uptimeMillis();
        } else {
            // Elapsed time scaled to 0..1000 and clamped: startY 100 at 100 ms gives t 500; a
            // linear interpolator then gives deltaY 50 and offset 50.
            long t = Math.max(
                    Math.min((SystemClock.uptimeMillis() - startTime) * 1000 / duration, 1000), 0);

            int deltaY = Math.round((startY - targetY) * interpolator.getInterpolation(t / 1000f));

            currentY = startY - deltaY;

            pullView.setScrollOffset(currentY);
        }

        // currentY starts at -1, so the first run always reposts; at t 1000 the offset reaches 0
        // when the interpolator returns 1.0.
        if (continueRunning && targetY != currentY) {
            pullView.postDelayed(this, 10);
        } else {
            continueRunning = false;
        }
    }
}
