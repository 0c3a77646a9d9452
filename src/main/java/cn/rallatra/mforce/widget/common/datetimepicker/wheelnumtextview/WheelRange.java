package cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview;

/**
 * Numeric range wheel adapter
 */
public final class WheelRange implements WheelAdapter {

  // range
  private int minValue;
  private int maxValue;

  // format
  private String format;

  /**
   * Default constructor
   */
  public WheelRange() {
    this(0, 9);
  }

  /**
   * Constructor
   * 
   * @param minValue
   *          the wheel min value
   * @param maxValue
   *          the wheel max value
   */
  public WheelRange(int minValue, int maxValue) {
    this(minValue, maxValue, null);
  }

  /**
   * Constructor
   * 
   * @param minValue
   *          the wheel min value
   * @param maxValue
   *          the wheel max value
   * @param format
   *          the format string
   */
  private WheelRange(int minValue, int maxValue, String format) {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.format = format;
  }

  @Override
  public final String getItem(int index) {
    // Index maps to minValue + index. For example, range 0..9 has 10 items and index 3 gives "3".
    if (index >= 0 && index < getCount()) {
      int value = minValue + index;
      return format != null ? String.format(format, value) : Integer.toString(value);
    }
    return null;
  }

  @Override
  public final int getCount() {
    // Both ends are inclusive.
    return maxValue - minValue + 1;
  }

  @Override
  public final int getMaxLength() {
    // Counts the digits of the larger magnitude, plus one for a minus sign. For example, -5..12
    // gives 3.
    int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
    int maxLen = Integer.toString(max).length();
    if (minValue < 0) {
      maxLen++;
    }
    return maxLen;
  }

}
