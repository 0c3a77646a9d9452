/*
 * Assigns a list item to a section by testing it against category names from the owner's category
 * map in a fixed priority order. The recipient, creator and cc tests use the current user's id.
 * The chosen name is then replaced by the getPhone() value of its map entry, so the key is the
 * stored section value when the name is present and the bare name otherwise.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.HashMap;

public class CategoryKeyResolver2 implements SectionKeyProvider<ChatMessage> {
    final ItemCategoryListFragment owner;

    /**
     * Read once at construction; a later change of user is not seen by this resolver.
     */
    private String userId;

    public CategoryKeyResolver2(ItemCategoryListFragment owner) {
        this.owner = owner;

        WidgetEnvironment host = owner.getHost();
        UserInfo user = UserInfo.getInstance();
        userId = user.getUserId();
    }

    @Override
    public String getKey(ChatMessage item) {
        String key;

        String contentType = item.getMediaType();
        String sender = item.getContactId();
        HashMap<String, ContactInfo2> categories = owner.getCategoryMap();

        // If itemCategoryAll exists, every item lands in it and none of the later tests run.
        if (categories.containsKey("itemCategoryAll")) {
            key = "itemCategoryAll";
        } else if (categories.containsKey("closeItemCategory")
                && "7".equals(contentType)) {
            key = "closeItemCategory";
        } else if (categories.containsKey("finishedItemCategory")
                && ("6".equals(contentType) || "5".equals(contentType))) {
            key = "finishedItemCategory";
        } else if (categories.containsKey("importantItemCategory")
                && "1".equals(item.getSenderAvatar())) {
            key = "importantItemCategory";
        } else if (categories.containsKey("toItemCategory") &&
                owner.loader.matchesName(sender, userId)) {
            key = "toItemCategory";
        } else if (categories.containsKey("creatorItemCategory") &&
                StringUtil.equalsNonNull(item.getSummary(), userId)) {
            key = "creatorItemCategory";
        } else if (categories.containsKey("ccItemCategory") &&
                owner.loader.containsId(sender)) {
            key = "ccItemCategory";
        } else if (categories.containsKey("weekItemCategory")
                && NetworkUtils2.isThisWeek(item.getTimestamp())) {
            key = "weekItemCategory";
        } else if (categories.containsKey("itemCategoryBeforeThisWeek")) {
            key = "itemCategoryBeforeThisWeek";
        }  else if (categories.containsKey("classContestHistoryWeekCategory")) {
            key = "classContestHistoryWeekCategory";
        } else if (categories.containsKey("itemCategoryUnReply")) {
            key = "itemCategoryUnReply";
        } else if (categories.containsKey("itemCategoryReplied")) {
            key = "itemCategoryReplied";
        } else if (categories.containsKey("itemCategoryStage") &&
                StringUtil.isEmpty(item.getContactId()) &&
                (("2".equals(contentType) || "3".equals(contentType)))) {

            key = "itemCategoryStage";
        } else {
            // Fallback name, returned unchanged if the map has no such entry.
            key = "ccItemCategory";
        }

        // Example: if the map holds "toItemCategory" whose getPhone() returns "T", a matching item
        // gets key "T".
        if (categories.containsKey(key)) {
            ContactInfo2 categoryInfo = categories.get(key);
            key = categoryInfo.getPhone();
        }

        return key;
    }
}
