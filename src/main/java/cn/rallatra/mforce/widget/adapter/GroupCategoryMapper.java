/*
 * Maps a message and a code text to a category key that serves as the group header, choosing only
 * keys present in the adapter's category map.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

import java.util.HashMap;

final class GroupCategoryMapper extends CategoryKeyByCodeResolver {

  final AppMessageListAdapter adapter;

  GroupCategoryMapper(AppMessageListAdapter adapter) {
    super(adapter);
    this.adapter = adapter;
  }

  @Override
  public final String resolveKeyForCode(ChatMessage groupItem,
      String keyText) {
    String mediaType = groupItem.getMediaType();
    HashMap<String, ContactInfo2> categoryMap = adapter.getCategoryMap();

    // The checks run in order: code "0" with media type "1", and code "1" with "4", come before
    // the plain code checks. So code "0" with type "5", and a map holding stayedItemCategory,
    // gives "stayedItemCategory".
    if ("0".equals(keyText)
        && "1".equals(mediaType)
        && categoryMap.containsKey("pendingDealItemCategory")) {
      return "pendingDealItemCategory";
    }
    else if ("1"
        .equals(keyText)
        && "4".equals(mediaType)
        && categoryMap.containsKey("pendingStayItemCategory")) {
      return "pendingStayItemCategory";
    }
    else if ("0".equals(keyText)
        && categoryMap.containsKey("stayedItemCategory")) {
      return "stayedItemCategory";
    }
    else if ("1"
        .equals(keyText)
        && categoryMap.containsKey("cancelItemCategory")) {
      return "cancelItemCategory";
    }
    else if ("2".equals(keyText)
        && categoryMap.containsKey("expireItemCategory")) {
      return "expireItemCategory";
    }

    // Also returned when the matching key is missing from the map, even if pendingDealItemCategory
    // is itself absent.
    return "pendingDealItemCategory";
  }

  @Override
  public final String getHeader(Object groupItem, String keyText,
      String label) {
    // The label is ignored; the header is the resolved key.
    return resolveKeyForCode((ChatMessage) groupItem, keyText);
  }

}
