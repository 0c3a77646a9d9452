package cn.rallatra.android.widget.ui;

/**
 * Contract for an arrow indicator: initAnimations builds the rotations for a mode, then startFlip,
 * reverseFlip and clearFlip play or drop them.
 */
public interface RefreshIndicator
{
  public abstract void reverseFlip();
  public abstract void initAnimations(PullToPageScrollView.Mode headMode);
  public abstract void startFlip();
  public abstract void clearFlip();  
}
