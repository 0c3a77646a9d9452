/*
 * Builds two lookup tables, filled once when the class loads, that turn the ordinal of a
 * PullToPageScrollView State or Mode constant into a case number from 1 to 4. Each slot is set in
 * its own try block, so a constant missing at run time raises NoSuchFieldError, is skipped, and
 * leaves its slot at 0.
 */
package cn.rallatra.android.widget.ui;

final class ModeStateSwitchMap
{
  /**
   * Sized to the number of State constants, so every ordinal is a valid index; a constant not
   * mapped below reads as 0.
   */
  static final int stateMap[] = new int[PullToPageScrollView.State.values().length];
  static final int modeMap[];

  static 
  {
    try
    {
      stateMap[PullToPageScrollView.State.RESET.ordinal()] = 1;
    }
      catch (NoSuchFieldError nosuchfielderror) { }
    try
    {
      stateMap[PullToPageScrollView.State.PULL_TO_REFRESH.ordinal()] = 2;
    }
      catch (NoSuchFieldError nosuchfielderror1) { }
    try
    {
      stateMap[PullToPageScrollView.State.RELEASE_TO_REFRESH.ordinal()] = 3;
    }
      catch (NoSuchFieldError nosuchfielderror2) { }
    try
    {
      stateMap[PullToPageScrollView.State.REFRESHING.ordinal()] = 4;
    }
      catch (NoSuchFieldError nosuchfielderror3) { }
    // Assigned here rather than where it is declared, because the final field gets its only value
    // in this initializer.
    modeMap = new int[PullToPageScrollView.Mode.values().length];
    try
    {
      modeMap[PullToPageScrollView.Mode.PULL_DOWN_TO_REFRESH.ordinal()] = 1;
    }
      catch (NoSuchFieldError nosuchfielderror4) { }
    try
    {
      modeMap[PullToPageScrollView.Mode.PULL_UP_TO_REFRESH.ordinal()] = 2;
    }
      catch (NoSuchFieldError nosuchfielderror5) { }
    try
    {
      modeMap[PullToPageScrollView.Mode.BOTH.ordinal()] = 3;
    }
      catch (NoSuchFieldError nosuchfielderror6) { }
    try
    {
      modeMap[PullToPageScrollView.Mode.DISABLED.ordinal()] = 4;
    }
      catch (NoSuchFieldError nosuchfielderror7) { }
  }
}
