package cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview;

/**
 * Wheel changed listener interface. The onValueChanged() method is called whenever current wheel
 * positions are changed: - New Wheel position is set - Wheel view is scrolled
 */
public interface OnWheelChangeListener {

  /**
   * 
   * @param wheel
   *          the wheel view whose state has been changed
   * @param newValue
   *          the new wheel value
   */
  void onValueChanged(WheelNumTextView wheel, int newValue);
}
