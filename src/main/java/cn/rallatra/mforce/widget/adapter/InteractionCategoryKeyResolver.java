/*
 * Maps a section key to a header name. "0" gives the week header and "1" the month header. Any
 * other key, null included, gives the before header. The widget passed to the constructor is not
 * kept.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;

public final class InteractionCategoryKeyResolver
  implements SectionHeaderProvider
{
  public InteractionCategoryKeyResolver(InteractionListWidget widget)
  {
  }

  @Override
  public final String getHeader(Object item, String key, String value)
  {
    if ("0".equals(key))
      return "interactionItemCategoryWeek";
    return "1".equals(key) ? "interactionItemCategoryMonth" : "interactionItemCategoryBefore";
  }
}
