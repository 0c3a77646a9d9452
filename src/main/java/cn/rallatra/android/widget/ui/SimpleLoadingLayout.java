/*
 * A LinearLayout that shows an arrow image and turns it half a circle as a refresh cue. After
 * inflation it finds the image by resource id and makes the image square to fit its drawable.
 * initAnimations must run before startFlip or reverseFlip, because it builds both the forward and
 * the reverse rotation, and it does so only once.
 */
package cn.rallatra.android.widget.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import cn.rallatra.android.ResourceIds;

public class SimpleLoadingLayout extends LinearLayout implements RefreshIndicator
{
  private ImageView imageView;

  static final Interpolator interpolator = new LinearInterpolator();

  private Animation flipAnimation;
  
  private Animation reverseFlipAnimation;
  
  private boolean animationsReady ;

  public SimpleLoadingLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public void reverseFlip()
  {
    // Reverses only while the forward rotation is the one attached, so an arrow that never flipped
    // is not turned back.
    if (flipAnimation == imageView.getAnimation())
    	imageView.startAnimation(reverseFlipAnimation);
  }
  
  public final void setArrowDrawable(Drawable drawable)
  {
    imageView.setImageDrawable(drawable);
    if (drawable != null)
    {
      ViewGroup.LayoutParams layoutparams = imageView.getLayoutParams();
      // The side is the larger of the two drawable sizes; for example, a 24x32 drawable gets a
      // 32x32 image.
      layoutparams.width = layoutparams.height = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      imageView.requestLayout();
    }
  }

  @Override
  public void initAnimations(PullToPageScrollView.Mode headMode)
  {
    // The guard means later calls with another mode keep the direction chosen on the first call.
    if(!animationsReady)
    {
      animationsReady = true;
      int i;
      // PULL_DOWN_TO_REFRESH turns the arrow +180 degrees, and every other mode turns it -180.
      if (headMode == PullToPageScrollView.Mode.PULL_DOWN_TO_REFRESH)
        i = 180;
      else
        i = -180;

      flipAnimation = new RotateAnimation(0.0F, i, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      flipAnimation.setInterpolator(interpolator);
      flipAnimation.setDuration(150L);
      // Fill-after keeps the arrow at its end angle once the 150 ms animation stops.
      flipAnimation.setFillAfter(true);
      reverseFlipAnimation = new RotateAnimation(i, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      reverseFlipAnimation.setInterpolator(interpolator);
      reverseFlipAnimation.setDuration(150L);
      reverseFlipAnimation.setFillAfter(true);
    }
  }

  @Override
  public void startFlip()
  {
    imageView.startAnimation(flipAnimation);
  }

  @Override
  public void clearFlip()
  {
    imageView.clearAnimation();
  }
  
  /**
   * Always 0.
   */
  public int getOffset(){
	  return 0;
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // Child views exist only after inflation, so the lookup happens here rather than in the
    // constructor.
    imageView = (ImageView)findViewById(ResourceIds.resIdFour);
    setArrowDrawable(imageView.getDrawable());
  }

}
