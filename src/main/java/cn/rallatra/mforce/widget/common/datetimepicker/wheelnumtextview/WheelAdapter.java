package cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

  /**
   * Gets items count
   * 
   * @return the count of wheel items
   */
  int getCount();

  /**
   * 
   * @param index
   *          the item index
   * @return the wheel item text or null
   */
  String getItem(int index);

  /**
   * Gets maximum item length. It is used to determine the wheel width. If a value of 0 or less is
   * returned, the length is computed from the visible items.
   * 
   * @return the maximum item length or a value of 0 or less
   */
  int getMaxLength();
}
