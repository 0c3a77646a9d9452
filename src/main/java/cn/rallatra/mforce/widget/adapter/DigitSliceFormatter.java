/*
 * Labels a section by one character of its key: "0", "1" and "2" give themselves, and any other
 * key gives its second character, so "15" gives "5".
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

public final class DigitSliceFormatter
  implements SectionLabelProvider
{
  @Override
  public final String getLabel(Object item, String key)
  {
    if (("0".equals(key)) || ("1".equals(key)) || ("2".equals(key)))
      return String.valueOf(key.charAt(0));
    // Keys other than "0", "1" and "2" need at least two characters.
    return String.valueOf(key.charAt(1));
  }
}
