/*
 * Picks a category key from a message's media type and the adapter's category map. It then returns
 * that category's phone value, or the key itself when the map has no entry for it.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

import java.util.HashMap;

final class OrderCategoryResolver extends CategoryKeyResolver2 {

  final AppMessageListAdapter adapter;

  OrderCategoryResolver(AppMessageListAdapter adapter) {
    super(adapter);
    this.adapter = adapter;
  }

  @Override
  public final String getKey(ChatMessage groupItem) {
    String mediaType = groupItem.getMediaType();
    HashMap<String, ContactInfo2> categoryMap = adapter.getCategoryMap();

    String key = "pendingDealItemCategory";
    if (categoryMap.containsKey("pendingDealItemCategory")
        && "1".equals(mediaType)) {
      key = "pendingDealItemCategory";
    }
    else if (categoryMap.containsKey("pendingStayItemCategory")
        && "4".equals(mediaType)) {
      key = "pendingStayItemCategory";
    }
    else if (categoryMap.containsKey("stayedItemCategory")
        && "5".equals(mediaType)) {
      key = "stayedItemCategory";
    }
    else if (categoryMap.containsKey("cancelItemCategory")
        && "6".equals(mediaType)) {
      key = "cancelItemCategory";
    }
    else if (categoryMap.containsKey("expireItemCategory")
        && "1".equals(mediaType)) {
      key = "expireItemCategory";
    }

    // For example, type "5" with stayedItemCategory present returns that entry's getPhone(); an
    // empty map returns "pendingDealItemCategory".
    return (categoryMap.containsKey(key)) ? categoryMap.get(key).getPhone()
        : key;
  }

}
