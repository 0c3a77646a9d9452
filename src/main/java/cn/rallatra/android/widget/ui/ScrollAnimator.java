/*
 * Moves the view's scroll offset from a start value to a target by posting itself on the view
 * every 10 ms. Each run maps elapsed time through the view's interpolator. The first run only
 * records the start time, and later runs set the offset. It ends once the offset reaches the
 * target or stop() clears running; stop() also removes any pending post.
 */
package cn.rallatra.android.widget.ui;

import android.view.animation.Interpolator;

/**
 * 控件滚动动画器。
 */
final class ScrollAnimator implements Runnable
{
	final PullToPageScrollView scrollView;
	//当前Offset的值
	private int currentValue;
	//结束Offset值
	private final int endValue;
	//开始Offset值
	private final int startValue;
	//动画开始时间
	private long startTime;
	//持续时间
	private final long duration;
	//插值器
	private final Interpolator interpolator;
	private boolean running;

  public ScrollAnimator(PullToPageScrollView pullToScrollView, int currentOffset, int targetOffset, long millis)
  {
    this.scrollView = pullToScrollView;
    this.running = true;
    this.startTime = -1L;
    this.currentValue = -1;
    startValue = currentOffset;
    endValue = targetOffset;
    interpolator = this.scrollView.scrollInterpolator;
    duration = millis;
  }

  public final void stop()
  {
    running = false;
    scrollView.removeCallbacks(this);
  }

  public final void run()
  {
    if (startTime == -1L)
    {
      startTime = System.currentTimeMillis();
    }else{
      long currentTime = System.currentTimeMillis();
      // Progress in thousandths of the duration, clamped to 0..1000; for example, 75 ms into 150
      // ms gives 500.
      long tmp = 1000L * (currentTime - startTime) / duration;
      long i = Math.max(Math.min(tmp, 1000L), 0L);    
      // For example, start 0 and end -120 at fraction 0.5 with a linear curve give distance 60, so
      // the offset becomes -60.
      int distance = Math.round(interpolator.getInterpolation((float)i / 1000F) * (float)(startValue - endValue));
      currentValue = startValue - distance;
      this.scrollView.setScrollOffset(currentValue);
    }
    // The exact match with endValue ends the loop; at fraction 1 the distance is start minus end,
    // so the offset lands on endValue.
    if (!running || endValue == currentValue)
    {
      running = false;
      return;
    }else{
      this.scrollView.postDelayed(this, 10L);
    }
  }
}
